/*
 * Serializable record of one day within a plan: the day index, the owning plan id, a title, an
 * image path, and creation and modification times. Every field is public and also has an accessor.
 * serialVersionUID is fixed at 0L, so changing that value stops instances serialized under it from
 * being read back.
 */
package com.hk1949.gdp.bean;

import java.io.Serializable;

/**
 * 运动计划每一天的详情
 */
public class DetailPlanBean implements Serializable {
    /**
     * 序列化
     */
    private static final long serialVersionUID = 0L;
    /**
     * 运动计划详情编号【主键】<br/>
     */
    public int detailIdNo;

    /**
     * '天模块的编号：第N天的计划'
     */
    public int dayIndex;
    /**
     * '所属计划的编号'
     */
    public int planIdNo;
    /**
     * '天模块的标题'
     */
    public String detailTitle;
    /**
     * 天模块的内容图片
     */
    public String contentPath;
    /**
     * '创建时间'
     */
    public long createLastTime;
    /**
     * 修改时间
     */
    public long modifyLastTime;

    public int getDetailIdNo() {
        return detailIdNo;
    }

    public void setDetailIdNo(int detailIdNo) {
        this.detailIdNo = detailIdNo;
    }

    /**
     * dayIndex is a plain int. Nothing here fixes its base or checks it against the length of the
     * plan.
     */
    public int getDayIndex() {
        return dayIndex;
    }

    public void setDayIndex(int dayIndex) {
        this.dayIndex = dayIndex;
    }

    /**
     * Only the parent plan's id is kept, not a reference to the plan object.
     */
    public int getPlanIdNo() {
        return planIdNo;
    }

    public void setPlanIdNo(int planIdNo) {
        this.planIdNo = planIdNo;
    }

    public String getDetailTitle() {
        return detailTitle;
    }

    public void setDetailTitle(String detailTitle) {
        this.detailTitle = detailTitle;
    }

    public String getContentPath() {
        return contentPath;
    }

    public void setContentPath(String contentPath) {
        this.contentPath = contentPath;
    }

    /**
     * createLastTime and modifyLastTime are raw longs. Nothing here fixes their unit or requires
     * the modification time to be after the creation time.
     */
    public long getCreateLastTime() {
        return createLastTime;
    }

    public void setCreateLastTime(long createLastTime) {
        this.createLastTime = createLastTime;
    }

    public long getModifyLastTime() {
        return modifyLastTime;
    }

    public void setModifyLastTime(long modifyLastTime) {
        this.modifyLastTime = modifyLastTime;
    }
}
