package com.Galmelio.Yilaidan.Bean;

import com.Galmelio.Yilaidan.Application.MyApplication;

import java.util.Date;

import app.helper.DeviceUtil;
import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobDate;
import event.UserManager;

/** Bmob 用户表 */
public class User extends BmobObject {
    /** 当前登录的用户 */
    public static User user;

    private String phone;
    private String nickName;
    private String SN;
    private BmobDate vipDate;
    private String channel;
    private String openId;
    private String unionId;
    private String headImgUrl;
    private String sex;
    private String country;
    private String province;
    private String city;
    private String name = "";
    private String company = "";
    private String department = "";
    private int age;

    public User() {
    }

    /** 微信用户绑定手机号时注册：手机号取自 UserManager，设备号取自本机 */
    public User(String nickName, String openId, String sex, String headImgUrl, String unionId, String country,
                String province, BmobDate vipDate, String channel) {
        this.nickName = nickName;
        this.openId = openId;
        this.sex = sex;
        this.headImgUrl = headImgUrl;
        this.unionId = unionId;
        this.country = country;
        this.province = province;
        this.vipDate = vipDate;
        this.channel = channel;
        phone = UserManager.getInstance().getPhone();
        SN = DeviceUtil.getSerialNumber(MyApplication.appContext);
    }

    /** 每次微信登陆更新昵称、头像 */
    public void wxUpdate(String nickName, String headImgUrl, String unionId) {
        this.nickName = nickName;
        this.headImgUrl = headImgUrl;
        this.unionId = unionId;
    }

    /** 注销账号：清空微信、设备与会员信息；手机号留在行上，重新注册不再送试用（Bmob 不提交 null，故写空值） */
    public User clean() {
        openId = "";
        unionId = "";
        SN = "";
        vipDate = new BmobDate(new Date(0));
        return this;
    }

    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getSN() { return SN; }
    public void setSN(String SN) { this.SN = SN; }
    public BmobDate getVipDate() { return vipDate; }
    public void setVipDate(BmobDate vipDate) { this.vipDate = vipDate; }
    public String getChannel() { return channel; }
    public void setChannel(String channel) { this.channel = channel; }
    public String getOpenId() { return openId; }
    public void setOpenId(String openId) { this.openId = openId; }
    public String getHeadImgUrl() { return headImgUrl; }
    public String getSex() { return sex; }
    public String getProvince() { return province; }
    public String getCity() { return city; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getCompany() { return company; }
    public void setCompany(String company) { this.company = company; }
    public String getDepartment() { return department; }
    public int getAge() { return age; }
}
