/*
 * Stand-in for the autostart library (libAutostart.so) of gui.GuiAutostart:
 * instead of a registry key it writes or removes an XDG autostart entry,
 * ~/.config/autostart/transcriber.desktop, that starts the program (gui.GuiMain)
 * from the folder it is given.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <sys/stat.h>

static void entry(char *buf, size_t n) {
	const char *home = getenv("HOME");
	snprintf(buf, n, "%s/.config/autostart/transcriber.desktop", home ? home : ".");
}

JNIEXPORT void JNICALL Java_gui_GuiAutostart_setAutostart(JNIEnv *env, jobject self, jstring path) {
	const char *home = getenv("HOME");
	char dir[4096], file[4096];
	snprintf(dir, sizeof dir, "%s/.config", home ? home : ".");
	mkdir(dir, 0755);
	snprintf(dir, sizeof dir, "%s/.config/autostart", home ? home : ".");
	mkdir(dir, 0755);
	entry(file, sizeof file);
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	FILE *f = fopen(file, "w");
	if (f) {
		fprintf(f, "[Desktop Entry]\nType=Application\nName=Transcriber\n"
			"Path=%s\nExec=java -Djava.library.path=. -cp lib/* gui.GuiMain\n", p);
		fclose(f);
	}
	(*env)->ReleaseStringUTFChars(env, path, p);
}

JNIEXPORT void JNICALL Java_gui_GuiAutostart_deleteAutostart(JNIEnv *env, jobject self) {
	char file[4096];
	entry(file, sizeof file);
	remove(file);
}
