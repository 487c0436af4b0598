/*
 * Contract for filters that turn a raw fix into the fix to use.
 */
package com.brivaren.spark.manage.inf;

import com.brivaren.spark.pojo.bean.LocationBean;

/**
 * 位置过滤器
 */
public interface ILocationFilter {
    public LocationBean  filter(LocationBean location);
    public LocationBean getValidLocation();

}
