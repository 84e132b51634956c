package com.yd.config.exception;

/**
 * An ad failure handed to the caller's listener: a code (0 when none was given) and a message.
 */
public class YdError {
    private int code;
    private String msg;

    /**
     * For an error that has no code of its own, which then reads as 0.
     */
    public YdError(String msg) {
        this(0, msg);
    }

    public YdError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        // An example of the output is YdError{code=0, msg='timeout'}.
        return "YdError{code=" + code + ", msg='" + msg + "'}";
    }
}
