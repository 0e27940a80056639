/*
 * Stand-in for the game engine's native side of com.wiyun.engine.tmx.ObjectGroup: the engine can't be had,
 * so this keeps object groups in a table keyed by their int handle (mPointer). Each group has a name,
 * properties, named objects with their own properties, and x/y offsets. Unknown handles or names give null
 * (offsets give 0).
 * Groups are registered by TMXObjectGroups, the stand-in for the engine's map loader.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

typedef struct Property {
    char *key;
    char *value;
    struct Property *next;
} Property;

typedef struct Object {
    char *name;
    Property *properties;
    struct Object *next;
} Object;

typedef struct Group {
    char *name;
    Property *properties;
    Object *objects;
    float offsetX;
    float offsetY;
} Group;

static Group **groups;
static int groupCount;
static jfieldID pointerField;

static char *copyString(JNIEnv *env, jstring s) {
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return copy;
}

static Group *findGroup(JNIEnv *env, jobject thiz) {
    jint handle = (*env)->GetIntField(env, thiz, pointerField);
    return handle >= 1 && handle <= groupCount ? groups[handle - 1] : NULL;
}

static jstring findProperty(JNIEnv *env, Property *p, jstring key) {
    const char *k = (*env)->GetStringUTFChars(env, key, NULL);
    while (p != NULL && strcmp(p->key, k) != 0) p = p->next;
    (*env)->ReleaseStringUTFChars(env, key, k);
    return p == NULL ? NULL : (*env)->NewStringUTF(env, p->value);
}

static void addProperty(JNIEnv *env, Property **list, jstring key, jstring value) {
    Property *p = malloc(sizeof(Property));
    p->key = copyString(env, key);
    p->value = copyString(env, value);
    p->next = *list;
    *list = p;
}

JNIEXPORT jint JNICALL Java_com_wiyun_engine_tmx_TMXObjectGroups_nativeCreateGroup(JNIEnv *env, jclass cls, jstring name) {
    Group *g = calloc(1, sizeof(Group));
    g->name = copyString(env, name);
    groups = realloc(groups, sizeof(Group *) * (groupCount + 1));
    groups[groupCount++] = g;
    return groupCount;
}

JNIEXPORT void JNICALL Java_com_wiyun_engine_tmx_TMXObjectGroups_nativeAddProperty(JNIEnv *env, jclass cls, jint handle, jstring key, jstring value) {
    addProperty(env, &groups[handle - 1]->properties, key, value);
}

JNIEXPORT void JNICALL Java_com_wiyun_engine_tmx_TMXObjectGroups_nativeAddObjectProperty(JNIEnv *env, jclass cls, jint handle, jstring object, jstring key, jstring value) {
    Group *g = groups[handle - 1];
    char *name = copyString(env, object);
    Object *o = g->objects;
    while (o != NULL && strcmp(o->name, name) != 0) o = o->next;
    if (o == NULL) {
        o = calloc(1, sizeof(Object));
        o->name = name;
        o->next = g->objects;
        g->objects = o;
    } else {
        free(name);
    }
    addProperty(env, &o->properties, key, value);
}

JNIEXPORT void JNICALL Java_com_wiyun_engine_tmx_ObjectGroup_nativeFindPoninter(JNIEnv *env, jobject thiz) {
    pointerField = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "mPointer", "I");
}

JNIEXPORT jstring JNICALL Java_com_wiyun_engine_tmx_ObjectGroup_getProperty(JNIEnv *env, jobject thiz, jstring propertyName) {
    Group *g = findGroup(env, thiz);
    return g == NULL ? NULL : findProperty(env, g->properties, propertyName);
}

JNIEXPORT jstring JNICALL Java_com_wiyun_engine_tmx_ObjectGroup_getObjectProperty(JNIEnv *env, jobject thiz, jstring objectName, jstring propertyName) {
    Group *g = findGroup(env, thiz);
    if (g == NULL) return NULL;
    const char *name = (*env)->GetStringUTFChars(env, objectName, NULL);
    Object *o = g->objects;
    while (o != NULL && strcmp(o->name, name) != 0) o = o->next;
    (*env)->ReleaseStringUTFChars(env, objectName, name);
    return o == NULL ? NULL : findProperty(env, o->properties, propertyName);
}

JNIEXPORT jstring JNICALL Java_com_wiyun_engine_tmx_ObjectGroup_getGroupName(JNIEnv *env, jobject thiz) {
    Group *g = findGroup(env, thiz);
    return g == NULL ? NULL : (*env)->NewStringUTF(env, g->name);
}

JNIEXPORT void JNICALL Java_com_wiyun_engine_tmx_ObjectGroup_setOffsetX(JNIEnv *env, jobject thiz, jfloat offsetX) {
    Group *g = findGroup(env, thiz);
    if (g != NULL) g->offsetX = offsetX;
}

JNIEXPORT void JNICALL Java_com_wiyun_engine_tmx_ObjectGroup_setOffsetY(JNIEnv *env, jobject thiz, jfloat offsetY) {
    Group *g = findGroup(env, thiz);
    if (g != NULL) g->offsetY = offsetY;
}

JNIEXPORT jfloat JNICALL Java_com_wiyun_engine_tmx_ObjectGroup_getOffsetX(JNIEnv *env, jobject thiz) {
    Group *g = findGroup(env, thiz);
    return g == NULL ? 0 : g->offsetX;
}

JNIEXPORT jfloat JNICALL Java_com_wiyun_engine_tmx_ObjectGroup_getOffsetY(JNIEnv *env, jobject thiz) {
    Group *g = findGroup(env, thiz);
    return g == NULL ? 0 : g->offsetY;
}
