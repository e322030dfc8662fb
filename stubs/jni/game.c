/*
 * Stand-in of the game's native core (cocos2d-x and the quiz's C++), which is not in this
 * repository. It exports every native method that the Java side declares; each one only logs its
 * name and arguments through android.util.Log with the tag "game", so that the log shows what the
 * game received, e.g. "keepNet 1" or "nativePurchaseReady p1 ext".
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define LINE_MAX_LEN 4096

typedef struct {
	char text[LINE_MAX_LEN];
	size_t len;
} Line;

static void add(Line *line, const char *part) {
	size_t n = strlen(part);
	if (line->len + n + 1 >= LINE_MAX_LEN) {
		n = LINE_MAX_LEN - line->len - 2;
	}
	line->text[line->len++] = ' ';
	memcpy(line->text + line->len, part, n);
	line->len += n;
	line->text[line->len] = '\0';
}

static void addString(JNIEnv *env, Line *line, jstring value) {
	if (value == NULL) {
		add(line, "null");
		return;
	}
	const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
	add(line, chars);
	(*env)->ReleaseStringUTFChars(env, value, chars);
}

static void addInt(Line *line, jint value) {
	char buf[16];
	snprintf(buf, sizeof buf, "%d", (int) value);
	add(line, buf);
}

static void addBool(Line *line, jboolean value) {
	add(line, value ? "true" : "false");
}

/* Formats the double as Java's String.valueOf would. */
static void addDouble(JNIEnv *env, Line *line, jdouble value) {
	jclass string = (*env)->FindClass(env, "java/lang/String");
	jmethodID valueOf = (*env)->GetStaticMethodID(env, string, "valueOf", "(D)Ljava/lang/String;");
	jstring text = (jstring) (*env)->CallStaticObjectMethod(env, string, valueOf, value);
	addString(env, line, text);
}

static void start(Line *line, const char *name) {
	strncpy(line->text, name, LINE_MAX_LEN - 1);
	line->text[LINE_MAX_LEN - 1] = '\0';
	line->len = strlen(line->text);
}

static void logLine(JNIEnv *env, Line *line) {
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "game"),
			(*env)->NewStringUTF(env, line->text));
}

static void logName(JNIEnv *env, const char *name) {
	Line line;
	start(&line, name);
	logLine(env, &line);
}

static void logString(JNIEnv *env, const char *name, jstring a) {
	Line line;
	start(&line, name);
	addString(env, &line, a);
	logLine(env, &line);
}

static void logStrings(JNIEnv *env, const char *name, jstring a, jstring b) {
	Line line;
	start(&line, name);
	addString(env, &line, a);
	addString(env, &line, b);
	logLine(env, &line);
}

static void logInt(JNIEnv *env, const char *name, jint a) {
	Line line;
	start(&line, name);
	addInt(&line, a);
	logLine(env, &line);
}

static void logBool(JNIEnv *env, const char *name, jboolean a) {
	Line line;
	start(&line, name);
	addBool(&line, a);
	logLine(env, &line);
}

#define QB(name) Java_com_soldara_quiz_QuizBase_##name

