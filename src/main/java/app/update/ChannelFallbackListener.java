/*
 * Handles the result of the per-channel download URL query. On a match, it sets the first URL on
 * the chosen DownloadBean and reports the update. On an error or an empty result, it queries again
 * with a fixed default channel and passes itself to DownloadUrlListener, so that step can reach
 * the bean and the callback.
 */
package app.update;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.Galmelio.Yilaidan.updata.bean.DownloadBean;
import com.Galmelio.Yilaidan.updata.bean.DownloadUrl;

import java.util.List;

class ChannelFallbackListener extends FindListener<DownloadUrl> {
    final LatestVersionListener latestVersionListener;
    final DownloadBean bean;

    ChannelFallbackListener(LatestVersionListener latestVersionListener, DownloadBean bean) {
        this.latestVersionListener = latestVersionListener;
        this.bean = bean;
    }

    @Override
    public void done(List<DownloadUrl> list, BmobException e) {
        // When several rows share a channel, only the first one returned is used.
        if (e == null && list.size() != 0) {
            bean.setUrl(list.get(0).getUrl());
            latestVersionListener.callback.onUpdateAvailable(bean);
        } else {
            // No URL for this channel: fall back to the default channel
            BmobQuery<DownloadUrl> query = new BmobQuery();
            query.addWhereEqualTo("channel", "yilaidan");
            query.findObjects(new DownloadUrlListener(this));
        }
    }
}
