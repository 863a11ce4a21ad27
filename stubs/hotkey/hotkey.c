/*
 * Stand-in for the global hotkey library (libhotkey.so) of gui.Gui.
 * activateGlobalHotkeys grabs F1, F3, F4, F5, F9, F10, Ctrl+F1, Ctrl+1 and
 * Ctrl+2 on the X display (libX11) and, on a thread of its own, calls the
 * matching private hotkey_* method of that Gui; deactivateGlobalHotkeys
 * releases the keys and ends the thread.
 */
#include <jni.h>
#include <X11/Xlib.h>
#include <X11/keysym.h>
#include <pthread.h>
#include <unistd.h>

static const struct { KeySym sym; unsigned int mods; const char *method; } keys[] = {
	{ XK_F1, 0, "hotkey_F1" }, { XK_F3, 0, "hotkey_F3" }, { XK_F4, 0, "hotkey_F4" },
	{ XK_F5, 0, "hotkey_F5" }, { XK_F9, 0, "hotkey_F9" }, { XK_F10, 0, "hotkey_F10" },
	{ XK_F1, ControlMask, "hotkey_ctrlF1" }, { XK_1, ControlMask, "hotkey_ctrl1" },
	{ XK_2, ControlMask, "hotkey_ctrl2" },
};
#define NKEYS (sizeof keys / sizeof keys[0])
/* the grab must hold whatever the lock keys are */
static const unsigned int lockmods[] = { 0, LockMask, Mod2Mask, LockMask | Mod2Mask };

static JavaVM *vm;
static jobject gui;
static Display *display;
static pthread_t thread;
static volatile int running;

static void grab(int on) {
	Window root = DefaultRootWindow(display);
	for (unsigned i = 0; i < NKEYS; i++) {
		KeyCode code = XKeysymToKeycode(display, keys[i].sym);
		for (unsigned l = 0; l < 4; l++) {
			if (on)
				XGrabKey(display, code, keys[i].mods | lockmods[l], root, False, GrabModeAsync, GrabModeAsync);
			else
				XUngrabKey(display, code, keys[i].mods | lockmods[l], root);
		}
	}
	XFlush(display);
}

static void *loop(void *arg) {
	JNIEnv *env;
	(*vm)->AttachCurrentThread(vm, (void **)&env, NULL);
	jclass cls = (*env)->GetObjectClass(env, gui);
	while (running) {
		while (running && XPending(display)) {
			XEvent ev;
			XNextEvent(display, &ev);
			if (ev.type != KeyPress)
				continue;
			KeySym sym = XLookupKeysym(&ev.xkey, 0);
			unsigned int mods = ev.xkey.state & ControlMask;
			for (unsigned i = 0; i < NKEYS; i++) {
				if (keys[i].sym == sym && keys[i].mods == mods) {
					jmethodID m = (*env)->GetMethodID(env, cls, keys[i].method, "()V");
					if (m)
						(*env)->CallVoidMethod(env, gui, m);
					if ((*env)->ExceptionCheck(env)) {
						(*env)->ExceptionDescribe(env);
						(*env)->ExceptionClear(env);
					}
				}
			}
		}
		usleep(20000);
	}
	(*vm)->DetachCurrentThread(vm);
	return NULL;
}

JNIEXPORT void JNICALL Java_gui_Gui_activateGlobalHotkeys(JNIEnv *env, jobject self) {
	if (running)
		return;
	display = XOpenDisplay(NULL);
	if (!display) {
		(*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalStateException"), "no X display");
		return;
	}
	(*env)->GetJavaVM(env, &vm);
	gui = (*env)->NewGlobalRef(env, self);
	grab(1);
	running = 1;
	pthread_create(&thread, NULL, loop, NULL);
}

JNIEXPORT void JNICALL Java_gui_Gui_deactivateGlobalHotkeys(JNIEnv *env, jobject self) {
	if (!running)
		return;
	running = 0;
	pthread_join(thread, NULL);
	grab(0);
	XCloseDisplay(display);
	display = NULL;
	(*env)->DeleteGlobalRef(env, gui);
}
