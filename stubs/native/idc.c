/*
 * Stand-in for libidc, the native library that com.talrizo.core.guard.Idc loads (System.loadLibrary("idc")).
 * The original library is not available. This one answers Idc's two native methods with identifiers computed
 * from the Context it is given: a 64-bit FNV-1a hash of the package name, as 16 hex digits
 * (identifierV2 hashes "v2:" + package name, so the two differ). A null Context or package name gives null.
 */
#include <jni.h>
#include <stdio.h>
#include <stdint.h>
#include <string.h>

static uint64_t fnv1a(uint64_t h, const char *s) {
    for (; *s; s++) {
        h ^= (unsigned char) *s;
        h *= 1099511628211ULL;
    }
    return h;
}

static jstring compute(JNIEnv *env, jobject context, const char *prefix) {
    if (context == NULL) return NULL;
    jclass cls = (*env)->GetObjectClass(env, context);
    jmethodID mid = (*env)->GetMethodID(env, cls, "getPackageName", "()Ljava/lang/String;");
    if (mid == NULL) return NULL; /* NoSuchMethodError pending */
    jstring pkg = (jstring) (*env)->CallObjectMethod(env, context, mid);
    if ((*env)->ExceptionCheck(env) || pkg == NULL) return NULL;
    const char *name = (*env)->GetStringUTFChars(env, pkg, NULL);
    if (name == NULL) return NULL;
    uint64_t h = fnv1a(fnv1a(14695981039346656037ULL, prefix), name);
    (*env)->ReleaseStringUTFChars(env, pkg, name);
    char out[17];
    snprintf(out, sizeof out, "%016llx", (unsigned long long) h);
    return (*env)->NewStringUTF(env, out);
}

JNIEXPORT jstring JNICALL Java_com_talrizo_core_guard_Idc_identifier(JNIEnv *env, jobject self, jobject context) {
    return compute(env, context, "");
}

JNIEXPORT jstring JNICALL Java_com_talrizo_core_guard_Idc_identifierV2(JNIEnv *env, jobject self, jobject context) {
    return compute(env, context, "v2:");
}
