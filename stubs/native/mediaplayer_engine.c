/*
 * Stand-in for libmediaplayer_engine_v3.0_lollipop.so, the app's own FFmpeg playback engine
 * (decoder, video renderer and sound output for Android 5.0 and up), which cannot be had. It is
 * the native side of MediaPlayerEngine's ffmpeg type, as a plain stand-in for a renderer: it
 * opens the source with libavformat for its duration, video size and audio format, and keeps
 * the play clock (start, pause, seek, position) on android.os.SystemClock.uptimeMillis(), the
 * clock the app's Handlers run on (the monotonic clock on a device, the main looper's clock under
 * Robolectric). It draws no frames and decodes no sound. MediaPlayerEngine polls
 * native_checkCompletion to learn that the clock has reached the end.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <libavformat/avformat.h>

#define JNI(name) Java_com_dorritro_android_player_support_mediaPlayerEngine_MediaPlayerEngine_native_1##name

typedef struct {
    int64_t duration_ms;    /* 0 when unknown, as for a live stream: such a clock never ends */
    int width, height, channels, sample_rate;
    int playing;
    int64_t position_ms;    /* the clock when it last stopped or was set */
    int64_t started_ms;     /* uptime of the last start, while playing */
} Player;

/* Java's int mNativeContext cannot hold a pointer: it holds an index into this table, plus 1.
 * Every access to a player holds s_lock; the calls come from the main, audio and clock threads. */
static Player **s_table;
static int s_table_size;
static pthread_mutex_t s_lock = PTHREAD_MUTEX_INITIALIZER;
static jfieldID s_context;

/* Read before s_lock is taken, as it calls into Java. */
static int64_t now_ms(JNIEnv *env)
{
    static jclass clock;
    static jmethodID uptime;
    if (!clock) {
        clock = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "android/os/SystemClock"));
        uptime = (*env)->GetStaticMethodID(env, clock, "uptimeMillis", "()J");
    }
    return (*env)->CallStaticLongMethod(env, clock, uptime);
}

static jfieldID context_field(JNIEnv *env, jobject thiz)
{
    if (!s_context) {
        jclass c = (*env)->GetObjectClass(env, thiz);
        s_context = (*env)->GetFieldID(env, c, "mNativeContext", "I");
    }
    return s_context;
}

/* Locks s_lock and returns the player of thiz, or NULL once it is released. */
static Player *lock_player(JNIEnv *env, jobject thiz)
{
    jint handle = (*env)->GetIntField(env, thiz, context_field(env, thiz));
    pthread_mutex_lock(&s_lock);
    return handle > 0 && handle <= s_table_size ? s_table[handle - 1] : NULL;
}

static void unlock_player(void)
{
    pthread_mutex_unlock(&s_lock);
}

static int64_t position(const Player *p, int64_t now)
{
    int64_t pos = p->position_ms + (p->playing ? now - p->started_ms : 0);
    return p->duration_ms > 0 && pos > p->duration_ms ? p->duration_ms : pos;
}

JNIEXPORT void JNICALL JNI(setup)(JNIEnv *env, jobject thiz)
{
    Player *p = calloc(1, sizeof(Player));
    int i;
    pthread_mutex_lock(&s_lock);
    for (i = 0; i < s_table_size && s_table[i]; i++)
        ;
    if (i == s_table_size) {
        int size = s_table_size ? s_table_size * 2 : 16;
        Player **table = realloc(s_table, size * sizeof(Player *));
        if (table) {
            memset(table + s_table_size, 0, (size - s_table_size) * sizeof(Player *));
            s_table = table;
            s_table_size = size;
        }
    }
    if (!p || i == s_table_size) {
        pthread_mutex_unlock(&s_lock);
        free(p);
        jclass c = (*env)->FindClass(env, "java/lang/RuntimeException");
        if (c) (*env)->ThrowNew(env, c, "out of memory");
        return;
    }
    s_table[i] = p;
    pthread_mutex_unlock(&s_lock);
    (*env)->SetIntField(env, thiz, context_field(env, thiz), i + 1);
}

JNIEXPORT void JNICALL JNI(release)(JNIEnv *env, jobject thiz)
{
    jint handle = (*env)->GetIntField(env, thiz, context_field(env, thiz));
    if (lock_player(env, thiz)) {
        free(s_table[handle - 1]);
        s_table[handle - 1] = NULL;
    }
    unlock_player();
    (*env)->SetIntField(env, thiz, s_context, 0);
}

