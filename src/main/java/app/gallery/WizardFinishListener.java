package app.gallery;

import android.support.v4.app.Fragment;

/**
 * Told by the security e-mail step that the last wizard step is done; the fragment holds the
 * e-mail field.
 */
public interface WizardFinishListener {

    void onWizardFinished(Fragment fragment);
}
