/*
 * Stand-in for the voice SDK's codec library libailiao (com.taldelor.jni.Native), which the
 * app loads but does not ship. Each call hands on to Debian's libopus (encoder, decoder,
 * packet frame counts) and libspeexdsp (resampler, jitter buffer, and for ailiaoCreate/Reset/
 * BufferFarend/Process its echo canceller followed by the preprocessor's voice decision).
 * The device tables (ailiaoSupportedModels, ailiaoSettings) hold no device: no model uses the
 * hardware echo canceller, every model gets the default audio settings.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <opus/opus.h>
#include <speex/speex_echo.h>
#include <speex/speex_jitter.h>
#include <speex/speex_preprocess.h>
#include <speex/speex_resampler.h>

#define FN(name) JNICALL Java_com_taldelor_jni_Native_##name
#define H(h) ((void *) (intptr_t) (h))

/* ---- Opus ---- */

JNIEXPORT jlong FN(ailiaoEncoderCreate)(JNIEnv *env, jclass c, jint fs, jint channels, jint application) {
	int error;
	return (jlong) (intptr_t) opus_encoder_create(fs, channels, application, &error);
}

JNIEXPORT jint FN(ailiaoEncoderCtl)(JNIEnv *env, jclass c, jlong h, jint request, jint value) {
	return opus_encoder_ctl(H(h), request, value);
}

JNIEXPORT jint FN(ailiaoEncode)(JNIEnv *env, jclass c, jlong h, jshortArray pcm, jint frameSize, jbyteArray out, jint maxBytes) {
	jint room = (*env)->GetArrayLength(env, out);
	jshort *in = (*env)->GetShortArrayElements(env, pcm, NULL);
	jbyte *data = (*env)->GetByteArrayElements(env, out, NULL);
	jint n = opus_encode(H(h), in, frameSize, (unsigned char *) data, maxBytes < room ? maxBytes : room);
	(*env)->ReleaseByteArrayElements(env, out, data, 0);
	(*env)->ReleaseShortArrayElements(env, pcm, in, JNI_ABORT);
	return n;
}

JNIEXPORT void FN(ailiaoEncoderDestroy)(JNIEnv *env, jclass c, jlong h) {
	opus_encoder_destroy(H(h));
}

JNIEXPORT jlong FN(ailiaoDecoderCreate)(JNIEnv *env, jclass c, jint fs, jint channels) {
	int error;
	return (jlong) (intptr_t) opus_decoder_create(fs, channels, &error);
}

/* data null: packet loss concealment */
JNIEXPORT jint FN(ailiaoDecodeFloat)(JNIEnv *env, jclass c, jlong h, jbyteArray data, jint len, jfloatArray pcm, jint frameSize, jint fec) {
	jbyte *in = data ? (*env)->GetByteArrayElements(env, data, NULL) : NULL;
	jfloat *out = (*env)->GetFloatArrayElements(env, pcm, NULL);
	jint n = opus_decode_float(H(h), (unsigned char *) in, in ? len : 0, out, frameSize, fec);
	(*env)->ReleaseFloatArrayElements(env, pcm, out, 0);
	if (in)
		(*env)->ReleaseByteArrayElements(env, data, in, JNI_ABORT);
	return n;
}

JNIEXPORT void FN(ailiaoDecoderDestroy)(JNIEnv *env, jclass c, jlong h) {
	opus_decoder_destroy(H(h));
}

JNIEXPORT jint FN(ailiaoPacketGetFrames)(JNIEnv *env, jclass c, jbyteArray packet, jint len) {
	jbyte *in = (*env)->GetByteArrayElements(env, packet, NULL);
	jint n = opus_packet_get_nb_frames((unsigned char *) in, len);
	(*env)->ReleaseByteArrayElements(env, packet, in, JNI_ABORT);
	return n;
}

JNIEXPORT jint FN(ailiaoPacketGetSamplesPerFrame)(JNIEnv *env, jclass c, jbyteArray packet, jint fs) {
	jbyte *in = (*env)->GetByteArrayElements(env, packet, NULL);
	jint n = opus_packet_get_samples_per_frame((unsigned char *) in, fs);
	(*env)->ReleaseByteArrayElements(env, packet, in, JNI_ABORT);
	return n;
}

/* ---- Speex resampler ---- */

JNIEXPORT jlong FN(ailiao_1resampler_1init)(JNIEnv *env, jclass c, jint channels, jint inRate, jint outRate, jint quality) {
	int error;
	return (jlong) (intptr_t) speex_resampler_init(channels, inRate, outRate, quality, &error);
}

