package event;

/** 登录流程结束（WXEntryActivity 关闭） */
public class LoginEvent {
}
