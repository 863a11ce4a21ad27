/*
 * Stand-in for oggendecoderv10n10.dll of the Ogg Vorbis plugin (ogg-plugin):
 * the natives of DecoderOggAudioTrack, EncoderOggAudioTrack and OggTagEdit,
 * handing the work to libvorbisfile, libvorbisenc, libvorbis and libogg.
 * Handles are small numbers from one table (0 for none); decoder and tag
 * handles are the same kind. Times are in seconds; PCM is interleaved
 * 16-bit signed little-endian. Failures throw java.io.IOException.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <vorbis/codec.h>
#include <vorbis/vorbisenc.h>
#include <vorbis/vorbisfile.h>

#define MAXHANDLES 64

typedef struct {
	int used, encoder;
	OggVorbis_File vf;              /* decoder */
	FILE *out;                      /* encoder */
	int channels;
	ogg_stream_state os;
	vorbis_info vi;
	vorbis_comment vc;
	vorbis_dsp_state vd;
	vorbis_block vb;
} Handle;

static Handle table[MAXHANDLES];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static void throw_io(JNIEnv *env, const char *msg) {
	(*env)->ThrowNew(env, (*env)->FindClass(env, "java/io/IOException"), msg);
}

/* The open handle h, or NULL with an IOException thrown. Call with the lock held. */
static Handle *get(JNIEnv *env, jint h, int encoder) {
	if (h < 1 || h > MAXHANDLES || !table[h - 1].used || table[h - 1].encoder != encoder) {
		throw_io(env, "bad or closed handle");
		return NULL;
	}
	return &table[h - 1];
}

static jint alloc(void) {
	for (int i = 0; i < MAXHANDLES; i++)
		if (!table[i].used) {
			memset(&table[i], 0, sizeof table[i]);
			table[i].used = 1;
			return i + 1;
		}
	return 0;
}

/* A Java String from UTF-8 bytes (NewStringUTF wants modified UTF-8). */
static jstring utf8_string(JNIEnv *env, const char *s) {
	jsize n = strlen(s);
	jbyteArray bytes = (*env)->NewByteArray(env, n);
	(*env)->SetByteArrayRegion(env, bytes, 0, n, (const jbyte *)s);
	jclass cls = (*env)->FindClass(env, "java/lang/String");
	jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "([BLjava/lang/String;)V");
	return (*env)->NewObject(env, cls, init, bytes, (*env)->NewStringUTF(env, "UTF-8"));
}

/* The count zero-terminated strings packed in comments, as name, value pairs. */
static void add_comments(JNIEnv *env, vorbis_comment *vc, jbyteArray comments, jint count) {
	jsize len = (*env)->GetArrayLength(env, comments);
	char *buf = malloc(len + 1);
	(*env)->GetByteArrayRegion(env, comments, 0, len, (jbyte *)buf);
	buf[len] = 0;
	char *p = buf, *end = buf + len;
	for (int i = 0; i + 1 < count && p < end; i += 2) {
		char *name = p;
		p += strlen(p) + 1;
		if (p >= end)
			break;
		char *value = p;
		p += strlen(p) + 1;
		if (*name)
			vorbis_comment_add_tag(vc, name, value);
	}
	free(buf);
}

/* ---- DecoderOggAudioTrack ---- */

static jint open_decoder(JNIEnv *env, jstring file) {
	const char *path = (*env)->GetStringUTFChars(env, file, NULL);
	pthread_mutex_lock(&lock);
	jint h = alloc();
	if (h && ov_fopen(path, &table[h - 1].vf) != 0) {
		table[h - 1].used = 0;
		h = -1;
	}
	pthread_mutex_unlock(&lock);
	(*env)->ReleaseStringUTFChars(env, file, path);
	if (h <= 0) {
		throw_io(env, h ? "not an Ogg Vorbis file" : "too many open files");
		return 0;
	}
	return h;
}

static jint close_handle(JNIEnv *env, jint h, int encoder);

JNIEXPORT jint JNICALL Java_DecoderOggAudioTrack_openOgg(JNIEnv *env, jclass c, jstring f) {
	return open_decoder(env, f);
}

JNIEXPORT jint JNICALL Java_DecoderOggAudioTrack_getChannelsOgg(JNIEnv *env, jclass c, jint h) {
	pthread_mutex_lock(&lock);
	Handle *d = get(env, h, 0);
	jint r = d ? ov_info(&d->vf, -1)->channels : 0;
	pthread_mutex_unlock(&lock);
	return r;
}

JNIEXPORT jint JNICALL Java_DecoderOggAudioTrack_getRateOgg(JNIEnv *env, jclass c, jint h) {
	pthread_mutex_lock(&lock);
	Handle *d = get(env, h, 0);
	jint r = d ? ov_info(&d->vf, -1)->rate : 0;
	pthread_mutex_unlock(&lock);
	return r;
}

