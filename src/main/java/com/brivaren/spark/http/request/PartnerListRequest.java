package com.brivaren.spark.http.request;

import com.brivaren.spark.http.request.base.BaseListRequest;

/**
 * A page of the user's contacts (api/contact/getlist).
 */
public class PartnerListRequest extends BaseListRequest {
}
