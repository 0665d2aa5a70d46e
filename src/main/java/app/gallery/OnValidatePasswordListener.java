package app.gallery;

/**
 * Receives a finished entry from a lock view: the pattern as a string of cell numbers or the PIN as
 * typed. The host activity implements it and decides whether the entry is right.
 */
public interface OnValidatePasswordListener {

    void onPasswordEntered(String password);
}
