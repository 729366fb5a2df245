/*
 * Holds one blood lipid record: four measured values with their level signs, plus measurement
 * time, source and device type. The four values use -1, 0 and 100 as markers, which the UI getters
 * render as "-", a "<" lower bound and a ">" upper bound. Some of these bounds depend on whether
 * getDeviceType() is 1. getLdlUI goes further: when the LDL value is -1 on device type 1, it
 * estimates LDL from the other three values.
 */
package com.hk1949.gdp.device.bloodfat.data.model;

import com.hk1949.gdp.global.data.model.DataModel;

public class BloodFatBean extends DataModel {

    private int bfIdNo;// 数据唯一标识
    private int personIdNo;// 设备采集人员唯一标识
    private long measureDatetime;// 测量时间
    private int measureDayRange;// 测量时间段
    private String measureDayRangeDesc;// 测量时间段描述
    private int dataSource;     // 数据来源
    /**
     * Boxed so that it can be absent; read it through getDeviceType, which maps null to 0.
     */
    private Integer deviceType; // 设备类型
    private String symptom;// 症状
    private int resultSign;     // 结果级别描述
    /**
     * These four doubles are compared with == against -1, 0 and 100 in the UI getters, so any
     * other value, including 99.99 or 100.0001, prints as the plain number.
     */
    private double cholesterolTotal;// 总胆固醇
    private double triglyceride;// 甘 油 三 酯
    private double hdl;// 高密度脂蛋白
    private double ldl;// 低密度脂蛋白
    private boolean bfException;    // 设备采集结果是否异常，true异常，false正常
    private String resultDescription;// 结果的文字说明
    private int cholesterolTotalSign;   // 总胆固醇结果级别
    private int triglycerideSign;   // 甘 油 三 酯结果级别
    private int hdlSign;   // 高密度脂蛋白结果级别
    private int ldlSign;   // 低密度脂蛋白结果级别

    /*以下为分组需要的字段*/
    private long groupByTime;

    public int getBfIdNo() {
        return bfIdNo;
    }

    public void setBfIdNo(int bfIdNo) {
        this.bfIdNo = bfIdNo;
    }

    public int getPersonIdNo() {
        return personIdNo;
    }

    public void setPersonIdNo(int personIdNo) {
        this.personIdNo = personIdNo;
    }

    public long getMeasureDatetime() {
        return measureDatetime;
    }

    public void setMeasureDatetime(long measureDatetime) {
        this.measureDatetime = measureDatetime;
    }

    public int getMeasureDayRange() {
        return measureDayRange;
    }

    public void setMeasureDayRange(int measureDayRange) {
        this.measureDayRange = measureDayRange;
    }

    public String getMeasureDayRangeDesc() {
        return measureDayRangeDesc;
    }

    public void setMeasureDayRangeDesc(String measureDayRangeDesc) {
        this.measureDayRangeDesc = measureDayRangeDesc;
    }

    public Integer getDeviceType() {
        // Never returns null, so the null checks in the UI getters always pass, and a missing type
        // behaves like any type other than 1.
        return deviceType == null ? 0 : deviceType;
    }

    public void setDeviceType(Integer deviceType) {
        this.deviceType = deviceType;
    }

    public double getCholesterolTotal() {
        return cholesterolTotal;
    }

    public void setCholesterolTotal(double cholesterolTotal) {
        this.cholesterolTotal = cholesterolTotal;
    }

    public double getTriglyceride() {
        return triglyceride;
    }

    public void setTriglyceride(double triglyceride) {
        this.triglyceride = triglyceride;
    }

    public double getHdl() {
        return hdl;
    }

    public void setHdl(double hdl) {
        this.hdl = hdl;
    }

    public double getLdl() {
        return ldl;
    }

    public void setLdl(double ldl) {
        this.ldl = ldl;
    }

    public String getSymptom() {
        return symptom;
    }

    public void setSymptom(String symptom) {
        this.symptom = symptom;
    }

    public int getResultSign() {
        return resultSign;
    }

    public void setResultSign(int resultSign) {
        this.resultSign = resultSign;
    }

    public int getDataSource() {
        return dataSource;
    }

    public void setDataSource(int dataSource) {
        this.dataSource = dataSource;
    }

    public long getGroupByTime() {
        return groupByTime;
    }

    public void setGroupByTime(long groupByTime) {
        this.groupByTime = groupByTime;
    }


    public boolean isBfException() {
        return bfException;
    }

    public void setBfException(boolean bfException) {
        this.bfException = bfException;
    }

    public int getCholesterolTotalSign() {
        return cholesterolTotalSign;
    }

    public void setCholesterolTotalSign(int cholesterolTotalSign) {
        this.cholesterolTotalSign = cholesterolTotalSign;
    }

    public int getTriglycerideSign() {
        return triglycerideSign;
    }

    public void setTriglycerideSign(int triglycerideSign) {
        this.triglycerideSign = triglycerideSign;
    }

    public int getHdlSign() {
        return hdlSign;
    }

    public void setHdlSign(int hdlSign) {
        this.hdlSign = hdlSign;
    }


    public int getLdlSign() {
        return ldlSign;
    }

    public void setLdlSign(int ldlSign) {
        this.ldlSign = ldlSign;
    }


