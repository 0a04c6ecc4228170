/*
 * Stand-in for the missing native library "simplay-native-main": the decoder and audio-output
 * engine behind the native methods of AudioDecoder, Audiotag and SimPlaySrv
 * (package com.pelreren.simlosslessplay). It is not the original library.
 *
 * What it does:
 * - AudioDecoder: codecs "wave" (RIFF PCM, own parser) and "flac" (libFLAC stream decoder) are
 *   opened for real: stream info, duration, seeking, tags (FLAC Vorbis comments, WAV LIST/INFO)
 *   and the FLAC front-cover picture. A cue sub-track range (start/end in ms, as parseMusicData
 *   receives it) limits duration, position and seeking. Every other codec name answers
 *   parseMusicData with "-1)<file>: ... not supported", the "code)message" form the Java side
 *   parses. The state of one decoder lives behind the Java field "long startOffset" as a
 *   non-zero id, so objects that copy the field find the same state.
 * - Audiotag ("apetag", "id3tag"): reads no tags. open() answers -1 when the file has no such
 *   tag and -2 when it has one (the stand-in does not parse it).
 * - SimPlaySrv: there is no sound device. A playback thread decodes the decoder handed to j()
 *   at real-time pace and discards the PCM, so the position advances with the clock and pause,
 *   resume, seek and stop act on it. At the end of the stream (or of the cue sub-track) it
 *   calls onPlayComplete() on the object registered by l(). Equalizer, virtualizer and bass
 *   boost values are only stored and returned; no effect is applied to any sound.
 *
 * What it does not do: produce sound, decode any other codec, resample, read APE/ID3 tags,
 * load plugins (setLibPath only stores the path), or report subsongs.
 *
 * Build: gcc -shared -fPIC -O2 -Wall -I$JAVA_HOME/include -I$JAVA_HOME/include/linux
 *        -o libsimplay-native-main.so simplay_native.c -lFLAC -lpthread -lm
 */
#define _GNU_SOURCE
#define _FILE_OFFSET_BITS 64

#include <jni.h>
#include <FLAC/stream_decoder.h>

#include <errno.h>
#include <math.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/stat.h>
#include <sys/utsname.h>
#include <time.h>

/* ------------------------------------------------------------------------------------------ */
/* Shared state: one mutex guards everything below, including the decoders. */

static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t g_cond;
static pthread_once_t g_once = PTHREAD_ONCE_INIT;
static JavaVM *g_vm;

enum { CODEC_NONE, CODEC_WAVE, CODEC_FLAC };

typedef struct tag_entry {
	char *key;     /* FLAC field name or WAV INFO id */
	char *value;   /* UTF-8 (FLAC) or raw bytes (WAV), NUL-terminated */
} tag_entry;

typedef struct decoder {
	jlong id;
	struct decoder *next;
	int codec;
	char *codec_name;
	char *path;               /* UTF-8 */
	int parsed;
	/* stream info */
	unsigned sample_rate, channels, bits;
	int64_t total_frames;     /* -1 when unknown */
	int64_t audio_bytes;      /* compressed (FLAC) or PCM (WAV) size, for the bitrate */
	/* WAV layout */
	int64_t data_offset;
	unsigned block_align;
	unsigned wav_partial;     /* bytes of a frame already read */
	int64_t id3_offset;
	/* tags */
	tag_entry *tags;
	int ntags;
	/* range and positions, in frames from the start of the file */
	int64_t start_frame, end_frame;
	int64_t pos_frame;        /* playback position while no clock runs on it */
	int64_t decode_frame;     /* next frame the stream will deliver */
	int eos;
	/* open stream, created on demand */
	FILE *wav_file;
	FLAC__StreamDecoder *flac;
} decoder;

static decoder *g_decs;
static jlong g_next_id = 1;

/* playback engine */
static char *g_lib_path;
static int g_device_open;
static jobject g_srv;
static jmethodID g_on_complete;
static jlong g_handle;        /* from j() */
static int g_session;         /* started and not yet stopped by k() (also paused or finished) */
static int g_paused;
static int g_finished;
static unsigned g_gen;        /* bumped to end the running playback thread */
static int g_thread_alive;
static pthread_t g_thread;
static int64_t g_base_frame;
static int64_t g_base_ns;

#define AUDIO_SESSION_ID 1

/* effects: stored values only */
#define EQ_BANDS 5
#define EQ_PRESETS 10
static const char *const eq_preset_names[EQ_PRESETS] = {
	"Normal", "Classical", "Dance", "Flat", "Folk", "Heavy Metal", "Hip Hop", "Jazz", "Pop", "Rock"
};
/* band levels in millibels, the platform's preset table */
static const int eq_preset_levels[EQ_PRESETS][EQ_BANDS] = {
	{300, 0, 0, 0, 300}, {500, 300, -200, 400, 400}, {600, 0, 200, 400, 100}, {0, 0, 0, 0, 0},
	{300, 0, 0, 200, -100}, {400, 100, 900, 300, 0}, {500, 300, 0, 100, 300},
	{400, 200, -200, 200, 500}, {-100, 200, 500, 100, -200}, {500, 300, -100, 300, 500}
};
static const int eq_center_freqs[EQ_BANDS] = {60000, 230000, 910000, 3600000, 14000000}; /* mHz */
static const int eq_level_range[2] = {-1500, 1500};
static int fx_eq_on, fx_preset = -1, fx_bands[EQ_BANDS];
static int fx_virt_on, fx_virt_strength, fx_bass_on, fx_bass_strength;

static void init_once(void)
{
	pthread_condattr_t attr;
	pthread_condattr_init(&attr);
	pthread_condattr_setclock(&attr, CLOCK_MONOTONIC);
	pthread_cond_init(&g_cond, &attr);
	pthread_condattr_destroy(&attr);
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	(void)reserved;
	g_vm = vm;
	pthread_once(&g_once, init_once);
	return JNI_VERSION_1_6;
}

static int64_t now_ns(void)
{
	struct timespec ts;
	clock_gettime(CLOCK_MONOTONIC, &ts);
	return (int64_t)ts.tv_sec * 1000000000 + ts.tv_nsec;
}

/* ------------------------------------------------------------------------------------------ */
/* Strings */

/* Java string to standard UTF-8 (GetStringUTFChars gives modified UTF-8). Caller frees. */
static char *jstring_to_utf8(JNIEnv *env, jstring s)
{
	if (s == NULL)
		return NULL;
	jsize n = (*env)->GetStringLength(env, s);
	const jchar *c = (*env)->GetStringChars(env, s, NULL);
	if (c == NULL)
		return NULL;
	char *out = malloc((size_t)n * 3 + 1);
	size_t o = 0;
	if (out != NULL) {
		for (jsize i = 0; i < n; i++) {
			uint32_t cp = c[i];
			if (cp >= 0xD800 && cp < 0xDC00 && i + 1 < n && c[i + 1] >= 0xDC00 && c[i + 1] < 0xE000) {
				cp = 0x10000 + ((cp - 0xD800) << 10) + (c[i + 1] - 0xDC00);
				i++;
			}
			if (cp < 0x80) {
				out[o++] = (char)cp;
			} else if (cp < 0x800) {
				out[o++] = (char)(0xC0 | (cp >> 6));
				out[o++] = (char)(0x80 | (cp & 0x3F));
			} else if (cp < 0x10000) {
				out[o++] = (char)(0xE0 | (cp >> 12));
				out[o++] = (char)(0x80 | ((cp >> 6) & 0x3F));
				out[o++] = (char)(0x80 | (cp & 0x3F));
			} else {
				out[o++] = (char)(0xF0 | (cp >> 18));
				out[o++] = (char)(0x80 | ((cp >> 12) & 0x3F));
				out[o++] = (char)(0x80 | ((cp >> 6) & 0x3F));
				out[o++] = (char)(0x80 | (cp & 0x3F));
			}
		}
		out[o] = '\0';
	}
	(*env)->ReleaseStringChars(env, s, c);
	return out;
}

