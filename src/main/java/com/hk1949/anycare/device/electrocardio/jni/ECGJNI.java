package com.hk1949.anycare.device.electrocardio.jni;

/**
 * The older JNI wrapper of the ECG analyser. The report screen only creates it; the analysis
 * itself goes through EcgJniNew, so this holds no native binding of its own.
 */
public class ECGJNI {
}
