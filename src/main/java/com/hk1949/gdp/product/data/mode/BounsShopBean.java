/*
 * Data model that pairs one bonus with its order lines; its field names match the keys in the
 * sample JSON of its own comment. BonusBean and OrderDetailsBean are plain static nested holders
 * with get/set pairs, and the outer class only links them. OnGetBonusBeanListener hands a list of
 * these to its callers.
 */
package com.hk1949.gdp.product.data.mode;

import com.hk1949.gdp.global.data.model.DataModel;

import java.util.List;

/**
 * 专门商城的
 */
public class BounsShopBean extends DataModel {


    /**
     * bonus : {"bonusIdNo":12,"personIdNo":353,"activityIdNo":273,"bonusName":"4444","bonusMoney":"44","createDateTime":"2018-03-20 16:48:29","useStartDate":"2018-03-20","useEndDate":"2018-04-06","useBonusType":"0","minGoodsAmount":"444","remark":"444","currentStatus":"0","personName":"demo_user","bonusTitle":"12","bonusDetail":"普通积分"}
     * orderDetails : [{"productIdNo":1812,"productClass":121,"pricePromote":4300,"buyNum":1,"adminSys":true}]
     */

    private BonusBean bonus;
    /**
     * Left null when nothing sets it, so callers iterating the lines must handle a missing list as
     * well as an empty one.
     */
    private List<OrderDetailsBean> orderDetails;

    public BonusBean getBonus() {
        return bonus;
    }

    public void setBonus(BonusBean bonus) {
        this.bonus = bonus;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it alter this bean.
     */
    public List<OrderDetailsBean> getOrderDetails() {
        return orderDetails;
    }

    public void setOrderDetails(List<OrderDetailsBean> orderDetails) {
        this.orderDetails = orderDetails;
    }

    /**
     * Bonus record: ids are ints, the money amounts are doubles, and every date, type and status
     * value is kept as raw text.
     */
    public static class BonusBean {
        private int bonusIdNo;
        private int personIdNo;
        private int activityIdNo;
        private String bonusName;
        /**
         * Holds the bonus amount as a double although the sample JSON quotes it as text;
         * minGoodsAmount is typed the same way.
         */
        private double bonusMoney;
        private String createDateTime;
        /**
         * The use window is two date strings in the form shown in the sample; nothing here parses
         * or compares them.
         */
        private String useStartDate;
        private String useEndDate;
        /**
         * useBonusType and currentStatus stay as strings of codes, and this class attaches no
         * meaning to their values.
         */
        private String useBonusType;
        private double minGoodsAmount;
        private String remark;
        private String currentStatus;
        private String personName;
        private String bonusTitle;
        private String bonusDetail;

        /**
         * Not among the sample JSON keys and initialised to true, so a bonus built by the
         * constructor starts selected until setLocSelected(false) is called.
         */
        private boolean isLocSelected = true;

        public int getBonusIdNo() {
            return bonusIdNo;
        }

        public void setBonusIdNo(int bonusIdNo) {
            this.bonusIdNo = bonusIdNo;
        }


        public int getPersonIdNo() {
            return personIdNo;
        }

        public void setPersonIdNo(int personIdNo) {
            this.personIdNo = personIdNo;
        }

        public int getActivityIdNo() {
            return activityIdNo;
        }

        public void setActivityIdNo(int activityIdNo) {
            this.activityIdNo = activityIdNo;
        }

        public String getBonusName() {
            return bonusName;
        }

        public void setBonusName(String bonusName) {
            this.bonusName = bonusName;
        }

        public double getBonusMoney() {
            return bonusMoney;
        }

        public void setBonusMoney(double bonusMoney) {
            this.bonusMoney = bonusMoney;
        }

        public String getCreateDateTime() {
            return createDateTime;
        }

        public void setCreateDateTime(String createDateTime) {
            this.createDateTime = createDateTime;
        }

        public String getUseStartDate() {
            return useStartDate;
        }

        public void setUseStartDate(String useStartDate) {
            this.useStartDate = useStartDate;
        }

        public String getUseEndDate() {
            return useEndDate;
        }

        public void setUseEndDate(String useEndDate) {
            this.useEndDate = useEndDate;
        }

        public String getUseBonusType() {
            return useBonusType;
        }

        public void setUseBonusType(String useBonusType) {
            this.useBonusType = useBonusType;
        }

        public double getMinGoodsAmount() {
            return minGoodsAmount;
        }

        public void setMinGoodsAmount(double minGoodsAmount) {
            this.minGoodsAmount = minGoodsAmount;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getCurrentStatus() {
            return currentStatus;
        }

        public void setCurrentStatus(String currentStatus) {
            this.currentStatus = currentStatus;
        }

        public String getPersonName() {
            return personName;
        }

        public void setPersonName(String personName) {
            this.personName = personName;
        }

        public String getBonusTitle() {
            return bonusTitle;
        }

        public void setBonusTitle(String bonusTitle) {
            this.bonusTitle = bonusTitle;
        }

        public String getBonusDetail() {
            return bonusDetail;
        }

        public void setBonusDetail(String bonusDetail) {
            this.bonusDetail = bonusDetail;
        }

        public boolean isLocSelected() {
            return isLocSelected;
        }

        public void setLocSelected(boolean locSelected) {
            isLocSelected = locSelected;
        }
    }

    /**
     * One order line: every number, including the promotion price, is a primitive int.
     */
    public static class OrderDetailsBean {
        /**
         * productIdNo : 1812
         * productClass : 121
         * pricePromote : 4300
         * buyNum : 1
         * adminSys : true
         */

        private int productIdNo;
        /**
         * productClass is an int, while ProductProcessor.getHealthDeviceProductType returns a
         * String, so comparing the two needs a conversion.
         */
        private int productClass;
        /**
         * A primitive int, so an unset promotion price reads as 0, unlike ProductBean, whose
         * promotion price can be null.
         */
        private int pricePromote;
        /**
         * Quantity of this product in the order line, which defaults to 0 when unset.
         */
        private int buyNum;
        private boolean adminSys;

        public int getProductIdNo() {
            return productIdNo;
        }

        public void setProductIdNo(int productIdNo) {
            this.productIdNo = productIdNo;
        }

        public int getProductClass() {
            return productClass;
        }

        public void setProductClass(int productClass) {
            this.productClass = productClass;
        }

        public int getPricePromote() {
            return pricePromote;
        }

        public void setPricePromote(int pricePromote) {
            this.pricePromote = pricePromote;
        }

        public int getBuyNum() {
            return buyNum;
        }

        public void setBuyNum(int buyNum) {
            this.buyNum = buyNum;
        }

        public boolean isAdminSys() {
            return adminSys;
        }

        public void setAdminSys(boolean adminSys) {
            this.adminSys = adminSys;
        }
    }
}
