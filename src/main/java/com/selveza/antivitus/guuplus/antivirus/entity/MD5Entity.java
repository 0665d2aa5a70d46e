/*
 * Holds one app's digest string, scan result, scan state and ApplicationInfo, and can travel
 * through a Parcel. writeToParcel and the Parcel constructor must keep the same field order:
 * application info, digest, response, then state as an int. A new instance starts in SCAN_READY.
 */
package com.selveza.antivitus.guuplus.antivirus.entity;

import android.content.pm.ApplicationInfo;
import android.os.Parcel;
import android.os.Parcelable;

public class MD5Entity implements Parcelable {
    public static final Creator<MD5Entity> CREATOR = new Creator<MD5Entity>() {
        @Override
        public MD5Entity createFromParcel(Parcel in) {
            return new MD5Entity(in);
        }

        @Override
        public MD5Entity[] newArray(int size) {
            return new MD5Entity[size];
        }
    };
    private String MD5;
    private VirusResponse mResponse;
    private ScanState mScanState = ScanState.SCAN_READY;
    private ApplicationInfo mApplicationInfo;

    public MD5Entity() {
    }

    protected MD5Entity(Parcel in) {
        mApplicationInfo = in.readParcelable(ApplicationInfo.class.getClassLoader());
        MD5 = in.readString();
        mResponse = in.readParcelable(VirusResponse.class.getClassLoader());
        int tmpMScanState = in.readInt();
        // The int -1 brings back a null state. Any other value indexes ScanState.values(), so 2
        // becomes SCAN_FAIL, and reordering the enum would change what parcelled ordinals mean.
        mScanState = tmpMScanState == -1 ? null : ScanState.values()[tmpMScanState];
    }

    public VirusResponse getResponse() {
        return mResponse;
    }

    public void setResponse(VirusResponse response) {
        mResponse = response;
    }

    public ScanState getScanState() {
        return mScanState;
    }

    public void setScanState(ScanState scanState) {
        mScanState = scanState;
    }

    public ApplicationInfo getApplicationInfo() {
        return mApplicationInfo;
    }

    public void setApplicationInfo(ApplicationInfo applicationInfo) {
        mApplicationInfo = applicationInfo;
    }


    public String getMD5() {
        return MD5;
    }

    public void setMD5(String md5) {
        MD5 = md5;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mApplicationInfo, flags);
        dest.writeString(MD5);
        dest.writeParcelable(mResponse, flags);
        // A null state is written as -1 because an ordinal is never negative.
        dest.writeInt(mScanState == null ? -1 : mScanState.ordinal());
    }
}