JNIEXPORT jdouble JNICALL Java_DecoderOggAudioTrack_getLengthOgg(JNIEnv *env, jclass c, jint h) {
	pthread_mutex_lock(&lock);
	Handle *d = get(env, h, 0);
	jdouble r = d ? ov_time_total(&d->vf, -1) : -1;
	pthread_mutex_unlock(&lock);
	return r;
}

JNIEXPORT jint JNICALL Java_DecoderOggAudioTrack_closeOgg(JNIEnv *env, jclass c, jint h) {
	return close_handle(env, h, 0);
}

JNIEXPORT jint JNICALL Java_DecoderOggAudioTrack_readOgg(JNIEnv *env, jclass c, jint h, jbyteArray buffer, jint bytes) {
	pthread_mutex_lock(&lock);
	Handle *d = get(env, h, 0);
	if (!d) {
		pthread_mutex_unlock(&lock);
		return 0;
	}
	if (bytes > (*env)->GetArrayLength(env, buffer))
		bytes = (*env)->GetArrayLength(env, buffer);
	int frame = 2 * ov_info(&d->vf, -1)->channels;
	bytes -= bytes % frame;
	char *buf = malloc(bytes > 0 ? bytes : 1);
	int total = 0, section, err = 0;
	while (total < bytes) {
		long n = ov_read(&d->vf, buf + total, bytes - total, 0, 2, 1, &section);
		if (n == OV_HOLE)
			continue;
		if (n < 0) {
			err = 1;
			break;
		}
		if (n == 0)
			break;
		total += n;
	}
	pthread_mutex_unlock(&lock);
	if (err && total == 0)
		throw_io(env, "corrupt Ogg Vorbis data");
	else
		(*env)->SetByteArrayRegion(env, buffer, 0, total, (jbyte *)buf);
	free(buf);
	return total;
}

JNIEXPORT jdouble JNICALL Java_DecoderOggAudioTrack_getPos(JNIEnv *env, jclass c, jint h) {
	pthread_mutex_lock(&lock);
	Handle *d = get(env, h, 0);
	jdouble r = d ? ov_time_tell(&d->vf) : 0;
	pthread_mutex_unlock(&lock);
	return r;
}

JNIEXPORT void JNICALL Java_DecoderOggAudioTrack_setPos(JNIEnv *env, jclass c, jint h, jdouble sec) {
	pthread_mutex_lock(&lock);
	Handle *d = get(env, h, 0);
	int err = d ? ov_time_seek(&d->vf, sec) : 0;
	pthread_mutex_unlock(&lock);
	if (err)
		throw_io(env, "can't seek");
}

/* ---- EncoderOggAudioTrack ---- */

static int write_page(FILE *out, ogg_page *og) {
	return fwrite(og->header, 1, og->header_len, out) == (size_t)og->header_len
		&& fwrite(og->body, 1, og->body_len, out) == (size_t)og->body_len ? 0 : -1;
}

/* Encodes what the analysis has ready and writes the pages; flush forces out the last page. */
static int drain(Handle *e, int flush) {
	ogg_packet op;
	ogg_page og;
	while (vorbis_analysis_blockout(&e->vd, &e->vb) == 1) {
		vorbis_analysis(&e->vb, NULL);
		vorbis_bitrate_addblock(&e->vb);
		while (vorbis_bitrate_flushpacket(&e->vd, &op)) {
			ogg_stream_packetin(&e->os, &op);
			while (ogg_stream_pageout(&e->os, &og))
				if (write_page(e->out, &og))
					return -1;
		}
	}
	while (flush && ogg_stream_flush(&e->os, &og))
		if (write_page(e->out, &og))
			return -1;
	return 0;
}

JNIEXPORT jint JNICALL Java_EncoderOggAudioTrack_openOgg(JNIEnv *env, jclass c, jstring file, jint channels,
		jint rate, jfloat quality, jbyteArray comments, jint count) {
	const char *path = (*env)->GetStringUTFChars(env, file, NULL);
	FILE *out = fopen(path, "wb");
	(*env)->ReleaseStringUTFChars(env, file, path);
	if (!out)
		return 0;
	pthread_mutex_lock(&lock);
	jint h = alloc();
	if (!h) {
		pthread_mutex_unlock(&lock);
		fclose(out);
		return 0;
	}
	Handle *e = &table[h - 1];
	e->encoder = 1;
	e->out = out;
	e->channels = channels;
	vorbis_info_init(&e->vi);
	if (vorbis_encode_init_vbr(&e->vi, channels, rate, quality) != 0) {
		vorbis_info_clear(&e->vi);
		e->used = 0;
		pthread_mutex_unlock(&lock);
		fclose(out);
		return 0;
	}
	vorbis_comment_init(&e->vc);
	add_comments(env, &e->vc, comments, count);
	vorbis_analysis_init(&e->vd, &e->vi);
	vorbis_block_init(&e->vd, &e->vb);
	srand(time(NULL));
	ogg_stream_init(&e->os, rand());
	ogg_packet id, comment, code;
	vorbis_analysis_headerout(&e->vd, &e->vc, &id, &comment, &code);
	ogg_stream_packetin(&e->os, &id);
	ogg_stream_packetin(&e->os, &comment);
	ogg_stream_packetin(&e->os, &code);
	/* the headers end on a page of their own */
	int err = drain(e, 1);
	pthread_mutex_unlock(&lock);
	if (err) {
		close_handle(env, h, 1);
		return 0;
	}
	return h;
}

