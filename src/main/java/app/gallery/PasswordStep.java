package app.gallery;

/**
 * A wizard step that takes a password.
 */
public interface PasswordStep extends WizardStep {

    /**
     * @return the confirmed password, or null while the step is not done.
     */
    String getPassword();
}
