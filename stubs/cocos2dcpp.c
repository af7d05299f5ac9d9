/* Stand-in for the game's native library libcocos2dcpp: hands out the product ids of HILLCLIMB_PRODUCTS and logs what the game hears. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static void say(JNIEnv *env, const char *head, jobject obj)
{
	jclass string = (*env)->FindClass(env, "java/lang/String");
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jobject text = (*env)->CallStaticObjectMethod(env, string,
		(*env)->GetStaticMethodID(env, string, "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;"), obj);
	jobject msg = (*env)->CallObjectMethod(env, (*env)->NewStringUTF(env, head),
		(*env)->GetMethodID(env, string, "concat", "(Ljava/lang/String;)Ljava/lang/String;"), text);
	(*env)->CallStaticIntMethod(env, log, (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I"),
		(*env)->NewStringUTF(env, "cocos2dcpp"), msg);
}

JNIEXPORT jobjectArray JNICALL Java_com_fenvetra_climb_hillclimb_fetchProductIdArray(JNIEnv *env, jclass cls)
{
	const char *products = getenv("HILLCLIMB_PRODUCTS");
	char *ids = strdup(products ? products : ""), *rest = ids, *id;
	int count = 1;
	for (char *c = ids; *c; c++)
		count += *c == ',';
	jobjectArray array = (*env)->NewObjectArray(env, count, (*env)->FindClass(env, "java/lang/String"), NULL);
	for (int i = 0; (id = strsep(&rest, ",")); i++)
		(*env)->SetObjectArrayElement(env, array, i, (*env)->NewStringUTF(env, id));
	free(ids);
	say(env, "fetchProductIdArray ", (*env)->NewStringUTF(env, products ? products : ""));
	return array;
}

JNIEXPORT void JNICALL Java_com_fenvetra_climb_hillclimb_onReceivedProducts(JNIEnv *env, jclass cls, jobject products)
{
	say(env, "onReceivedProducts ", products);
}

JNIEXPORT void JNICALL Java_com_fenvetra_climb_hillclimb_cancelledTransaction(JNIEnv *env, jclass cls)
{
	say(env, "cancelledTransaction", (*env)->NewStringUTF(env, ""));
}

JNIEXPORT void JNICALL Java_com_fenvetra_climb_hillclimb_didFailedTransaction(JNIEnv *env, jclass cls, jobject purchase, jint status)
{
	char head[64];
	snprintf(head, sizeof head, "didFailedTransaction %d ", (int) status);
	say(env, head, purchase);
}

JNIEXPORT void JNICALL Java_com_fenvetra_climb_hillclimb_didCompleteTransaction(JNIEnv *env, jclass cls, jobject purchase)
{
	say(env, "didCompleteTransaction ", purchase);
}
