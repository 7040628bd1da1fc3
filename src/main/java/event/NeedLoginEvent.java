package event;

/** 需要重新登录（自动拨号停止） */
public class NeedLoginEvent {
}