    public String getResultDescription() {
        return resultDescription;
    }

    public void setResultDescription(String resultDescription) {
        this.resultDescription = resultDescription;
    }

    /**
     * Only the upper bound depends on the device type. Other values print through double's
     * toString, so 5.2 gives "5.2".
     */
    public String getCholesterolTotalUI() {
        if (cholesterolTotal == -1) {
            return "-";
        } else if (cholesterolTotal == 0) {
            return "<2.59";
        } else if (cholesterolTotal == 100) {
            if(getDeviceType()!=null&&getDeviceType() ==1){
                return ">10.36" ;
            }else {
                return ">12.93";
            }
        } else {
            return cholesterolTotal + "";
        }
    }

    /**
     * Both bounds depend on the device type: type 1 gives "<0.57" and ">7.34", and any other type
     * gives "<0.51" and ">5.65".
     */
    public String getTriglycerideUI() {
        if (triglyceride == -1) {
            return "-";
        } else if (triglyceride == 0) {
            if(getDeviceType()!=null&&getDeviceType() ==1){
                return "<0.57" ;
            }else {
                return  "<0.51";
            }
        } else if (triglyceride == 100) {
            if(getDeviceType()!=null&&getDeviceType() ==1){
                return ">7.34" ;
            }else {
                return ">5.65";
            }
        } else {
            return triglyceride + "";
        }
    }

    /**
     * The bounds are the same for every device type.
     */
    public String getHdlUI() {
        if (hdl == -1) {
            return "-";
        } else if (hdl == 0) {
            return "<0.39";
        } else if (hdl == 100) {
            return ">2.59";
        } else {
            return hdl + "";
        }
    }

    /**
     * Only a -1 on device type 1 gets an estimate; a -1 on any other type prints "-".
     */
    public String getLdlUI() {
        if (ldl == -1) {
            if (getDeviceType() != 1) {
                return "-";
            } else {
                // Returns "-" when triglyceride is 0 with HDL at 100, or 100 with HDL at 0. The
                // following checks do the same when total cholesterol shares a marker with
                // triglyceride or HDL, and when any of the three inputs is -1.
                if (triglyceride != 0 || hdl != 100) {

                    if (triglyceride != 100 || hdl != 0) {

                        if (cholesterolTotal == 100 && triglyceride == 100) {

                            return "-";
                        } else if (cholesterolTotal == 100 && hdl == 100) {

                            return "-";
                        } else if (cholesterolTotal == 0 && triglyceride == 0) {

                            return "-";
                        } else if (cholesterolTotal == 0 && hdl == 0) {

                            return "-";
                        } else {
                            if (cholesterolTotal == -1 || triglyceride == -1 || hdl == -1) {

                                return "-";
                            } else {

                                // Markers are replaced by bound values before the estimate. Total
                                // 0 becomes 2.59 and 100 becomes 10.36; HDL 0 becomes 0.39 and 100
                                // becomes 2.59; triglyceride 0 becomes 0.57 and 100 becomes 5.65.
                                double newTriGly = 0;
                                double newHdl =0;
                                double newCholesterolTotal=0;
                                if (cholesterolTotal==0){
                                    newCholesterolTotal = 2.59;
                                }else if (cholesterolTotal == 100){
                                    newCholesterolTotal = 10.36;
                                }else {
                                    newCholesterolTotal = cholesterolTotal;
                                }
                                if(hdl ==0){
                                    newHdl = 0.39;
                                }else if(hdl  ==100){
                                    newHdl = 2.59;
                                }else {
                                    newHdl= hdl;
                                }
                                if(triglyceride==0){
                                    newTriGly = 0.57;
                                }else if(triglyceride ==100){
                                    newTriGly =5.65;
                                }else {
                                    newTriGly = triglyceride;
                                }
                                // This local ldl shadows the field for the rest of the block. The
                                // estimate is total minus HDL minus triglyceride/2.2, so inputs of
                                // 5.0, 1.2 and 2.2 give 2.8.
                                Double ldl = newCholesterolTotal -newHdl - newTriGly / 2.2;
                                if (ldl > 0) {
                                    // String.format uses the default locale, so the decimal
                                    // separator can be a comma.
                                    String ldlStatus = String.format("%.2f", ldl);
                                    // The prefix is "<" when total is 0, triglyceride is 100 or
                                    // HDL is 100. For example, total 0, HDL 1.0 and triglyceride
                                    // 1.1 give 2.59 - 1.0 - 0.5 = 1.09, shown as "<1.09". Every
                                    // other case, including three plainly measured inputs, gets
                                    // ">", so 5.0, 1.2 and 2.2 show ">2.80".
                                    if (cholesterolTotal == 0 || triglyceride == 100 || hdl == 100) {
                                        return "<" + ldlStatus;
                                    } else {
                                        return ">" + ldlStatus;
                                    }
                                } else {
                                    // A zero or negative estimate prints "-".
                                    return "-";
                                }

                            }
                        }
                    } else {

                        return "-";
                    }
                } else {

                    return "-";
                }
            }
        } else if (ldl == 0) {
            // As with HDL, the LDL bounds do not depend on the device type.
            return "<1.29";
        } else if (ldl == 100) {
            return ">5.18";
        } else {
            return ldl + "";
        }
    }

}
