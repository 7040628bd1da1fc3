// Stand-in for Bmob's QueryListener: called on the main thread with a single answer (the server time), or the error.
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class QueryListener<T> {
    public abstract void done(T result, BmobException e);
}
