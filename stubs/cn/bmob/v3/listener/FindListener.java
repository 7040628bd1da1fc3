// Stand-in for Bmob's FindListener: called on the main thread with the rows a query found (an empty list when none), or the error.
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

import java.util.List;

public abstract class FindListener<T> {
    public abstract void done(List<T> list, BmobException e);
}
