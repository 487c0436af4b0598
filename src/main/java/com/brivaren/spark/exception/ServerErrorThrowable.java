package com.brivaren.spark.exception;

/**
 * The server answered with isSucceed=false. Extends Throwable directly, so RxHelper.parseJson's
 * catch (Exception) hands it on unwrapped.
 */
public class ServerErrorThrowable extends Throwable {

    private final int code;

    public ServerErrorThrowable(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
