/*
 * libnative: the shared-memory pose reader behind PvrServiceManager.
 *
 * Shared-memory layout (the contract with the device service, which writes it):
 * little-endian, host byte order, no padding, 160 bytes in total.
 *
 *   offset   0  float   rotation[4]   x, y, z, w
 *   offset  16  float   position[3]   x, y, z
 *   offset  28  int32   type
 *   offset  32  uint8   buffer[128]
 *   offset 160  end
 *
 * Only nativeSetShareMemoryFd and nativeGetTrackingData are implemented here; the other natives
 * declared in PvrServiceManager are never called.
 *
 * The region is mapped read-only. There is no sequence counter in the layout, so a read that races
 * a write by the service can mix two poses; the whole region is copied out in one go to keep that
 * window short.
 */
#include <jni.h>
#include <sys/mman.h>
#include <sys/stat.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <string.h>
#include <errno.h>

#define POSE_ROTATION_OFFSET 0
#define POSE_POSITION_OFFSET 16
#define POSE_TYPE_OFFSET     28
#define POSE_BUFFER_OFFSET   32
#define POSE_BUFFER_SIZE     128
#define POSE_LAYOUT_SIZE     160

/* The current mapping, or NULL. Guarded by g_lock so a remap never unmaps under a reader. */
static void *g_map = NULL;
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;

/*
 * Maps the service's pose memory from fd. Any earlier mapping is dropped first; on failure no
 * mapping is kept and nativeGetTrackingData returns NULL. The fd stays owned by the caller (the
 * ParcelFileDescriptor); the mapping remains valid after it is closed.
 */
JNIEXPORT void JNICALL
Java_com_prilevik_pvrservice_PvrServiceManager_nativeSetShareMemoryFd(JNIEnv *env, jobject thiz, jint fd)
{
    void *map = NULL;
    struct stat st;

    (void) env;
    (void) thiz;

    if (fd < 0) {
        fprintf(stderr, "libnative: invalid shared memory fd %d\n", (int) fd);
    } else if (fstat(fd, &st) == 0 && S_ISREG(st.st_mode) && st.st_size < POSE_LAYOUT_SIZE) {
        /* A regular file (or memfd) that is too short would fault with SIGBUS on read. Ashmem
         * reports no size through fstat, so only regular files are checked. */
        fprintf(stderr, "libnative: shared memory fd %d is %lld bytes, need %d\n",
                (int) fd, (long long) st.st_size, POSE_LAYOUT_SIZE);
    } else {
        map = mmap(NULL, POSE_LAYOUT_SIZE, PROT_READ, MAP_SHARED, fd, 0);
        if (map == MAP_FAILED) {
            fprintf(stderr, "libnative: mmap of shared memory fd %d failed: %s\n",
                    (int) fd, strerror(errno));
            map = NULL;
        }
    }

    pthread_mutex_lock(&g_lock);
    if (g_map != NULL) {
        munmap(g_map, POSE_LAYOUT_SIZE);
    }
    g_map = map;
    pthread_mutex_unlock(&g_lock);
}

/*
 * Returns a new TrackingData built from the pose currently in shared memory, or NULL when nothing
 * is mapped. timeNs is the prediction time; the shared memory holds a single pose, so it is not
 * used for the read. On a JNI failure NULL is returned with the Java exception pending.
 */
JNIEXPORT jobject JNICALL
Java_com_prilevik_pvrservice_PvrServiceManager_nativeGetTrackingData(JNIEnv *env, jobject thiz, jlong timeNs)
{
    unsigned char pose[POSE_LAYOUT_SIZE];
    float rotation[4];
    float position[3];
    int32_t type;
    jclass cls;
    jmethodID ctor;
    jfloatArray jrotation;
    jfloatArray jposition;
    jbyteArray jbuffer;
    jobject result;

    (void) thiz;
    (void) timeNs;

    pthread_mutex_lock(&g_lock);
    if (g_map == NULL) {
        pthread_mutex_unlock(&g_lock);
        return NULL;
    }
    memcpy(pose, g_map, POSE_LAYOUT_SIZE);
    pthread_mutex_unlock(&g_lock);

    memcpy(rotation, pose + POSE_ROTATION_OFFSET, sizeof(rotation));
    memcpy(position, pose + POSE_POSITION_OFFSET, sizeof(position));
    memcpy(&type, pose + POSE_TYPE_OFFSET, sizeof(type));

    cls = (*env)->FindClass(env, "com/prilevik/pvrservice/TrackingData");
    if (cls == NULL) {
        return NULL;
    }
    ctor = (*env)->GetMethodID(env, cls, "<init>", "([F[FI[B)V");
    if (ctor == NULL) {
        (*env)->DeleteLocalRef(env, cls);
        return NULL;
    }

    jrotation = (*env)->NewFloatArray(env, 4);
    jposition = (*env)->NewFloatArray(env, 3);
    jbuffer = (*env)->NewByteArray(env, POSE_BUFFER_SIZE);
    result = NULL;
    if (jrotation != NULL && jposition != NULL && jbuffer != NULL) {
        (*env)->SetFloatArrayRegion(env, jrotation, 0, 4, rotation);
        (*env)->SetFloatArrayRegion(env, jposition, 0, 3, position);
        (*env)->SetByteArrayRegion(env, jbuffer, 0, POSE_BUFFER_SIZE,
                                   (const jbyte *) (pose + POSE_BUFFER_OFFSET));
        result = (*env)->NewObject(env, cls, ctor, jrotation, jposition, (jint) type, jbuffer);
    }

    if (jrotation != NULL) {
        (*env)->DeleteLocalRef(env, jrotation);
    }
    if (jposition != NULL) {
        (*env)->DeleteLocalRef(env, jposition);
    }
    if (jbuffer != NULL) {
        (*env)->DeleteLocalRef(env, jbuffer);
    }
    (*env)->DeleteLocalRef(env, cls);
    return result;
}
