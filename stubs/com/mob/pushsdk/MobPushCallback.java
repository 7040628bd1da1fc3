// Stand-in for MobTech push's callback: receives an answer of the push service.
package com.mob.pushsdk;

public interface MobPushCallback<T> {
    void onCallback(T data);
}
