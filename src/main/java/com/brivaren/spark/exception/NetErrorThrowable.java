/*
 * A Throwable that carries only a message; CacheManager treats it, like IOException, as a network
 * failure and answers from its cache.
 */
package com.brivaren.spark.exception;

public class NetErrorThrowable extends Throwable {
    public NetErrorThrowable(String message) {
        super(message);
    }
}
