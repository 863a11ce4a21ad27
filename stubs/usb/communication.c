/*
 * Stand-in for the first-generation foot pedal library (libCommunication.so)
 * of usbControl.ListenUSB. The pedal is there while the file named by the
 * environment variable USB_PEDAL_FILE exists; the file holds the state as a
 * number (odd: pedal down, even: up). Absence is reported through
 * ListenUSB.errorCall (0 not found, 2 removed); the calls wait about 100 ms,
 * as the Java loop has no sleep of its own.
 */
#include <jni.h>
#include "pedal.h"

static void error_call(JNIEnv *env, jobject self, int code) {
	jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "errorCall", "(I)V");
	(*env)->CallVoidMethod(env, self, m, code);
}

JNIEXPORT void JNICALL Java_usbControl_ListenUSB_init(JNIEnv *env, jobject self) {
	char buf[16];
	if (!pedal_read("USB_PEDAL_FILE", buf, sizeof buf)) {
		usleep(100000);
		error_call(env, self, 0);
	}
}

JNIEXPORT void JNICALL Java_usbControl_ListenUSB_unpluged(JNIEnv *env, jobject self) {
	char buf[16];
	if (!pedal_read("USB_PEDAL_FILE", buf, sizeof buf))
		error_call(env, self, 2);
}

JNIEXPORT jint JNICALL Java_usbControl_ListenUSB_getState(JNIEnv *env, jobject self) {
	char buf[16];
	usleep(100000);
	if (!pedal_read("USB_PEDAL_FILE", buf, sizeof buf))
		return -1;
	return atoi(buf);
}

JNIEXPORT void JNICALL Java_usbControl_ListenUSB_kill(JNIEnv *env, jobject self) {
}
