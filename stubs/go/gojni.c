/*
 * Stand-in for libgojni, the native half of a gomobile binding, for what the Java side calls:
 * the fields behind root.UpdateAccountParam's native accessors, and go.Seq's reference counts.
 * Each value lives in a slot under its refnum and is freed when its last reference goes.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>

#define FIELDS 6 /* Client, ValidationToken, UserName, Email, Mobile, Password */

struct slot {
    int refs;
    jobject fields[FIELDS];
};

static struct slot *slots;
static int count;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static struct slot *slot_of(JNIEnv *env, jobject self) {
    jfieldID id = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "refnum", "I");
    return &slots[(*env)->GetIntField(env, self, id) - 1];
}

JNIEXPORT jint JNICALL Java_root_UpdateAccountParam__1_1New(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    int i = 0;
    while (i < count && slots[i].refs > 0) i++;
    if (i == count) {
        slots = realloc(slots, sizeof(struct slot) * ++count);
    }
    slots[i] = (struct slot){.refs = 1};
    pthread_mutex_unlock(&lock);
    return i + 1;
}

JNIEXPORT void JNICALL Java_go_Seq_incGoRef(JNIEnv *env, jclass cls, jint refnum, jobject obj) {
    pthread_mutex_lock(&lock);
    slots[refnum - 1].refs++;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_go_Seq_decGoRef(JNIEnv *env, jclass cls, jint refnum) {
    pthread_mutex_lock(&lock);
    struct slot *s = &slots[refnum - 1];
    if (--s->refs == 0) {
        for (int f = 0; f < FIELDS; f++) {
            if (s->fields[f]) (*env)->DeleteGlobalRef(env, s->fields[f]);
            s->fields[f] = NULL;
        }
    }
    pthread_mutex_unlock(&lock);
}

static jobject get(JNIEnv *env, jobject self, int f, int string) {
    pthread_mutex_lock(&lock);
    jobject value = slot_of(env, self)->fields[f];
    jobject local = value ? (*env)->NewLocalRef(env, value) : NULL;
    pthread_mutex_unlock(&lock);
    /* Go's zero value: an empty string, a nil pointer. */
    return local || !string ? local : (*env)->NewStringUTF(env, "");
}

static void set(JNIEnv *env, jobject self, int f, jobject value) {
    jobject global = value ? (*env)->NewGlobalRef(env, value) : NULL;
    pthread_mutex_lock(&lock);
    struct slot *s = slot_of(env, self);
    if (s->fields[f]) (*env)->DeleteGlobalRef(env, s->fields[f]);
    s->fields[f] = global;
    pthread_mutex_unlock(&lock);
}

#define FIELD(Name, f, type, string)                                                              \
    JNIEXPORT type JNICALL Java_root_UpdateAccountParam_get##Name(JNIEnv *env, jobject self) {   \
        return (type) get(env, self, f, string);                                                 \
    }                                                                                             \
    JNIEXPORT void JNICALL Java_root_UpdateAccountParam_set##Name(JNIEnv *env, jobject self,     \
                                                                  type v) {                      \
        set(env, self, f, v);                                                                     \
    }

FIELD(Client, 0, jobject, 0)
FIELD(ValidationToken, 1, jstring, 1)
FIELD(UserName, 2, jstring, 1)
FIELD(Email, 3, jstring, 1)
FIELD(Mobile, 4, jstring, 1)
FIELD(Password, 5, jstring, 1)
