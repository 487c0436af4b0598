package com.brivaren.spark.http.request;

/**
 * Signs in (or registers) with a phone number and its code (api/connect/token).
 */
public class TokenRequest {

    private String phoneNumber;
    private String code;

    public TokenRequest(String phoneNumber, String code) {
        this.phoneNumber = phoneNumber;
        this.code = code;
    }
}
