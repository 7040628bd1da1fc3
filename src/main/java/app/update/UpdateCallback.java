/*
 * Receives the outcome of the update lookup: either the bean with its URL set or the failure.
 */
package app.update;

import com.Galmelio.Yilaidan.updata.bean.DownloadBean;

public interface UpdateCallback {
    void onUpdateAvailable(DownloadBean bean);
    void onError(Throwable e);
}
