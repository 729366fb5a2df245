package com.hk1949.gdp.event;

/**
 * 描述: 更新购物车商品数量
 */
public class UpdateHomeShoppingCart {

    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
