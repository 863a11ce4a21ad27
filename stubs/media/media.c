/*
 * Stand-in for MDKSoundPluginv10.dll (Windows Media plugin, wm-plugin) and
 * DirectXSoundPluginv10.dll (DirectX plugin, directx-plugin): one decoding core over
 * FFmpeg (libavformat, libavcodec, libswresample) serves the natives of
 * MDKSoundPluginTrack, DirectXPluginSoundTrack and DirectXPluginVideoTrack;
 * the tags of MDKSoundPluginTags come from tags.cpp (TagLib).
 * Handles are small numbers from a table (0 for none); calls on a closed
 * handle throw IOException. Audio is interleaved 16-bit signed little-endian
 * PCM, at most two channels; times are milliseconds. The video track is not
 * rebuilt: its open refuses with an IOException.
 */
#include <jni.h>
#include <libavcodec/avcodec.h>
#include <libavformat/avformat.h>
#include <libavutil/opt.h>
#include <libswresample/swresample.h>
#include <pthread.h>
#include <string.h>

#define MAXHANDLES 32

/* from tags.cpp */
int media_tags_open(const char *path);
void media_tags_close(int h);

typedef struct {
	int used;
	AVFormatContext *fmt;
	AVCodecContext *dec;
	SwrContext *swr;
	AVPacket *pkt;
	AVFrame *frame;
	int stream, channels, rate, eof, input_done, asf, tags;
	uint8_t *fifo;          /* converted frames not handed out yet */
	int fifo_frames, fifo_cap;
	double base_ms;         /* position of the last seek */
	int64_t delivered;      /* frames handed out since */
	double skip_to_ms;      /* frames before this time are dropped (after a seek) */
} Decoder;

static Decoder table[MAXHANDLES];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static void throw_io(JNIEnv *env, const char *msg) {
	(*env)->ThrowNew(env, (*env)->FindClass(env, "java/io/IOException"), msg);
}

static void release(Decoder *d) {
	if (d->tags)
		media_tags_close(d->tags);
	swr_free(&d->swr);
	avcodec_free_context(&d->dec);
	avformat_close_input(&d->fmt);
	av_packet_free(&d->pkt);
	av_frame_free(&d->frame);
	av_free(d->fifo);
	memset(d, 0, sizeof *d);
}

/* Opens the audio of path; wm: Windows Media only (mp3, wma). 0 and an exception on failure. */
static jint open_decoder(JNIEnv *env, jstring file, int wm) {
	const char *path = (*env)->GetStringUTFChars(env, file, NULL);
	const char *err = NULL;
	pthread_mutex_lock(&lock);
	jint h = 0;
	for (int i = 0; i < MAXHANDLES && !h; i++)
		if (!table[i].used)
			h = i + 1;
	if (!h) {
		pthread_mutex_unlock(&lock);
		(*env)->ReleaseStringUTFChars(env, file, path);
		throw_io(env, "too many open files");
		return 0;
	}
	Decoder *d = &table[h - 1];
	d->used = 1;
	const AVCodec *codec = NULL;
	if (avformat_open_input(&d->fmt, path, NULL, NULL) < 0 || avformat_find_stream_info(d->fmt, NULL) < 0)
		err = "can't open the file";
	else if ((d->stream = av_find_best_stream(d->fmt, AVMEDIA_TYPE_AUDIO, -1, -1, &codec, 0)) < 0)
		err = "no audio in the file";
	else {
		d->asf = strstr(d->fmt->iformat->name, "asf") != NULL;
		if (wm && !d->asf && strcmp(d->fmt->iformat->name, "mp3") != 0)
			err = "neither mp3 nor wma";
	}
	if (!err) {
		AVCodecParameters *par = d->fmt->streams[d->stream]->codecpar;
		d->dec = avcodec_alloc_context3(codec);
		if (!d->dec || avcodec_parameters_to_context(d->dec, par) < 0 || avcodec_open2(d->dec, codec, NULL) < 0)
			err = "can't decode the audio";
	}
	if (!err) {
		AVChannelLayout in, out;
		if (d->dec->ch_layout.order == AV_CHANNEL_ORDER_UNSPEC)
			av_channel_layout_default(&in, d->dec->ch_layout.nb_channels);
		else
			av_channel_layout_copy(&in, &d->dec->ch_layout);
		d->channels = in.nb_channels > 1 ? 2 : 1;
		d->rate = d->dec->sample_rate;
		av_channel_layout_default(&out, d->channels);
		if (swr_alloc_set_opts2(&d->swr, &out, AV_SAMPLE_FMT_S16, d->rate, &in, d->dec->sample_fmt,
				d->dec->sample_rate, 0, NULL) < 0 || swr_init(d->swr) < 0)
			err = "can't convert the audio";
		av_channel_layout_uninit(&in);
		d->pkt = av_packet_alloc();
		d->frame = av_frame_alloc();
	}
	if (err)
		release(d);
	pthread_mutex_unlock(&lock);
	(*env)->ReleaseStringUTFChars(env, file, path);
	if (err) {
		throw_io(env, err);
		return 0;
	}
	return h;
}

