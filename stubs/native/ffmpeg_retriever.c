/*
 * Stand-in for libffmpeg_v7_neon_v1.0.so, the app's own FFmpeg engine library (built for ARMv7
 * with NEON), which cannot be had. It implements the native methods of
 * com.dorritro.android.player.support.mediaRetrieverEngine.FFMpegRetriever with the FFmpeg
 * libraries (libavformat, libavcodec, libswscale): open a file or url, report its metadata
 * (duration in microseconds) and decode the frame at a time into the caller's ARGB int buffer
 * (0xAARRGGBB, as Bitmap.setPixels reads it) at the asked size.
 *
 * FFMpegRetriever.release() does nothing and frees only in finalize(), so a context keeps the
 * metadata and the url, not an open file: each frame request opens, decodes and closes.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <libavcodec/avcodec.h>
#include <libavformat/avformat.h>
#include <libavutil/mem.h>
#include <libswscale/swscale.h>

#define JNI(name) Java_com_dorritro_android_player_support_mediaRetrieverEngine_FFMpegRetriever_native_1##name

typedef struct {
    char *url;              /* NULL until a data source is set */
    int photo_mode;         /* decode up to the asked time, not just to the key frame before it */
    int64_t duration_us, bit_rate, file_size;
    int width, height, fps, channels, sample_rate;
    char video_codec[32], audio_codec[32];
} Retriever;

/* Java's int mNativeContext cannot hold a pointer: it holds an index into this table, plus 1. */
static Retriever **s_table;
static int s_table_size;
static pthread_mutex_t s_lock = PTHREAD_MUTEX_INITIALIZER;
static jfieldID s_context;

static void throw_new(JNIEnv *env, const char *clazz, const char *msg)
{
    jclass c = (*env)->FindClass(env, clazz);
    if (c) (*env)->ThrowNew(env, c, msg);
}

static jfieldID context_field(JNIEnv *env, jobject thiz)
{
    if (!s_context) {
        jclass c = (*env)->GetObjectClass(env, thiz);
        s_context = (*env)->GetFieldID(env, c, "mNativeContext", "I");
    }
    return s_context;
}

static jint handle_of(JNIEnv *env, jobject thiz)
{
    return (*env)->GetIntField(env, thiz, context_field(env, thiz));
}

/* Call with s_lock held. */
static Retriever *lookup(jint handle)
{
    return handle > 0 && handle <= s_table_size ? s_table[handle - 1] : NULL;
}

/* Copies the metadata of thiz into out; throws IllegalStateException when no source is set. */
static int source(JNIEnv *env, jobject thiz, Retriever *out)
{
    pthread_mutex_lock(&s_lock);
    Retriever *r = lookup(handle_of(env, thiz));
    int ok = r && r->url;
    if (ok) *out = *r;
    pthread_mutex_unlock(&s_lock);
    if (!ok) throw_new(env, "java/lang/IllegalStateException", "no data source");
    return ok;
}

/* Opens url and reads its stream info; a network read gives up after 10 s. */
static int open_input(AVFormatContext **fmt, const char *url)
{
    AVDictionary *opts = NULL;
    av_dict_set(&opts, "rw_timeout", "10000000", 0);
    int ret = avformat_open_input(fmt, url, NULL, &opts);
    av_dict_free(&opts);
    if (ret >= 0 && (ret = avformat_find_stream_info(*fmt, NULL)) < 0) avformat_close_input(fmt);
    return ret;
}

/* Opens url and reads its metadata into r. Returns 0, or a negative AVERROR. */
static int probe(const char *url, Retriever *r)
{
    AVFormatContext *fmt = NULL;
    int ret = open_input(&fmt, url);
    if (ret < 0) return ret;
    r->duration_us = fmt->duration != AV_NOPTS_VALUE ? fmt->duration : 0;
    r->bit_rate = fmt->bit_rate;
    r->file_size = fmt->pb && avio_size(fmt->pb) > 0 ? avio_size(fmt->pb) : 0;
    int v = av_find_best_stream(fmt, AVMEDIA_TYPE_VIDEO, -1, -1, NULL, 0);
    if (v >= 0) {
        AVStream *st = fmt->streams[v];
        AVRational rate = av_guess_frame_rate(fmt, st, NULL);
        r->width = st->codecpar->width;
        r->height = st->codecpar->height;
        r->fps = rate.den > 0 ? (int)(av_q2d(rate) + 0.5) : 0;
        if (st->codecpar->bit_rate > 0) r->bit_rate = st->codecpar->bit_rate;
        snprintf(r->video_codec, sizeof(r->video_codec), "%s", avcodec_get_name(st->codecpar->codec_id));
    }
    int a = av_find_best_stream(fmt, AVMEDIA_TYPE_AUDIO, -1, -1, NULL, 0);
    if (a >= 0) {
        AVCodecParameters *par = fmt->streams[a]->codecpar;
        r->channels = par->ch_layout.nb_channels;
        r->sample_rate = par->sample_rate;
        snprintf(r->audio_codec, sizeof(r->audio_codec), "%s", avcodec_get_name(par->codec_id));
    }
    avformat_close_input(&fmt);
    return 0;
}

