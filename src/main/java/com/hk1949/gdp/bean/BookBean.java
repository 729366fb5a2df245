/*
 * Serializable item with a numeric id and index, a code, a name and a pinyin string. It is built
 * empty and filled through setters.
 */
package com.hk1949.gdp.bean;

import java.io.Serializable;

public class BookBean implements Serializable {
    private static final long serialVersionUID = 1L;


    private int itemIdNo;
    private int itemIndex;
    private String itemCode;
    private String itemName;
    /**
     * pinyin is stored as given. Nothing here derives it from itemName or keeps the two in step.
     */
    private String pinyin;

    /**
     * Leaves both ints at 0 and all three Strings null until the setters run.
     */
    public BookBean() {

    }

    public int getItemIdNo() {
        return itemIdNo;
    }

    public void setItemIdNo(int itemIdNo) {
        this.itemIdNo = itemIdNo;
    }

    public int getItemIndex() {
        return itemIndex;
    }

    public void setItemIndex(int itemIndex) {
        this.itemIndex = itemIndex;
    }

    public String getItemCode() {
        return itemCode;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }
}
