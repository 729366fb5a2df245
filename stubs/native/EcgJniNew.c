/*
 * Stand-in for libEcgJniNew, the native ECG analyser behind
 * com.hk1949.anycare.device.electrocardio.jni.EcgJniNew (nativeStart / nativeAnalyse /
 * nativeStop). nativeAnalyse takes one section of samples (one 12-bit channel, 10000 samples =
 * 20 s at 500 Hz), finds the R peaks (band-passed slope energy against an adaptive threshold,
 * 200 ms refractory period, each peak placed on the largest deviation from the local baseline)
 * and returns an ECGJNIData: res[10] the heart rate from the mean RR interval, res[15] the number
 * of RR intervals and res[16..] the intervals in samples, res[100] the flags 1 (bradycardia,
 * under 60/min) and 2 (tachycardia, over 100/min); one ECGJNIData$ECGNode per RR interval with
 * its heart rate. The other measures (QRS, PR, QT, ST) stay 0, as EcgJniNew's own fallback leaves
 * them.
 */
#include <jni.h>
#include <stdlib.h>
#include <math.h>

#define RES_LENGTH 101
#define RES_HEART_RATE 10
#define RES_RR_COUNT 15
#define RES_RR_FIRST 16
#define RES_INFO 100
#define MAX_RR (RES_LENGTH - RES_RR_FIRST - 1)

static int sampling = 500;

