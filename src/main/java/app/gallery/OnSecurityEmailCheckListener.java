package app.gallery;

/**
 * Receives the security e-mail typed on the reset page, to be compared with the stored one.
 */
public interface OnSecurityEmailCheckListener {

    void onSecurityEmailChecked(String email);
}
