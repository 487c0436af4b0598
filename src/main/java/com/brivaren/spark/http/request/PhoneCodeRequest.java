package com.brivaren.spark.http.request;

/**
 * Asks for the sign-in code sent to a phone number (api/account/sendphonesigninorregistercode).
 */
public class PhoneCodeRequest {

    private String phoneNumber;

    public PhoneCodeRequest(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
