package com.brivaren.spark.pojo.result;

import com.google.gson.annotations.SerializedName;

/**
 * The answer of api/connect/token: the token sent in the Authorization header.
 */
public class TokenResult {

    @SerializedName("access_token")
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
