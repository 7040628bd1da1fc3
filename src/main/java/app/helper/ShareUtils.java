/*
 * Opens the one-key share panel with text chosen on the server. shareFromServer shows a loading
 * dialog and looks up the ShareBean row for the app's channel. If that fails or finds nothing, it
 * looks up the row for yilaidan instead. The first row found supplies title, message and link to
 * showShareDialog, where empty fields fall back to built-in text, and every path ends by
 * dismissing the dialog.
 */
package app.helper;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.channel.ChannelUtil;
import app.dialog.LoadingDialog;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.Galmelio.Yilaidan.Bean.ShareBean;
import com.Galmelio.Yilaidan.R;

import java.util.List;

public class ShareUtils {
    /**
     * title, msg and weburl must be non-null, because equals is called on each. An empty string
     * switches to the built-in text or URL.
     */
    private static void showShareDialog(final Context context, String title, String msg, String weburl) {
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // 内容为空时使用默认文案
        if (title.equals("")) {
            oks.setTitle("给大家推荐一款好用的电销APP");
        } else {
            oks.setTitle(title);
        }

        if (msg.equals("")) {
            oks.setText("这个APP真的很好用！我一直都是用的这个！你们可以下载试用一下");
        } else {
            oks.setText(msg);
        }
        // One link serves as both the title link and the shared page.
        if (weburl.equals("")) {
            oks.setTitleUrl("http://share.example/app");
            oks.setUrl("http://share.example/app");
        } else {
            oks.setTitleUrl(weburl);
            oks.setUrl(weburl);
        }

        //默认图标
        oks.setImageData(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo));

        // 启动分享GUI
        oks.show(context);
    }

    public static void shareFromServer(FragmentActivity fragmentActivity)
    {
        // Kept as a Context for the dialog and the toast. The callbacks pass the activity itself
        // to showShareDialog.
        final Context context=fragmentActivity;
        // An empty message gives a spinner with no text. The returned dialog is dismissed inside
        // the callbacks.
        LoadingDialog dialog = LoadingDialog.showDialog(context, "");

        // An empty channel falls back to "yilaidan".
        String ch = ChannelUtil.getChannel();
        if (ch.equals("")) ch = "yilaidan";
        BmobQuery<ShareBean> query = new BmobQuery<>();
        // Only rows whose channel column equals ch match.
        query.addWhereEqualTo("channel", ch);
        // Both lookups are asynchronous and nested. The fallback starts only inside the first
        // callback, so at most two requests run, one after the other.
        query.findObjects(new FindListener<ShareBean>() {
            @Override
            public void done(List<ShareBean> list, BmobException e) {
                // Only the first matching row is used. Any error or an empty result triggers the
                // second lookup.
                if (e==null&&list.size()!=0)
                {
                    ShareBean res = list.get(0);
                    String msg = res.getMsg();
                    String title = res.getTitle();
                    String url = res.getUrl();

                    // The dialog is dismissed only after the share UI has been shown.
                    showShareDialog(fragmentActivity, title, msg, url);
                    dialog.dismiss();
                }
                else//如果App后台没有内容给条默认
                {
                    // The second query always uses "yilaidan", even when ch already was
                    // "yilaidan".
                    BmobQuery<ShareBean> query2 = new BmobQuery<>();
                    query2.addWhereEqualTo("channel", "yilaidan");
                    query2.findObjects(new FindListener<ShareBean>() {
                        @Override
                        public void done(List<ShareBean> list, BmobException e) {
                            // On every path the loading dialog is dismissed. With an empty list
                            // and no error, e is null when logged.
                            if (e != null || list.isEmpty()) {
                                // The failure toast uses the same context as the loading dialog.
                                Toast.makeText(context, "分享异常", Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                                Log.e("ShareUtils", "done: ", e);
                            } else {
                                // Handled the same way as the first lookup, using the fallback
                                // row.
                                ShareBean res = list.get(0);
                                String msg = res.getMsg();
                                String title = res.getTitle();
                                String url = res.getUrl();

                                showShareDialog(fragmentActivity, title, msg, url);
                                dialog.dismiss();
                            }
                        }
                    });
                }
            }
        });
    }
}
