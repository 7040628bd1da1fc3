// Stand-in for Bmob's error: what went wrong with a backend call.
package cn.bmob.v3.exception;

public class BmobException extends Exception {
    /**
     * This carries a message only, while Bmob's exception also carries an error code.
     */
    public BmobException(String message) {
        super(message);
    }
}
