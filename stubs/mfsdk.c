/* Stand-in for the native library mfsdk: Crypto.makeKey() returns the signing key
 * from the MFSDK_KEY setting, which the stand-in servers read too. */
#include <jni.h>
#include <stdlib.h>

JNIEXPORT jstring JNICALL Java_com_dorvafen_mfsdk_tools_Crypto_makeKey(JNIEnv *env, jclass cls) {
    const char *key = getenv("MFSDK_KEY");
    return (*env)->NewStringUTF(env, key ? key : "");
}