/*
 * Decodes the video frame at time_us and scales it to w x h into out (native-endian 0xAARRGGBB).
 * Seeks to the key frame at or before the time; in exact mode it decodes on to the time itself.
 * Past the end, the last frame is used. Returns 0, or -1 when there is no frame.
 */
static int decode_frame(const char *url, int64_t time_us, int exact, int w, int h, uint32_t *out)
{
    AVFormatContext *fmt = NULL;
    AVCodecContext *dec = NULL;
    AVPacket *pkt = av_packet_alloc();
    AVFrame *frame = av_frame_alloc(), *last = av_frame_alloc();
    struct SwsContext *sws = NULL;
    const AVCodec *codec = NULL;
    int ret = -1, v, eof = 0, done = 0;

    if (!pkt || !frame || !last || open_input(&fmt, url) < 0) goto end;
    if ((v = av_find_best_stream(fmt, AVMEDIA_TYPE_VIDEO, -1, -1, &codec, 0)) < 0) goto end;
    AVStream *st = fmt->streams[v];
    if (!(dec = avcodec_alloc_context3(codec))) goto end;
    if (avcodec_parameters_to_context(dec, st->codecpar) < 0 || avcodec_open2(dec, codec, NULL) < 0) goto end;

    int64_t target = av_rescale_q(time_us, AV_TIME_BASE_Q, st->time_base);
    if (st->start_time != AV_NOPTS_VALUE) target += st->start_time;
    if (time_us > 0) av_seek_frame(fmt, v, target, AVSEEK_FLAG_BACKWARD);

    while (!done && !eof) {
        if (av_read_frame(fmt, pkt) < 0) {
            eof = 1;
            avcodec_send_packet(dec, NULL); /* drain the frames still in the decoder */
        } else if (pkt->stream_index == v) {
            avcodec_send_packet(dec, pkt);
        }
        av_packet_unref(pkt);
        while (!done && avcodec_receive_frame(dec, frame) == 0) {
            av_frame_unref(last);
            av_frame_move_ref(last, frame);
            done = !exact || last->best_effort_timestamp == AV_NOPTS_VALUE
                    || last->best_effort_timestamp >= target;
        }
    }
    if (!last->data[0]) goto end;

    sws = sws_getContext(last->width, last->height, last->format, w, h, AV_PIX_FMT_RGB32,
                         SWS_BILINEAR, NULL, NULL, NULL);
    if (!sws) goto end;
    uint8_t *dst[4] = { (uint8_t *)out };
    int dst_stride[4] = { w * 4 };
    sws_scale(sws, (const uint8_t *const *)last->data, last->linesize, 0, last->height, dst, dst_stride);
    for (int i = 0; i < w * h; i++) out[i] |= 0xFF000000u; /* opaque */
    ret = 0;
end:
    sws_freeContext(sws);
    av_frame_free(&frame);
    av_frame_free(&last);
    av_packet_free(&pkt);
    avcodec_free_context(&dec);
    avformat_close_input(&fmt);
    return ret;
}

JNIEXPORT void JNICALL JNI(init)(JNIEnv *env, jclass clazz)
{
    s_context = (*env)->GetFieldID(env, clazz, "mNativeContext", "I");
    av_log_set_level(AV_LOG_ERROR);
}

JNIEXPORT void JNICALL JNI(setup)(JNIEnv *env, jobject thiz)
{
    Retriever *r = calloc(1, sizeof(Retriever));
    int i;
    if (!r) {
        throw_new(env, "java/lang/RuntimeException", "out of memory");
        return;
    }
    pthread_mutex_lock(&s_lock);
    for (i = 0; i < s_table_size && s_table[i]; i++)
        ;
    if (i == s_table_size) {
        int size = s_table_size ? s_table_size * 2 : 64;
        Retriever **table = realloc(s_table, size * sizeof(Retriever *));
        if (!table) {
            pthread_mutex_unlock(&s_lock);
            free(r);
            throw_new(env, "java/lang/RuntimeException", "out of memory");
            return;
        }
        memset(table + s_table_size, 0, (size - s_table_size) * sizeof(Retriever *));
        s_table = table;
        s_table_size = size;
    }
    s_table[i] = r;
    pthread_mutex_unlock(&s_lock);
    (*env)->SetIntField(env, thiz, context_field(env, thiz), i + 1);
}

static void free_context(JNIEnv *env, jobject thiz)
{
    jint handle = handle_of(env, thiz);
    pthread_mutex_lock(&s_lock);
    Retriever *r = lookup(handle);
    if (r) {
        s_table[handle - 1] = NULL;
        free(r->url);
        free(r);
    }
    pthread_mutex_unlock(&s_lock);
    (*env)->SetIntField(env, thiz, context_field(env, thiz), 0);
}

JNIEXPORT void JNICALL JNI(release)(JNIEnv *env, jobject thiz) { free_context(env, thiz); }
JNIEXPORT void JNICALL JNI(finalize)(JNIEnv *env, jobject thiz) { free_context(env, thiz); }