static Decoder *get(JNIEnv *env, jint h) {
	if (h < 1 || h > MAXHANDLES || !table[h - 1].used) {
		throw_io(env, "bad or closed handle");
		return NULL;
	}
	return &table[h - 1];
}

/* Decodes the next frame into the fifo; 0 when there is nothing more. */
static int decode_more(Decoder *d) {
	for (;;) {
		int r = avcodec_receive_frame(d->dec, d->frame);
		if (r == 0)
			break;
		if (r != AVERROR(EAGAIN))
			return 0;
		if (d->input_done)
			return 0;
		r = av_read_frame(d->fmt, d->pkt);
		if (r < 0) {
			d->input_done = 1;
			avcodec_send_packet(d->dec, NULL);
		} else {
			if (d->pkt->stream_index == d->stream)
				avcodec_send_packet(d->dec, d->pkt);
			av_packet_unref(d->pkt);
		}
	}
	int frames = swr_get_out_samples(d->swr, d->frame->nb_samples);
	int bpf = 2 * d->channels;
	if (d->fifo_frames + frames > d->fifo_cap) {
		d->fifo_cap = d->fifo_frames + frames;
		d->fifo = av_realloc(d->fifo, (size_t)d->fifo_cap * bpf);
	}
	uint8_t *out = d->fifo + (size_t)d->fifo_frames * bpf;
	int n = swr_convert(d->swr, &out, frames, (const uint8_t **)d->frame->extended_data, d->frame->nb_samples);
	if (n > 0) {
		/* after a seek: drop what lies before the target */
		int64_t ts = d->frame->best_effort_timestamp;
		if (d->skip_to_ms > 0 && ts != AV_NOPTS_VALUE) {
			double start = ts * av_q2d(d->fmt->streams[d->stream]->time_base) * 1000;
			int drop = (int)((d->skip_to_ms - start) * d->rate / 1000);
			if (drop > n)
				drop = n;
			if (drop > 0) {
				memmove(out, out + (size_t)drop * bpf, (size_t)(n - drop) * bpf);
				n -= drop;
			}
			if (n > 0)
				d->skip_to_ms = 0;
		}
		d->fifo_frames += n;
	}
	av_frame_unref(d->frame);
	return 1;
}

static jint read_frames(JNIEnv *env, jint h, jint want, jbyteArray buf) {
	pthread_mutex_lock(&lock);
	Decoder *d = get(env, h);
	if (!d) {
		pthread_mutex_unlock(&lock);
		return -1;
	}
	int bpf = 2 * d->channels;
	if (want > (*env)->GetArrayLength(env, buf) / bpf)
		want = (*env)->GetArrayLength(env, buf) / bpf;
	while (d->fifo_frames < want && !d->eof)
		if (!decode_more(d))
			d->eof = 1;
	int n = d->fifo_frames < want ? d->fifo_frames : want;
	(*env)->SetByteArrayRegion(env, buf, 0, n * bpf, (jbyte *)d->fifo);
	memmove(d->fifo, d->fifo + (size_t)n * bpf, (size_t)(d->fifo_frames - n) * bpf);
	d->fifo_frames -= n;
	d->delivered += n;
	pthread_mutex_unlock(&lock);
	return n == 0 && want > 0 ? -1 : n;
}

static double position(Decoder *d) {
	return d->base_ms + d->delivered * 1000.0 / d->rate;
}

static double length(Decoder *d) {
	AVStream *s = d->fmt->streams[d->stream];
	if (s->duration != AV_NOPTS_VALUE)
		return s->duration * av_q2d(s->time_base) * 1000;
	if (d->fmt->duration != AV_NOPTS_VALUE)
		return d->fmt->duration / 1000.0;
	return -1;
}

