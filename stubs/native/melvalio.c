/*
 * Stand-in for libmelvalio, the native library of the MelvaLio body-fat scale SDK that
 * com.melvalio.api.btscale.MelvaLioBtScaleHelper loads in its static block. The helper declares no
 * native methods of its own (its body-composition figures come from com.example.hellojni.HelloJni,
 * a Java stand-in), so the library only has to load: it reports the JNI version it needs.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    (void) vm;
    (void) reserved;
    return JNI_VERSION_1_6;
}
