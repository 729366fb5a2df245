package com.hk1949.gdp.bean;

/**
 * 我的收藏 list row: what is shown for one favourite, plus the original object (a doctor or a
 * product) kept in tag for opening its detail page.
 */
public class CollectionItem {
    public int favoriteIdNo;
    public int idNo;
    public String title;
    public String content;
    public String imgURL;
    private Object tag;

    public int getFavoriteIdNo() {
        return favoriteIdNo;
    }

    public int getIdNo() {
        return idNo;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImgURL() {
        return imgURL;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
