/*
 * Shows a progress dialog built in code: a spinner and, when the message is non-empty, a text
 * beside it. The message travels in the fragment arguments, so it survives recreation. The caller
 * keeps the returned fragment in order to dismiss it.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

/** 加载中对话框：一个转圈，消息非空时显示在旁边 */
public class LoadingDialog extends DialogFragment {
    public static LoadingDialog showDialog(Context context, String msg) {
        LoadingDialog dialog = new LoadingDialog();
        Bundle args = new Bundle();
        args.putString("msg", msg);
        dialog.setArguments(args);
        // context must be a FragmentActivity, or the cast throws.
        dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "loading");
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Converts 20 dp to pixels, so at density 2 the padding is 40 px.
        int pad = (int) (20 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(requireContext()));
        String msg = requireArguments().getString("msg");
        // msg must be non-null. An empty string leaves only the spinner.
        if (!msg.isEmpty()) {
            TextView text = new TextView(requireContext());
            text.setText(msg);
            text.setPadding(pad, 0, 0, 0);
            layout.addView(text);
        }
        return new AlertDialog.Builder(requireContext()).setView(layout).create();
    }
}
