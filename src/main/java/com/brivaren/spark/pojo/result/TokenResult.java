package com.brivaren.spark.pojo.result;

/**
 * The answer of api/connect/token: the token sent in the Authorization header.
 */
public class TokenResult {

    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
