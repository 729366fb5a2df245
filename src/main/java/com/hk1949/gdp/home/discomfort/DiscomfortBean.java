/*
 * Models one date group of discomfort records from the list reply, holding the date label and its
 * entries. getMonitorDiscomforts sorts the entries newest first in place and clears isFirst on
 * each entry that shares a calendar day with the entry before it. The adapter uses that flag to
 * show the day label only on the first entry of each day. Each call re-sorts and re-marks the same
 * list it returns.
 */
package com.hk1949.gdp.home.discomfort;

import com.hk1949.gdp.global.data.model.DataModel;
import com.hk1949.gdp.utils.DateUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 身体不适
 */

public class DiscomfortBean extends DataModel {

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Sorts and marks the stored list itself, so every caller sees the same order and flags.
     */
    public List<MonitorDiscomfortsBean> getMonitorDiscomforts() {
        Collections.sort(monitorDiscomforts, new Comparator<MonitorDiscomfortsBean>() {
            @Override
            public int compare(MonitorDiscomfortsBean lhs, MonitorDiscomfortsBean rhs) {
                // Arguments are swapped for descending order; Long.compare avoids the overflow
                // that subtracting two timestamps could cause.
                return Long.compare(rhs.getDiscomfortDatetime(), lhs.getDiscomfortDatetime());
            }
        });

        // Stops one short of the end because each step compares an entry with the next; an empty
        // or single-entry list skips the loop. Example: after sorting, entries at day 5 10:00, day
        // 5 08:00 and day 4 20:00; index 1 matches index 0's day and gets isFirst false, while
        // index 2 differs and stays true.
        for (int i=0; i<monitorDiscomforts.size() - 1; i++) {
            // Only the formatted date part is compared, so two entries hours apart on the same day
            // count as the same day.
            String day = DateUtil.getFormatDate(monitorDiscomforts.get(i).getDiscomfortDatetime(), "yyyy-MM-dd");
            String nextDay = DateUtil.getFormatDate(monitorDiscomforts.get(i + 1).getDiscomfortDatetime(), "yyyy-MM-dd");
            if (day.equals(nextDay)){
                monitorDiscomforts.get(i+1).setFirst(false);
            }
        }

        return monitorDiscomforts;
    }

    public void setMonitorDiscomforts(List<MonitorDiscomfortsBean> monitorDiscomforts) {
        this.monitorDiscomforts = monitorDiscomforts;
    }

    private String date;
    private List<MonitorDiscomfortsBean> monitorDiscomforts;


    public static class MonitorDiscomfortsBean {

        /**
         * Starts true so an entry that getMonitorDiscomforts does not clear shows its day label;
         * nothing here sets it back to true.
         */
        private boolean isFirst = true;

        public boolean isFirst() {
            return isFirst;
        }

        public void setFirst(boolean first) {
            isFirst = first;
        }

        private int discomfortIdNo;
        private int personIdNo;
        private long discomfortDatetime;
        private String discomfort;
        private String associateDisease;
        private String remark;
        private String modifyPerson;
        private long modifyDateTime;

        public int getDiscomfortIdNo() {
            return discomfortIdNo;
        }

        public void setDiscomfortIdNo(int discomfortIdNo) {
            this.discomfortIdNo = discomfortIdNo;
        }

        public int getPersonIdNo() {
            return personIdNo;
        }

        public void setPersonIdNo(int personIdNo) {
            this.personIdNo = personIdNo;
        }

        public long getDiscomfortDatetime() {
            return discomfortDatetime;
        }

        public void setDiscomfortDatetime(long discomfortDatetime) {
            this.discomfortDatetime = discomfortDatetime;
        }

        public String getDiscomfort() {
            return discomfort;
        }

        public void setDiscomfort(String discomfort) {
            this.discomfort = discomfort;
        }

        public String getAssociateDisease() {
            return associateDisease;
        }

        public void setAssociateDisease(String associateDisease) {
            this.associateDisease = associateDisease;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getModifyPerson() {
            return modifyPerson;
        }

        public void setModifyPerson(String modifyPerson) {
            this.modifyPerson = modifyPerson;
        }

        public long getModifyDateTime() {
            return modifyDateTime;
        }

        public void setModifyDateTime(long modifyDateTime) {
            this.modifyDateTime = modifyDateTime;
        }

    }
}
