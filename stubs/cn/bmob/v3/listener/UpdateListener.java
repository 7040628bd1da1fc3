// Stand-in for Bmob's UpdateListener: called on the main thread with null once the row is written back, or the error.
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class UpdateListener {
    public abstract void done(BmobException e);
}
