#include <jni.h>
#include <string>

// MainActivity.stringFromJNI(): a string made here, in native code.
extern "C" JNIEXPORT jstring JNICALL
Java_com_renrefen_bluefile_MainActivity_stringFromJNI(JNIEnv *env, jobject /* this */) {
    std::string hello = "Hello from C++";
    return env->NewStringUTF(hello.c_str());
}