static jdouble seek(JNIEnv *env, jint h, jdouble ms) {
	pthread_mutex_lock(&lock);
	Decoder *d = get(env, h);
	if (!d) {
		pthread_mutex_unlock(&lock);
		return 0;
	}
	if (ms < 0)
		ms = 0;
	AVStream *s = d->fmt->streams[d->stream];
	int64_t ts = av_rescale_q((int64_t)(ms * 1000), AV_TIME_BASE_Q, s->time_base);
	if (s->start_time != AV_NOPTS_VALUE)
		ts += s->start_time;
	int r = av_seek_frame(d->fmt, d->stream, ts, AVSEEK_FLAG_BACKWARD);
	if (r >= 0) {
		avcodec_flush_buffers(d->dec);
		d->fifo_frames = 0;
		d->eof = d->input_done = 0;
		d->base_ms = ms;
		d->delivered = 0;
		d->skip_to_ms = ms + (s->start_time != AV_NOPTS_VALUE ? s->start_time * av_q2d(s->time_base) * 1000 : 0);
	}
	double pos = position(d);
	pthread_mutex_unlock(&lock);
	if (r < 0)
		throw_io(env, "can't seek");
	return pos;
}

/* int-valued getters: 0 channels, 1 rate, 2 bits, 3 seekable, 4 asf */
static jint info(JNIEnv *env, jint h, int what) {
	pthread_mutex_lock(&lock);
	Decoder *d = get(env, h);
	jint r = 0;
	if (d)
		r = what == 0 ? d->channels : what == 1 ? d->rate : what == 2 ? 16
			: what == 3 ? (d->fmt->pb && (d->fmt->pb->seekable & AVIO_SEEKABLE_NORMAL)) : d->asf;
	pthread_mutex_unlock(&lock);
	return r;
}

static jdouble times(JNIEnv *env, jint h, int pos) {
	pthread_mutex_lock(&lock);
	Decoder *d = get(env, h);
	jdouble r = d ? (pos ? position(d) : length(d)) : -1;
	pthread_mutex_unlock(&lock);
	return r;
}

static void close_decoder(JNIEnv *env, jint h) {
	pthread_mutex_lock(&lock);
	Decoder *d = get(env, h);
	if (d)
		release(d);
	pthread_mutex_unlock(&lock);
}

/* ---- MDKSoundPluginTrack (Windows Media: mp3 and wma) ---- */

JNIEXPORT jint JNICALL Java_MDKSoundPluginTrack_openna(JNIEnv *env, jclass c, jstring f) {
	return open_decoder(env, f, 1);
}

JNIEXPORT jint JNICALL Java_MDKSoundPluginTrack_getTagObjna(JNIEnv *env, jclass c, jint h) {
	pthread_mutex_lock(&lock);
	Decoder *d = get(env, h);
	if (d && !d->tags)
		d->tags = media_tags_open(d->fmt->url);
	jint r = d ? d->tags : 0;
	pthread_mutex_unlock(&lock);
	if (d && !r)
		throw_io(env, "can't read the tags");
	return r;
}

JNIEXPORT jint JNICALL Java_MDKSoundPluginTrack_getChannelsna(JNIEnv *env, jclass c, jint h) { return info(env, h, 0); }
JNIEXPORT jint JNICALL Java_MDKSoundPluginTrack_getFrameratena(JNIEnv *env, jclass c, jint h) { return info(env, h, 1); }
JNIEXPORT jint JNICALL Java_MDKSoundPluginTrack_getBitPerSamplena(JNIEnv *env, jclass c, jint h) { return info(env, h, 2); }
JNIEXPORT jboolean JNICALL Java_MDKSoundPluginTrack_seekingSupported(JNIEnv *env, jclass c, jint h) { return info(env, h, 3) != 0; }
JNIEXPORT jdouble JNICALL Java_MDKSoundPluginTrack_getLengthna(JNIEnv *env, jclass c, jint h) { return times(env, h, 0); }
JNIEXPORT jdouble JNICALL Java_MDKSoundPluginTrack_getposna(JNIEnv *env, jclass c, jint h) { return times(env, h, 1); }
JNIEXPORT jdouble JNICALL Java_MDKSoundPluginTrack_seekna(JNIEnv *env, jclass c, jint h, jdouble ms) { return seek(env, h, ms); }
JNIEXPORT jint JNICALL Java_MDKSoundPluginTrack_readFramesna(JNIEnv *env, jclass c, jint h, jint frames, jbyteArray buf) {
	return read_frames(env, h, frames, buf);
}
JNIEXPORT void JNICALL Java_MDKSoundPluginTrack_closena(JNIEnv *env, jclass c, jint h) { close_decoder(env, h); }

/* ---- DirectXPluginSoundTrack (wav, mp3, mpg, mpeg, avi audio) ---- */

JNIEXPORT jint JNICALL Java_DirectXPluginSoundTrack_openna(JNIEnv *env, jclass c, jstring f) {
	return open_decoder(env, f, 0);
}

