package app.gallery;

/**
 * Marks a step of the startup wizard.
 */
public interface WizardStep {
}
