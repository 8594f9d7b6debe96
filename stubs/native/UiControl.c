/*
 * Stand-in for libUiControl, the app's native library, which the project does not ship and no
 * registry serves. It holds the native methods of com.nornenix.filemanager.jni.ScanTool and
 * com.nornenix.filemanager.jni.Security, written from their Java callers.
 *
 * ScanTool: create keeps the JNIScanDirCallback (one at a time, the last one created); scanPath
 * calls onScanStart, walks each folder it is given and every folder below it, calls onFind for
 * each book file and then onScanEnd. A book file is what the folder screen
 * (XXSYDirLocalBookActivity) lists too: not hidden (no leading dot), extension txt, epub or umd in
 * any case, more than 1024 bytes. onFind gets, in the order the scan screen reads them: the full
 * path, the file name, the name for sorting (this library has no pinyin table, so the name as it
 * is), the type (0 txt, 1 epub, 2 umd), the last change in seconds and the size in bytes.
 * getPathArray splits a list of folders joined by ':' (as Android joins storage paths) into the
 * array scanPath takes; test answers the text it is given.
 *
 * Security: the app ids and keys the real library holds stay hidden; its getters answer an empty
 * string, and verifySinature answers false, as a library that cannot verify a signature.
 */
#include <jni.h>
#include <dirent.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/stat.h>

#define MIN_BOOK_SIZE 1024

static pthread_mutex_t callback_lock = PTHREAD_MUTEX_INITIALIZER;
static jobject scan_callback;

/* A Java string of the bytes of a file name, read as UTF-8 (JNI's NewStringUTF takes modified UTF-8). */
static jstring to_jstring(JNIEnv *env, const char *text)
{
    jsize length = (jsize) strlen(text);
    jbyteArray bytes = (*env)->NewByteArray(env, length);
    if (bytes == NULL)
        return NULL;
    (*env)->SetByteArrayRegion(env, bytes, 0, length, (const jbyte *) text);
    jclass string_class = (*env)->FindClass(env, "java/lang/String");
    jmethodID init = (*env)->GetMethodID(env, string_class, "<init>", "([BLjava/lang/String;)V");
    jstring charset = (*env)->NewStringUTF(env, "UTF-8");
    jstring result = (jstring) (*env)->NewObject(env, string_class, init, bytes, charset);
    (*env)->DeleteLocalRef(env, charset);
    (*env)->DeleteLocalRef(env, string_class);
    (*env)->DeleteLocalRef(env, bytes);
    return result;
}

/* 0 txt, 1 epub, 2 umd, -1 for any other file. */
static int book_type(const char *name)
{
    const char *dot = strrchr(name, '.');
    if (dot == NULL)
        return -1;
    if (strcasecmp(dot + 1, "txt") == 0)
        return 0;
    if (strcasecmp(dot + 1, "epub") == 0)
        return 1;
    if (strcasecmp(dot + 1, "umd") == 0)
        return 2;
    return -1;
}

static jboolean report_file(JNIEnv *env, jobject callback, jmethodID on_find, const char *path,
                            const char *name, int type, const struct stat *st)
{
    jstring jpath = to_jstring(env, path);
    jstring jname = to_jstring(env, name);
    if (jpath != NULL && jname != NULL)
        (*env)->CallVoidMethod(env, callback, on_find, jpath, jname, jname, (jint) type,
                               (jlong) st->st_mtime, (jlong) st->st_size);
    if (jpath != NULL)
        (*env)->DeleteLocalRef(env, jpath);
    if (jname != NULL)
        (*env)->DeleteLocalRef(env, jname);
    return !(*env)->ExceptionCheck(env);
}

/* Walks one folder and the folders below it; symbolic links are not followed. False stops the scan. */
static jboolean scan_dir(JNIEnv *env, jobject callback, jmethodID on_find, const char *dir_path)
{
    DIR *dir = opendir(dir_path);
    if (dir == NULL)
        return JNI_TRUE;

    size_t dir_length = strlen(dir_path);
    const char *separator = dir_length > 0 && dir_path[dir_length - 1] == '/' ? "" : "/";
    jboolean go_on = JNI_TRUE;
    struct dirent *entry;
    while (go_on && (entry = readdir(dir)) != NULL) {
        if (entry->d_name[0] == '.')
            continue;

        size_t length = dir_length + strlen(separator) + strlen(entry->d_name) + 1;
        char *path = malloc(length);
        if (path == NULL)
            break;
        strcpy(path, dir_path);
        strcat(path, separator);
        strcat(path, entry->d_name);

        struct stat st;
        if (lstat(path, &st) == 0) {
            if (S_ISDIR(st.st_mode)) {
                go_on = scan_dir(env, callback, on_find, path);
            } else if (S_ISREG(st.st_mode) && st.st_size > MIN_BOOK_SIZE) {
                int type = book_type(entry->d_name);
                if (type >= 0)
                    go_on = report_file(env, callback, on_find, path, entry->d_name, type, &st);
            }
        }
        free(path);
    }
    closedir(dir);
    return go_on;
}

