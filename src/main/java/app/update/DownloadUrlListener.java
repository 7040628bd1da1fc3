/*
 * Final step of the update lookup: it sets the bean's URL from the default-channel query and
 * reports success, or else reports an error. It reaches the bean and the callback through the
 * ChannelFallbackListener it was built with. An empty result arrives with e null, so it is wrapped
 * in a plain Exception.
 */
package app.update;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.Galmelio.Yilaidan.updata.bean.DownloadUrl;

import java.util.List;

class DownloadUrlListener extends FindListener<DownloadUrl> {
    final ChannelFallbackListener channelFallbackListener;

    DownloadUrlListener(ChannelFallbackListener channelFallbackListener) {
        this.channelFallbackListener = channelFallbackListener;
    }

    @Override
    public void done(List<DownloadUrl> list, BmobException e) {
        if (e == null && list.size() != 0) {
            channelFallbackListener.bean.setUrl(list.get(0).getUrl());
            channelFallbackListener.latestVersionListener.callback.onUpdateAvailable(channelFallbackListener.bean);
        } else {
            channelFallbackListener.latestVersionListener.callback.onError(e != null ? e : new Exception("no DownloadUrl"));
        }
    }
}
