/*
 * Stand-in for the VEC foot pedal library (libVECConnect.so) of
 * usbControl.VECDevice. The pedal is there while the file named by the
 * environment variable VEC_PEDAL_FILE exists; the file holds the pedal level
 * as two digits: "00" none, "01", "02" or "04" one pedal.
 */
#include <jni.h>
#include "pedal.h"

JNIEXPORT jstring JNICALL Java_usbControl_VECDevice_init(JNIEnv *env, jobject self) {
	char buf[16];
	if (pedal_read("VEC_PEDAL_FILE", buf, sizeof buf))
		return (*env)->NewStringUTF(env, "Found VEC Foot Pedal Device");
	return (*env)->NewStringUTF(env, "Error finding PI Engineering Devices");
}

JNIEXPORT jstring JNICALL Java_usbControl_VECDevice_getState(JNIEnv *env, jobject self) {
	char buf[16], state[3] = "00";
	if (!pedal_read("VEC_PEDAL_FILE", buf, sizeof buf))
		return (*env)->NewStringUTF(env, "Error device disconnected");
	/* right-aligned, so "2" reads as "02" */
	size_t len = strlen(buf);
	if (len >= 2)
		memcpy(state, buf + len - 2, 2);
	else if (len == 1)
		state[1] = buf[0];
	return (*env)->NewStringUTF(env, state);
}

JNIEXPORT void JNICALL Java_usbControl_VECDevice_kill(JNIEnv *env, jobject self) {
}