/* UTF-8 bytes to a Java string; a byte that is not valid UTF-8 is taken as Latin-1. */
static jstring utf8_to_jstring(JNIEnv *env, const char *s)
{
	if (s == NULL)
		s = "";
	size_t len = strlen(s), o = 0;
	jchar *out = malloc((len + 1) * sizeof(jchar));
	if (out == NULL)
		return (*env)->NewStringUTF(env, "");
	const unsigned char *p = (const unsigned char *)s;
	size_t i = 0;
	while (i < len) {
		uint32_t cp = p[i];
		int extra = 0;
		if (cp >= 0xF0 && cp < 0xF5)
			extra = 3;
		else if (cp >= 0xE0 && cp < 0xF0)
			extra = 2;
		else if (cp >= 0xC2 && cp < 0xE0)
			extra = 1;
		if (extra > 0) {
			uint32_t v = cp & (0x3F >> extra);
			int k, ok = 1;
			for (k = 1; k <= extra; k++) {
				if (i + k >= len || (p[i + k] & 0xC0) != 0x80) {
					ok = 0;
					break;
				}
				v = (v << 6) | (p[i + k] & 0x3F);
			}
			if (ok && !((extra == 2 && v < 0x800) || (extra == 3 && (v < 0x10000 || v > 0x10FFFF)))) {
				if (v >= 0x10000) {
					v -= 0x10000;
					out[o++] = (jchar)(0xD800 + (v >> 10));
					out[o++] = (jchar)(0xDC00 + (v & 0x3FF));
				} else {
					out[o++] = (jchar)v;
				}
				i += (size_t)extra + 1;
				continue;
			}
		}
		out[o++] = (jchar)cp;
		i++;
	}
	jstring r = (*env)->NewString(env, out, (jsize)o);
	free(out);
	return r;
}

static char *dup_bytes(const char *p, size_t n)
{
	char *r = malloc(n + 1);
	if (r != NULL) {
		memcpy(r, p, n);
		r[n] = '\0';
	}
	return r;
}

static const char *base_name(const char *path)
{
	const char *b = strrchr(path, '/');
	return b != NULL ? b + 1 : path;
}

/* ------------------------------------------------------------------------------------------ */
/* Decoder registry and the Java fields that hold the ids */

static jlong get_long_field(JNIEnv *env, jobject obj, const char *name)
{
	jclass cls = (*env)->GetObjectClass(env, obj);
	jfieldID f = (*env)->GetFieldID(env, cls, name, "J");
	(*env)->DeleteLocalRef(env, cls);
	if (f == NULL) {
		(*env)->ExceptionClear(env);
		return 0;
	}
	return (*env)->GetLongField(env, obj, f);
}

static void set_long_field(JNIEnv *env, jobject obj, const char *name, jlong value)
{
	jclass cls = (*env)->GetObjectClass(env, obj);
	jfieldID f = (*env)->GetFieldID(env, cls, name, "J");
	(*env)->DeleteLocalRef(env, cls);
	if (f == NULL) {
		(*env)->ExceptionClear(env);
		return;
	}
	(*env)->SetLongField(env, obj, f, value);
}

static decoder *find_dec(jlong id)
{
	decoder *d;
	if (id == 0)
		return NULL;
	for (d = g_decs; d != NULL; d = d->next)
		if (d->id == id)
			return d;
	return NULL;
}

/* the decoder behind this AudioDecoder object; call with g_lock held */
static decoder *this_dec(JNIEnv *env, jobject obj)
{
	return find_dec(get_long_field(env, obj, "startOffset"));
}

static void close_stream(decoder *d)
{
	if (d->wav_file != NULL) {
		fclose(d->wav_file);
		d->wav_file = NULL;
	}
	if (d->flac != NULL) {
		FLAC__stream_decoder_delete(d->flac);
		d->flac = NULL;
	}
}

static void clear_parse(decoder *d)
{
	int i;
	close_stream(d);
	for (i = 0; i < d->ntags; i++) {
		free(d->tags[i].key);
		free(d->tags[i].value);
	}
	free(d->tags);
	d->tags = NULL;
	d->ntags = 0;
	free(d->path);
	d->path = NULL;
	d->parsed = 0;
	d->eos = 0;
}

static void add_tag(decoder *d, const char *key, size_t klen, const char *value, size_t vlen)
{
	tag_entry *t = realloc(d->tags, sizeof(tag_entry) * (size_t)(d->ntags + 1));
	if (t == NULL)
		return;
	d->tags = t;
	t[d->ntags].key = dup_bytes(key, klen);
	t[d->ntags].value = dup_bytes(value, vlen);
	if (t[d->ntags].key == NULL || t[d->ntags].value == NULL) {
		free(t[d->ntags].key);
		free(t[d->ntags].value);
		return;
	}
	d->ntags++;
}

static const char *find_tag(const decoder *d, const char *key)
{
	int i;
	for (i = 0; i < d->ntags; i++)
		if (strcasecmp(d->tags[i].key, key) == 0)
			return d->tags[i].value;
	return NULL;
}

/* ------------------------------------------------------------------------------------------ */
/* WAV */

static uint32_t le32(const unsigned char *p)
{
	return (uint32_t)p[0] | ((uint32_t)p[1] << 8) | ((uint32_t)p[2] << 16) | ((uint32_t)p[3] << 24);
}

static unsigned le16(const unsigned char *p)
{
	return (unsigned)p[0] | ((unsigned)p[1] << 8);
}

static void wav_read_info(decoder *d, FILE *f, int64_t end)
{
	unsigned char h[8];
	while (ftello(f) + 8 <= end && fread(h, 1, 8, f) == 8) {
		uint32_t size = le32(h + 4);
		int64_t next = ftello(f) + size + (size & 1);
		if (size > 0 && size < (1u << 20)) {
			char *buf = malloc(size);
			if (buf != NULL && fread(buf, 1, size, f) == size) {
				size_t n = size;
				while (n > 0 && (buf[n - 1] == '\0' || buf[n - 1] == ' '))
					n--;
				add_tag(d, (const char *)h, 4, buf, n);
			}
			free(buf);
		}
		if (fseeko(f, next, SEEK_SET) != 0)
			break;
	}
}

