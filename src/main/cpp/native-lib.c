/*
 * native-lib: the two marks that NebulaeManager.init stores and the ad requests send
 * (boot_mark, update_mark), read from the machine the app runs on.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <sys/stat.h>

/* update_mark: when the system's files were last changed (seconds.nanoseconds). */
JNIEXPORT jstring JNICALL
Java_cn_briletia_core_manager_NebulaeManager_stringFromJNI1(JNIEnv *env, jobject thiz) {
    static const char *paths[] = {"/data/data", "/usr"};
    char mark[64] = "";
    struct stat st;
    for (size_t i = 0; i < sizeof(paths) / sizeof(paths[0]); i++) {
        if (stat(paths[i], &st) == 0) {
            snprintf(mark, sizeof(mark), "%ld.%09ld", (long) st.st_mtim.tv_sec, (long) st.st_mtim.tv_nsec);
            break;
        }
    }
    return (*env)->NewStringUTF(env, mark);
}

/* boot_mark: the id the kernel gave this boot. */
JNIEXPORT jstring JNICALL
Java_cn_briletia_core_manager_NebulaeManager_stringFromJNI2(JNIEnv *env, jobject thiz) {
    char mark[64] = "";
    FILE *f = fopen("/proc/sys/kernel/random/boot_id", "r");
    if (f != NULL) {
        if (fgets(mark, sizeof(mark), f) == NULL) mark[0] = '\0';
        fclose(f);
        mark[strcspn(mark, "\n")] = '\0';
    }
    return (*env)->NewStringUTF(env, mark);
}
