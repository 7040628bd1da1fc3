package com.Galmelio.Yilaidan.Bean;

import cn.bmob.v3.BmobObject;

/** Bmob 分享文案表（按 channel 列查询）；空串表示用默认文案 */
public class ShareBean extends BmobObject {
    private String title = "";
    private String msg = "";
    private String url = "";

    public String getTitle() { return title; }
    public String getMsg() { return msg; }
    public String getUrl() { return url; }
}
