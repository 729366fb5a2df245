/*
 * Turns native ECG analysis output into stored section and record models, and reads those models
 * back as number series. createEcgSectionDataFromECGJNIData copies fixed slots of the native
 * result array into one section and packs the RR, ST and heart-rate series as pipe-joined strings.
 * createEcgMeasureRecord then puts the sections under one new record id and takes the summary
 * values from the latest section that has any. getRR, getHeartRate and getStHeight sort the
 * record's own section list in place and split those strings back apart. getSituation turns a
 * bit-flag diagnosis into comma-joined labels.
 */
package com.hk1949.gdp.device.electrocardio.business.process;

import android.text.TextUtils;

import com.hk1949.anycare.device.electrocardio.data.ECGJNIData;
import com.hk1949.anycare.device.electrocardio.data.Node;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.device.data.model.LightDeviceData;
import com.hk1949.gdp.device.electrocardio.MeasuringActivity;
import com.hk1949.gdp.device.electrocardio.data.file.EcgFileHelper;
import com.hk1949.gdp.device.electrocardio.data.model.EcgMeasureRecord;
import com.hk1949.gdp.device.electrocardio.data.model.EcgSectionData;
import com.hk1949.gdp.device.electrocardio.widget.ECGDrawer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public final class EcgDataProcessor {

    public static EcgSectionData createEcgSectionDataFromECGJNIData(ECGJNIData jniData) {
        // Integer division, so the result is truncated: a rate of 250 gives 4, 300 gives 3, and
        // any rate above 1000 gives 0. The PR, QRS, QT and RR slots are multiplied by it.
        int gd = 1000 / MeasuringActivity.SAMPLING;
        EcgSectionData sectionData = new EcgSectionData();
        // Each call gets a fresh random part id, so converting the same native data twice yields
        // two distinct sections.
        sectionData.setPartId(UUID.randomUUID().toString());
        // Heart rate and the info slot are copied unscaled. The ST slot is multiplied by
        // ECGDrawer.CONST1 and truncated to three decimals.
        sectionData.setHeartRate(jniData.getRes()[10]);
        sectionData.setPrInterval(jniData.getRes()[11] * gd);
        sectionData.setQrsWidth(jniData.getRes()[2] * gd);
        sectionData.setQtInterval(jniData.getRes()[13] * gd);
        sectionData.setStHeight(scale(jniData.getRes()[8] * ECGDrawer.CONST1, 3));
        sectionData.setInfo(jniData.getRes()[100]);
        // Slot 15 holds the RR count and the values start at slot 16, so a count of 3 reads slots
        // 16, 17 and 18.
        int rrNumber = jniData.getRes()[15];
        int[] rrData = new int[rrNumber];
        for (int i = 0; i < jniData.getRes()[15]; i++) {
            rrData[i] = jniData.getRes()[i + 16] * gd;
        }
        // Values are joined with a pipe and the trailing pipe is dropped, so 800 and 760 give
        // "800|760". With no values the string stays empty, and the readers below skip it.
        StringBuilder rrBuilder = new StringBuilder();
        for (int i = 0; i < rrData.length; i++) {
            rrBuilder.append(rrData[i]).append("|");
        }
        if(rrBuilder.length() != 0) {
            rrBuilder.deleteCharAt(rrBuilder.length() - 1);
        }
        sectionData.setRrData(rrBuilder.toString());
        StringBuilder stBuilder = new StringBuilder();
        StringBuilder heartRateBuild = new StringBuilder();
        for (int i = 0; i < jniData.getNodes().size(); i++) {
            double st = ((Node) jniData.getNodes().get(i)).ST_height;
            // Only ST heights from -3.0 to 3.0 inclusive are kept, but every node's heart rate is
            // kept. The two strings can therefore differ in length and are not index-aligned.
            if (st >= -3.0 && st <= 3.0) {
                stBuilder.append(scale(st, 2)).append("|");
            }
            heartRateBuild.append(((Node) jniData.getNodes().get(i)).heart_rate).append("|");
        }

        if(stBuilder.length() != 0) {
            stBuilder.deleteCharAt(stBuilder.length() - 1);
        }
        if (heartRateBuild.length() != 0) {
            heartRateBuild.deleteCharAt(heartRateBuild.length() - 1);
        }
        sectionData.setStData(stBuilder.toString());
        sectionData.setHeartData(heartRateBuild.toString());
        // Measure and modify times are both the moment of conversion, not a time taken from the
        // native data.
        long measureDatetime = System.currentTimeMillis();
        sectionData.setMeasureDatetime(measureDatetime);
        sectionData.setModifyDatetime(measureDatetime);
        return sectionData;
    }

    /**
     * Truncates toward zero rather than rounding. scale(1.2345, 2) computes 123 and returns 1.23;
     * scale(-0.017, 2) computes -1 and returns -0.01.
     */
    private static double scale(double value, int num) {
        int a = (int) Math.pow(10, num);
        int res1 = (int) (value * a);
        double res2 = res1 / 1.0;
        double res3 = res2 / a;
        return res3;
    }

    public static EcgMeasureRecord createEcgMeasureRecord(List<EcgSectionData> partsData, byte[] rawData, Person person,
                                                          long measureDuration, int measureMode, String ecgFileUrl) {
        EcgMeasureRecord record = new EcgMeasureRecord();
        record.setEcgId(UUID.randomUUID().toString());
        // The caller's section objects are changed in place to carry the new record id and the
        // person's id, then attached to the record.
        for (int i = 0; i < partsData.size(); i++) {
            partsData.get(i).setEcgId(record.getEcgId());
            partsData.get(i).setPersonIdNo(person.getPersonIdNo());
        }
        record.setPersonIdNo(person.getPersonIdNo());
        record.setPersonInfo(person);
        // With no sections the summary fields keep their defaults.
        if (!partsData.isEmpty()) {
            EcgSectionData validData = findValidSection(partsData);
            if (validData != null) {
                record.setHeartRate(validData.getHeartRate());
                record.setPrInterval(validData.getPrInterval());
                record.setQrsWidth(validData.getQrsWidth());
                record.setQtInterval(validData.getQtInterval());
                record.setStHeight(validData.getStHeight());
                record.setInfo(validData.getInfo());
            }
        }
        long measureDatetime = System.currentTimeMillis();
        record.setMeasureDatetime(measureDatetime);
        record.setModifyDatetime(measureDatetime);
        record.setMeasureDuration(measureDuration);
        record.setMeasureMode(measureMode);
        // gd stores the reciprocal of ECGDrawer.CONST1, the same constant that multiplies the ST
        // slot during section conversion.
        record.setFs(MeasuringActivity.SAMPLING);
        record.setGd(1.0d / (new BigDecimal(String.valueOf(ECGDrawer.CONST1))).doubleValue());
        record.setvBase(0d);
        record.setEcgFileUrl(ecgFileUrl);
        record.setEcgParts(partsData);
        record.setRawData(rawData);
        // The raw data path is derived from the new ecg id, and the record starts unsynced.
        record.setRawDataFilePath(EcgFileHelper.getEcgRawDataFilePath(record.getEcgId()));
        record.setSync(LightDeviceData.SYNC_FLAG_UNSYNC);
        return record;
    }

    /**
     * Scans from the last section back to the first. It returns the first one with a nonzero heart
     * rate, QRS width, PR interval, QT interval or ST height, so [A with rate 72, B all zero]
     * gives A. If every section is all zero it returns the first section; null or empty input
     * returns null.
     */
    private static EcgSectionData findValidSection(List<EcgSectionData> partDatas) {
        if (partDatas == null || partDatas.isEmpty()) {
            return null;
        }
        for (int i = partDatas.size() - 1; i >= 0; i--) {
            EcgSectionData sectionData = partDatas.get(i);
            if (sectionData.getHeartRate() != 0 || sectionData.getQrsWidth() != 0 || sectionData.getPrInterval() != 0
                    || sectionData.getQtInterval() != 0 || sectionData.getStHeight() != 0) {
                return sectionData;
            }
        }
        return partDatas.get(0);
    }

    /**
     * 获取诊断情况
     *
     * @param situation 诊断结果位标志
     * @return string 结果
     */
    public static String getSituation(int situation) {
        // Labels are added in ascending flag order and joined with commas. Situation 3 (1 plus 2)
        // gives 心动过缓,心动过速, 0 gives an empty string, and a set bit with no test here, such as 512,
        // adds nothing.
        List<String> situations = new ArrayList<>();
        if (checkBit(situation, 1)) {
            situations.add("心动过缓");
        }
        if (checkBit(situation, 2)) {
            situations.add("心动过速");
        }
        if (checkBit(situation, 4)) {
            situations.add("窦性停搏");
        }
        if (checkBit(situation, 8)) {
            situations.add("漏搏");
        }
        if (checkBit(situation, 16)) {
            situations.add("房性早搏");
        }
        if (checkBit(situation, 32)) {
            situations.add("室性早搏");
        }
        if (checkBit(situation, 64)) {
            situations.add("室速");
        }
        if (checkBit(situation, 128)) {
            situations.add("RonT");
        }
        if (checkBit(situation, 256)) {
            situations.add("室性扑动");
        }
        if (checkBit(situation, 1024)) {
            situations.add("窦性心律不齐");
        }
        if (checkBit(situation, 2048)) {
            situations.add("QRS宽度异常");
        }
        if (checkBit(situation, 4096)) {
            situations.add("QRS连续增宽");
        }
        if (checkBit(situation, 8192)) {
            situations.add("波形幅度过小或其他异常,自动检测失败");
        }
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < situations.size(); i++) {
            stringBuffer.append(situations.get(i));
            if (i != situations.size() - 1) {
                stringBuffer.append(",");
            }
        }
        return stringBuffer.toString();
    }



    /**
     * Sorts the record's section list by serial number in place, which leaves the record
     * reordered, then appends each section's RR values in that order. A null string is treated as
     * empty. Splitting an empty string yields one empty item, and the emptiness check drops it.
     */
    public static List<Integer> getRR(EcgMeasureRecord record) {
        List<Integer> rrList = new ArrayList<>();
        Collections.sort(record.getEcgParts(), new Comparator<EcgSectionData>() {
            @Override
            public int compare(EcgSectionData ecgPartInfo, EcgSectionData t1) {
                return ecgPartInfo.getSerialNo() - t1.getSerialNo();
            }
        });
        for (int i = 0; i < record.getEcgParts().size(); i++) {
            String rrData = record.getEcgParts().get(i).getRrData();
            if (rrData == null) {
                rrData = "";
            }
            String[] rr = rrData.split("\\|");
            if (rr == null || rr.length == 0) {
            } else {
                for (int j = 0; j < rr.length; j++) {
                    //跳过空项
                    if (!TextUtils.isEmpty(rr[j])) {
                        rrList.add(Integer.valueOf(rr[j]));
                    }
                }
            }
        }
        return rrList;
    }

    /**
     * Works like getRR over the heart-rate strings but also drops "0" entries, so zero rates add
     * no points. A null record yields an empty list.
     */
    public static List<Integer> getHeartRate(EcgMeasureRecord record) {
        List<Integer> rrList = new ArrayList<>();
        if (record == null) {
            return rrList;
        }
        Collections.sort(record.getEcgParts(), new Comparator<EcgSectionData>() {
            @Override
            public int compare(EcgSectionData ecgPartInfo, EcgSectionData t1) {
                return ecgPartInfo.getSerialNo() - t1.getSerialNo();
            }
        });
        for (int i = 0; i < record.getEcgParts().size(); i++) {
            String rrData = record.getEcgParts().get(i).getHeartData();
            if (rrData == null) {
                rrData = "";
            }
            String[] rr = rrData.split("\\|");
            if (rr == null || rr.length == 0) {
            } else {
                for (int j = 0; j < rr.length; j++) {
                    //跳过空项和0
                    if (!TextUtils.isEmpty(rr[j]) && !"0".equals(rr[j])) {
                        rrList.add(Integer.valueOf(rr[j]));
                    }
                }
            }
        }
        return rrList;
    }

    /**
     * Works like getRR but parses each item as a double. For strings built by
     * createEcgSectionDataFromECGJNIData the values lie within -3.0 to 3.0.
     */
    public static List<Double> getStHeight(EcgMeasureRecord record) {
        List<Double> rrList = new ArrayList<>();
        if(record == null) {
            return rrList;
        }
        Collections.sort(record.getEcgParts(), new Comparator<EcgSectionData>() {
            @Override
            public int compare(EcgSectionData ecgPartInfo, EcgSectionData t1) {
                return ecgPartInfo.getSerialNo() - t1.getSerialNo();
            }
        });
        for (int i = 0; i < record.getEcgParts().size(); i++) {
            String rrData = record.getEcgParts().get(i).getStData();
            if (rrData == null) {
                rrData = "";
            }
            String[] rr = rrData.split("\\|");
            if (rr == null || rr.length == 0) {
            } else {
                for (int j = 0; j < rr.length; j++) {
                    //跳过空项
                    if (!TextUtils.isEmpty(rr[j])) {
                        rrList.add(Double.valueOf(rr[j]));
                    }
                }
            }
        }
        return rrList;
    }

    /**
     * True only when every bit of the mask is set in v. Each mask used above is a single bit, so v
     * 6 with mask 4 gives true.
     */
    private static boolean checkBit(int v, int bit) {
        return (v & bit) == bit;
    }
}