JNIEXPORT jint FN(ailiao_1resampler_1process_1int)(JNIEnv *env, jclass c, jlong h, jint channel, jshortArray in, jintArray inLen, jshortArray out, jintArray outLen) {
	jint ilen, olen;
	(*env)->GetIntArrayRegion(env, inLen, 0, 1, &ilen);
	(*env)->GetIntArrayRegion(env, outLen, 0, 1, &olen);
	jshort *src = (*env)->GetShortArrayElements(env, in, NULL);
	jshort *dst = (*env)->GetShortArrayElements(env, out, NULL);
	spx_uint32_t il = ilen, ol = olen;
	jint r = speex_resampler_process_int(H(h), channel, src, &il, dst, &ol);
	(*env)->ReleaseShortArrayElements(env, out, dst, 0);
	(*env)->ReleaseShortArrayElements(env, in, src, JNI_ABORT);
	ilen = il;
	olen = ol;
	(*env)->SetIntArrayRegion(env, inLen, 0, 1, &ilen);
	(*env)->SetIntArrayRegion(env, outLen, 0, 1, &olen);
	return r;
}

JNIEXPORT void FN(ailiao_1resampler_1destroy)(JNIEnv *env, jclass c, jlong h) {
	speex_resampler_destroy(H(h));
}

/* ---- Speex jitter buffer; com.taldelor.jni.JitterBufferPacket mirrors JitterBufferPacket ---- */

static jfieldID fData, fLen, fTimestamp, fSpan, fSequence;

static void packetFields(JNIEnv *env, jobject p) {
	if (!fData) {
		jclass k = (*env)->GetObjectClass(env, p);
		fData = (*env)->GetFieldID(env, k, "data", "[B");
		fLen = (*env)->GetFieldID(env, k, "len", "I");
		fTimestamp = (*env)->GetFieldID(env, k, "timestamp", "I");
		fSpan = (*env)->GetFieldID(env, k, "span", "I");
		fSequence = (*env)->GetFieldID(env, k, "sequence", "S");
	}
}

JNIEXPORT jlong FN(ailiao_1buffer_1init)(JNIEnv *env, jclass c, jint step) {
	return (jlong) (intptr_t) jitter_buffer_init(step);
}

JNIEXPORT jint FN(ailiao_1buffer_1ctl)(JNIEnv *env, jclass c, jlong h, jint request, jintArray ptr) {
	jint v;
	(*env)->GetIntArrayRegion(env, ptr, 0, 1, &v);
	spx_int32_t value = v;
	jint r = jitter_buffer_ctl(H(h), request, &value);
	v = value;
	(*env)->SetIntArrayRegion(env, ptr, 0, 1, &v);
	return r;
}

JNIEXPORT void FN(ailiao_1buffer_1put)(JNIEnv *env, jclass c, jlong h, jobject p) {
	packetFields(env, p);
	jbyteArray data = (*env)->GetObjectField(env, p, fData);
	JitterBufferPacket packet;
	packet.len = (*env)->GetIntField(env, p, fLen);
	packet.timestamp = (*env)->GetIntField(env, p, fTimestamp);
	packet.span = (*env)->GetIntField(env, p, fSpan);
	packet.sequence = (*env)->GetShortField(env, p, fSequence);
	packet.user_data = 0;
	packet.data = (char *) (*env)->GetByteArrayElements(env, data, NULL);
	jitter_buffer_put(H(h), &packet); /* the buffer keeps its own copy */
	(*env)->ReleaseByteArrayElements(env, data, (jbyte *) packet.data, JNI_ABORT);
}

JNIEXPORT jint FN(ailiao_1buffer_1get)(JNIEnv *env, jclass c, jlong h, jobject p, jint desiredSpan, jintArray startOffset) {
	packetFields(env, p);
	jbyteArray data = (*env)->GetObjectField(env, p, fData);
	JitterBufferPacket packet;
	spx_int32_t offset = 0;
	packet.len = (*env)->GetArrayLength(env, data);
	packet.data = malloc(packet.len);
	jint r = jitter_buffer_get(H(h), &packet, desiredSpan, &offset);
	if (r == JITTER_BUFFER_OK)
		(*env)->SetByteArrayRegion(env, data, 0, packet.len, (jbyte *) packet.data);
	free(packet.data);
	(*env)->SetIntField(env, p, fLen, packet.len);
	(*env)->SetIntField(env, p, fTimestamp, packet.timestamp);
	(*env)->SetIntField(env, p, fSpan, packet.span);
	(*env)->SetShortField(env, p, fSequence, packet.sequence);
	if (startOffset) {
		jint o = offset;
		(*env)->SetIntArrayRegion(env, startOffset, 0, 1, &o);
	}
	return r;
}

