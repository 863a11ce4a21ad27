/*
 * Stand-in for mp3lameencoderv01v10.dll of the LAME encoder plugin
 * (lame-plugin): the natives of LameAudioTrack over Debian's libmp3lame.
 * Handles are small numbers from a table (0 for none). Input is interleaved
 * 16-bit signed little-endian PCM, mono or stereo.
 * Mapping of the 0..1 settings: VBR with LAME's VBR level
 * round(9 * compression) (0 largest and best, 9 smallest) and the algorithm
 * quality round(9 * (1 - quality)) (0 slowest and best, 9 fastest).
 * The parameters take effect at the first frames or at close, so that the
 * ID3 tags of writeTags go into the stream; closeMP3 flushes, writes the
 * VBR tag frame at the start of the file and closes it.
 */
#include <jni.h>
#include <lame/lame.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAXHANDLES 16

typedef struct {
	lame_global_flags *gf;
	FILE *out;
	int channels, ready;
} Handle;

static Handle table[MAXHANDLES];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static void throw_io(JNIEnv *env, const char *msg) {
	(*env)->ThrowNew(env, (*env)->FindClass(env, "java/io/IOException"), msg);
}

static Handle *get(JNIEnv *env, jint h) {
	if (h < 1 || h > MAXHANDLES || !table[h - 1].gf) {
		throw_io(env, "bad or closed handle");
		return NULL;
	}
	return &table[h - 1];
}

static int init(Handle *e) {
	if (!e->ready && lame_init_params(e->gf) < 0)
		return -1;
	e->ready = 1;
	return 0;
}

JNIEXPORT jint JNICALL Java_LameAudioTrack_openMP3(JNIEnv *env, jclass c, jstring filename, jint channels,
		jlong sampleRate, jdouble compression, jdouble quality) {
	if (channels < 1 || channels > 2)
		return 0;
	const char *path = (*env)->GetStringUTFChars(env, filename, NULL);
	FILE *out = fopen(path, "w+b");
	(*env)->ReleaseStringUTFChars(env, filename, path);
	if (!out)
		return 0;
	pthread_mutex_lock(&lock);
	jint h = 0;
	for (int i = 0; i < MAXHANDLES && !h; i++)
		if (!table[i].gf)
			h = i + 1;
	lame_global_flags *gf = h ? lame_init() : NULL;
	if (!gf) {
		pthread_mutex_unlock(&lock);
		fclose(out);
		return 0;
	}
	Handle *e = &table[h - 1];
	e->gf = gf;
	e->out = out;
	e->channels = channels;
	e->ready = 0;
	id3tag_init(gf);
	lame_set_num_channels(gf, channels);
	lame_set_in_samplerate(gf, (int)sampleRate);
	lame_set_mode(gf, channels == 1 ? MONO : JOINT_STEREO);
	lame_set_VBR(gf, vbr_default);
	lame_set_VBR_q(gf, (int)(9 * compression + 0.5));
	lame_set_quality(gf, (int)(9 * (1 - quality) + 0.5));
	pthread_mutex_unlock(&lock);
	return h;
}

JNIEXPORT void JNICALL Java_LameAudioTrack_writeTags(JNIEnv *env, jclass c, jint h, jstring performer, jstring title,
		jstring album, jstring comments, jstring track) {
	jstring values[] = { performer, title, album, comments, track };
	void (*setters[])(lame_global_flags *, const char *) = { id3tag_set_artist, id3tag_set_title, id3tag_set_album,
		id3tag_set_comment, NULL };
	pthread_mutex_lock(&lock);
	Handle *e = get(env, h);
	for (int i = 0; e && i < 5; i++) {
		if (!values[i])
			continue;
		const char *s = (*env)->GetStringUTFChars(env, values[i], NULL);
		if (setters[i])
			setters[i](e->gf, s);
		else
			id3tag_set_track(e->gf, s);
		(*env)->ReleaseStringUTFChars(env, values[i], s);
	}
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_LameAudioTrack_writeFrames(JNIEnv *env, jclass c, jint h, jbyteArray buf, jint offset, jint length) {
	pthread_mutex_lock(&lock);
	Handle *e = get(env, h);
	if (!e) {
		pthread_mutex_unlock(&lock);
		return;
	}
	if (offset < 0 || length < 0 || offset + length > (*env)->GetArrayLength(env, buf)) {
		pthread_mutex_unlock(&lock);
		throw_io(env, "wrong buffer size");
		return;
	}
	int frames = length / (2 * e->channels);
	short *pcm = malloc(sizeof(short) * (frames * e->channels + 1));
	jbyte *b = (*env)->GetByteArrayElements(env, buf, NULL);
	for (int i = 0; i < frames * e->channels; i++)
		pcm[i] = (short)((b[offset + 2 * i] & 0xff) | (b[offset + 2 * i + 1] << 8));
	(*env)->ReleaseByteArrayElements(env, buf, b, JNI_ABORT);
	int size = frames * 5 / 4 + 7200;
	unsigned char *mp3 = malloc(size);
	int n = init(e);
	if (n == 0)
		n = e->channels == 2 ? lame_encode_buffer_interleaved(e->gf, pcm, frames, mp3, size)
			: lame_encode_buffer(e->gf, pcm, pcm, frames, mp3, size);
	if (n > 0 && fwrite(mp3, 1, n, e->out) != (size_t)n)
		n = -1;
	pthread_mutex_unlock(&lock);
	free(mp3);
	free(pcm);
	if (n < 0)
		throw_io(env, "can't encode");
}

JNIEXPORT jint JNICALL Java_LameAudioTrack_closeMP3(JNIEnv *env, jclass c, jint h) {
	pthread_mutex_lock(&lock);
	Handle *e = get(env, h);
	if (!e) {
		pthread_mutex_unlock(&lock);
		return 0;
	}
	unsigned char mp3[7200];
	int n = init(e);
	if (n == 0)
		n = lame_encode_flush(e->gf, mp3, sizeof mp3);
	if (n > 0 && fwrite(mp3, 1, n, e->out) != (size_t)n)
		n = -1;
	if (n >= 0)
		lame_mp3_tags_fid(e->gf, e->out);
	if (fclose(e->out) != 0)
		n = -1;
	lame_close(e->gf);
	e->gf = NULL;
	pthread_mutex_unlock(&lock);
	if (n < 0)
		throw_io(env, "can't write the mp3 file");
	return 0;
}