JNIEXPORT void JNICALL
Java_com_nornenix_filemanager_jni_ScanTool_create(JNIEnv *env, jobject self, jobject callback)
{
    jobject kept = callback == NULL ? NULL : (*env)->NewGlobalRef(env, callback);
    pthread_mutex_lock(&callback_lock);
    jobject old = scan_callback;
    scan_callback = kept;
    pthread_mutex_unlock(&callback_lock);
    if (old != NULL)
        (*env)->DeleteGlobalRef(env, old);
}

JNIEXPORT void JNICALL
Java_com_nornenix_filemanager_jni_ScanTool_scanPath(JNIEnv *env, jobject self, jobjectArray paths)
{
    pthread_mutex_lock(&callback_lock);
    jobject callback = scan_callback == NULL ? NULL : (*env)->NewLocalRef(env, scan_callback);
    pthread_mutex_unlock(&callback_lock);
    if (callback == NULL)
        return;

    jclass callback_class = (*env)->GetObjectClass(env, callback);
    jmethodID on_start = (*env)->GetMethodID(env, callback_class, "onScanStart", "()V");
    jmethodID on_find = (*env)->GetMethodID(env, callback_class, "onFind",
                                            "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;IJJ)V");
    jmethodID on_end = (*env)->GetMethodID(env, callback_class, "onScanEnd", "()V");
    (*env)->DeleteLocalRef(env, callback_class);
    if (on_start == NULL || on_find == NULL || on_end == NULL)
        return;

    (*env)->CallVoidMethod(env, callback, on_start);
    if ((*env)->ExceptionCheck(env))
        return;

    jsize count = paths == NULL ? 0 : (*env)->GetArrayLength(env, paths);
    for (jsize i = 0; i < count; i++) {
        jstring jpath = (jstring) (*env)->GetObjectArrayElement(env, paths, i);
        if (jpath == NULL)
            continue;
        const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
        jboolean go_on = path == NULL ? JNI_FALSE : scan_dir(env, callback, on_find, path);
        if (path != NULL)
            (*env)->ReleaseStringUTFChars(env, jpath, path);
        (*env)->DeleteLocalRef(env, jpath);
        if (!go_on)
            return;
    }

    (*env)->CallVoidMethod(env, callback, on_end);
    (*env)->DeleteLocalRef(env, callback);
}

JNIEXPORT jstring JNICALL
Java_com_nornenix_filemanager_jni_ScanTool_test(JNIEnv *env, jobject self, jstring text)
{
    return text;
}

JNIEXPORT jobjectArray JNICALL
Java_com_nornenix_filemanager_jni_ScanTool_getPathArray(JNIEnv *env, jobject self, jstring list)
{
    const char *text = list == NULL ? NULL : (*env)->GetStringUTFChars(env, list, NULL);
    char *copy = strdup(text == NULL ? "" : text);
    if (text != NULL)
        (*env)->ReleaseStringUTFChars(env, list, text);
    if (copy == NULL)
        return NULL;

    /* Cut the copy at each ':' and count the parts that are not empty. */
    size_t length = strlen(copy);
    jsize count = 0;
    for (size_t i = 0; i <= length; i++) {
        if (copy[i] == ':' || copy[i] == '\0') {
            copy[i] = '\0';
            if (i > 0 && copy[i - 1] != '\0')
                count++;
        }
    }

    jclass string_class = (*env)->FindClass(env, "java/lang/String");
    jobjectArray result = (*env)->NewObjectArray(env, count, string_class, NULL);
    jsize index = 0;
    for (size_t i = 0; result != NULL && i < length; i++) {
        if (copy[i] != '\0' && (i == 0 || copy[i - 1] == '\0')) {
            jstring part = to_jstring(env, copy + i);
            if (part == NULL)
                break;
            (*env)->SetObjectArrayElement(env, result, index++, part);
            (*env)->DeleteLocalRef(env, part);
        }
    }
    free(copy);
    return result;
}

JNIEXPORT jstring JNICALL
Java_com_nornenix_filemanager_jni_Security_getAppId(JNIEnv *env, jclass clazz, jstring time,
                                                    jstring signature)
{
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL
Java_com_nornenix_filemanager_jni_Security_getAppSecret(JNIEnv *env, jclass clazz, jstring time,
                                                        jstring signature)
{
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL
Java_com_nornenix_filemanager_jni_Security_getAppKey(JNIEnv *env, jclass clazz, jstring time,
                                                     jstring signature)
{
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jboolean JNICALL
Java_com_nornenix_filemanager_jni_Security_verifySinature(JNIEnv *env, jclass clazz, jstring signature)
{
    return JNI_FALSE;
}
