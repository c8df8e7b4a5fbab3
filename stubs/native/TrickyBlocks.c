/*
 * Stand-in for the native game engine, libTrickyBlocks, which is not part of this repository. It
 * implements every native method that the Java layer declares: the game thread is the calling
 * thread, and each callback into the engine is written as one android.util.Log.i line, tag
 * "TrickyBlocks", naming the method and every argument it got.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    char *text;
    size_t length;
} Line;

static void add(Line *line, const char *text) {
    size_t count = strlen(text);
    line->text = realloc(line->text, line->length + count + 1);
    memcpy(line->text + line->length, text, count + 1);
    line->length += count;
}

/* Starts the next argument: a comma unless it is the first. */
static void next(Line *line) {
    if (line->text[line->length - 1] != '(') {
        add(line, ", ");
    }
}

static void addObject(JNIEnv *env, Line *line, jobject value) {
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jmethodID valueOf = (*env)->GetStaticMethodID(env, string, "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;");
    jstring text = (jstring) (*env)->CallStaticObjectMethod(env, string, valueOf, value);
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    next(line);
    add(line, chars);
    (*env)->ReleaseStringUTFChars(env, text, chars);
    (*env)->DeleteLocalRef(env, text);
    (*env)->DeleteLocalRef(env, string);
}

static void addNumber(Line *line, long long value) {
    char text[32];
    snprintf(text, sizeof text, "%lld", value);
    next(line);
    add(line, text);
}

static void addBoolean(Line *line, jboolean value) {
    next(line);
    add(line, value ? "true" : "false");
}

static Line begin(const char *method) {
    Line line = { NULL, 0 };
    add(&line, method);
    add(&line, "(");
    return line;
}

/* Closes the line and logs it through the host's android.util.Log. */
static void end(JNIEnv *env, Line *line) {
    add(line, ")");
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, "TrickyBlocks");
    jstring message = (*env)->NewStringUTF(env, line->text);
    (*env)->CallStaticIntMethod(env, log, info, tag, message);
    (*env)->DeleteLocalRef(env, message);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, log);
    free(line->text);
}

JNIEXPORT void JNICALL Java_com_quaneno_age_AgeHelper_runOnGameThread(JNIEnv *env, jclass cls, jobject runnable) {
    jclass type = (*env)->GetObjectClass(env, runnable);
    jmethodID run = (*env)->GetMethodID(env, type, "run", "()V");
    (*env)->CallVoidMethod(env, runnable, run);
    (*env)->DeleteLocalRef(env, type);
}

JNIEXPORT void JNICALL Java_com_quaneno_inapp_InApp_nativeUpdated(JNIEnv *env, jclass cls, jstring sku,
        jstring price, jlong priceMicros, jstring priceCurrencyCode, jstring title, jstring description,
        jboolean isPurchased) {
    Line line = begin("InApp.nativeUpdated");
    addObject(env, &line, sku);
    addObject(env, &line, price);
    addNumber(&line, priceMicros);
    addObject(env, &line, priceCurrencyCode);
    addObject(env, &line, title);
    addObject(env, &line, description);
    addBoolean(&line, isPurchased);
    end(env, &line);
}

JNIEXPORT void JNICALL Java_com_quaneno_inapp_InApp_nativePurchaseFinished(JNIEnv *env, jclass cls, jstring sku,
        jstring orderId, jstring receipt) {
    Line line = begin("InApp.nativePurchaseFinished");
    addObject(env, &line, sku);
    addObject(env, &line, orderId);
    addObject(env, &line, receipt);
    end(env, &line);
}

JNIEXPORT void JNICALL Java_com_quaneno_inapp_InApp_nativePurchaseFailed(JNIEnv *env, jclass cls, jstring sku,
        jboolean isCanceled) {
    Line line = begin("InApp.nativePurchaseFailed");
    addObject(env, &line, sku);
    addBoolean(&line, isCanceled);
    end(env, &line);
}

JNIEXPORT void JNICALL Java_com_quaneno_inapp_InApp_nativeConsumeFinished(JNIEnv *env, jclass cls, jstring sku) {
    Line line = begin("InApp.nativeConsumeFinished");
    addObject(env, &line, sku);
    end(env, &line);
}

JNIEXPORT void JNICALL Java_com_quaneno_remoteconfig_RemoteConfig_nativeUpdateValues(JNIEnv *env, jclass cls,
        jstring jsonString) {
    Line line = begin("RemoteConfig.nativeUpdateValues");
    addObject(env, &line, jsonString);
    end(env, &line);
}

JNIEXPORT void JNICALL Java_com_quaneno_gamecenter_GameCenter_nativeOnActivityResult(JNIEnv *env, jclass cls,
        jobject activity, jint requestCode, jint resultCode, jobject data) {
    Line line = begin("GameCenter.nativeOnActivityResult");
    addObject(env, &line, activity);
    addNumber(&line, requestCode);
    addNumber(&line, resultCode);
    addObject(env, &line, data);
    end(env, &line);
}
