package app.gallery;

/**
 * Implemented by the lock fragments: shows that the entered password was wrong.
 */
public interface ErrorFeedback {

    void showError();
}
