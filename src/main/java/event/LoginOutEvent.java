package event;

/** 退出登录/注销（MainActivity 关闭并清除用户信息） */
public class LoginOutEvent {
}
