/*
 * Starts the update lookup with an unfiltered query over all DownloadBean rows; results arrive
 * asynchronously through LatestVersionListener and then reach the callback.
 */
package app.update;

import cn.bmob.v3.BmobQuery;

import com.Galmelio.Yilaidan.updata.bean.DownloadBean;

public class UpdateChecker {
    public void checkForUpdate(final UpdateCallback callback) {
        BmobQuery<DownloadBean> bmobQuery = new BmobQuery();
        bmobQuery.findObjects(new LatestVersionListener(this, callback));
    }
}
