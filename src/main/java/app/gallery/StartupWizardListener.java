package app.gallery;

/**
 * Host of the startup wizard steps. Each step reports here when it is done; the last one also
 * reports through {@link WizardFinishListener#onWizardFinished}.
 */
public interface StartupWizardListener extends WizardFinishListener {

    void onStepCompleted(WizardStep step);
}
