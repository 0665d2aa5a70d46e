package app.gallery;

import android.content.Context;
import android.support.v7.app.AlertDialog;

public class DialogUtils {

    private DialogUtils() {
    }

    /** Shows a message with a title and an OK button. */
    public static void showErrorDialog(final Context context, final String title, final String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
