package event;

/** 当前会话的用户：微信资料（作为 EventBus 事件发送）与登录手机号 */
public class UserManager {
    private static UserManager instance;

    private String phone;
    private String nickName;
    private String sex;
    private String province;
    private String headImgUrl;
    private String openId;
    private String unionId;
    private String country;

    public static UserManager getInstance() {
        if (instance == null) instance = new UserManager();
        return instance;
    }

    /** 微信授权取得的资料，成为当前会话 */
    public static UserManager create(String nickName, String sex, String city, String province, String headImgUrl, String openId) {
        instance = new UserManager();
        instance.nickName = nickName;
        instance.sex = sex;
        instance.province = province;
        instance.headImgUrl = headImgUrl;
        instance.openId = openId;
        return instance;
    }

    /** 登录用户的资料，成为当前会话 */
    public static void saveUser(String phone, String nickName, String sex, String city, String province, String headImgUrl, String openId) {
        create(nickName, sex, city, province, headImgUrl, openId).phone = phone;
    }

    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getNickName() { return nickName; }
    public String getSex() { return sex; }
    public String getProvince() { return province; }
    public String getHeadImgUrl() { return headImgUrl; }
    public String getOpenId() { return openId; }
    public String getUnionId() { return unionId; }
    public String getCountry() { return country; }
}