/* returns 0, or a negative code with msg filled */
static int wav_parse(decoder *d, const char *path, char *msg, size_t msglen)
{
	unsigned char h[12], c[8], fmt[40];
	int have_fmt = 0, have_data = 0;
	unsigned format = 0;
	int64_t data_size = 0, file_size;
	struct stat st;
	FILE *f = fopen(path, "rb");
	if (f == NULL) {
		snprintf(msg, msglen, "-2)%s: cannot open file (%s)", base_name(path), strerror(errno));
		return -2;
	}
	file_size = fstat(fileno(f), &st) == 0 ? (int64_t)st.st_size : 0;
	if (fread(h, 1, 12, f) != 12 || memcmp(h, "RIFF", 4) != 0 || memcmp(h + 8, "WAVE", 4) != 0) {
		fclose(f);
		snprintf(msg, msglen, "-3)%s: not a RIFF WAVE file", base_name(path));
		return -3;
	}
	d->id3_offset = 0;
	while (fread(c, 1, 8, f) == 8) {
		uint32_t size = le32(c + 4);
		int64_t body = ftello(f);
		int64_t next = body + size + (size & 1);
		if (memcmp(c, "fmt ", 4) == 0 && size >= 16) {
			size_t n = size < sizeof(fmt) ? size : sizeof(fmt);
			memset(fmt, 0, sizeof(fmt));
			if (fread(fmt, 1, n, f) != n)
				break;
			format = le16(fmt);
			if (format == 0xFFFE && n >= 26)
				format = le16(fmt + 24);   /* sub-format GUID starts with the format tag */
			d->channels = le16(fmt + 2);
			d->sample_rate = le32(fmt + 4);
			d->block_align = le16(fmt + 12);
			d->bits = le16(fmt + 14);
			have_fmt = 1;
		} else if (memcmp(c, "data", 4) == 0) {
			d->data_offset = body;
			data_size = size;
			if (data_size == 0xFFFFFFFFLL || body + data_size > file_size)
				data_size = file_size - body;
			have_data = 1;
			if (body + data_size >= file_size)
				break;
		} else if (memcmp(c, "LIST", 4) == 0 && size >= 4) {
			unsigned char t[4];
			if (fread(t, 1, 4, f) == 4 && memcmp(t, "INFO", 4) == 0)
				wav_read_info(d, f, body + size);
		} else if (memcmp(c, "id3 ", 4) == 0 || memcmp(c, "ID3 ", 4) == 0) {
			d->id3_offset = body;
		}
		if (fseeko(f, next, SEEK_SET) != 0)
			break;
	}
	fclose(f);
	if (!have_fmt || !have_data) {
		snprintf(msg, msglen, "-3)%s: WAVE file without %s chunk", base_name(path), have_fmt ? "data" : "fmt");
		return -3;
	}
	if (format != 1 || d->channels == 0 || d->sample_rate == 0 || d->block_align == 0 || d->bits == 0) {
		snprintf(msg, msglen, "-3)%s: unsupported WAVE format %u", base_name(path), format);
		return -3;
	}
	d->total_frames = data_size / d->block_align;
	d->audio_bytes = data_size;
	return 0;
}

static int wav_open_stream(decoder *d)
{
	if (d->wav_file == NULL)
		d->wav_file = fopen(d->path, "rb");
	return d->wav_file != NULL;
}

static int wav_seek(decoder *d, int64_t frame)
{
	if (!wav_open_stream(d))
		return 0;
	if (fseeko(d->wav_file, d->data_offset + frame * d->block_align, SEEK_SET) != 0)
		return 0;
	d->decode_frame = frame;
	d->wav_partial = 0;
	d->eos = frame >= d->total_frames;
	return 1;
}

/* reads (and drops) PCM towards max_frames more frames, at most one buffer */
static void wav_decode(decoder *d, int64_t max_frames)
{
	unsigned char buf[16384];
	int64_t bytes = (d->total_frames - d->decode_frame) * d->block_align - d->wav_partial;
	if (bytes > max_frames * d->block_align)
		bytes = max_frames * d->block_align;
	if (bytes > (int64_t)sizeof(buf))
		bytes = (int64_t)sizeof(buf);
	size_t got = bytes > 0 && d->wav_file != NULL ? fread(buf, 1, (size_t)bytes, d->wav_file) : 0;
	int64_t at = d->decode_frame * d->block_align + d->wav_partial + (int64_t)got;
	d->decode_frame = at / d->block_align;
	d->wav_partial = (unsigned)(at % d->block_align);
	if (got == 0 || d->decode_frame >= d->total_frames)
		d->eos = 1;
}

/* ------------------------------------------------------------------------------------------ */
/* FLAC */

typedef struct flac_meta {
	decoder *d;
	int want_picture;
	int have_info;
	int pic_type;            /* type of the picture kept, -1 none */
	unsigned char *pic;
	size_t pic_len;
} flac_meta;

static FLAC__StreamDecoderWriteStatus meta_write(const FLAC__StreamDecoder *dec, const FLAC__Frame *frame,
		const FLAC__int32 *const buffer[], void *client)
{
	(void)dec; (void)frame; (void)buffer; (void)client;
	return FLAC__STREAM_DECODER_WRITE_STATUS_CONTINUE;
}

static void meta_metadata(const FLAC__StreamDecoder *dec, const FLAC__StreamMetadata *m, void *client)
{
	flac_meta *fm = client;
	decoder *d = fm->d;
	uint32_t i;
	(void)dec;
	if (m->type == FLAC__METADATA_TYPE_STREAMINFO && !fm->want_picture) {
		d->sample_rate = m->data.stream_info.sample_rate;
		d->channels = m->data.stream_info.channels;
		d->bits = m->data.stream_info.bits_per_sample;
		d->total_frames = m->data.stream_info.total_samples > 0 ? (int64_t)m->data.stream_info.total_samples : -1;
		fm->have_info = 1;
	} else if (m->type == FLAC__METADATA_TYPE_VORBIS_COMMENT && !fm->want_picture) {
		for (i = 0; i < m->data.vorbis_comment.num_comments; i++) {
			const char *e = (const char *)m->data.vorbis_comment.comments[i].entry;
			size_t len = m->data.vorbis_comment.comments[i].length;
			const char *eq = memchr(e, '=', len);
			if (eq != NULL)
				add_tag(d, e, (size_t)(eq - e), eq + 1, len - (size_t)(eq - e) - 1);
		}
	} else if (m->type == FLAC__METADATA_TYPE_PICTURE && fm->want_picture) {
		/* the front cover wins; otherwise the first picture */
		int type = (int)m->data.picture.type;
		if (m->data.picture.data_length > 0 && (fm->pic_type < 0 || (type == 3 && fm->pic_type != 3))) {
			unsigned char *p = malloc(m->data.picture.data_length);
			if (p != NULL) {
				memcpy(p, m->data.picture.data, m->data.picture.data_length);
				free(fm->pic);
				fm->pic = p;
				fm->pic_len = m->data.picture.data_length;
				fm->pic_type = type;
			}
		}
	}
}

static void meta_error(const FLAC__StreamDecoder *dec, FLAC__StreamDecoderErrorStatus status, void *client)
{
	(void)dec; (void)status; (void)client;
}

