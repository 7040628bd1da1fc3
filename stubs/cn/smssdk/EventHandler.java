// Stand-in for MobTech SMS's result callback: told whether the phone number was verified.
package cn.smssdk;

public abstract class EventHandler {
    public abstract void afterEvent(int event, int result, Object data);
}
