// Stand-in for the message-dialog library's MessageDialog: title, message, OK and cancel buttons on Android's AlertDialog.
package dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

import dialogbase.DialogHandle;
import listener.OnDialogButtonClickListener;

public class MessageDialog extends DialogHandle {
    private final AppCompatActivity activity;
    private String title;
    private String message;
    private String okButton;
    private String cancelButton;
    private boolean cancelable = true;
    private OnDialogButtonClickListener okListener;

    private MessageDialog(AppCompatActivity activity) {
        this.activity = activity;
    }

    public static MessageDialog build(AppCompatActivity activity) {
        return new MessageDialog(activity);
    }

    public static MessageDialog show(AppCompatActivity activity, String title, String message, String okButton) {
        MessageDialog messageDialog = build(activity).setTitle(title).setMessage(message);
        messageDialog.okButton = okButton;
        return messageDialog.show();
    }

    public static MessageDialog showMessage(AppCompatActivity activity, String title, String message) {
        return show(activity, title, message, "确定");
    }

    public MessageDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public MessageDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public MessageDialog setOkButton(String okButton, OnDialogButtonClickListener listener) {
        this.okButton = okButton;
        okListener = listener;
        return this;
    }

    public MessageDialog setCancelButton(String cancelButton) {
        this.cancelButton = cancelButton;
        return this;
    }

    /** May also be called on a dialog already shown. */
    public MessageDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (dialog != null) dialog.setCancelable(cancelable);
        return this;
    }

    /** May also be called on a dialog already shown. */
    public MessageDialog setOnOkButtonClickListener(OnDialogButtonClickListener listener) {
        okListener = listener;
        return this;
    }

    public MessageDialog show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(okButton, null);
        if (cancelButton != null) builder.setNegativeButton(cancelButton, null);
        dialog = builder.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            if (okListener == null || !okListener.onClick(this, v)) dialog.dismiss();
        });
        return this;
    }
}