JNIEXPORT void JNICALL Java_EncoderOggAudioTrack_writeFrames(JNIEnv *env, jclass c, jint h, jbyteArray data, jint length) {
	pthread_mutex_lock(&lock);
	Handle *e = get(env, h, 1);
	if (!e) {
		pthread_mutex_unlock(&lock);
		return;
	}
	if (length > (*env)->GetArrayLength(env, data))
		length = (*env)->GetArrayLength(env, data);
	int frames = length / (2 * e->channels);
	jbyte *pcm = (*env)->GetByteArrayElements(env, data, NULL);
	float **buf = vorbis_analysis_buffer(&e->vd, frames);
	for (int i = 0; i < frames; i++)
		for (int ch = 0; ch < e->channels; ch++) {
			int k = 2 * (i * e->channels + ch);
			buf[ch][i] = (short)((pcm[k] & 0xff) | (pcm[k + 1] << 8)) / 32768.0f;
		}
	(*env)->ReleaseByteArrayElements(env, data, pcm, JNI_ABORT);
	vorbis_analysis_wrote(&e->vd, frames);
	int err = drain(e, 0);
	pthread_mutex_unlock(&lock);
	if (err)
		throw_io(env, "can't write the Ogg file");
}

JNIEXPORT jint JNICALL Java_EncoderOggAudioTrack_closeOgg(JNIEnv *env, jclass c, jint h) {
	return close_handle(env, h, 1);
}

static jint close_handle(JNIEnv *env, jint h, int encoder) {
	pthread_mutex_lock(&lock);
	Handle *x = get(env, h, encoder);
	int err = 0;
	if (x && encoder) {
		vorbis_analysis_wrote(&x->vd, 0);
		err = drain(x, 1);
		ogg_stream_clear(&x->os);
		vorbis_block_clear(&x->vb);
		vorbis_dsp_clear(&x->vd);
		vorbis_comment_clear(&x->vc);
		vorbis_info_clear(&x->vi);
		err |= fclose(x->out);
	} else if (x) {
		ov_clear(&x->vf);
	}
	if (x)
		x->used = 0;
	pthread_mutex_unlock(&lock);
	if (err)
		throw_io(env, "can't write the Ogg file");
	return 0;
}

/* ---- OggTagEdit ---- */

JNIEXPORT jint JNICALL Java_OggTagEdit_open(JNIEnv *env, jclass c, jstring f) {
	return open_decoder(env, f);
}

JNIEXPORT jstring JNICALL Java_OggTagEdit_readTagOpen(JNIEnv *env, jclass c, jint h, jint index) {
	pthread_mutex_lock(&lock);
	Handle *d = get(env, h, 0);
	vorbis_comment *vc = d ? ov_comment(&d->vf, -1) : NULL;
	const char *s = vc && index >= 0 && index < vc->comments ? vc->user_comments[index] : NULL;
	jstring r = s ? utf8_string(env, s) : NULL;
	pthread_mutex_unlock(&lock);
	return r;
}

JNIEXPORT jstring JNICALL Java_OggTagEdit_readTag(JNIEnv *env, jclass c, jint h, jint index) {
	return Java_OggTagEdit_readTagOpen(env, c, h, index);
}

JNIEXPORT void JNICALL Java_OggTagEdit_close(JNIEnv *env, jclass c, jint h) {
	close_handle(env, h, 0);
}

/* Reads the next page of in; 0 at the end. */
static int next_page(FILE *in, ogg_sync_state *oy, ogg_page *og) {
	while (ogg_sync_pageout(oy, og) != 1) {
		char *buf = ogg_sync_buffer(oy, 4096);
		size_t n = fread(buf, 1, 4096, in);
		if (n == 0)
			return 0;
		ogg_sync_wrote(oy, n);
	}
	return 1;
}