JNIEXPORT jint JNICALL Java_DirectXPluginSoundTrack_getChannelsna(JNIEnv *env, jclass c, jint h) { return info(env, h, 0); }
JNIEXPORT jint JNICALL Java_DirectXPluginSoundTrack_getFrameratena(JNIEnv *env, jclass c, jint h) { return info(env, h, 1); }
JNIEXPORT jint JNICALL Java_DirectXPluginSoundTrack_getBitPerSamplena(JNIEnv *env, jclass c, jint h) { return info(env, h, 2); }
JNIEXPORT jboolean JNICALL Java_DirectXPluginSoundTrack_seekingSupported(JNIEnv *env, jclass c, jint h) { return info(env, h, 3) != 0; }
JNIEXPORT jboolean JNICALL Java_DirectXPluginSoundTrack_isWMAna(JNIEnv *env, jclass c, jint h) { return info(env, h, 4) != 0; }
JNIEXPORT jdouble JNICALL Java_DirectXPluginSoundTrack_getLengthna(JNIEnv *env, jclass c, jint h) { return times(env, h, 0); }
JNIEXPORT jdouble JNICALL Java_DirectXPluginSoundTrack_getposna(JNIEnv *env, jclass c, jint h) { return times(env, h, 1); }
JNIEXPORT jdouble JNICALL Java_DirectXPluginSoundTrack_seekna(JNIEnv *env, jclass c, jint h, jdouble ms) { return seek(env, h, ms); }
JNIEXPORT jint JNICALL Java_DirectXPluginSoundTrack_readFramesna(JNIEnv *env, jclass c, jint h, jint count, jbyteArray buf) {
	return read_frames(env, h, count, buf);
}
JNIEXPORT void JNICALL Java_DirectXPluginSoundTrack_closena(JNIEnv *env, jclass c, jint h) { close_decoder(env, h); }

/* 1 author, 2 title, 3 copyright, from the file's metadata; null when absent */
JNIEXPORT jstring JNICALL Java_DirectXPluginSoundTrack_getTagna(JNIEnv *env, jclass c, jint h, jint n) {
	static const char *keys[] = { "artist", "title", "copyright" };
	pthread_mutex_lock(&lock);
	Decoder *d = get(env, h);
	AVDictionaryEntry *e = d && n >= 1 && n <= 3 ? av_dict_get(d->fmt->metadata, keys[n - 1], NULL, 0) : NULL;
	if (d && !e && n == 1)
		e = av_dict_get(d->fmt->metadata, "author", NULL, 0);
	jstring r = e ? (*env)->NewStringUTF(env, e->value) : NULL;
	pthread_mutex_unlock(&lock);
	return r;
}

/* ---- DirectXPluginVideoTrack: no video here ---- */

JNIEXPORT jint JNICALL Java_DirectXPluginVideoTrack_openna(JNIEnv *env, jclass c, jstring f, jint x, jint y) {
	throw_io(env, "the stand-in plays no video");
	return 0;
}

static void no_video(JNIEnv *env) {
	throw_io(env, "bad or closed handle");
}

JNIEXPORT jint JNICALL Java_DirectXPluginVideoTrack_getWidth(JNIEnv *env, jclass c, jint h) { no_video(env); return 0; }
JNIEXPORT jint JNICALL Java_DirectXPluginVideoTrack_getHeight(JNIEnv *env, jclass c, jint h) { no_video(env); return 0; }
JNIEXPORT jdouble JNICALL Java_DirectXPluginVideoTrack_getFrameratena(JNIEnv *env, jclass c, jint h) { no_video(env); return 0; }
JNIEXPORT jint JNICALL Java_DirectXPluginVideoTrack_getBitPerSamplena(JNIEnv *env, jclass c, jint h) { no_video(env); return 0; }
JNIEXPORT jdouble JNICALL Java_DirectXPluginVideoTrack_getLengthna(JNIEnv *env, jclass c, jint h) { no_video(env); return 0; }
JNIEXPORT jdouble JNICALL Java_DirectXPluginVideoTrack_getposna(JNIEnv *env, jclass c, jint h) { no_video(env); return 0; }
JNIEXPORT jdouble JNICALL Java_DirectXPluginVideoTrack_seekna(JNIEnv *env, jclass c, jint h, jdouble p) { no_video(env); return 0; }
JNIEXPORT jint JNICALL Java_DirectXPluginVideoTrack_readFramesna(JNIEnv *env, jclass c, jint h, jint n, jbyteArray b) { no_video(env); return -1; }
JNIEXPORT void JNICALL Java_DirectXPluginVideoTrack_closena(JNIEnv *env, jclass c, jint h) {}
JNIEXPORT jstring JNICALL Java_DirectXPluginVideoTrack_getTagna(JNIEnv *env, jclass c, jint h, jint n) { no_video(env); return NULL; }