JNIEXPORT jint FN(ailiao_1buffer_1get_1pointer_1timestamp)(JNIEnv *env, jclass c, jlong h) {
	return jitter_buffer_get_pointer_timestamp(H(h));
}

JNIEXPORT void FN(ailiao_1buffer_1tick)(JNIEnv *env, jclass c, jlong h) {
	jitter_buffer_tick(H(h));
}

JNIEXPORT jint FN(ailiao_1buffer_1update_1delay)(JNIEnv *env, jclass c, jlong h, jobject p, jintArray startOffset) {
	spx_int32_t offset = 0;
	jint r = jitter_buffer_update_delay(H(h), NULL, &offset);
	if (startOffset) {
		jint o = offset;
		(*env)->SetIntArrayRegion(env, startOffset, 0, 1, &o);
	}
	return r;
}

JNIEXPORT void FN(ailiao_1buffer_1destroy)(JNIEnv *env, jclass c, jlong h) {
	if (h)
		jitter_buffer_destroy(H(h));
}

/* ---- echo canceller and voice decision: one state for the process ---- */

#define FAR_FRAMES 16

static SpeexEchoState *echo;
static SpeexPreprocessState *preprocess;
static int rate, frame;
static spx_int16_t *farQueue;
static int farCount, farHead;

JNIEXPORT void FN(ailiaoReset)(JNIEnv *env, jclass c) {
	int on = 1;
	if (!echo)
		return;
	speex_echo_state_reset(echo);
	if (preprocess)
		speex_preprocess_state_destroy(preprocess);
	preprocess = speex_preprocess_state_init(frame, rate);
	speex_preprocess_ctl(preprocess, SPEEX_PREPROCESS_SET_VAD, &on);
	speex_preprocess_ctl(preprocess, SPEEX_PREPROCESS_SET_ECHO_STATE, echo);
	farCount = farHead = 0;
}

JNIEXPORT void FN(ailiaoCreate)(JNIEnv *env, jclass c, jint sampleRate, jint frameSize) {
	if (echo)
		return;
	rate = sampleRate;
	frame = frameSize;
	echo = speex_echo_state_init(frame, rate / 5); /* 200 ms tail */
	speex_echo_ctl(echo, SPEEX_ECHO_SET_SAMPLING_RATE, &rate);
	farQueue = calloc(FAR_FRAMES * frame, sizeof(spx_int16_t));
	FN(ailiaoReset)(env, c);
}

/* queues one played frame; the oldest is dropped when the capture side lags */
JNIEXPORT void FN(ailiaoBufferFarend)(JNIEnv *env, jclass c, jshortArray far, jint n) {
	if (!echo)
		return;
	if (farCount == FAR_FRAMES) {
		farHead = (farHead + 1) % FAR_FRAMES;
		farCount--;
	}
	int slot = (farHead + farCount++) % FAR_FRAMES;
	memset(farQueue + slot * frame, 0, frame * sizeof(spx_int16_t));
	(*env)->GetShortArrayRegion(env, far, 0, n < frame ? n : frame, farQueue + slot * frame);
}

/* cancels the echo of the oldest queued far-end frame (unless skipEc), then returns 1 for voice;
   the far end comes from ailiaoBufferFarend */
JNIEXPORT jint FN(ailiaoProcess)(JNIEnv *env, jclass c, jshortArray nearArray, jshortArray farArray, jshortArray outArray, jint n, jint skipEc) {
	spx_int16_t near[frame], out[frame];
	memset(near, 0, sizeof(near));
	(*env)->GetShortArrayRegion(env, nearArray, 0, n < frame ? n : frame, near);
	if (!skipEc && farCount > 0) {
		speex_echo_cancellation(echo, near, farQueue + farHead * frame, out);
		farHead = (farHead + 1) % FAR_FRAMES;
		farCount--;
	} else {
		memcpy(out, near, sizeof(out));
	}
	int voice = speex_preprocess_run(preprocess, out);
	(*env)->SetShortArrayRegion(env, outArray, 0, n < frame ? n : frame, out);
	return voice;
}

/* ---- device tables: empty ---- */

JNIEXPORT jboolean FN(ailiaoSupportedModels)(JNIEnv *env, jclass c, jbyteArray model, jint len) {
	return JNI_FALSE;
}

/* {audioType: -1 keeps the audio mode, streamType: STREAM_MUSIC, mic: AudioSource.MIC} */
JNIEXPORT void FN(ailiaoSettings)(JNIEnv *env, jclass c, jbyteArray model, jint len, jintArray out) {
	jint settings[3] = {-1, 3, 1};
	(*env)->SetIntArrayRegion(env, out, 0, 3, settings);
}
