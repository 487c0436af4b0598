/*
 * A generic wrapper that puts any body under a parameters field, so one class serves every body
 * that needs this envelope.
 */
package com.brivaren.spark.http.request;

/**
 * The request envelope the server reads: {"parameters": ...}.
 */
public class RequestObject<T> {

    private T parameters;

    /**
     * Leaves parameters null, to be filled later with setParameters.
     */
    public RequestObject() {
    }

    public RequestObject(T parameters) {
        this.parameters = parameters;
    }

    public T getParameters() {
        return parameters;
    }

    public void setParameters(T parameters) {
        this.parameters = parameters;
    }
}
