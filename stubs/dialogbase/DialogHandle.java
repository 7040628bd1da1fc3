// Stand-in for the message-dialog library's dialog handle: what a button listener gets to close the dialog.
package dialogbase;

import android.app.AlertDialog;

public abstract class DialogHandle {
    protected AlertDialog dialog;

    public void dismiss() {
        dialog.dismiss();
    }
}