JNIEXPORT void JNICALL JNI(setDataSource)(JNIEnv *env, jobject thiz, jstring jurl)
{
    if (!jurl) {
        throw_new(env, "java/lang/IllegalArgumentException", "null url");
        return;
    }
    const char *url = (*env)->GetStringUTFChars(env, jurl, NULL);
    Retriever info = { 0 };
    int err = probe(url, &info);
    if (err < 0) {
        char msg[512];
        snprintf(msg, sizeof(msg), "cannot open %s: %s", url, av_err2str(err));
        (*env)->ReleaseStringUTFChars(env, jurl, url);
        throw_new(env, "java/lang/IllegalArgumentException", msg);
        return;
    }
    info.url = strdup(url);
    (*env)->ReleaseStringUTFChars(env, jurl, url);

    pthread_mutex_lock(&s_lock);
    Retriever *r = lookup(handle_of(env, thiz));
    if (r) {
        info.photo_mode = r->photo_mode;
        free(r->url);
        *r = info;
    }
    pthread_mutex_unlock(&s_lock);
    if (!r) {
        free(info.url);
        throw_new(env, "java/lang/IllegalStateException", "released");
    }
}

JNIEXPORT void JNICALL JNI(setPhotoImageMode)(JNIEnv *env, jobject thiz, jboolean photo)
{
    pthread_mutex_lock(&s_lock);
    Retriever *r = lookup(handle_of(env, thiz));
    if (r) r->photo_mode = photo;
    pthread_mutex_unlock(&s_lock);
}

JNIEXPORT jlong JNICALL JNI(getDuration)(JNIEnv *env, jobject thiz)
{
    Retriever r;
    return source(env, thiz, &r) ? r.duration_us : 0;
}

JNIEXPORT jint JNICALL JNI(getVideoFPS)(JNIEnv *env, jobject thiz)
{
    Retriever r;
    return source(env, thiz, &r) ? r.fps : 0;
}

/* In kbit/s, the unit the details dialog shows it in. */
JNIEXPORT jint JNICALL JNI(getVideoBitRate)(JNIEnv *env, jobject thiz)
{
    Retriever r;
    return source(env, thiz, &r) ? (jint)(r.bit_rate / 1000) : 0;
}

JNIEXPORT jint JNICALL JNI(getVideoWidth)(JNIEnv *env, jobject thiz)
{
    Retriever r;
    return source(env, thiz, &r) ? r.width : 0;
}

JNIEXPORT jint JNICALL JNI(getVideoHeight)(JNIEnv *env, jobject thiz)
{
    Retriever r;
    return source(env, thiz, &r) ? r.height : 0;
}

JNIEXPORT jint JNICALL JNI(getAudioChannles)(JNIEnv *env, jobject thiz)
{
    Retriever r;
    return source(env, thiz, &r) ? r.channels : 0;
}

JNIEXPORT jint JNICALL JNI(getAudioSampleRateInHertz)(JNIEnv *env, jobject thiz)
{
    Retriever r;
    return source(env, thiz, &r) ? r.sample_rate : 0;
}

JNIEXPORT jlong JNICALL JNI(getFileSize)(JNIEnv *env, jobject thiz)
{
    Retriever r;
    return source(env, thiz, &r) ? r.file_size : 0;
}

/* A source without that kind of stream gives null. */
JNIEXPORT jstring JNICALL JNI(getVideoCodecName)(JNIEnv *env, jobject thiz)
{
    Retriever r;
    return source(env, thiz, &r) && r.video_codec[0] ? (*env)->NewStringUTF(env, r.video_codec) : NULL;
}

JNIEXPORT jstring JNICALL JNI(getAudioCodecName)(JNIEnv *env, jobject thiz)
{
    Retriever r;
    return source(env, thiz, &r) && r.audio_codec[0] ? (*env)->NewStringUTF(env, r.audio_codec) : NULL;
}

JNIEXPORT jint JNICALL JNI(getFrameAtTime)(JNIEnv *env, jobject thiz, jintArray buffer,
                                           jint width, jint height, jlong time_us)
{
    if (!buffer || width <= 0 || height <= 0
            || (*env)->GetArrayLength(env, buffer) < (jlong)width * height) {
        throw_new(env, "java/lang/IllegalArgumentException", "bad buffer or size");
        return -1;
    }
    pthread_mutex_lock(&s_lock);
    Retriever *r = lookup(handle_of(env, thiz));
    char *url = r && r->url ? strdup(r->url) : NULL;
    int exact = r ? r->photo_mode : 0;
    pthread_mutex_unlock(&s_lock);
    if (!url) {
        throw_new(env, "java/lang/IllegalStateException", "no data source");
        return -1;
    }
    uint32_t *pixels = av_malloc((size_t)width * height * 4);
    int ret = pixels ? decode_frame(url, time_us, exact, width, height, pixels) : -1;
    if (ret == 0) (*env)->SetIntArrayRegion(env, buffer, 0, width * height, (const jint *)pixels);
    av_free(pixels);
    free(url);
    return ret;
}
