package com.hk1949.gdp.device.uricacid.data.model;

import com.hk1949.gdp.global.data.model.DataModel;

import java.util.List;

/**
 * One page of uricAcid/queryGroupByTime: the records grouped by day (groupBy, epoch ms of the day)
 * and the page count.
 */
public class UaLogBean extends DataModel {
    private int totalPage;
    private List<UaListBean> objectList;

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public List<UaListBean> getObjectList() {
        return objectList;
    }

    public void setObjectList(List<UaListBean> objectList) {
        this.objectList = objectList;
    }

    public static class UaListBean extends DataModel {
        private long groupBy;
        private List<UricAcidBean> list;

        public long getGroupBy() {
            return groupBy;
        }

        public void setGroupBy(long groupBy) {
            this.groupBy = groupBy;
        }

        public List<UricAcidBean> getList() {
            return list;
        }

        public void setList(List<UricAcidBean> list) {
            this.list = list;
        }
    }
}