JNIEXPORT jboolean JNICALL
Java_com_hk1949_anycare_device_electrocardio_jni_EcgJniNew_nativeStart(JNIEnv *env, jobject self, jint type, jint language) {
    (void) env;
    (void) self;
    (void) type;
    /* the app passes its sampling rate here */
    sampling = (language >= 100 && language <= 4000) ? language : 500;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL
Java_com_hk1949_anycare_device_electrocardio_jni_EcgJniNew_nativeStop(JNIEnv *env, jobject self) {
    (void) env;
    (void) self;
    return JNI_TRUE;
}

/* Mean of the samples within w/2 on either side of each sample (fewer at the ends). */
static void moving_average(const double *in, double *out, int n, int w) {
    double *prefix = malloc(sizeof(double) * (n + 1));
    int half = w / 2, i;
    if (prefix == NULL) return;
    prefix[0] = 0;
    for (i = 0; i < n; i++) prefix[i + 1] = prefix[i] + in[i];
    for (i = 0; i < n; i++) {
        int from = i - half > 0 ? i - half : 0;
        int to = i + half < n - 1 ? i + half : n - 1;
        out[i] = (prefix[to + 1] - prefix[from]) / (to - from + 1);
    }
    free(prefix);
}

/* Indexes of the R peaks, at most max; returns how many. */
static int find_r_peaks(const jshort *samples, int n, int fs, int *peaks, int max) {
    double *x, *base, *energy, *smooth;
    int count = 0;
    int i;
    if (n < 2) return 0;
    x = malloc(sizeof(double) * n);
    base = malloc(sizeof(double) * n);
    energy = malloc(sizeof(double) * n);
    smooth = malloc(sizeof(double) * n);
    if (!x || !base || !energy || !smooth) {
        free(x); free(base); free(energy); free(smooth);
        return 0;
    }
    for (i = 0; i < n; i++) x[i] = samples[i];
    /* remove the baseline (0.6 s moving average) */
    moving_average(x, base, n, (int) (fs * 0.6) | 1);
    for (i = 0; i < n; i++) x[i] -= base[i];
    /* slope energy, smoothed over 80 ms */
    energy[0] = 0;
    for (i = 1; i < n; i++) {
        double d = x[i] - x[i - 1];
        energy[i] = d * d;
    }
    moving_average(energy, smooth, n, (int) (fs * 0.08) | 1);

    {
        double maxEnergy = 0;
        int refractory = fs / 5;
        int last = -refractory;
        int window = fs * 2;
        int start;
        for (i = 0; i < n; i++) if (smooth[i] > maxEnergy) maxEnergy = smooth[i];
        if (maxEnergy <= 0) {
            free(x); free(base); free(energy); free(smooth);
            return 0;
        }
        /* threshold: 35 % of the largest energy within the surrounding 2 s */
        for (start = 0; start < n; start += window) {
            int end = start + window < n ? start + window : n;
            double localMax = 0;
            double threshold;
            for (i = start; i < end; i++) if (smooth[i] > localMax) localMax = smooth[i];
            if (localMax < maxEnergy * 0.1) localMax = maxEnergy * 0.1;
            threshold = localMax * 0.35;
            for (i = start; i < end; i++) {
                if (smooth[i] >= threshold && (i == 0 || smooth[i - 1] < threshold) && i - last >= refractory) {
                    /* the R peak: largest deviation within 100 ms around the rise */
                    int from = i - fs / 10 > 0 ? i - fs / 10 : 0;
                    int to = i + fs / 10 < n ? i + fs / 10 : n - 1;
                    int best = i, k;
                    for (k = from; k <= to; k++) if (fabs(x[k]) > fabs(x[best])) best = k;
                    if (best - last >= refractory && count < max) {
                        peaks[count++] = best;
                        last = best;
                    }
                }
            }
        }
    }
    free(x); free(base); free(energy); free(smooth);
    return count;
}

JNIEXPORT jobject JNICALL
Java_com_hk1949_anycare_device_electrocardio_jni_EcgJniNew_nativeAnalyse(JNIEnv *env, jobject self, jshortArray srcdata, jint charStyle) {
    jint res[RES_LENGTH] = {0};
    int peaks[MAX_RR + 1];
    int rr[MAX_RR];
    int peakCount, rrCount = 0, i;
    long rrSum = 0;
    jsize n;
    jshort *samples;
    jclass dataClass, nodeClass, listClass;
    jmethodID dataInit, nodeInit, listInit, listAdd, setRes, setNodes;
    jfieldID heartRateField, stField;
    jobject data, list;
    jintArray resArray;
    (void) self;
    (void) charStyle;

    if (srcdata == NULL) return NULL;
    n = (*env)->GetArrayLength(env, srcdata);
    samples = (*env)->GetShortArrayElements(env, srcdata, NULL);
    if (samples == NULL) return NULL;
    peakCount = find_r_peaks(samples, n, sampling, peaks, MAX_RR + 1);
    (*env)->ReleaseShortArrayElements(env, srcdata, samples, JNI_ABORT);

    for (i = 1; i < peakCount; i++) {
        rr[rrCount] = peaks[i] - peaks[i - 1];
        rrSum += rr[rrCount];
        rrCount++;
    }
    res[RES_RR_COUNT] = rrCount;
    for (i = 0; i < rrCount; i++) res[RES_RR_FIRST + i] = rr[i];
    if (rrCount > 0) {
        int heartRate = (int) lround(60.0 * sampling * rrCount / (double) rrSum);
        res[RES_HEART_RATE] = heartRate;
        if (heartRate < 60) res[RES_INFO] |= 1;
        if (heartRate > 100) res[RES_INFO] |= 2;
    }

    dataClass = (*env)->FindClass(env, "com/hk1949/anycare/device/electrocardio/data/ECGJNIData");
    nodeClass = (*env)->FindClass(env, "com/hk1949/anycare/device/electrocardio/data/ECGJNIData$ECGNode");
    listClass = (*env)->FindClass(env, "java/util/ArrayList");
    if (dataClass == NULL || nodeClass == NULL || listClass == NULL) return NULL;
    dataInit = (*env)->GetMethodID(env, dataClass, "<init>", "()V");
    setRes = (*env)->GetMethodID(env, dataClass, "setRes", "([I)V");
    setNodes = (*env)->GetMethodID(env, dataClass, "setNodes", "(Ljava/util/ArrayList;)V");
    nodeInit = (*env)->GetMethodID(env, nodeClass, "<init>", "()V");
    heartRateField = (*env)->GetFieldID(env, nodeClass, "heart_rate", "I");
    stField = (*env)->GetFieldID(env, nodeClass, "ST_height", "D");
    listInit = (*env)->GetMethodID(env, listClass, "<init>", "()V");
    listAdd = (*env)->GetMethodID(env, listClass, "add", "(Ljava/lang/Object;)Z");
    if (!dataInit || !setRes || !setNodes || !nodeInit || !heartRateField || !stField || !listInit || !listAdd) return NULL;

    data = (*env)->NewObject(env, dataClass, dataInit);
    resArray = (*env)->NewIntArray(env, RES_LENGTH);
    (*env)->SetIntArrayRegion(env, resArray, 0, RES_LENGTH, res);
    (*env)->CallVoidMethod(env, data, setRes, resArray);

    list = (*env)->NewObject(env, listClass, listInit);
    for (i = 0; i < rrCount; i++) {
        jobject node = (*env)->NewObject(env, nodeClass, nodeInit);
        (*env)->SetIntField(env, node, heartRateField, (jint) lround(60.0 * sampling / rr[i]));
        (*env)->SetDoubleField(env, node, stField, 0.0);
        (*env)->CallBooleanMethod(env, list, listAdd, node);
        (*env)->DeleteLocalRef(env, node);
    }
    (*env)->CallVoidMethod(env, data, setNodes, list);
    return data;
}
