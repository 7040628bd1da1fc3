package com.Galmelio.Yilaidan.updata.bean;

import cn.bmob.v3.BmobObject;

/** Bmob 安装包下载地址表（按 channel 列查询） */
public class DownloadUrl extends BmobObject {
    private String url;

    public String getUrl() { return url; }
}
