package app.gallery;

/**
 * Told when the user starts drawing a pattern or typing a PIN.
 */
public interface OnTouchStartListener {

    void onTouchStart();
}