/* one pass over the metadata; returns 1 when the stream's metadata was read */
static int flac_read_meta(const char *path, flac_meta *fm, uint64_t *audio_pos)
{
	int ok = 0;
	FLAC__StreamDecoder *fd = FLAC__stream_decoder_new();
	if (fd == NULL)
		return 0;
	if (fm->want_picture) {
		FLAC__stream_decoder_set_metadata_ignore_all(fd);
		FLAC__stream_decoder_set_metadata_respond(fd, FLAC__METADATA_TYPE_PICTURE);
	} else {
		FLAC__stream_decoder_set_metadata_respond(fd, FLAC__METADATA_TYPE_VORBIS_COMMENT);
	}
	if (FLAC__stream_decoder_init_file(fd, path, meta_write, meta_metadata, meta_error, fm)
			== FLAC__STREAM_DECODER_INIT_STATUS_OK) {
		ok = FLAC__stream_decoder_process_until_end_of_metadata(fd) ? 1 : 0;
		if (ok && audio_pos != NULL && !FLAC__stream_decoder_get_decode_position(fd, audio_pos))
			*audio_pos = 0;
		FLAC__stream_decoder_finish(fd);
	}
	FLAC__stream_decoder_delete(fd);
	return ok;
}

static int flac_parse(decoder *d, const char *path, char *msg, size_t msglen)
{
	flac_meta fm;
	uint64_t audio_pos = 0;
	struct stat st;
	FILE *f = fopen(path, "rb");
	if (f == NULL) {
		snprintf(msg, msglen, "-2)%s: cannot open file (%s)", base_name(path), strerror(errno));
		return -2;
	}
	fclose(f);
	memset(&fm, 0, sizeof(fm));
	fm.d = d;
	fm.pic_type = -1;
	if (!flac_read_meta(path, &fm, &audio_pos) || !fm.have_info || d->sample_rate == 0 || d->channels == 0) {
		snprintf(msg, msglen, "-3)%s: not a valid FLAC stream", base_name(path));
		return -3;
	}
	d->audio_bytes = stat(path, &st) == 0 && (int64_t)st.st_size > (int64_t)audio_pos
		? (int64_t)st.st_size - (int64_t)audio_pos : 0;
	d->id3_offset = 0;
	return 0;
}

static FLAC__StreamDecoderWriteStatus play_write(const FLAC__StreamDecoder *dec, const FLAC__Frame *frame,
		const FLAC__int32 *const buffer[], void *client)
{
	decoder *d = client;
	(void)dec; (void)buffer;
	/* the PCM is dropped; only the position is kept */
	if (frame->header.number_type == FLAC__FRAME_NUMBER_TYPE_SAMPLE_NUMBER)
		d->decode_frame = (int64_t)frame->header.number.sample_number + frame->header.blocksize;
	else
		d->decode_frame += frame->header.blocksize;
	return FLAC__STREAM_DECODER_WRITE_STATUS_CONTINUE;
}

static int flac_open_stream(decoder *d)
{
	if (d->flac != NULL)
		return 1;
	d->flac = FLAC__stream_decoder_new();
	if (d->flac == NULL)
		return 0;
	if (FLAC__stream_decoder_init_file(d->flac, d->path, play_write, NULL, meta_error, d)
			!= FLAC__STREAM_DECODER_INIT_STATUS_OK) {
		FLAC__stream_decoder_delete(d->flac);
		d->flac = NULL;
		return 0;
	}
	d->decode_frame = 0;
	return 1;
}

static int flac_seek(decoder *d, int64_t frame)
{
	if (!flac_open_stream(d))
		return 0;
	if (d->total_frames >= 0 && frame >= d->total_frames) {
		d->decode_frame = frame;
		d->eos = 1;
		return 1;
	}
	if (frame == 0 && d->decode_frame == 0 && FLAC__stream_decoder_get_state(d->flac)
			<= FLAC__STREAM_DECODER_READ_METADATA) {
		d->eos = 0;
		return 1;
	}
	if (!FLAC__stream_decoder_seek_absolute(d->flac, (FLAC__uint64)frame)) {
		FLAC__stream_decoder_flush(d->flac);
		return 0;
	}
	d->decode_frame = frame;
	d->eos = 0;
	return 1;
}

static void flac_decode(decoder *d)
{
	int64_t before = d->decode_frame;
	if (d->flac == NULL || !FLAC__stream_decoder_process_single(d->flac)
			|| FLAC__stream_decoder_get_state(d->flac) == FLAC__STREAM_DECODER_END_OF_STREAM) {
		d->eos = 1;
		return;
	}
	/* metadata blocks deliver no frames; a stalled stream ends after the next call */
	if (d->decode_frame == before && FLAC__stream_decoder_get_state(d->flac) > FLAC__STREAM_DECODER_READ_FRAME)
		d->eos = 1;
	if (d->total_frames >= 0 && d->decode_frame >= d->total_frames)
		d->eos = 1;
}

/* ------------------------------------------------------------------------------------------ */
/* Codec-independent decoder operations (g_lock held) */

static int dec_seek_stream(decoder *d, int64_t frame)
{
	if (d->codec == CODEC_WAVE)
		return wav_seek(d, frame);
	if (d->codec == CODEC_FLAC)
		return flac_seek(d, frame);
	return 0;
}

/* moves the open stream to pos_frame when it is elsewhere */
static void dec_sync(decoder *d)
{
	int open = d->codec == CODEC_WAVE ? d->wav_file != NULL : d->flac != NULL;
	if (!open || d->decode_frame != d->pos_frame) {
		if (!dec_seek_stream(d, d->pos_frame))
			d->eos = 1;
	}
}

static void dec_decode(decoder *d, int64_t upto)
{
	if (d->codec == CODEC_WAVE)
		wav_decode(d, upto - d->decode_frame);
	else if (d->codec == CODEC_FLAC)
		flac_decode(d);
	else
		d->eos = 1;
}

static void dec_free(decoder *d)
{
	decoder **pp;
	for (pp = &g_decs; *pp != NULL; pp = &(*pp)->next) {
		if (*pp == d) {
			*pp = d->next;
			break;
		}
	}
	clear_parse(d);
	free(d->codec_name);
	free(d);
}

/* ------------------------------------------------------------------------------------------ */
/* Playback engine (g_lock held unless noted) */

/* current play position in frames from the file start */
static int64_t play_frame(decoder *d)
{
	if (g_session && !g_paused && !g_finished && g_handle == d->id) {
		int64_t f = g_base_frame + (int64_t)((double)(now_ns() - g_base_ns) * d->sample_rate / 1e9);
		if (f > d->end_frame)
			f = d->end_frame;
		if (d->eos && f > d->decode_frame)
			f = d->decode_frame > g_base_frame ? d->decode_frame : g_base_frame;
		return f;
	}
	return d->pos_frame;
}

static void call_complete(void)
{
	JNIEnv *env = NULL;
	jobject obj = NULL;
	jmethodID mid;
	if (g_vm == NULL || (*g_vm)->AttachCurrentThread(g_vm, (void **)&env, NULL) != JNI_OK)
		return;
	pthread_mutex_lock(&g_lock);
	mid = g_on_complete;
	if (g_srv != NULL && mid != NULL)
		obj = (*env)->NewLocalRef(env, g_srv);
	pthread_mutex_unlock(&g_lock);
	if (obj != NULL) {
		(*env)->CallVoidMethod(env, obj, mid);
		if ((*env)->ExceptionCheck(env)) {
			(*env)->ExceptionDescribe(env);
			(*env)->ExceptionClear(env);
		}
		(*env)->DeleteLocalRef(env, obj);
	}
	(*g_vm)->DetachCurrentThread(g_vm);
}