/* Opens url for its duration, video size and audio format. Returns 0, or -1 if it cannot. */
JNIEXPORT jint JNICALL JNI(prepare)(JNIEnv *env, jobject thiz, jstring jurl)
{
    AVFormatContext *fmt = NULL;
    AVDictionary *opts = NULL;
    Player info = { 0 };
    if (!jurl) return -1;

    const char *url = (*env)->GetStringUTFChars(env, jurl, NULL);
    av_log_set_level(AV_LOG_ERROR);
    av_dict_set(&opts, "rw_timeout", "10000000", 0); /* 10 s, for network sources */
    int ret = avformat_open_input(&fmt, url, NULL, &opts);
    av_dict_free(&opts);
    (*env)->ReleaseStringUTFChars(env, jurl, url);
    if (ret < 0) return -1;
    if (avformat_find_stream_info(fmt, NULL) < 0) {
        avformat_close_input(&fmt);
        return -1;
    }
    if (fmt->duration != AV_NOPTS_VALUE && fmt->duration > 0)
        info.duration_ms = fmt->duration / 1000;
    int v = av_find_best_stream(fmt, AVMEDIA_TYPE_VIDEO, -1, -1, NULL, 0);
    if (v >= 0) {
        info.width = fmt->streams[v]->codecpar->width;
        info.height = fmt->streams[v]->codecpar->height;
    }
    int a = av_find_best_stream(fmt, AVMEDIA_TYPE_AUDIO, -1, -1, NULL, 0);
    if (a >= 0) {
        info.channels = fmt->streams[a]->codecpar->ch_layout.nb_channels;
        info.sample_rate = fmt->streams[a]->codecpar->sample_rate;
    }
    avformat_close_input(&fmt);

    Player *p = lock_player(env, thiz);
    if (p) *p = info;
    unlock_player();
    return p ? 0 : -1;
}

/* Starting a clock that has reached the end starts it again from 0. */
JNIEXPORT void JNICALL JNI(start)(JNIEnv *env, jobject thiz)
{
    int64_t now = now_ms(env);
    Player *p = lock_player(env, thiz);
    if (p && !p->playing) {
        if (p->duration_ms > 0 && p->position_ms >= p->duration_ms) p->position_ms = 0;
        p->started_ms = now;
        p->playing = 1;
    }
    unlock_player();
}

JNIEXPORT void JNICALL JNI(pause)(JNIEnv *env, jobject thiz)
{
    int64_t now = now_ms(env);
    Player *p = lock_player(env, thiz);
    if (p && p->playing) {
        p->position_ms = position(p, now);
        p->playing = 0;
    }
    unlock_player();
}

JNIEXPORT void JNICALL JNI(seekTo)(JNIEnv *env, jobject thiz, jint msec)
{
    int64_t now = now_ms(env);
    Player *p = lock_player(env, thiz);
    if (p) {
        p->position_ms = msec < 0 ? 0 : msec;
        if (p->duration_ms > 0 && p->position_ms > p->duration_ms) p->position_ms = p->duration_ms;
        p->started_ms = now;
    }
    unlock_player();
}

/* True once, when the playing clock has reached the end; the clock then stops there. */
JNIEXPORT jboolean JNICALL JNI(checkCompletion)(JNIEnv *env, jobject thiz)
{
    jboolean completed = JNI_FALSE;
    int64_t now = now_ms(env);
    Player *p = lock_player(env, thiz);
    if (p && p->playing && p->duration_ms > 0 && position(p, now) >= p->duration_ms) {
        p->position_ms = p->duration_ms;
        p->playing = 0;
        completed = JNI_TRUE;
    }
    unlock_player();
    return completed;
}

#define GETTER(name, expr)                                   \
    JNIEXPORT jint JNICALL JNI(name)(JNIEnv *env, jobject thiz) \
    {                                                         \
        Player *p = lock_player(env, thiz);                   \
        jint value = p ? (jint)(expr) : 0;                    \
        unlock_player();                                      \
        return value;                                         \
    }

GETTER(getDuration, p->duration_ms)
GETTER(getVideoWidth, p->width)
GETTER(getVideoHeight, p->height)
GETTER(getAudioChannles, p->channels)
GETTER(getAudioSampleRateInHertz, p->sample_rate)

JNIEXPORT jint JNICALL JNI(getCurrentPosition)(JNIEnv *env, jobject thiz)
{
    int64_t now = now_ms(env);
    Player *p = lock_player(env, thiz);
    jint value = p ? (jint)position(p, now) : 0;
    unlock_player();
    return value;
}

/* No sound is decoded: there is never PCM to hand out. */
JNIEXPORT jint JNICALL JNI(getAudioData)(JNIEnv *env, jobject thiz, jbyteArray buffer, jint size)
{
    (void)env; (void)thiz; (void)buffer; (void)size;
    return 0;
}
