// Stand-in for MobTech ShareSDK's share panel: hands the title, text and URL on to Android's share chooser (ACTION_SEND).
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

public class OnekeyShare {
    private String title;
    private String text;
    private String url;

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * The title link is dropped, unlike ShareSDK, which sends it along with the share.
     */
    public void setTitleUrl(String titleUrl) {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** A plain-text share carries no image. */
    public void setImageData(Bitmap image) {
    }

    public void show(Context context) {
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, text + "\n" + url);
        context.startActivity(Intent.createChooser(send, title));
    }
}
