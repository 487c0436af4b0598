package com.brivaren.spark.pojo;

/**
 * One home-page banner: its image and, when goto is set, the link it opens.
 */
public class BannerInfo {

    private String imgUrl;
    private String gotoUrl;
    private boolean isGoto;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getGotoUrl() {
        return gotoUrl;
    }

    public void setGotoUrl(String gotoUrl) {
        this.gotoUrl = gotoUrl;
    }

    public boolean isGoto() {
        return isGoto;
    }

    public void setGoto(boolean isGoto) {
        this.isGoto = isGoto;
    }
}