static void *play_thread(void *arg)
{
	unsigned gen = (unsigned)(uintptr_t)arg;
	int finished = 0;
	decoder *d;
	pthread_mutex_lock(&g_lock);
	d = find_dec(g_handle);
	if (d != NULL && g_gen == gen)
		dec_sync(d);
	while (g_gen == gen) {
		d = find_dec(g_handle);
		if (d == NULL)
			break;
		if (g_paused) {
			pthread_cond_wait(&g_cond, &g_lock);
			continue;
		}
		int64_t f = play_frame(d);
		int64_t upto = f < d->end_frame ? f : d->end_frame;
		while (!d->eos && d->decode_frame < upto)
			dec_decode(d, upto);
		if (f >= d->end_frame || (d->eos && f >= d->decode_frame)) {
			d->pos_frame = f;
			g_finished = 1;
			finished = 1;
			break;
		}
		struct timespec ts;
		int64_t wake = now_ns() + 20000000;
		ts.tv_sec = (time_t)(wake / 1000000000);
		ts.tv_nsec = (long)(wake % 1000000000);
		pthread_cond_timedwait(&g_cond, &g_lock, &ts);
	}
	pthread_mutex_unlock(&g_lock);
	if (finished)
		call_complete();
	return NULL;
}

/* ends the playback thread; may drop and retake g_lock */
static void stop_thread(void)
{
	decoder *d = find_dec(g_handle);
	if (d != NULL && g_session)
		d->pos_frame = play_frame(d);
	g_gen++;
	g_session = 0;
	g_paused = 0;
	g_finished = 0;
	pthread_cond_broadcast(&g_cond);
	if (g_thread_alive) {
		pthread_t t = g_thread;
		g_thread_alive = 0;
		if (pthread_equal(t, pthread_self())) {
			pthread_detach(t);
		} else {
			pthread_mutex_unlock(&g_lock);
			pthread_join(t, NULL);
			pthread_mutex_lock(&g_lock);
		}
	}
}

/* ------------------------------------------------------------------------------------------ */
/* AudioDecoder */

JNIEXPORT jint JNICALL Java_com_pelreren_simlosslessplay_AudioDecoder_load(JNIEnv *env, jobject obj, jstring codec)
{
	char *name = jstring_to_utf8(env, codec);
	decoder *d = calloc(1, sizeof(decoder));
	if (d == NULL) {
		free(name);
		return -1;
	}
	d->codec_name = name != NULL ? name : dup_bytes("", 0);
	d->codec = name == NULL ? CODEC_NONE
		: strcmp(name, "wave") == 0 ? CODEC_WAVE
		: strcmp(name, "flac") == 0 ? CODEC_FLAC : CODEC_NONE;
	d->total_frames = -1;
	pthread_mutex_lock(&g_lock);
	d->id = g_next_id++;
	d->next = g_decs;
	g_decs = d;
	pthread_mutex_unlock(&g_lock);
	set_long_field(env, obj, "startOffset", d->id);
	return d->codec != CODEC_NONE ? 0 : -1;
}

JNIEXPORT void JNICALL Java_com_pelreren_simlosslessplay_AudioDecoder_release(JNIEnv *env, jobject obj)
{
	pthread_mutex_lock(&g_lock);
	decoder *d = this_dec(env, obj);
	if (d != NULL) {
		if (g_handle == d->id && (g_session || g_thread_alive)) {
			stop_thread();
			d = this_dec(env, obj);
		}
		if (d != NULL)
			dec_free(d);
	}
	pthread_mutex_unlock(&g_lock);
	set_long_field(env, obj, "startOffset", 0);
}

/* opens path for this decoder; returns 0, or a code with msg filled */
static int dec_open(decoder *d, const char *path, int start_ms, int end_ms, char *msg, size_t msglen)
{
	int r;
	clear_parse(d);
	if (d->codec == CODEC_NONE) {
		snprintf(msg, msglen, "-1)%s: codec \"%s\" is not supported by this build", base_name(path), d->codec_name);
		return -1;
	}
	d->path = dup_bytes(path, strlen(path));
	if (d->path == NULL) {
		snprintf(msg, msglen, "-4)out of memory");
		return -4;
	}
	r = d->codec == CODEC_WAVE ? wav_parse(d, path, msg, msglen) : flac_parse(d, path, msg, msglen);
	if (r != 0) {
		clear_parse(d);
		return r;
	}
	d->start_frame = start_ms > 0 ? (int64_t)start_ms * d->sample_rate / 1000 : 0;
	d->end_frame = end_ms > 0 ? (int64_t)end_ms * d->sample_rate / 1000
		: d->total_frames >= 0 ? d->total_frames : INT64_MAX;
	if (d->total_frames >= 0 && d->end_frame > d->total_frames)
		d->end_frame = d->total_frames;
	if (d->start_frame > d->end_frame)
		d->start_frame = d->end_frame;
	d->pos_frame = d->start_frame;
	d->decode_frame = -1;   /* no stream open yet */
	d->eos = 0;
	d->parsed = 1;
	return 0;
}

JNIEXPORT jstring JNICALL Java_com_pelreren_simlosslessplay_AudioDecoder_parseMusicData(JNIEnv *env, jobject obj,
		jstring jpath, jint start_ms, jint end_ms, jboolean wait)
{
	char msg[1024];
	char *path = jstring_to_utf8(env, jpath);
	(void)wait;
	msg[0] = '\0';
	if (path == NULL)
		return utf8_to_jstring(env, "-2)no file name");
	pthread_mutex_lock(&g_lock);
	decoder *d = this_dec(env, obj);
	if (d == NULL)
		snprintf(msg, sizeof(msg), "-1)%s: no decoder loaded", base_name(path));
	else
		dec_open(d, path, start_ms, end_ms, msg, sizeof(msg));
	pthread_mutex_unlock(&g_lock);
	free(path);
	return utf8_to_jstring(env, msg);
}

JNIEXPORT jint JNICALL Java_com_pelreren_simlosslessplay_AudioDecoder_openmetaonly(JNIEnv *env, jobject obj, jstring jpath)
{
	char msg[1024];
	int r = -1;
	char *path = jstring_to_utf8(env, jpath);
	if (path == NULL)
		return -2;
	pthread_mutex_lock(&g_lock);
	decoder *d = this_dec(env, obj);
	if (d != NULL)
		r = dec_open(d, path, 0, -1, msg, sizeof(msg));
	pthread_mutex_unlock(&g_lock);
	free(path);
	return r;
}

#define DEC_GETTER(NAME, EXPR) \
JNIEXPORT jint JNICALL Java_com_pelreren_simlosslessplay_AudioDecoder_##NAME(JNIEnv *env, jobject obj) \
{ \
	jint r = 0; \
	pthread_mutex_lock(&g_lock); \
	decoder *d = this_dec(env, obj); \
	if (d != NULL && d->parsed) \
		r = (jint)(EXPR); \
	pthread_mutex_unlock(&g_lock); \
	return r; \
}

DEC_GETTER(samplerate, d->sample_rate)
DEC_GETTER(channels, d->channels)
DEC_GETTER(bps, d->bits)
DEC_GETTER(totalseconds, d->end_frame == INT64_MAX ? 0 : (d->end_frame - d->start_frame) / d->sample_rate)
DEC_GETTER(bitrate, d->codec == CODEC_WAVE ? (int64_t)d->sample_rate * d->block_align * 8 / 1000
	: d->total_frames > 0 ? (int64_t)((double)d->audio_bytes * 8 * d->sample_rate / d->total_frames / 1000 + 0.5) : 0)
