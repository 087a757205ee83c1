/*
 * Stand-in for the native game library libgameapp (the game's engine, renderer and content),
 * which is not here. Each native method of GameRenderer only logs its name and arguments through
 * android.util.Log, tag "gameapp", as native code on Android logs: no game, no drawing.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void logi(JNIEnv *env, const char *fmt, ...)
{
	char line[1024];
	va_list args;
	va_start(args, fmt);
	vsnprintf(line, sizeof line, fmt, args);
	va_end(args);
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i",
			"(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "gameapp"),
			(*env)->NewStringUTF(env, line));
}

static void logs(JNIEnv *env, const char *name, jstring str)
{
	const char *chars = (*env)->GetStringUTFChars(env, str, NULL);
	logi(env, "%s %s", name, chars);
	(*env)->ReleaseStringUTFChars(env, str, chars);
}

#define GAME(name) JNIEXPORT void JNICALL Java_com_quabelia_krazytruckin_GameRenderer_##name

GAME(releaseGame)(JNIEnv *env, jobject self) { logi(env, "releaseGame"); }
GAME(initGame)(JNIEnv *env, jobject self) { logi(env, "initGame"); }
GAME(renderFrame)(JNIEnv *env, jobject self) { logi(env, "renderFrame"); }
GAME(onPause)(JNIEnv *env, jobject self) { logi(env, "onPause"); }
GAME(onResume)(JNIEnv *env, jobject self) { logi(env, "onResume"); }
GAME(onStop)(JNIEnv *env, jobject self) { logi(env, "onStop"); }

GAME(resizeWindow)(JNIEnv *env, jobject self, jint width, jint height)
{
	logi(env, "resizeWindow %d %d", width, height);
}

GAME(onKeyDown)(JNIEnv *env, jobject self, jint keyCode) { logi(env, "onKeyDown %d", keyCode); }
GAME(setLanguage)(JNIEnv *env, jobject self, jint lang) { logi(env, "setLanguage %d", lang); }
GAME(onBillingSuccess)(JNIEnv *env, jobject self, jint prodId)
{
	logi(env, "onBillingSuccess %d", prodId);
}

GAME(onTouchDown)(JNIEnv *env, jobject self, jint ptc, jfloat x, jfloat y, jint ptind)
{
	logi(env, "onTouchDown %d %g %g %d", ptc, x, y, ptind);
}

GAME(onTouchUp)(JNIEnv *env, jobject self, jint ptc, jfloat x, jfloat y, jint ptind)
{
	logi(env, "onTouchUp %d %g %g %d", ptc, x, y, ptind);
}

GAME(onTouchMove)(JNIEnv *env, jobject self, jint ptc, jfloatArray xs, jfloatArray ys,
		jintArray ids)
{
	jfloat *x = (*env)->GetFloatArrayElements(env, xs, NULL);
	jfloat *y = (*env)->GetFloatArrayElements(env, ys, NULL);
	jint *id = (*env)->GetIntArrayElements(env, ids, NULL);
	char points[900] = "";
	int used = 0;
	for (int p = 0; p < ptc && used < (int) sizeof points - 40; p++)
		used += snprintf(points + used, sizeof points - used, " %g %g %d", x[p], y[p], id[p]);
	logi(env, "onTouchMove %d%s", ptc, points);
	(*env)->ReleaseFloatArrayElements(env, xs, x, JNI_ABORT);
	(*env)->ReleaseFloatArrayElements(env, ys, y, JNI_ABORT);
	(*env)->ReleaseIntArrayElements(env, ids, id, JNI_ABORT);
}

GAME(setApkFile)(JNIEnv *env, jobject self, jstring str) { logs(env, "setApkFile", str); }
GAME(setFilesDir)(JNIEnv *env, jobject self, jstring str) { logs(env, "setFilesDir", str); }
GAME(setCacheDir)(JNIEnv *env, jobject self, jstring str) { logs(env, "setCacheDir", str); }
