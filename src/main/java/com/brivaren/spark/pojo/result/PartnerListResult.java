package com.brivaren.spark.pojo.result;

import com.brivaren.spark.pojo.PartnerInfo;
import com.brivaren.spark.pojo.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of contacts (api/contact/getlist).
 */
public class PartnerListResult {
    private List<UserInfo> items;

    public List<UserInfo> getItems() {
        return items;
    }

    /**
     * The contacts as partners, less those whose id is in filterIds (already on the caller's list).
     */
    public static List<PartnerInfo> toPartnerInfos(List<UserInfo> items, List<String> filterIds) {
        List<PartnerInfo> infos = new ArrayList<>();
        if (items == null) return infos;
        for (UserInfo item : items) {
            if (!filterIds.contains(item.getId())) infos.add(PartnerInfo.toPartnerInfo(item));
        }
        return infos;
    }
}
