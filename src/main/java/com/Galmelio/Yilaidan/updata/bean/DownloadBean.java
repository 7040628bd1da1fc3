package com.Galmelio.Yilaidan.updata.bean;

import cn.bmob.v3.BmobObject;

/** Bmob 版本表；下载地址由 DownloadUrl 按渠道补上 */
public class DownloadBean extends BmobObject {
    private String versionCode;
    private String url;

    public String getVersionCode() { return versionCode; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }

    @Override
    public String toString() {
        return "DownloadBean{versionCode=" + versionCode + ", url=" + url + "}";
    }
}
