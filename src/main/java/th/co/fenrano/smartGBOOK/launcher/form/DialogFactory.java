package th.co.fenrano.smartGBOOK.launcher.form;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/** Shows the launcher's message dialogs. */
public final class DialogFactory {
    public enum DialogType {
        ERROR(android.R.drawable.ic_dialog_alert),
        INFORMATION(android.R.drawable.ic_dialog_info);

        final int icon;

        DialogType(int icon) {
            this.icon = icon;
        }
    }

    private DialogFactory() {}

    /** A dialog with the message of resource messageId and an OK button. */
    public static AlertDialog show(Activity activity, DialogType type, int messageId, DialogInterface.OnClickListener listener) {
        return show(activity, type, 0, 0, 0, activity.getString(messageId), listener);
    }

    /**
     * A dialog with title titleId (none for 0), message, and the buttons positiveId (OK for 0) and
     * negativeId (none for 0); listener hears both.
     */
    public static AlertDialog show(Activity activity, DialogType type, int titleId, int positiveId, int negativeId, String message, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setIcon(type.icon)
                .setMessage(message)
                .setPositiveButton(positiveId != 0 ? positiveId : android.R.string.ok, listener);
        if (titleId != 0) {
            builder.setTitle(titleId);
        }
        if (negativeId != 0) {
            builder.setNegativeButton(negativeId, listener);
        }
        return builder.show();
    }
}
