/*
 * STAND-IN for the native library "auo3d", the driver of the AUO eye-tracking 3D panel, which
 * no machine here has. It implements each native method of com.taldevik.lib.AUO3D plainly:
 * it keeps the 3D state, window and L/R flag it is given and reports success (1), gives an I2C
 * id, and for eye tracking opens no camera: it reports one eye position and a grey frame.
 */
#include <jni.h>
#include <string.h>

static int panel_3d = 0;
static int window[4] = {0, 0, 0, 0};
static int lr_change = 0;
static int x_offset = 0;
static int camera_open = 0;
static int frame_width = 0, frame_height = 0;

JNIEXPORT jint JNICALL Java_com_taldevik_lib_AUO3D_GetI2CID(JNIEnv *env, jclass cls) {
    return 1;
}

JNIEXPORT jint JNICALL Java_com_taldevik_lib_AUO3D_InitCamera(JNIEnv *env, jclass cls,
        jint mode, jint i2c, jint width, jint height) {
    if (width <= 0 || height <= 0) return 0;
    frame_width = width;
    frame_height = height;
    camera_open = 1;
    return 1;
}

JNIEXPORT jint JNICALL Java_com_taldevik_lib_AUO3D_ExecuteETK(JNIEnv *env, jclass cls) {
    return camera_open ? 1 : 0;
}

JNIEXPORT jint JNICALL Java_com_taldevik_lib_AUO3D_GetImage(JNIEnv *env, jclass cls,
        jint frame, jobject buffer) {
    void *data = (*env)->GetDirectBufferAddress(env, buffer);
    jlong size = (*env)->GetDirectBufferCapacity(env, buffer);
    if (!camera_open || data == NULL || size < (jlong) frame_width * frame_height * 4) return 0;
    memset(data, 0x80, (size_t) frame_width * frame_height * 4);
    return 1;
}

JNIEXPORT jint JNICALL Java_com_taldevik_lib_AUO3D_ReleaseCamera(JNIEnv *env, jclass cls) {
    camera_open = 0;
    return 1;
}

/* X, Y, Z of the viewer, then the centres of the two eyes in frame pixels. */
JNIEXPORT jintArray JNICALL Java_com_taldevik_lib_AUO3D_GetEye(JNIEnv *env, jclass cls) {
    jint eye[7] = {0, 0, 500, frame_width / 2 - 30, frame_height / 2, frame_width / 2 + 30, frame_height / 2};
    jintArray result = (*env)->NewIntArray(env, 7);
    (*env)->SetIntArrayRegion(env, result, 0, 7, eye);
    return result;
}

JNIEXPORT jint JNICALL Java_com_taldevik_lib_AUO3D_Set3D(JNIEnv *env, jclass cls, jint i2c, jboolean value) {
    panel_3d = value ? 1 : 0;
    return 1;
}

JNIEXPORT jint JNICALL Java_com_taldevik_lib_AUO3D_Set3DWindows(JNIEnv *env, jclass cls,
        jint i2c, jint x, jint y, jint width, jint height) {
    window[0] = x;
    window[1] = y;
    window[2] = width;
    window[3] = height;
    return 1;
}

JNIEXPORT jint JNICALL Java_com_taldevik_lib_AUO3D_SetLRChange(JNIEnv *env, jclass cls, jboolean value) {
    lr_change = value ? 1 : 0;
    return 1;
}

JNIEXPORT jint JNICALL Java_com_taldevik_lib_AUO3D_SetXOffAdd(JNIEnv *env, jclass cls, jint offset) {
    x_offset = offset;
    return 1;
}
