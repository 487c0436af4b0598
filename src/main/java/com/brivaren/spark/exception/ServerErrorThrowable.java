package com.brivaren.spark.exception;

/**
 * An error the server answered with (its statusCode), carrying the server's message.
 */
public class ServerErrorThrowable extends Throwable {

    public ServerErrorThrowable(int code, String message) {
        super(message);
    }
}
