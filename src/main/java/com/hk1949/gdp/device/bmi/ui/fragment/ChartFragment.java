/*
 * Summarizes recent weight, body-fat and BMI records for the last day, week and month, and draws
 * each summary into its own panel of text fields, two bar charts and a pie chart. update() pulls
 * three lists from the host activity and reduces each to a MyChartBean in getChartData. setPanel
 * then writes the counts and averages and passes the bean's numbers to setChart1 (highest and
 * lowest values), setchart2 (averages by time of day) and setChart3 (share of low, normal and high
 * BMI readings). update() reads the panels set in onCreateView and the activity cached in
 * onActivityCreated, so it can only run after both.
 */
package com.hk1949.gdp.device.bmi.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.hk1949.gdp.R;
import com.hk1949.gdp.device.bmi.data.model.BMI;
import com.hk1949.gdp.device.bmi.ui.activity.BFDataAnalysisActivity;
import com.hk1949.gdp.utils.CalendarUtil;
import com.hk1949.gdp.utils.DecimalUtil;
import com.hk1949.gdp.utils.Logger;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ChartFragment extends Fragment {
    /**
     * Root views of the three summary blocks: update fills panel1 from the day list, panel2 from
     * the week list and panel3 from the month list. Each panel must contain every child id that
     * setPanel looks up.
     */
    View panel1;
    View panel2;
    View panel3;
    /**
     * Source of the three record lists, cached in onActivityCreated and read on every update call.
     */
    BFDataAnalysisActivity mBFDataAnalysisActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_chart, container, false);
        panel1 = view.findViewById(R.id.panel1);
        panel2 = view.findViewById(R.id.panel2);
        panel3 = view.findViewById(R.id.panel3);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the host to be a BFDataAnalysisActivity; any other host throws
        // ClassCastException here.
        mBFDataAnalysisActivity = (BFDataAnalysisActivity) getActivity();
    }

    /**
     * Each call rebuilds all three panels from fresh lists, so calling it again after the data
     * changes redraws everything.
     */
    public void update() {
        ArrayList<BMI> dayData = mBFDataAnalysisActivity.getRecentDay();
        ArrayList<BMI> weekData = mBFDataAnalysisActivity.getRecentWeek();
        ArrayList<BMI> monthData = mBFDataAnalysisActivity.getRecentMonth();


        // These log lines only label which list the following getChartData call is summarizing.
        Logger.e("最近一日");
        MyChartBean dayBean = getChartData(dayData);
        Logger.e("最近一周");
        MyChartBean weekBean = getChartData(weekData);
        Logger.e("最近一月");
        MyChartBean moonBean = getChartData(monthData);


        setPanel(panel1, dayBean);
        setPanel(panel2, weekBean);
        setPanel(panel3, moonBean);

    }

    /**
     * Fills one panel from one bean; the same layout ids are looked up under each panel, so the
     * three panels can share a layout.
     */
    private void setPanel(View panel, MyChartBean bean) {

        TextView tv_total_count = (TextView) panel.findViewById(R.id.tv_total_count);
        TextView tv_normal_count = (TextView) panel.findViewById(R.id.tv_normal_count);
        TextView tv_high_count = (TextView) panel.findViewById(R.id.tv_high_count);
        TextView tv_low_count = (TextView) panel.findViewById(R.id.tv_low_count);
        TextView tv_aver_value = (TextView) panel.findViewById(R.id.tv_aver_value);
        TextView tv_aver_des = (TextView) panel.findViewById(R.id.tv_aver_des);

        BarChart chart1 = (BarChart) panel.findViewById(R.id.bloodFatAnalysisDiagramChart1);
        BarChart chart2 = (BarChart) panel.findViewById(R.id.bloodFatAnalysisDiagramChart2);
        PieChart chart3 = (PieChart) panel.findViewById(R.id.bloodFatAnalysisDiagramChart3);

        // Rows are bar groups and columns are series: row 0 holds the maximum weight and fat
        // values, row 1 the minimum ones. setChart1 regroups them so that weight becomes one
        // series and fat the other.
        double[][] datas1 = {{bean.getMaxWeightValue(), bean.getMaxFatValue()},
                {bean.getMinWeightValue(), bean.getMinFatValue()}};
        // One row each for morning, evening and other. A time bucket with no records keeps the
        // bean's default 0, so its bars are drawn at 0.
        double[][] datas2 = {{bean.getMorningWeightAver(), bean.getMorningFatAver()},
                {bean.getEveningWeightAver(), bean.getEveningFatAver()},
                {bean.getOtherWeightAver(), bean.getOtherFatAver()}};

        setChart1(chart1, datas1);
        setchart2(chart2, datas2);
        int normalTimes = bean.getNormalTimes();
        int highTimes = bean.getHighTimes();
        int lowTimes = bean.getLowTimes();
        setChart3(chart3, lowTimes, normalTimes, highTimes);

        // The total is always written. The percentage lines and the average are set only when
        // there is at least one record, so with an empty list those views keep their previous
        // text.
        tv_total_count.setText("" + bean.getTotalTimes());
        if (bean.getTotalTimes() != 0) {
            // The int cast truncates rather than rounds: 1 normal out of 3 gives 33.33 and shows
            // "33%". Three equal thirds therefore add up to 99%.
            tv_normal_count.setText((int) (bean.getNormalTimes() * 100f / bean.getTotalTimes()) + "%  " + bean.getNormalTimes() + "次");
            tv_high_count.setText((int) (bean.getHighTimes() * 100f / bean.getTotalTimes()) + "%  " + bean.getHighTimes() + "次");
            tv_low_count.setText((int) (bean.getLowTimes() * 100f / bean.getTotalTimes()) + "%  " + bean.getLowTimes() + "次");
            tv_aver_value.setText(DecimalUtil.getFormated(bean.getTotalWeightAver()) + "/" + DecimalUtil.getFormated(bean.getTotalFatAver()));
        }
        // Same thresholds as the per-record classification in getChartData, applied here to the
        // average BMI. With no records totalBmiAver stays 0, so the description falls into the low
        // branch.
        if (bean.getTotalBmiAver() < 18.5) {
            tv_aver_des.setText("体脂数据偏低");
        } else if (bean.getTotalBmiAver() <= 23.9) {
            tv_aver_des.setText("体脂数据正常");
        } else {
            tv_aver_des.setText("体脂数据偏高");
        }

    }

    /**
     * Draws a grouped bar chart with one bar group per row of datas and one colored series per
     * column, with values printed above the bars and no y axes.
     */
    private void setChart1(BarChart chart, double[][] datas) {
        int[] colors = {
                Color.argb(255, 73, 190, 203),//体重
                Color.argb(255, 255, 136, 3),//体脂率
                Color.argb(255, 60, 60, 60)//坐标轴颜色
        };
        String[] labels = {"最高值", "最低值"};

        ArrayList<ArrayList<BarEntry>> mEntryLists = new ArrayList<ArrayList<BarEntry>>();
        // One entry list per column, sized from the first row. Every row must have the same length
        // as the first, because the loop below indexes the lists by column.
        for (int i = 0; i < datas[0].length; i++) {
            ArrayList<BarEntry> bars = new ArrayList<BarEntry>();
            mEntryLists.add(bars);
        }
        for (int i = 0; i < datas.length; i++) {
            for (int j = 0; j < datas[i].length; j++) {
                // Transposes the matrix, and the x index is the row. For datas1 the weight series
                // gets (maxWeight, 0) and (minWeight, 1), and the fat series gets (maxFat, 0) and
                // (minFat, 1).
                mEntryLists.get(j).add(new BarEntry((float) datas[i][j], i));
            }
        }
        //set两个柱形的数目

        ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
        for (int i = 0; i < mEntryLists.size(); i++) {

            // The label is empty because the legend is hidden below. Colors are taken by series
            // index, so series 0 gets the weight color and series 1 the fat color, while colors[2]
            // is kept for the axis.
            dataSets.add(new BarDataSet(mEntryLists.get(i), ""));
            ((BarDataSet) dataSets.get(i)).setBarSpacePercent(40f);//设置柱形间隔

            ((BarDataSet) dataSets.get(i)).setColor(colors[i]);//设置每个柱体的颜色
            dataSets.get(i).setDrawValues(true);
            dataSets.get(i).setValueFormatter(new MyValueFormatter());
            dataSets.get(i).setValueTextSize(16);

        }
        // labels has one entry per row, so labels[i] sits under group i.
        BarData data = new BarData(labels, dataSets);

        data.setGroupSpace(120);//设置间隔
        chart.setData(data);

        XAxis chartXAxis = chart.getXAxis();
        chartXAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        chartXAxis.setDrawGridLines(false);//设置网格线呢
        chartXAxis.setAxisLineWidth(1f);//设置x轴线宽
        chartXAxis.setAxisLineColor(colors[2]);//设置x轴颜色
        chartXAxis.setTextSize(17);
        chartXAxis.setTextColor(
                colors[2]);
        // Skipping 0 labels makes every group name show, even when the chart would otherwise thin
        // them out.
        chartXAxis.setLabelsToSkip(0);

        // Both y axes are turned off; the numbers appear as values above the bars through
        // MyValueFormatter.
        chart.getAxisLeft().

                setEnabled(false);


        chart.getAxisRight().setEnabled(false);

        chart.setGridBackgroundColor(Color.WHITE);//设置网格颜色？在不显示网格的时候
        chart.setBackgroundColor(Color.WHITE);

        chart.getLegend().setEnabled(false);//隐藏底部标签
        chart.setDescription("");
        // With touch off the bars cannot be highlighted or zoomed.
        chart.setTouchEnabled(false);//设置不可触摸，去掉highlight
        chart.setExtraTopOffset(10);
        chart.animateXY(2000, 2000, Easing.EasingOption.Linear, Easing.EasingOption.Linear);//设置X和Y动画

        chart.invalidate();

    }

    /**
     * Reduces a list of records in a single pass to extremes, time-of-day averages, overall
     * averages and BMI category counts. An empty list leaves every numeric field of the bean at 0.
     */
    private MyChartBean getChartData(ArrayList<BMI> dayData) {
        MyChartBean bean = new MyChartBean();
        int norCount = 0;//正常
        int highCount = 0;//超标
        int lowCount = 0;//偏低

        float morningWeightAver = 0f;
        int morningCount = 0;
        float eveningWeightAver = 0f;
        float morningFatAver = 0f;
        int eveningCount = 0;
        float eveningFatAver = 0f;
        float otherWeightAver = 0f;
        int otherCount = 0;
        float otherFatAver = 0f;

        float totalWeightAver = 0f;
        float totalFatAver = 0f;
        float totalContent = 0f;


        for (int i = 0; i < dayData.size(); i++) {
            BMI data = dayData.get(i);
            //获取最大值和最小值
            if (i == 0) {
                bean.setMaxFatValue(data.getFatPrecentage());
                bean.setMaxWeightValue(data.getWeight());
                bean.setMinFatValue(data.getFatPrecentage());
                bean.setMinWeightValue(data.getWeight());
            }
            if (data.getWeight() > bean.getMaxWeightValue()) {
                bean.setMaxWeightValue(data.getWeight());
            }
            if (data.getWeight() < bean.getMinWeightValue()) {
                bean.setMinWeightValue(data.getWeight());
            }
            if (data.getFatPrecentage() > bean.getMaxFatValue()) {
                bean.setMaxFatValue(data.getFatPrecentage());
            }
            if (data.getFatPrecentage() < bean.getMinFatValue()) {
                bean.setMinFatValue(data.getFatPrecentage());
            }
            //总平均值
            totalWeightAver += data.getWeight();
            totalFatAver += data.getFatPrecentage();
            totalContent += data.getBmi();
            // 获取时间段的平均值
            if (CalendarUtil.getDayRangeByTime(data.getMeasureDatetime()) == 1) {   //早上
                morningCount++;
                morningWeightAver += data.getWeight();
                morningFatAver += data.getFatPrecentage();
            } else if (CalendarUtil.getDayRangeByTime(data.getMeasureDatetime()) == 3) {  //晚上
                eveningCount++;
                eveningWeightAver += data.getWeight();
                eveningFatAver += data.getFatPrecentage();
            } else {
                otherCount++;
                otherWeightAver += data.getWeight();
                otherFatAver += data.getFatPrecentage();
            }
            //获取健康状况
            if (data.getBmi() < 18.5) {  //体脂数据偏低
                lowCount++;
            } else if (data.getBmi() <= 23.9) {  //体脂数据正常
                norCount++;
            } else {  //体脂数据偏高
                highCount++;
            }
        }
        // Dividing only when the bucket has records avoids dividing by zero; an empty bucket keeps
        // its average at 0.
        if (morningCount != 0) {
            bean.setMorningFatAver(DecimalUtil.divide(morningFatAver, (float) morningCount));
            bean.setMorningWeightAver(DecimalUtil.divide(morningWeightAver, (float) morningCount));
        }
        if (eveningCount != 0) {
            bean.setEveningFatAver(DecimalUtil.divide(eveningFatAver, (float) eveningCount));
            bean.setEveningWeightAver(DecimalUtil.divide(eveningWeightAver, (float) eveningCount));
        }

        if (otherCount != 0) {
            bean.setOtherFatAver(DecimalUtil.divide(otherFatAver, (float) otherCount));
            bean.setOtherWeightAver(DecimalUtil.divide(otherWeightAver, (float) otherCount));
        }
        // Guarded the same way; for example, weights 60 and 62 give a total weight average of 61.
        if (dayData.size() != 0) {
            bean.setTotalFatAver(DecimalUtil.divide(totalFatAver, dayData.size()));
            bean.setTotalWeightAver(DecimalUtil.divide(totalWeightAver, dayData.size()));
            bean.setTotalBmiAver(DecimalUtil.divide(totalContent, dayData.size()));
        }
        // totalTimes is the list size, which matches highCount + norCount + lowCount because each
        // record is counted in exactly one branch.
        bean.setTotalTimes(dayData.size());
        bean.setHighTimes(highCount);
        bean.setNormalTimes(norCount);
        bean.setLowTimes(lowCount);
        return bean;

    }

    /**
     * Builds the time-of-day chart the same way as setChart1 but with three groups (morning,
     * evening, other) and a black axis. The number of series follows the column count of datas,
     * which is two here.
     */
    private void setchart2(BarChart chart, double[][] datas) {
        int[] colors = {
                Color.argb(255, 73, 190, 203),//体重
                Color.argb(255, 255, 136, 3),//体脂率
                Color.argb(255, 154, 108, 176)
        };
        String[] labels = {"早上", "晚上", "其他"};

        ArrayList<ArrayList<BarEntry>> mEntryLists = new ArrayList<ArrayList<BarEntry>>();
        for (int i = 0; i < datas[0].length; i++) {
            ArrayList<BarEntry> bars = new ArrayList<BarEntry>();
            mEntryLists.add(bars);
        }
        for (int i = 0; i < datas.length; i++) {
            for (int j = 0; j < datas[i].length; j++) {
                // For datas2 the weight series gets (morning, 0), (evening, 1) and (other, 2), and
                // the fat series gets the matching fat averages.
                mEntryLists.get(j).add(new BarEntry((float) datas[i][j], i));
            }
        }
        //set两个柱形的数目

        ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
        for (int i = 0; i < mEntryLists.size(); i++) {

            dataSets.add(new BarDataSet(mEntryLists.get(i), ""));
            ((BarDataSet) dataSets.get(i)).setBarSpacePercent(40f);//设置柱形间隔

            ((BarDataSet) dataSets.get(i)).setColor(colors[i]);//设置每个柱体的颜色
            dataSets.get(i).setDrawValues(true);
            dataSets.get(i).setValueFormatter(new MyValueFormatter());
            dataSets.get(i).setValueTextSize(16);

        }

        BarData data = new BarData(labels, dataSets);

        data.setGroupSpace(120);//设置间隔
        chart.setData(data);

        XAxis chartXAxis = chart.getXAxis();
        chartXAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        chartXAxis.setDrawGridLines(false);//设置网格线呢
        chartXAxis.setAxisLineWidth(1f);//设置x轴线宽
        chartXAxis.setAxisLineColor(Color.BLACK);//设置x轴颜色
        chartXAxis.setTextSize(17);
        chartXAxis.setTextColor(
                Color.BLACK);
        chartXAxis.setLabelsToSkip(0);

        chart.getAxisLeft().

                setEnabled(false);


        chart.getAxisRight().setEnabled(false);

        chart.setGridBackgroundColor(Color.WHITE);
        chart.setBackgroundColor(Color.WHITE);

        chart.getLegend().setEnabled(false);//隐藏底部标签
        chart.setDescription("");
        chart.setExtraTopOffset(10);
        chart.setTouchEnabled(false);//设置不可触摸，去掉highlight
        chart.animateXY(2000, 2000, Easing.EasingOption.Linear, Easing.EasingOption.Linear);//设置X和Y动画

        chart.invalidate();

    }


    /**
     * Draws a ring chart of the low, normal and high shares without text or values. The parameter
     * order is low, normal, high, and setPanel passes its counts in that order.
     */
    private void setChart3(final PieChart chart, int lowCount, int norCount, int highCount) {
        int[] colors = {
                Color.argb(255, 255, 36, 35),
                Color.argb(255, 254, 140, 0),
                Color.argb(255, 15, 221, 74),
        };  //设置每一快的颜色
        String[] labels = {"", "", ""};  //声明每一个快的标签
        ArrayList<Entry> mArrays = new ArrayList<Entry>();  //存放每一个块的数据
        // total is a float, so the divisions below are fractional: counts 1, 2, 1 give 0.25, 0.5
        // and 0.25.
        float total = lowCount + norCount + highCount;
        // With no readings the chart is cleared and left empty rather than drawn from zero shares.
        if (total == 0) {
            chart.clear();
            return;
        }
        // Entries are added in the order low, normal, high with x indexes 1, 0 and 2. The labels
        // are all empty, so the indexes show no text.
        mArrays.add(new Entry(lowCount / total, 1));//偏低所占比例
        mArrays.add(new Entry(norCount / total, 0));//正常所占比例
        mArrays.add(new Entry(highCount / total, 2));//偏高所占比例

        PieDataSet dataSet = new PieDataSet(mArrays, "");
        dataSet.setColors(colors); //将每个块的颜色加入接结合
        dataSet.setDrawValues(false);

        PieData data = new PieData(labels, dataSet);
        // An 80 percent hole turns the pie into a thin ring.
        chart.setHoleRadius(80f);
        chart.setDescription("");//设置饼状图内文字说明
        chart.setDrawSliceText(false);
        chart.getLegend().setEnabled(false);//隐藏底部标签

        chart.setData(data);
        chart.animateY(2000, Easing.EasingOption.EaseInOutQuad);
        chart.setTouchEnabled(false);
        // Makes the chart recompute its layout from the data set just assigned.
        chart.notifyDataSetChanged();

    }

    /**
     * Prints bar values with no decimals. DecimalFormat rounds half-even by default, so 65.5 shows
     * as "66" and 64.5 as "64".
     */
    public class MyValueFormatter implements ValueFormatter {
        private DecimalFormat mFormat;

        public MyValueFormatter() {
            mFormat = new DecimalFormat("#");//不保留小数

        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            return mFormat.format(value);
        }
    }


    /**
     * Holds the results of one getChartData call for setPanel. Every numeric field defaults to 0,
     * which is also what an empty list leaves behind. The fields are public and also have matching
     * getters and setters.
     */
    private class MyChartBean {
        public int totalTimes;  //总次数
        public int normalTimes;  //正常次数
        public int lowTimes;  //偏低次数
        public int highTimes;      //偏高次数
        /**
         * Each extreme is overwritten by the first record in getChartData; the 0 shown here is
         * kept only when the list is empty.
         */
        public double maxWeightValue = 0f;  //输入数据的最大体重值
        public double minWeightValue = 0f;  //输入数据的最小体重值
        public double maxFatValue = 0f;  //输入数据的最大体脂率
        public double minFatValue = 0f;  //输入数据的最小体脂率

        //分时段的体重平均值：早上，晚上，其他
        public double morningWeightAver;    //早上平均体重
        public double eveningWeightAver;    //晚上平均体重
        public double otherWeightAver;    //其他平均体重

        //分时段的体脂平均值：早上，晚上，其他
        public double morningFatAver;    //早上平均体脂
        public double eveningFatAver;    //晚上平均体脂
        public double otherFatAver;    //其他平均体脂

        //头部数据
        public double totalWeightAver;  //总的平均体重
        public double totalFatAver;  //总的平均体脂
        public double totalBmiAver;   //总的平均BMI

        public double getTotalBmiAver() {
            return totalBmiAver;
        }

        public void setTotalBmiAver(double totalBmiAver) {
            this.totalBmiAver = totalBmiAver;
        }

        public int getTotalTimes() {
            return totalTimes;
        }

        public void setTotalTimes(int totalTimes) {
            this.totalTimes = totalTimes;
        }

        public int getNormalTimes() {
            return normalTimes;
        }

        public void setNormalTimes(int normalTimes) {
            this.normalTimes = normalTimes;
        }

        public int getLowTimes() {
            return lowTimes;
        }

        public void setLowTimes(int lowTimes) {
            this.lowTimes = lowTimes;
        }

        public int getHighTimes() {
            return highTimes;
        }

        public void setHighTimes(int highTimes) {
            this.highTimes = highTimes;
        }

        public double getMaxWeightValue() {
            return maxWeightValue;
        }

        public void setMaxWeightValue(double maxWeightValue) {
            this.maxWeightValue = maxWeightValue;
        }

        public double getMinWeightValue() {
            return minWeightValue;
        }

        public void setMinWeightValue(double minWeightValue) {
            this.minWeightValue = minWeightValue;
        }

        public double getMaxFatValue() {
            return maxFatValue;
        }

        public void setMaxFatValue(double maxFatValue) {
            this.maxFatValue = maxFatValue;
        }

        public double getMinFatValue() {
            return minFatValue;
        }

        public void setMinFatValue(double minFatValue) {
            this.minFatValue = minFatValue;
        }

        public double getMorningWeightAver() {
            return morningWeightAver;
        }

        public void setMorningWeightAver(double morningWeightAver) {
            this.morningWeightAver = morningWeightAver;
        }

        public double getEveningWeightAver() {
            return eveningWeightAver;
        }

        public void setEveningWeightAver(double eveningWeightAver) {
            this.eveningWeightAver = eveningWeightAver;
        }

        public double getOtherWeightAver() {
            return otherWeightAver;
        }

        public void setOtherWeightAver(double otherWeightAver) {
            this.otherWeightAver = otherWeightAver;
        }

        public double getMorningFatAver() {
            return morningFatAver;
        }

        public void setMorningFatAver(double morningFatAver) {
            this.morningFatAver = morningFatAver;
        }

        public double getEveningFatAver() {
            return eveningFatAver;
        }

        public void setEveningFatAver(double eveningFatAver) {
            this.eveningFatAver = eveningFatAver;
        }

        public double getOtherFatAver() {
            return otherFatAver;
        }

        public void setOtherFatAver(double otherFatAver) {
            this.otherFatAver = otherFatAver;
        }

        public double getTotalWeightAver() {
            return totalWeightAver;
        }

        public void setTotalWeightAver(double totalWeightAver) {
            this.totalWeightAver = totalWeightAver;
        }

        public double getTotalFatAver() {
            return totalFatAver;
        }

        public void setTotalFatAver(double totalFatAver) {
            this.totalFatAver = totalFatAver;
        }
    }
}