DEC_GETTER(getid3pos, d->id3_offset)

JNIEXPORT jstring JNICALL Java_com_pelreren_simlosslessplay_AudioDecoder_getcodecprofile(JNIEnv *env, jobject obj)
{
	(void)obj;
	return utf8_to_jstring(env, "");
}

JNIEXPORT jint JNICALL Java_com_pelreren_simlosslessplay_AudioDecoder_seek(JNIEnv *env, jobject obj, jdouble seconds)
{
	jint r = -1;
	pthread_mutex_lock(&g_lock);
	decoder *d = this_dec(env, obj);
	if (d != NULL && d->parsed && !isnan(seconds) && seconds >= 0) {
		double t = d->start_frame + seconds * d->sample_rate;
		if (t > (double)d->end_frame) {
			r = -2;
		} else if (!dec_seek_stream(d, (int64_t)llround(t))) {
			r = -3;
		} else {
			r = 0;
			d->pos_frame = (int64_t)llround(t);
			if (g_session && g_handle == d->id) {
				g_base_frame = d->pos_frame;
				g_base_ns = now_ns();
				g_finished = 0;
			}
		}
	}
	pthread_mutex_unlock(&g_lock);
	return r;
}

JNIEXPORT jdouble JNICALL Java_com_pelreren_simlosslessplay_AudioDecoder_subsongstarttime(JNIEnv *env, jobject obj,
		jint direction)
{
	(void)env; (void)obj; (void)direction;
	return -1.0;   /* no subsongs */
}

/* Java tag names and the keys that hold them: Vorbis comment fields, then WAV INFO ids */
static const char *const tag_map[][4] = {
	{"title", "TITLE", NULL, "INAM"},
	{"artist", "ARTIST", NULL, "IART"},
	{"album", "ALBUM", NULL, "IPRD"},
	{"albumartist", "ALBUMARTIST", NULL, NULL},
	{"track", "TRACKNUMBER", NULL, "ITRK"},
	{"tracknumber", "TRACKNUMBER", NULL, "ITRK"},
	{"discnumber", "DISCNUMBER", NULL, NULL},
	{"year", "DATE", "YEAR", "ICRD"},
	{"date", "DATE", "YEAR", "ICRD"},
	{"genre", "GENRE", NULL, "IGNR"},
	{"composer", "COMPOSER", NULL, NULL},
	{"comment", "COMMENT", NULL, "ICMT"},
	{"cuesheet", "CUESHEET", NULL, NULL},
	{"lyrics", "LYRICS", "UNSYNCEDLYRICS", NULL},
};

JNIEXPORT jstring JNICALL Java_com_pelreren_simlosslessplay_AudioDecoder_tag(JNIEnv *env, jobject obj, jstring jname)
{
	char *value = NULL;
	char *name = jstring_to_utf8(env, jname);
	pthread_mutex_lock(&g_lock);
	decoder *d = this_dec(env, obj);
	if (d != NULL && d->parsed && name != NULL) {
		const char *v = NULL;
		size_t i;
		for (i = 0; i < sizeof(tag_map) / sizeof(tag_map[0]); i++) {
			if (strcasecmp(tag_map[i][0], name) != 0)
				continue;
			if (d->codec == CODEC_FLAC) {
				v = find_tag(d, tag_map[i][1]);
				if (v == NULL && tag_map[i][2] != NULL)
					v = find_tag(d, tag_map[i][2]);
			} else if (tag_map[i][3] != NULL) {
				v = find_tag(d, tag_map[i][3]);
			}
			break;
		}
		if (i == sizeof(tag_map) / sizeof(tag_map[0]))
			v = find_tag(d, name);
		if (v != NULL)
			value = dup_bytes(v, strlen(v));
	}
	pthread_mutex_unlock(&g_lock);
	free(name);
	jstring r = utf8_to_jstring(env, value);
	free(value);
	return r;
}

JNIEXPORT jbyteArray JNICALL Java_com_pelreren_simlosslessplay_AudioDecoder_picture(JNIEnv *env, jobject obj)
{
	flac_meta fm;
	jbyteArray r = NULL;
	memset(&fm, 0, sizeof(fm));
	fm.pic_type = -1;
	fm.want_picture = 1;
	pthread_mutex_lock(&g_lock);
	decoder *d = this_dec(env, obj);
	if (d != NULL && d->parsed && d->codec == CODEC_FLAC) {
		fm.d = d;
		flac_read_meta(d->path, &fm, NULL);
	}
	pthread_mutex_unlock(&g_lock);
	if (fm.pic != NULL) {
		r = (*env)->NewByteArray(env, (jsize)fm.pic_len);
		if (r != NULL)
			(*env)->SetByteArrayRegion(env, r, 0, (jsize)fm.pic_len, (const jbyte *)fm.pic);
		free(fm.pic);
	}
	return r;
}

JNIEXPORT void JNICALL Java_com_pelreren_simlosslessplay_AudioDecoder_setLibPath(JNIEnv *env, jclass cls, jstring path)
{
	char *p = jstring_to_utf8(env, path);
	(void)cls;
	pthread_mutex_lock(&g_lock);
	free(g_lib_path);
	g_lib_path = p;
	pthread_mutex_unlock(&g_lock);
}

JNIEXPORT jstring JNICALL Java_com_pelreren_simlosslessplay_AudioDecoder_getTargetArchAbi(JNIEnv *env, jclass cls)
{
	struct utsname u;
	const char *abi = "unknown";
	(void)cls;
	if (uname(&u) == 0) {
		abi = u.machine;
		if (strcmp(u.machine, "aarch64") == 0 || strcmp(u.machine, "arm64") == 0)
			abi = "arm64-v8a";
		else if (strcmp(u.machine, "x86_64") == 0 || strcmp(u.machine, "amd64") == 0)
			abi = "x86_64";
		else if (strncmp(u.machine, "armv7", 5) == 0 || strcmp(u.machine, "armv8l") == 0)
			abi = "armeabi-v7a";
		else if (u.machine[0] == 'i' && strcmp(u.machine + 2, "86") == 0)
			abi = "x86";
	}
	return utf8_to_jstring(env, abi);
}

/* ------------------------------------------------------------------------------------------ */
/* Audiotag: the handle holds 1 for "apetag" and 2 for "id3tag"; no tag is parsed. */

JNIEXPORT jint JNICALL Java_com_pelreren_simlosslessplay_Audiotag_load(JNIEnv *env, jobject obj, jstring jname)
{
	char *name = jstring_to_utf8(env, jname);
	jlong kind = name == NULL ? 0 : strcmp(name, "apetag") == 0 ? 1 : strcmp(name, "id3tag") == 0 ? 2 : 0;
	free(name);
	set_long_field(env, obj, "handle", kind);
	return kind != 0 ? 0 : -1;
}

static int has_bytes_at(FILE *f, int64_t pos, const char *magic, size_t n)
{
	char buf[8];
	return pos >= 0 && n <= sizeof(buf) && fseeko(f, pos, SEEK_SET) == 0 && fread(buf, 1, n, f) == n
		&& memcmp(buf, magic, n) == 0;
}

