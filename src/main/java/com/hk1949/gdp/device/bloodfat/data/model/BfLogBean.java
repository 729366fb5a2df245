package com.hk1949.gdp.device.bloodfat.data.model;

import com.hk1949.gdp.global.data.model.DataModel;

import java.util.List;

/**
 * One page of bloodFat/queryGroupByTime: the records grouped by day (groupBy, epoch ms of the day)
 * and the page count.
 */
public class BfLogBean extends DataModel {
    private int totalPage;
    private List<BfListBean> objectList;

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public List<BfListBean> getObjectList() {
        return objectList;
    }

    public void setObjectList(List<BfListBean> objectList) {
        this.objectList = objectList;
    }

    public static class BfListBean extends DataModel {
        private long groupBy;
        private List<BloodFatBean> list;

        public long getGroupBy() {
            return groupBy;
        }

        public void setGroupBy(long groupBy) {
            this.groupBy = groupBy;
        }

        public List<BloodFatBean> getList() {
            return list;
        }

        public void setList(List<BloodFatBean> list) {
            this.list = list;
        }
    }
}
