/* Stand-in for the Xamarin.Android runtime's native side (see README): not the real runtime. It
   binds a wrapper's native methods to functions that hand each call, with its arguments, to
   mono.android.Runtime.dispatch. */
#include <jni.h>
#include <string.h>

static jclass runtime;
static jmethodID dispatch;

static void hand_on(JNIEnv *env, jobject peer, jsize count, const jint *args)
{
    jintArray array = (*env)->NewIntArray(env, count);
    (*env)->SetIntArrayRegion(env, array, 0, count, args);
    (*env)->CallStaticVoidMethod(env, runtime, dispatch, peer, array);
}

static void call_V(JNIEnv *env, jobject peer)
{
    hand_on(env, peer, 0, NULL);
}

static void call_IIV(JNIEnv *env, jobject peer, jint p0, jint p1)
{
    jint args[] = { p0, p1 };
    hand_on(env, peer, 2, args);
}

JNIEXPORT void JNICALL Java_mono_android_Runtime_registerNative(JNIEnv *env, jclass cls, jclass type, jstring name, jstring signature)
{
    if (runtime == NULL) {
        runtime = (*env)->NewGlobalRef(env, cls);
        dispatch = (*env)->GetStaticMethodID(env, cls, "dispatch", "(Ljava/lang/Object;[I)V");
    }
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    const char *s = (*env)->GetStringUTFChars(env, signature, NULL);
    void *fn = strcmp(s, "()V") == 0 ? (void *) call_V : strcmp(s, "(II)V") == 0 ? (void *) call_IIV : NULL;
    if (fn == NULL) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/UnsatisfiedLinkError"), s);
    } else {
        JNINativeMethod method = { (char *) n, (char *) s, fn };
        (*env)->RegisterNatives(env, type, &method, 1);
    }
    (*env)->ReleaseStringUTFChars(env, name, n);
    (*env)->ReleaseStringUTFChars(env, signature, s);
}
