/*
 * Stand-in for the native library "YuvUtil" of the unpublished UVC camera library, loaded by
 * com.serenegiant.utils.YuvUtil: exactly the three native methods that class declares.
 *
 * Frames are YUV 4:2:0 of even width and height: a width*height Y plane followed by the chroma.
 * NV21 chroma is one plane of interleaved V,U pairs; NV12 has U,V pairs; I420 has a U plane then
 * a V plane. The last int parameter of the two *MirrorToNv21 methods is the mirror type the
 * callers pass (MirrorType: 0 none, 1 horizontal, 2 vertical, 3 both). Each call returns a new
 * array, except nv21MirrorToNv21 with type 0, which returns its input; a null, too short or
 * odd-sized input is returned unchanged.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define MIRROR_H 1
#define MIRROR_V 2

static int frame_ok(JNIEnv *env, jbyteArray data, jint width, jint height) {
    if (data == NULL || width <= 0 || height <= 0 || (width & 1) || (height & 1)) {
        return 0;
    }
    return (*env)->GetArrayLength(env, data) >= (jsize) width * height * 3 / 2;
}

/* Copies one plane of (width/pairSize) elements of pairSize bytes per row, mirrored. */
static void mirror_plane(const jbyte *src, jbyte *dst, int rowBytes, int rows, int pairSize, int type) {
    int y, x;
    for (y = 0; y < rows; y++) {
        const jbyte *s = src + (size_t) y * rowBytes;
        jbyte *d = dst + (size_t) ((type & MIRROR_V) ? rows - 1 - y : y) * rowBytes;
        if (type & MIRROR_H) {
            for (x = 0; x < rowBytes; x += pairSize) {
                memcpy(d + rowBytes - pairSize - x, s + x, pairSize);
            }
        } else {
            memcpy(d, s, rowBytes);
        }
    }
}

JNIEXPORT jbyteArray JNICALL
Java_com_serenegiant_utils_YuvUtil_nv21MirrorToNv21(JNIEnv *env, jclass clazz, jbyteArray data,
                                                    jint width, jint height, jint type) {
    jsize size;
    jbyte *src, *dst;
    jbyteArray out;
    (void) clazz;
    if (!frame_ok(env, data, width, height)) {
        return data;
    }
    type &= 3;
    if (type == 0) {
        return data;
    }
    size = width * height * 3 / 2;
    out = (*env)->NewByteArray(env, size);
    if (out == NULL) {
        return NULL;
    }
    src = (*env)->GetByteArrayElements(env, data, NULL);
    dst = (*env)->GetByteArrayElements(env, out, NULL);
    mirror_plane(src, dst, width, height, 1, type);
    mirror_plane(src + width * height, dst + width * height, width, height / 2, 2, type);
    (*env)->ReleaseByteArrayElements(env, data, src, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, out, dst, 0);
    return out;
}

JNIEXPORT jbyteArray JNICALL
Java_com_serenegiant_utils_YuvUtil_i420MirrorToNv21(JNIEnv *env, jclass clazz, jbyteArray data,
                                                   jint width, jint height, jint type) {
    jsize size, ySize, qSize, i;
    jbyte *src, *dst, *vu;
    jbyteArray out;
    (void) clazz;
    if (!frame_ok(env, data, width, height)) {
        return data;
    }
    type &= 3;
    ySize = width * height;
    qSize = ySize / 4;
    size = ySize + 2 * qSize;
    out = (*env)->NewByteArray(env, size);
    vu = (jbyte *) malloc((size_t) 2 * qSize);
    if (out == NULL || vu == NULL) {
        free(vu);
        return NULL;
    }
    src = (*env)->GetByteArrayElements(env, data, NULL);
    dst = (*env)->GetByteArrayElements(env, out, NULL);
    /* interleave the U and V planes into V,U pairs, then mirror like NV21 */
    for (i = 0; i < qSize; i++) {
        vu[2 * i] = src[ySize + qSize + i];
        vu[2 * i + 1] = src[ySize + i];
    }
    mirror_plane(src, dst, width, height, 1, type);
    mirror_plane(vu, dst + ySize, width, height / 2, 2, type);
    free(vu);
    (*env)->ReleaseByteArrayElements(env, data, src, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, out, dst, 0);
    return out;
}

JNIEXPORT jbyteArray JNICALL
Java_com_serenegiant_utils_YuvUtil_nv12ToNV21(JNIEnv *env, jclass clazz, jbyteArray data,
                                             jint width, jint height) {
    jsize size, ySize, i;
    jbyte *src, *dst;
    jbyteArray out;
    (void) clazz;
    if (!frame_ok(env, data, width, height)) {
        return data;
    }
    ySize = width * height;
    size = ySize * 3 / 2;
    out = (*env)->NewByteArray(env, size);
    if (out == NULL) {
        return NULL;
    }
    src = (*env)->GetByteArrayElements(env, data, NULL);
    dst = (*env)->GetByteArrayElements(env, out, NULL);
    memcpy(dst, src, (size_t) ySize);
    for (i = ySize; i + 1 < size; i += 2) {
        dst[i] = src[i + 1];
        dst[i + 1] = src[i];
    }
    (*env)->ReleaseByteArrayElements(env, data, src, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, out, dst, 0);
    return out;
}
