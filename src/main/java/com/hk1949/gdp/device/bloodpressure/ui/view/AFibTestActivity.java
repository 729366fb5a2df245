/*
 * Turns an embedded hex string into a sequence of unsigned byte samples, runs them through a
 * second-order recursive filter and draws the result as a smooth line chart. onCreate does the
 * steps in order: it decodes with hexString2Bytes and widens each byte to a 0 to 255 short. It
 * then filters with biquadFilter into unsignValues, and initDatasOnMPAndroidChart plots that array
 * with one x label per sample index.
 */
package com.hk1949.gdp.device.bloodpressure.ui.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.clj.fastble.utils.HexUtil;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.hk1949.gdp.R;
import com.hk1949.gdp.utils.ScreenUtil;
import com.hk1949.gdp.widget.CustomLineChart;

import java.util.ArrayList;
import java.util.List;

public class AFibTestActivity extends AppCompatActivity {
    private CustomLineChart aFibView;
    /**
     * Filtered samples, the same length as the decoded bytes; this must be filled before
     * initDatasOnMPAndroidChart reads it.
     */
    private double unsignValues [];
    // second-order IIR filter coefficients (a: feedback, b: feedforward)
    static double [] coeff_a = {0,-1.79879999772909920, 0.85245777454310090};
    /**
     * coeff_a[0] is 0, so only the two previous outputs feed back. coeff_b has a zero middle tap
     * and outer taps equal in size and opposite in sign, so a constant input adds nothing from the
     * third sample on.
     */
    static double [] coeff_b = {0.07377111272844955,0,-0.07377111272844955};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_afib_test);
        aFibView    =  (CustomLineChart) findViewById(R.id.AFibview);
        String hex_str = "bfbfbfbfbfbfbfc0c0c0c0c0c0c0c0bfbebfbfc0c1c2c3c3c4c4bebdbfc1c3c6c8cacbcccdcecec0a89999a1aab3bac0c4c6c7c8c8c8c8c8c8c7c6c5c4c3c2c2c0bfbebdbdbdbdbebebebebfc0c1c1c1c1c1c0c0c0bfbfbfbfbfbebebebebebebfc0c1c1c2c2c1c1c0c0c0bfbfbfbfbfbebebebebebebebfc0c1c2c2c1c1c0c0c0c0bfbfbfbfbfbebebebebebebebfc0c1c2c2c1c1c0c0c0c0bfbfbfbfbfbfbebebebebebebfc0c1c1c1c1c1c1c0c0c0bfbfbfbfbebebebebebebebebfc0c2c3c3c3c3c2c2c1c1c0bfbebdbdbcbcbdbdbebebfc0c2c2c3c2c1c0bfbfbfbfbfbfbfbfbebebebebebebebec0c1c2c3c2c2c1c1c0c0c0bfbfbfbebebebebebebebebec0c1c2c2c2c2c1c0c0c0c0bfbfbfbfbfbebebebebebebfc0c1c1c2c1c1c1c0c0c0bfbfbfbfbebebebebebebfbfc0c1c1c1c1c1c0c0c0c0bfbfbfbfbebebebebebebfc0c1c2c2c2c1c1c0c0c0bfbfbfbfbebebebebebebebfc0c1c2c2c2c1c1c0c0c0bfbfbfbfbebebebebebebebebfc0c1c2c2c1c1c1c0c0c0bfbfbfbfbfbebebebebebebfbfc1c1c2c1c1c1c0c0c0bfbfbfbfbfbebebebebebebfc0c1c2c2c2c1c1c0c0c0bfbfbfbfbebebebebebebebec0c1c2c2c2c2c1c0c0c0bfbfbfbfbebebebebebebebebfc1c2c2c2c2c1c1c0c0bfbfbfbfbfbebebebebebebebebfc1c1c2c2c1c1c0c0c0bfbfbfbfbebebebebebebebebfc0c2c2c2c2c2c1c0c0bfbfbfbfbebebebebebebebebfc0c1c2c3c2c2c1c0c0bfbfbfbfbebebebebebebebebec0c1c2c2c2c2c1c0c0bfbfbfbfbebebebebebebebebebfc1c2c2c2c2c1c1c0c0bfbfbfbfbfbebebebebebebebebfc0c1c2c2c1c1c0c0c0bfbfbfbfbfbfbfbfbfbfbfbfbfbfc0c0c1c1c1c0c0c0c0c0bfbfbfbfbfbfbfbfbfbfbfbfc0c0c0c1c1c0c0c0c0c0bfbfbfbfbfbfbfbfbfbfbfbfc0c0c0c1c1c1c0c0c0c0bfbfbfbfbfbfbfbfbfbfbfbfbfc0c0c1c1c1c0c0c0c0bfbfbfbfbfbfbfbfbfbfbfbfbfbfc0c0c0c1c1c0c0c0c0c0bfbfbfbfbfbfbfbfbfbfbfbfbfc0c0c0c0c1c0c0c0c0c0bfbfbfbfbfbfbfbfbfbfbfbfbfc0c0c0c1c1c0c0c0c0bfbfbfbfbfbfbfbfbfbfbfbfbfbfc0c0c0c1c1c0c0c0c0c0bfbfbfbfbfbfbfbfbfbfbfbfbfc0c0c0c0c0c0c0c0c0c0c0c0c0bfbfbfbfbfbfbfbfbfbfc0c0c0c0c0c0c0c0c0c0c0c0c0c0bfbfbfbfbfbfbfbfc0c0c0c0c0c0c0c0c0c0bfbfbfbfbfbfbfbfbfbfbfc0c0c0c0c0c0c0bfbfbfbfbfbfc0bfc0c0c0c0c0c0c0bfbfbfc0bfbfbfc0c0bfbfbfc0bfc0c0c0c0bfbfbfc0bfc0c0bfc0bfbfc0bfbfc0ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff";
        byte[] bytesData = hexString2Bytes(hex_str);
        short [] shortData = new short[bytesData.length];
        for (int i=0;i<bytesData.length;i++){
            // Masking with 0xff undoes Java's signed bytes, e.g. byte -1 becomes 255 instead of
            // -1.
            shortData[i] = (short) (bytesData[i] & 0xff);//转成短整形
        }
        unsignValues = biquadFilter(shortData);
        initDatasOnMPAndroidChart();
    }

    private void initDatasOnMPAndroidChart(){
        aFibView.setNoDataText("");
        aFibView.setNoDataTextDescription("");
        aFibView.setDescription("");
        aFibView.zoom(1f, 1f,ScreenUtil.getScreenWidth(this),0f, YAxis.AxisDependency.RIGHT);
        XAxis xAxis = aFibView.getXAxis();
        List<String> Xvals = new ArrayList<>();
        // Labels are the sample indices "0", "1", ... as strings, one per filtered value.
        for(int i=0;i<unsignValues.length ;i++){
            Xvals.add(String.valueOf(i));
        }
        xAxis.setValues(Xvals);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        aFibView.getAxisRight().setEnabled(false);
        YAxis  yAxis = aFibView.getAxisLeft();
        yAxis.setDrawLabels(false);
        // The Y axis is fixed at -4 to 4 rather than scaled to the data, and its labels are
        // hidden, so only the waveform's shape shows.
        yAxis.setAxisMinValue(-4);
        yAxis.setAxisMaxValue(4);

        List<Entry> entries = new ArrayList<Entry>();
        for (int i = 0; i < unsignValues.length ; i++) {
            // In this Entry constructor the second argument is the x index, pairing each value
            // with its label in Xvals.
            entries.add(new Entry((float)unsignValues[i],i));
        }
        // add entries to dataset
        LineDataSet lineDataSet = new LineDataSet(entries, "房颤波形图");
        lineDataSet.setDrawCircles(false);
        lineDataSet.setDrawValues(false);
        lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        lineDataSet.setLineWidth(2f);
        lineDataSet.setColor(getResources().getColor(R.color.blue_3));
        // LineData takes the same label list, so the x axis has one slot per sample.
        LineData lineData = new LineData(Xvals,lineDataSet);
        aFibView.setData(lineData);



    }

    public static byte[] hexString2Bytes(String hexString) {

        // Null, empty or odd-length input yields null rather than a partial array.
        if (hexString == null || hexString.equals("")) {

            return null;

        }

        if (hexString.length() % 2 != 0) {

            return null;

        }

        // Upper-casing makes "a" to "f" and "A" to "F" reach HexUtil.charToByte in the same form.
        hexString = hexString.toUpperCase();

        int len = hexString.length() / 2;

        byte[] bytes = new byte[len];

        char[] hexChars = hexString.toCharArray();

        for (int i = 0; i < len; i++) {

            int pos = i * 2;

            // The first character of each pair gives the high four bits and the second the low
            // four; e.g. if they map to 7 and 15, the byte is 0x7F, i.e. 127, and pairs above 0x7F
            // wrap to negative bytes.
            bytes[i] = (byte) (HexUtil.charToByte(hexChars[pos]) << 4 | HexUtil.charToByte(hexChars[pos + 1]));

        }

        return bytes;

    }

    /*
     *  实现差分格式的滤波器
     */
    private double[] biquadFilter(short[] x )
    {
        // Computes y[i] = b0*x[i] + b1*x[i-1] + b2*x[i-2] - a1*y[i-1] - a2*y[i-2], treating
        // samples before the start as zero.
        int len=x.length;
        double[] y = new double[len];
        for(int i=0;i<len;i++){
            y[i]=0;
            for(int j=0;j<3;j++){
                // Stopping at j > i keeps indices non-negative, so y[0] = b0*x[0] and y[1] =
                // b0*x[1] + b1*x[0] - a1*y[0].
                if(j>i)break;
                // The j = 0 feedback term is always zero since coeff_a[0] is 0. Example: for x[0]
                // = 100, y[0] = 0.07377 * 100 ≈ 7.377; then for x[1] = 100, y[1] ≈ 7.377 + 1.7988
                // * 7.377 ≈ 20.65.
                y[i] += coeff_b[j]*(double)(x[i-j]) - coeff_a[j]*y[i-j];
            }
        }

        return y;
    }

}
