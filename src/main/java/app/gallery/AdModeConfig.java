/*
 * Holds one battery mode's screen and radio settings as plain fields with getters and setters and
 * no logic of its own. Gson reads and writes the private fields directly, so renaming a field
 * changes its stored JSON key, and modes saved earlier lose that value.
 */
package app.gallery;

/**
 * The settings of a battery mode, stored by BT_Advance_Customized_Mode as JSON (Gson) under the
 * preference "adMode_data"; the field names are the JSON keys. standbyIndex indexes
 * SettingsHelper.standbyLabels and standbyTimes.
 */
public class AdModeConfig {

    private int brightnessPercent;
    private int standbyIndex;
    private boolean wifiOn;
    private boolean bluetoothOn;
    private boolean mobileDataOn;
    private boolean flightModeOn;
    /**
     * Has a setter but no getter; Gson still writes it into the stored JSON with the other fields.
     */
    private boolean saved;

    public int getBrightnessPercent() {
        return brightnessPercent;
    }

    public void setBrightnessPercent(int brightnessPercent) {
        this.brightnessPercent = brightnessPercent;
    }

    public int getStandbyIndex() {
        return standbyIndex;
    }

    /**
     * Stored unchecked; a value outside the standby arrays is not caught here.
     */
    public void setStandbyIndex(int standbyIndex) {
        this.standbyIndex = standbyIndex;
    }

    public boolean isWifiOn() {
        return wifiOn;
    }

    public void setWifiOn(boolean wifiOn) {
        this.wifiOn = wifiOn;
    }

    public boolean isBluetoothOn() {
        return bluetoothOn;
    }

    public void setBluetoothOn(boolean bluetoothOn) {
        this.bluetoothOn = bluetoothOn;
    }

    public boolean isMobileDataOn() {
        return mobileDataOn;
    }

    public void setMobileDataOn(boolean mobileDataOn) {
        this.mobileDataOn = mobileDataOn;
    }

    public boolean isFlightModeOn() {
        return flightModeOn;
    }

    public void setFlightModeOn(boolean flightModeOn) {
        this.flightModeOn = flightModeOn;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }
}
