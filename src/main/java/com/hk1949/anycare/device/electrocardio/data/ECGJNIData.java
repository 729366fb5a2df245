package com.hk1949.anycare.device.electrocardio.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Result of the native ECG analysis of one section (libEcgJniNew, nativeAnalyse). res holds 101
 * values: [2] QRS width, [8] ST height, [10] heart rate, [11] PR interval, [13] QT interval (in
 * samples unless noted), [15] the number of RR intervals and [16..] the intervals in samples,
 * [100] the detected situations as bit flags (1 bradycardia, 2 tachycardia, ...). nodes holds one
 * ECGNode per beat.
 */
public class ECGJNIData implements Serializable {
    private int[] res;
    private ArrayList<ECGNode> nodes;

    /**
     * A beat as the native analyser reports it.
     */
    public static class ECGNode extends Node {
    }

    public int[] getRes() {
        return res;
    }

    public void setRes(int[] res) {
        this.res = res;
    }

    public List<ECGNode> getNodes() {
        return nodes;
    }

    public void setNodes(ArrayList<ECGNode> nodes) {
        this.nodes = nodes;
    }
}
