/*
 * Holds one advertisement record, made Serializable: ids, placement, image path, title, status,
 * link, product id and a type with its target item id. Getters and setters store and return values
 * as given and interpret none of them.
 */
package com.hk1949.gdp.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape, and adding or
 * removing a field breaks reading instances serialized before the change.
 */
public class AdvertisementBean implements Serializable {
    String adIdNo;
    String adLocation;          //位置
    String adPathPic;
    String adTitle;
    String currentStatus;       //状态
    String linkSite;            //链接地址
    String productIdNo;
    /**
     * These location codes are ints while adLocation is a String, so any comparison must convert
     * one side; nothing here converts it.
     */
    public static final int LOCATION_HOME = 1;
    public static final int LOCATION_PRE_SELECT = 3;//预优选

    public static final int TYPE_PRODUCT = 1;//健康产品
    public static final int TYPE_PHYSICAL = 2;//健康商城
    public static final int TYPE_INFORMATION = 3;//健康资讯

    public static final int AD_APP = 3;
    private String applyStatus; //类型
    private String itemId;      //类型Id
    /**
     * adType is an Integer and starts null. Unboxing it into an int comparison, for example
     * against TYPE_PRODUCT, throws NullPointerException until it is set.
     */
    private Integer adType;

    public Integer getAdType() {
        return adType;
    }

    public void setAdType(Integer adType) {
        this.adType = adType;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getAdIdNo() {
        return adIdNo;
    }

    public void setAdIdNo(String adIdNo) {
        this.adIdNo = adIdNo;
    }

    public String getAdLocation() {
        return adLocation;
    }

    public void setAdLocation(String adLocation) {
        this.adLocation = adLocation;
    }

    public String getAdPathPic() {
        return adPathPic;
    }

    public void setAdPathPic(String adPathPic) {
        this.adPathPic = adPathPic;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public void setAdTitle(String adTitle) {
        this.adTitle = adTitle;
    }

    public String getCurrentStatus() {
        return currentStatus;
    }

    public void setCurrentStatus(String currentStatus) {
        this.currentStatus = currentStatus;
    }

    public String getLinkSite() {
        return linkSite;
    }

    public void setLinkSite(String linkSite) {
        this.linkSite = linkSite;
    }

    public String getProductIdNo() {
        return productIdNo;
    }

    public void setProductIdNo(String productIdNo) {
        this.productIdNo = productIdNo;
    }


    public String getApplyStatus() {
        return applyStatus;
    }

    public void setApplyStatus(String applyStatus) {
        this.applyStatus = applyStatus;
    }
}
