package event;

/** 用户信息（微信绑定）已更新 */
public class UserUpdateEvent {
}