/* -1: no such tag in the file; -2: a tag is there but the stand-in does not read it */
JNIEXPORT jint JNICALL Java_com_pelreren_simlosslessplay_Audiotag_open(JNIEnv *env, jobject obj, jstring jpath,
		jint offset)
{
	jlong kind = get_long_field(env, obj, "handle");
	char *path = jstring_to_utf8(env, jpath);
	FILE *f = path != NULL ? fopen(path, "rb") : NULL;
	int found = 0;
	free(path);
	if (kind == 0 || f == NULL) {
		if (f != NULL)
			fclose(f);
		return -1;
	}
	struct stat st;
	int64_t size = fstat(fileno(f), &st) == 0 ? (int64_t)st.st_size : 0;
	if (kind == 1)
		found = has_bytes_at(f, size - 32, "APETAGEX", 8) || has_bytes_at(f, size - 160, "APETAGEX", 8)
			|| has_bytes_at(f, offset, "APETAGEX", 8);
	else
		found = has_bytes_at(f, offset, "ID3", 3) || has_bytes_at(f, size - 128, "TAG", 3);
	fclose(f);
	return found ? -2 : -1;
}

JNIEXPORT jbyteArray JNICALL Java_com_pelreren_simlosslessplay_Audiotag_getstring(JNIEnv *env, jobject obj, jstring name)
{
	(void)env; (void)obj; (void)name;
	return NULL;
}

JNIEXPORT jbyteArray JNICALL Java_com_pelreren_simlosslessplay_Audiotag_getpicture(JNIEnv *env, jobject obj)
{
	(void)env; (void)obj;
	return NULL;
}

JNIEXPORT void JNICALL Java_com_pelreren_simlosslessplay_Audiotag_release(JNIEnv *env, jobject obj)
{
	set_long_field(env, obj, "handle", 0);
}

/* ------------------------------------------------------------------------------------------ */
/* SimPlaySrv: output engine */

/* a(): resume */
JNIEXPORT void JNICALL Java_com_pelreren_simlosslessplay_SimPlaySrv_a(JNIEnv *env, jclass cls)
{
	(void)env; (void)cls;
	pthread_mutex_lock(&g_lock);
	decoder *d = find_dec(g_handle);
	if (g_session && g_paused && d != NULL) {
		g_base_frame = d->pos_frame;
		g_base_ns = now_ns();
		g_paused = 0;
		pthread_cond_broadcast(&g_cond);
	}
	pthread_mutex_unlock(&g_lock);
}

/* b(): a started session exists (playing, paused or finished, until k()) */
JNIEXPORT jboolean JNICALL Java_com_pelreren_simlosslessplay_SimPlaySrv_b(JNIEnv *env, jclass cls)
{
	jboolean r;
	(void)env; (void)cls;
	pthread_mutex_lock(&g_lock);
	r = g_session ? JNI_TRUE : JNI_FALSE;
	pthread_mutex_unlock(&g_lock);
	return r;
}

/* c(): open the output; 2 when newly opened, 1 when already open */
JNIEXPORT jint JNICALL Java_com_pelreren_simlosslessplay_SimPlaySrv_c(JNIEnv *env, jclass cls)
{
	jint r;
	(void)env; (void)cls;
	pthread_mutex_lock(&g_lock);
	r = g_device_open ? 1 : 2;
	g_device_open = 1;
	pthread_mutex_unlock(&g_lock);
	return r;
}

/* d(): release the output; playback stops */
JNIEXPORT void JNICALL Java_com_pelreren_simlosslessplay_SimPlaySrv_d(JNIEnv *env, jclass cls)
{
	(void)env; (void)cls;
	pthread_mutex_lock(&g_lock);
	stop_thread();
	g_device_open = 0;
	pthread_mutex_unlock(&g_lock);
}

/* e(): start playing the j() decoder from its position; does not wait */
JNIEXPORT jboolean JNICALL Java_com_pelreren_simlosslessplay_SimPlaySrv_e(JNIEnv *env, jclass cls)
{
	jboolean r = JNI_FALSE;
	(void)env; (void)cls;
	pthread_mutex_lock(&g_lock);
	decoder *d = find_dec(g_handle);
	if (d != NULL && d->parsed) {
		if (g_session || g_thread_alive)
			stop_thread();
		d = find_dec(g_handle);
	}
	if (d != NULL && d->parsed) {
		g_gen++;
		g_session = 1;
		g_paused = 0;
		g_finished = 0;
		g_base_frame = d->pos_frame;
		g_base_ns = now_ns();
		if (pthread_create(&g_thread, NULL, play_thread, (void *)(uintptr_t)g_gen) == 0) {
			g_thread_alive = 1;
			r = JNI_TRUE;
		} else {
			g_session = 0;
		}
	}
	pthread_mutex_unlock(&g_lock);
	return r;
}

/* f(): pause */
JNIEXPORT void JNICALL Java_com_pelreren_simlosslessplay_SimPlaySrv_f(JNIEnv *env, jclass cls)
{
	(void)env; (void)cls;
	pthread_mutex_lock(&g_lock);
	decoder *d = find_dec(g_handle);
	if (g_session && !g_paused && d != NULL) {
		d->pos_frame = play_frame(d);
		g_paused = 1;
		pthread_cond_broadcast(&g_cond);
	}
	pthread_mutex_unlock(&g_lock);
}

/* g(): position in ms from the start of the track (cue sub-track start included) */
JNIEXPORT jint JNICALL Java_com_pelreren_simlosslessplay_SimPlaySrv_g(JNIEnv *env, jclass cls)
{
	jint r = 0;
	(void)env; (void)cls;
	pthread_mutex_lock(&g_lock);
	decoder *d = find_dec(g_handle);
	if (d != NULL && d->parsed) {
		int64_t f = play_frame(d) - d->start_frame;
		r = f > 0 ? (jint)(f * 1000 / d->sample_rate) : 0;
	}
	pthread_mutex_unlock(&g_lock);
	return r;
}