/*
 * Replaces the user comments: the three header packets are read, the comment
 * packet is built anew with the old vendor string, and the audio pages are
 * copied with their page numbers shifted, into a temporary file that then
 * takes the file's place.
 */
static int rewrite(const char *path, JNIEnv *env, jbyteArray comments, jint count) {
	FILE *in = fopen(path, "rb");
	if (!in)
		return -1;
	char tmp[4096];
	snprintf(tmp, sizeof tmp, "%s.tmp", path);
	FILE *out = fopen(tmp, "wb");
	if (!out) {
		fclose(in);
		return -1;
	}
	ogg_sync_state oy;
	ogg_stream_state is, os;
	ogg_page og;
	ogg_packet header[3];
	unsigned char *data[3] = { 0 };
	vorbis_info vi;
	vorbis_comment vc;
	int packets = 0, pages = 0, err = -1;
	ogg_sync_init(&oy);
	vorbis_info_init(&vi);
	vorbis_comment_init(&vc);
	/* the three header packets */
	while (packets < 3 && next_page(in, &oy, &og)) {
		if (pages++ == 0)
			ogg_stream_init(&is, ogg_page_serialno(&og));
		ogg_stream_pagein(&is, &og);
		while (packets < 3 && ogg_stream_packetout(&is, &header[packets]) == 1) {
			if (vorbis_synthesis_headerin(&vi, &vc, &header[packets]) != 0)
				goto done;
			/* the packet's data lives in the stream state: keep a copy */
			data[packets] = malloc(header[packets].bytes);
			memcpy(data[packets], header[packets].packet, header[packets].bytes);
			header[packets].packet = data[packets];
			packets++;
		}
	}
	if (packets < 3)
		goto done;
	/* the new comment packet, with the old vendor */
	vorbis_comment nc;
	vorbis_comment_init(&nc);
	add_comments(env, &nc, comments, count);
	oggpack_buffer ob;
	oggpack_writeinit(&ob);
	oggpack_write(&ob, 3, 8);
	for (const char *s = "vorbis"; *s; s++)
		oggpack_write(&ob, *s, 8);
	const char *vendor = vc.vendor ? vc.vendor : "";
	oggpack_write(&ob, strlen(vendor), 32);
	for (const char *s = vendor; *s; s++)
		oggpack_write(&ob, (unsigned char)*s, 8);
	oggpack_write(&ob, nc.comments, 32);
	for (int i = 0; i < nc.comments; i++) {
		oggpack_write(&ob, nc.comment_lengths[i], 32);
		for (int k = 0; k < nc.comment_lengths[i]; k++)
			oggpack_write(&ob, (unsigned char)nc.user_comments[i][k], 8);
	}
	oggpack_write(&ob, 1, 1);
	ogg_packet comment = header[1];
	comment.packet = oggpack_get_buffer(&ob);
	comment.bytes = oggpack_bytes(&ob);

	ogg_stream_init(&os, is.serialno);
	ogg_stream_packetin(&os, &header[0]);
	int newpages = 0;
	err = 0;
	while (ogg_stream_flush(&os, &og)) {
		err |= write_page(out, &og);
		newpages++;
	}
	ogg_stream_packetin(&os, &comment);
	ogg_stream_packetin(&os, &header[2]);
	while (ogg_stream_flush(&os, &og)) {
		err |= write_page(out, &og);
		newpages++;
	}
	/* the audio pages, renumbered */
	while (next_page(in, &oy, &og)) {
		long no = ogg_page_pageno(&og) - pages + newpages;
		og.header[18] = no & 0xff;
		og.header[19] = (no >> 8) & 0xff;
		og.header[20] = (no >> 16) & 0xff;
		og.header[21] = (no >> 24) & 0xff;
		ogg_page_checksum_set(&og);
		err |= write_page(out, &og);
	}
	oggpack_writeclear(&ob);
	vorbis_comment_clear(&nc);
	ogg_stream_clear(&os);
done:
	if (pages)
		ogg_stream_clear(&is);
	for (int i = 0; i < 3; i++)
		free(data[i]);
	vorbis_comment_clear(&vc);
	vorbis_info_clear(&vi);
	ogg_sync_clear(&oy);
	fclose(in);
	err |= fclose(out);
	if (!err)
		err = rename(tmp, path);
	if (err)
		remove(tmp);
	return err;
}

JNIEXPORT void JNICALL Java_OggTagEdit_writeTags(JNIEnv *env, jclass c, jstring f, jbyteArray comments, jint count) {
	const char *path = (*env)->GetStringUTFChars(env, f, NULL);
	int err = rewrite(path, env, comments, count);
	(*env)->ReleaseStringUTFChars(env, f, path);
	if (err)
		throw_io(env, "can't write the Ogg comments");
}
