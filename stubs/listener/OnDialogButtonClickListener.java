// Stand-in for the message-dialog library's button listener: returning true keeps the dialog open.
package listener;

import android.view.View;

import dialogbase.DialogHandle;

public interface OnDialogButtonClickListener {
    boolean onClick(DialogHandle dialog, View v);
}
