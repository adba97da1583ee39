/*
 * Stand-in for libsnail-billing, the native library that holds the billing SDK's production
 * credentials (abroad: app id, app key; domestic: access id, type, password, seed).
 * The real values are the maker's secrets and are not here: every value comes back empty.
 * Sandbox requests are signed with the sandbox id and key written in BillingSecurityAbroad.
 */
#include <jni.h>

static jstring empty_value(JNIEnv *env) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL
Java_com_cyrorel_net_BillingSecurityAbroad_getSecurityValue(JNIEnv *env, jclass clazz, jint id) {
    return empty_value(env);
}

JNIEXPORT jstring JNICALL
Java_com_cyrorel_net_BillingSecurity_getSecurityValue(JNIEnv *env, jclass clazz, jint id) {
    return empty_value(env);
}
