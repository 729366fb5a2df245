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

    public List<UaListBean> getObjectList() {
        return objectList;
    }

    public static class UaListBean extends DataModel {
        private long groupBy;
        private List<UricAcidBean> list;

        public long getGroupBy() {
            return groupBy;
        }

        public List<UricAcidBean> getList() {
            return list;
        }
    }
}