/* h(): engine init: no session, no decoder, effects at their defaults */
JNIEXPORT void JNICALL Java_com_pelreren_simlosslessplay_SimPlaySrv_h(JNIEnv *env, jclass cls)
{
	(void)env; (void)cls;
	pthread_mutex_lock(&g_lock);
	stop_thread();
	g_handle = 0;
	fx_eq_on = 0;
	fx_preset = -1;
	memset(fx_bands, 0, sizeof(fx_bands));
	fx_virt_on = fx_virt_strength = fx_bass_on = fx_bass_strength = 0;
	pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL Java_com_pelreren_simlosslessplay_SimPlaySrv_i(JNIEnv *env, jclass cls, jboolean enable)
{
	(void)env; (void)cls; (void)enable;
}

JNIEXPORT jboolean JNICALL Java_com_pelreren_simlosslessplay_SimPlaySrv_isAudioFxSupported(JNIEnv *env, jobject obj)
{
	(void)env; (void)obj;
	return JNI_FALSE;   /* no effect is applied: there is no sound */
}

/* j(): the decoder to play */
JNIEXPORT void JNICALL Java_com_pelreren_simlosslessplay_SimPlaySrv_j(JNIEnv *env, jclass cls, jlong handle)
{
	(void)env; (void)cls;
	pthread_mutex_lock(&g_lock);
	if (handle != g_handle && (g_session || g_thread_alive))
		stop_thread();
	g_handle = handle;
	pthread_mutex_unlock(&g_lock);
}

/* k(): stop; true when stopped or already idle */
JNIEXPORT jboolean JNICALL Java_com_pelreren_simlosslessplay_SimPlaySrv_k(JNIEnv *env, jclass cls)
{
	(void)env; (void)cls;
	pthread_mutex_lock(&g_lock);
	stop_thread();
	pthread_mutex_unlock(&g_lock);
	return JNI_TRUE;
}

/* l(): this object gets onPlayComplete() at the end of a track */
JNIEXPORT void JNICALL Java_com_pelreren_simlosslessplay_SimPlaySrv_l(JNIEnv *env, jobject obj)
{
	jobject ref = (*env)->NewGlobalRef(env, obj);
	jclass cls = (*env)->GetObjectClass(env, obj);
	jmethodID mid = (*env)->GetMethodID(env, cls, "onPlayComplete", "()V");
	(*env)->DeleteLocalRef(env, cls);
	if (mid == NULL)
		(*env)->ExceptionClear(env);
	pthread_mutex_lock(&g_lock);
	jobject old = g_srv;
	g_srv = ref;
	g_on_complete = mid;
	pthread_mutex_unlock(&g_lock);
	if (old != NULL)
		(*env)->DeleteGlobalRef(env, old);
}

JNIEXPORT void JNICALL Java_com_pelreren_simlosslessplay_SimPlaySrv_m(JNIEnv *env, jobject obj, jboolean enable)
{
	(void)env; (void)obj; (void)enable;
}

/* n(): audio session id for the Java effects */
JNIEXPORT jint JNICALL Java_com_pelreren_simlosslessplay_SimPlaySrv_n(JNIEnv *env, jobject obj)
{
	(void)env; (void)obj;
	return AUDIO_SESSION_ID;
}

JNIEXPORT void JNICALL Java_com_pelreren_simlosslessplay_SimPlaySrv_o(JNIEnv *env, jobject obj, jint value)
{
	(void)env; (void)obj; (void)value;
}

/* p(): the native output mode is never on */
JNIEXPORT jboolean JNICALL Java_com_pelreren_simlosslessplay_SimPlaySrv_p(JNIEnv *env, jobject obj)
{
	(void)env; (void)obj;
	return JNI_FALSE;
}

/* ------------------------------------------------------------------------------------------ */
/* SimPlaySrv: stored effect values */

JNIEXPORT void JNICALL Java_com_pelreren_simlosslessplay_SimPlaySrv_getAudioFxInitValues(JNIEnv *env, jobject obj,
		jintArray vals)
{
	jint v[9];
	(void)obj;
	if (vals == NULL)
		return;
	pthread_mutex_lock(&g_lock);
	v[0] = EQ_BANDS;
	v[1] = fx_eq_on;
	v[2] = fx_preset;
	v[3] = 1;
	v[4] = fx_virt_on;
	v[5] = fx_virt_strength;
	v[6] = 1;
	v[7] = fx_bass_on;
	v[8] = fx_bass_strength;
	pthread_mutex_unlock(&g_lock);
	jsize n = (*env)->GetArrayLength(env, vals);
	(*env)->SetIntArrayRegion(env, vals, 0, n < 9 ? n : 9, v);
}

#define FX_SETTER(NAME, JTYPE, STMT) \
JNIEXPORT void JNICALL Java_com_pelreren_simlosslessplay_SimPlaySrv_##NAME(JNIEnv *env, jobject obj, JTYPE value) \
{ \
	(void)env; (void)obj; \
	pthread_mutex_lock(&g_lock); \
	STMT; \
	pthread_mutex_unlock(&g_lock); \
}

FX_SETTER(setEqualizerEnable, jboolean, fx_eq_on = value ? 1 : 0)
FX_SETTER(setVirtualizerEnable, jboolean, fx_virt_on = value ? 1 : 0)
FX_SETTER(setBassBoostEnable, jboolean, fx_bass_on = value ? 1 : 0)
FX_SETTER(setVirtualizerStrength, jshort, fx_virt_strength = value)
FX_SETTER(setBassBoostStrength, jshort, fx_bass_strength = value)

JNIEXPORT void JNICALL Java_com_pelreren_simlosslessplay_SimPlaySrv_setEqualizerUsePreset(JNIEnv *env, jobject obj,
		jshort preset)
{
	(void)env; (void)obj;
	pthread_mutex_lock(&g_lock);
	if (preset >= 0 && preset < EQ_PRESETS) {
		fx_preset = preset;
		memcpy(fx_bands, eq_preset_levels[preset], sizeof(fx_bands));
	}
	pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL Java_com_pelreren_simlosslessplay_SimPlaySrv_setEqualizerBandLevel(JNIEnv *env, jobject obj,
		jshort band, jshort level)
{
	(void)env; (void)obj;
	pthread_mutex_lock(&g_lock);
	if (band >= 0 && band < EQ_BANDS) {
		fx_bands[band] = level;
		fx_preset = -1;
	}
	pthread_mutex_unlock(&g_lock);
}

JNIEXPORT jobjectArray JNICALL Java_com_pelreren_simlosslessplay_SimPlaySrv_getEqualizerPresets(JNIEnv *env, jobject obj)
{
	int i;
	(void)obj;
	jclass str = (*env)->FindClass(env, "java/lang/String");
	if (str == NULL)
		return NULL;
	jobjectArray r = (*env)->NewObjectArray(env, EQ_PRESETS, str, NULL);
	for (i = 0; r != NULL && i < EQ_PRESETS; i++) {
		jstring s = utf8_to_jstring(env, eq_preset_names[i]);
		(*env)->SetObjectArrayElement(env, r, i, s);
		(*env)->DeleteLocalRef(env, s);
	}
	(*env)->DeleteLocalRef(env, str);
	return r;
}

static jintArray int_array(JNIEnv *env, const int *v, int n)
{
	jint tmp[EQ_BANDS];
	int i;
	jintArray r = (*env)->NewIntArray(env, n);
	for (i = 0; i < n; i++)
		tmp[i] = v[i];
	if (r != NULL)
		(*env)->SetIntArrayRegion(env, r, 0, n, tmp);
	return r;
}

JNIEXPORT jintArray JNICALL Java_com_pelreren_simlosslessplay_SimPlaySrv_getEqualizerBandValues(JNIEnv *env, jobject obj)
{
	int v[EQ_BANDS];
	(void)obj;
	pthread_mutex_lock(&g_lock);
	memcpy(v, fx_bands, sizeof(v));
	pthread_mutex_unlock(&g_lock);
	return int_array(env, v, EQ_BANDS);
}

JNIEXPORT jintArray JNICALL Java_com_pelreren_simlosslessplay_SimPlaySrv_getEqualizerBandLevelRange(JNIEnv *env, jobject obj)
{
	(void)obj;
	return int_array(env, eq_level_range, 2);
}

JNIEXPORT jintArray JNICALL Java_com_pelreren_simlosslessplay_SimPlaySrv_getEqualizerCenterFreqValues(JNIEnv *env,
		jobject obj)
{
	(void)obj;
	return int_array(env, eq_center_freqs, EQ_BANDS);
}