/* com.soldara.quiz.QuizBase */
JNIEXPORT void JNICALL QB(nativeQRDecoderCB)(JNIEnv *env, jclass c, jint errCode, jstring result) {
	Line line;
	start(&line, "nativeQRDecoderCB");
	addInt(&line, errCode);
	addString(env, &line, result);
	logLine(env, &line);
}
JNIEXPORT void JNICALL QB(nativeSendSMSCB)(JNIEnv *env, jclass c) { logName(env, "nativeSendSMSCB"); }
JNIEXPORT void JNICALL QB(nativeChannelLogin)(JNIEnv *env, jclass c, jstring id) { logString(env, "nativeChannelLogin", id); }
JNIEXPORT void JNICALL QB(nativeChannelLoginAccount)(JNIEnv *env, jclass c, jstring id) { logString(env, "nativeChannelLoginAccount", id); }
JNIEXPORT void JNICALL QB(keepNet)(JNIEnv *env, jclass c, jint st) { logInt(env, "keepNet", st); }
JNIEXPORT void JNICALL QB(toSession)(JNIEnv *env, jclass c) { logName(env, "toSession"); }
JNIEXPORT void JNICALL QB(toTimeLine)(JNIEnv *env, jclass c) { logName(env, "toTimeLine"); }
JNIEXPORT void JNICALL QB(nativePurchaseFailedWithProductId)(JNIEnv *env, jclass c, jstring productId,
		jstring extInfo, jint errorCode, jstring message) {
	Line line;
	start(&line, "nativePurchaseFailedWithProductId");
	addString(env, &line, productId);
	addString(env, &line, extInfo);
	addInt(&line, errorCode);
	addString(env, &line, message);
	logLine(env, &line);
}
JNIEXPORT void JNICALL QB(nativeLogout)(JNIEnv *env, jclass c, jstring id) { logString(env, "nativeLogout", id); }
JNIEXPORT void JNICALL QB(nativePurchaseReady)(JNIEnv *env, jclass c, jstring productId, jstring extInfo) {
	logStrings(env, "nativePurchaseReady", productId, extInfo);
}
JNIEXPORT void JNICALL QB(nativeAlterViewNo)(JNIEnv *env, jclass c) { logName(env, "nativeAlterViewNo"); }
JNIEXPORT void JNICALL QB(nativeAlterViewYes)(JNIEnv *env, jclass c) { logName(env, "nativeAlterViewYes"); }
JNIEXPORT void JNICALL QB(respondCoordinateSucceeded)(JNIEnv *env, jclass c, jdouble lat, jdouble lon) {
	Line line;
	start(&line, "respondCoordinateSucceeded");
	addDouble(env, &line, lat);
	addDouble(env, &line, lon);
	logLine(env, &line);
}
JNIEXPORT void JNICALL QB(exit)(JNIEnv *env, jclass c) { logName(env, "exit"); }
JNIEXPORT void JNICALL QB(nativeHandleMessage)(JNIEnv *env, jclass c, jstring key, jstring message) {
	logStrings(env, "nativeHandleMessage", key, message);
}
JNIEXPORT void JNICALL QB(webPageOK)(JNIEnv *env, jclass c, jstring url) { logString(env, "webPageOK", url); }
JNIEXPORT void JNICALL QB(photoOK)(JNIEnv *env, jclass c) { logName(env, "photoOK"); }
JNIEXPORT void JNICALL QB(nativeOnFocusChanged)(JNIEnv *env, jclass c, jboolean hasFocus) { logBool(env, "nativeOnFocusChanged", hasFocus); }
JNIEXPORT void JNICALL QB(nativeOnScreenChanged)(JNIEnv *env, jclass c, jboolean screenOn) { logBool(env, "nativeOnScreenChanged", screenOn); }
JNIEXPORT void JNICALL QB(nativeOnSoundChanged)(JNIEnv *env, jclass c, jboolean on) { logBool(env, "nativeOnSoundChanged", on); }
JNIEXPORT void JNICALL QB(nativeSplashTime)(JNIEnv *env, jclass c, jint time) { logInt(env, "nativeSplashTime", time); }

/* com.soldara.quiz.WXEntryActivity */
JNIEXPORT void JNICALL Java_com_soldara_quiz_WXEntryActivity_WxOK(JNIEnv *env, jclass c) { logName(env, "WxOK"); }
JNIEXPORT void JNICALL Java_com_soldara_quiz_WXEntryActivity_WxFailed(JNIEnv *env, jclass c) { logName(env, "WxFailed"); }

/* The engine stand-in, org.cocos2dx.lib */
JNIEXPORT void JNICALL Java_org_cocos2dx_lib_Cocos2dxRenderer_nativeKeyDown(JNIEnv *env, jclass c, jint keyCode) {
	logInt(env, "nativeKeyDown", keyCode);
}
JNIEXPORT void JNICALL Java_org_cocos2dx_lib_Cocos2dxGLSurfaceView_nativeDlayResume(JNIEnv *env, jobject view) {
	logName(env, "nativeDlayResume");
}
JNIEXPORT void JNICALL Java_org_cocos2dx_lib_Cocos2dxBitmap_nativeInitBitmapDC(JNIEnv *env, jclass c, jint width,
		jint height, jbyteArray pixels) {
	Line line;
	start(&line, "nativeInitBitmapDC");
	addInt(&line, width);
	addInt(&line, height);
	addInt(&line, pixels == NULL ? 0 : (*env)->GetArrayLength(env, pixels));
	logLine(env, &line);
}
