/*
 * One row of the ranking of partners who reached a location point: the partner, the reach time and
 * the rank position. All values are set by callers with no checks.
 */
package com.brivaren.spark.pojo;

/**
 * 描述： 达到此位置点的登山伙伴排行榜
 */
public class TaskPointRankInfo {

    private UserInfo user;//登山伙伴
    private long reachTime;//登山伙伴到达此处的时间
    private int sort;//登山伙伴在达到此位置点时候排名

    public UserInfo getUser() {
        return user;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }

    public long getReachTime() {
        return reachTime;
    }

    public void setReachTime(long reachTime) {
        this.reachTime = reachTime;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
