/*
 * First step of the update lookup. From all DownloadBean rows, it picks the one with the highest
 * version code. It then queries DownloadUrl for this build's channel and hands the bean to
 * ChannelFallbackListener. Its callback field is how the later listeners report the outcome.
 */
package app.update;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.Galmelio.Yilaidan.updata.bean.DownloadBean;
import com.Galmelio.Yilaidan.updata.bean.DownloadUrl;

import app.channel.ChannelUtil;

import java.util.List;

class LatestVersionListener extends FindListener<DownloadBean> {
    final UpdateChecker updateChecker;
    final UpdateCallback callback;

    LatestVersionListener(UpdateChecker updateChecker, UpdateCallback callback) {
        this.updateChecker = updateChecker;
        this.callback = callback;
    }

    @Override
    public void done(List<DownloadBean> list, BmobException e) {
        if (e == null) {
            if (list.size() == 0) {
                callback.onError(new Exception("no DownloadBean"));
                return;
            }

            // Pick the entry with the highest version code
            long maxVersion = 0;
            DownloadBean bean = null;
            for (DownloadBean downloadBean : list) {
                // Version codes are stored as text and parsed here.
                long versionCode = Long.parseLong(downloadBean.getVersionCode());
                if (maxVersion < versionCode) {
                    maxVersion = versionCode;
                    bean = downloadBean;
                }
            }

            // Look up the download URL for this build's channel
            BmobQuery<DownloadUrl> query = new BmobQuery();
            query.addWhereEqualTo("channel", ChannelUtil.getChannel());
            query.findObjects(new ChannelFallbackListener(this, bean));
        } else {
            callback.onError(e);
        }
    }
}
