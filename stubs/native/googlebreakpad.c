/*
 * Stand-in for libgooglebreakpad.so, the Google Breakpad native crash reporter that
 * com.pelverel.googlebreakpad.GoogleBreadpad loads. It keeps what it is started with and the upload
 * parameters, and when the process dies of a native crash it writes a dump into the dump path
 * (<dumpPath>/<lifeSpan>.dmp, plain "key=value" lines: the app, the report server, the parameters, the signal).
 * It uploads nothing. In a JVM host the VM itself uses SIGSEGV, SIGBUS, SIGFPE and SIGILL, so this stand-in
 * catches SIGABRT (where abort() and the VM's own fatal-error path end), and its test crash aborts.
 */
#include <jni.h>
#include <signal.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <fcntl.h>
#include <unistd.h>

static char dump_file[1024];
static char info[16384];
static size_t info_len;
static int trace_log_callback;

static void append(const char *key, const char *value) {
    snprintf(info + info_len, sizeof(info) - info_len, "%s=%s\n", key, value ? value : "");
    info_len += strlen(info + info_len);
}

static const char *chars(JNIEnv *env, jstring s) {
    return s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
}

static void append_string(JNIEnv *env, const char *key, jstring value) {
    const char *c = chars(env, value);
    append(key, c);
    if (c) (*env)->ReleaseStringUTFChars(env, value, c);
}

static void on_crash(int sig) {
    int fd = open(dump_file, O_WRONLY | O_CREAT | O_TRUNC, 0644);
    if (fd >= 0) {
        char line[16] = "signal=";
        size_t n = strlen(line);
        if (sig >= 10) line[n++] = (char) ('0' + sig / 10);
        line[n++] = (char) ('0' + sig % 10);
        line[n++] = '\n';
        write(fd, info, info_len);
        write(fd, line, n);
        close(fd);
    }
    signal(sig, SIG_DFL);
    raise(sig);
}

JNIEXPORT jboolean JNICALL Java_com_pelverel_googlebreakpad_GoogleBreadpad_nativeInitGoogleBreakpad(JNIEnv *env,
        jclass cls, jstring name, jstring version, jstring id, jstring server, jstring client, jstring dumpPath,
        jstring lifeSpan) {
    if (!dumpPath || !lifeSpan) {
        return JNI_FALSE;
    }
    info_len = 0;
    append_string(env, "applicationName", name);
    append_string(env, "applicationVersion", version);
    append_string(env, "applicationId", id);
    append_string(env, "reportServerAddress", server);
    append_string(env, "clientId", client);
    append_string(env, "lifeSpan", lifeSpan);
    const char *dir = chars(env, dumpPath), *life = chars(env, lifeSpan);
    snprintf(dump_file, sizeof(dump_file), "%s/%s.dmp", dir, life);
    (*env)->ReleaseStringUTFChars(env, dumpPath, dir);
    (*env)->ReleaseStringUTFChars(env, lifeSpan, life);

    struct sigaction sa;
    memset(&sa, 0, sizeof(sa));
    sa.sa_handler = on_crash;
    sigemptyset(&sa.sa_mask);
    return sigaction(SIGABRT, &sa, NULL) == 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_pelverel_googlebreakpad_GoogleBreadpad_nativeAddUploadParameter(JNIEnv *env,
        jclass cls, jstring key, jstring value) {
    const char *k = chars(env, key);
    append_string(env, k ? k : "", value);
    if (k) (*env)->ReleaseStringUTFChars(env, key, k);
}

JNIEXPORT void JNICALL Java_com_pelverel_googlebreakpad_GoogleBreadpad_nativeTestCrash(JNIEnv *env, jclass cls) {
    abort();
}

JNIEXPORT void JNICALL Java_com_pelverel_googlebreakpad_GoogleBreadpad_nativeSetUploadTraceLogCallback(JNIEnv *env,
        jclass cls, jint fun) {
    trace_log_callback = fun;
}
