/*
 * Decodes one user's voice packets into float PCM at 8000 Hz mono, with either a native jitter
 * buffer or a plain FIFO between receiving and playback. decodePacket, on the receiving side,
 * parses a packet's header, rejects spans that are not a multiple of 320 samples, stores the whole
 * packet with its timestamp and notifies the listener. fillOutput, on the playback side, pulls
 * packets, parses them again and decodes them, fading in at stream start and out at stream end,
 * until enough samples are buffered. The caller then reads them from getOutputBuffer. lock
 * serialises the native jitter-buffer calls that both sides make, and finalize frees both native
 * handles.
 */
package com.taldelor.audio;

import com.taldelor.user.UserData;
import com.taldelor.jni.JitterBufferPacket;
import com.taldelor.jni.Native;
import com.taldelor.service.PacketWriter;
import com.taldelor.set.Globals;

import java.util.Arrays;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class JitterBufferDecoder {
    public interface PacketReadyListener {
        void onPacketReady(JitterBufferDecoder jds);
    }

    /**
     * Null in plain mode, where no native buffer is shared.
     */
    private final Object lock;
    private final UserData user;
    private final int[] pointerOut;
    final int codec;
    private final boolean useJitterBuffer;
    private final long jitterHandle;
    /**
     * Reusable byte arrays that hold a packet's payload in jitter mode.
     */
    private final Queue<byte[]> bufferPool = new ConcurrentLinkedQueue<byte[]>();
    /**
     * The packet FIFO used only when the jitter buffer is off.
     */
    private final Queue<JitterBufferPacket> plainQueue;
    private long decoderHandle;
    /**
     * Samples [0, outputPos) are valid, and the first `consumed` of them were already handed out
     * by the previous fillOutput.
     */
    private float[] outputBuffer;
    private int outputPos;
    float[] scratch = new float[320];
    /**
     * Once false, every later fillOutput writes only silence, because nothing sets alive back to
     * true.
     */
    private boolean lastAlive = true;
    /**
     * Bit 13 of the last packet's info value, which marks the stream's final packet.
     */
    private boolean lastPacketMarker = false;
    private int consumed = 0;
    /**
     * Becomes 960 in the constructor; silence and concealment frames use a sixth of it, 160
     * samples.
     */
    private int frameSize = 160;
    private int[] availableCount = new int[1];
    /**
     * Counts consecutive silent prefill frames or failed fetches; a fetched packet resets it.
     */
    private int underrunCount = 0;
    private float[] frameBuffer;
    /**
     * Decoded-ready payloads cut from fetched packets and waiting for the decoder.
     */
    private Queue<byte[]> pendingPayloads = new ConcurrentLinkedQueue<byte[]>();
    private float[] fadeInWindow;
    private float[] fadeOutWindow;
    /** without the jitter buffer: the timestamp after the last packet played, 0 before the first */
    private int plainTimestamp = 0;


    public JitterBufferDecoder(UserData user, int codec, boolean useJitterBuffer, int fecflag) {
        this.user = user;
        this.codec = codec;
        this.useJitterBuffer = useJitterBuffer;
        // 160*6 = 960, the most samples one decode call may write.
        frameSize *= 6;
        decoderHandle = Native.ailiaoDecoderCreate(8000, 1);
        if (useJitterBuffer) {
            lock = new Object();
            pointerOut = new int[1];
            jitterHandle = Native.ailiao_buffer_init(80);
            Native.ailiao_buffer_ctl(jitterHandle, 0, new int[]{10 * 80});
            plainQueue = null;
        } else {
            plainQueue = new ConcurrentLinkedQueue<JitterBufferPacket>();
            jitterHandle = 0;
            pointerOut = null;
            lock = null;
        }
        // Holds two full decodes, 1920 samples; ensureOutputCapacity grows it further if needed.
        outputBuffer = new float[frameSize * 2];
        frameBuffer = new float[frameSize];
        fadeInWindow = new float[160];
        fadeOutWindow = new float[160];
        // Quarter-sine ramps over 160 samples: fadeIn[i] = sin(i*pi/320), so i=80 gives 0.707, and
        // fadeOut is the same ramp reversed.
        float mul = (float) (Math.PI / 320.0);
        for (int i = 0; i < 160; i++) {
            fadeOutWindow[160 - i - 1] = fadeInWindow[i] = (float) Math.sin(i * mul);
        }
        Globals.logInfo(this, "Created");
    }


    /**
     * Rewinds and skips the value read by next() and one long, so the result does not depend on
     * where the reader stood.
     */
    private void skipFrameHeader(PacketWriter pds) {
        pds.rewind();
        pds.next();
        pds.readLong();
    }

    private void skipFrameFields(PacketWriter pds) {
        skipFrameHeader(pds);
        pds.readLong();
    }

    /**
     * Bits 5 to 7 of the first value select the format. For example, 96 gives (96>>5)&7 = 3, which
     * is accepted; other formats return false. The low 13 bits of the info long give the payload
     * length, at most 8191. The payload is read only to count samples, and the stored packet is
     * the whole data array.
     */
    public boolean decodePacket(PacketWriter pds, byte[] data, PacketReadyListener listener) {
        int pid = pds.next();
        int format = (pid >> 5) & 7;
        if (format == 0 || format == 3 || format == 4) {
            skipFrameHeader(pds);
            long timestamp = pds.readLong();
            byte[] raw = null;
            if (useJitterBuffer) {
                raw = pollBuffer();
            }
            long packetInfo = pds.readLong();
            int count = (int) (packetInfo & 8191);
            if (count > 0) {
                // In plain mode raw is still null, so a fresh array is needed; a pooled array that
                // is too small is replaced.
                if (!useJitterBuffer || raw.length < count) { //if is jitter buffer, raw = pollBuffer();
                    raw = new byte[count];
                }
                pds.readInto(raw, count);
                int numFrames = Native.ailiaoPacketGetFrames(raw, count);
                int span = Native.ailiaoPacketGetSamplesPerFrame(raw, 8000) * numFrames;
                // A span of 320 or 640 samples passes, while 160 returns false.
                if (span % 320 != 0)
                    return false;
                if (pds.isValid()) {
                    JitterBufferPacket jb = new JitterBufferPacket();
                    jb.data = data;
                    jb.len = data.length;
                    if (useJitterBuffer) {
                        // The cast binds before the multiply, so timestamp 5 becomes 400.
                        jb.timestamp = (int) timestamp * 80;
                        jb.span = span;
                        jb.sequence = 0;
                        synchronized (lock) {
                            Native.ailiao_buffer_put(jitterHandle, jb);
                        }
                    } else {
                        jb.timestamp = (int) timestamp * 80;
                        jb.span = span;
                        plainQueue.add(jb);
                    }
                    listener.onPacketReady(this);
                }
            }
            // Whatever array raw now holds, a larger replacement included, goes back to the pool,
            // and returns true even when count is 0.
            if (useJitterBuffer)
                recycleBuffer(raw);
            return true;
        } else
            return false;
    }

    public void recycleBuffer(byte[] data) {
        bufferPool.add(data);
    }


    public UserData getUser() {
        return user;
    }

    /**
     * Grows to exactly `needed` and keeps the existing samples.
     */
    private void ensureOutputCapacity(int needed) {
        if (needed > outputBuffer.length) {
            outputBuffer = Arrays.copyOf(outputBuffer, needed);
        }
    }

    /**
     * Makes at least sampleCount decoded samples available in the output buffer.
     *
     * @return whether the stream was alive before this call
     */
    public boolean fillOutput(int sampleCount) {
        // Moves the unread tail to the front. For example, outputPos 960 and consumed 320 leave
        // 640 samples at index 0.
        for (int i = consumed; i < outputPos; i++) {
            outputBuffer[i - consumed] = outputBuffer[i];
        }
        outputPos -= consumed;
        // The next call assumes the caller read the first sampleCount samples from
        // getOutputBuffer.
        consumed = sampleCount;
        // With enough samples already buffered, nothing is decoded and lastAlive is returned
        // unchanged.
        if (outputPos < sampleCount) {
            boolean alive = lastAlive;

            while (outputPos < sampleCount) {
                int deliveredData = frameSize / 6;
                ensureOutputCapacity(outputPos + frameSize);
                if (lastAlive) {
                    // In plain mode this is 0 until the first packet plays; in jitter mode it
                    // comes from the native buffer.
                    int timestamp = plainTimestamp;
                    float available;
                    availableCount[0] = 0;
                    if (useJitterBuffer) {
                        synchronized (lock) {
                            timestamp = Native.ailiao_buffer_get_pointer_timestamp(jitterHandle);
                            Native.ailiao_buffer_ctl(jitterHandle, 3, availableCount);
                        }
                    }
                    // availableCount is set only in jitter mode, so in plain mode available is
                    // always 0.
                    available = availableCount[0];
                    // At stream start, while fewer packets are queued than ceil(target), for
                    // example 3 for a target of 2.3, up to 19 silent 160-sample frames are
                    // emitted. The 20th attempt goes on to fetch a packet.
                    if (timestamp == 0) {
                        int desired = (int) Math.ceil(user.getBufferTarget());
                        if (available < desired) {
                            if (++underrunCount < 20) {
                                Arrays.fill(frameBuffer, 0);

                                System.arraycopy(frameBuffer, 0, outputBuffer, outputPos, deliveredData);
                                outputPos += deliveredData;
                                continue;
                            }
                        }

                    }
                    // A packet is fetched only when no payload is waiting. In plain mode jb is
                    // replaced by the polled packet, and ret 0 means one was found.
                    if (pendingPayloads.isEmpty()) {
                        JitterBufferPacket jb = new JitterBufferPacket();
                        jb.data = new byte[1024];
                        jb.len = 1024;
                        jb.timestamp = 0;
                        jb.span = 0;
                        jb.sequence = 0;
                        int ret;
                        if (useJitterBuffer) {
                            synchronized (lock) {
                                ret = Native.ailiao_buffer_get(jitterHandle, jb, 80, pointerOut);
                            }
                        } else if ((jb = plainQueue.poll()) != null) {
                            // Advances the play position to the packet's end, timestamp plus span.
                            plainTimestamp = jb.timestamp + jb.span;
                            ret = 0;
                        } else {
                            ret = 1;
                        }
                        if (ret == 0) {
                            byte[] payload = new byte[jb.len];
                            System.arraycopy(jb.data, 0, payload, 0, jb.len);
                            PacketWriter pds = new PacketWriter(payload);
                            underrunCount = 0;
                            skipFrameFields(pds);
                            lastPacketMarker = false;
                            long packetInfo = pds.readLong();
                            int count = (int) (packetInfo & 8191);
                            // 1<<13 is 8192, the bit above the 13-bit length.
                            lastPacketMarker = (packetInfo & (1 << 13)) > 0;
                            byte[] data = pds.readBytes(count);
                            pendingPayloads.add(data);
                            // The target jumps up to the queued count at once but falls only 1%
                            // per packet, so 4 becomes 3.96. In plain mode, where available is 0,
                            // it only decays.
                            if (available >= user.getBufferTarget()) {
                                user.setBufferTarget(available);
                            } else {
                                user.setBufferTarget(user.getBufferTarget() * 0.99f);
                            }
                        } else {
                            if (useJitterBuffer) {
                                synchronized (lock) {
                                    Native.ailiao_buffer_update_delay(jitterHandle, null, null);
                                }
                            }
                            // More than 100 consecutive misses end the stream, and the fade-out
                            // applies from this frame on.
                            if (++underrunCount > 100) {
                                alive = false;
                            }
                        }
                    }
                    try {
                        if (pendingPayloads.isEmpty()) {
                            // With no payload the decoder is called with no input and asked for
                            // 160 samples.
                            deliveredData = Native.ailiaoDecodeFloat(decoderHandle, null, 0, frameBuffer, frameSize / 6, 0);
                        } else {
                            byte[] payload = pendingPayloads.poll();
                            deliveredData = Native.ailiaoDecodeFloat(decoderHandle, payload, payload.length, frameBuffer, frameSize, 0);
                            if (pendingPayloads.isEmpty() && useJitterBuffer) {
                                synchronized (lock) {
                                    Native.ailiao_buffer_update_delay(jitterHandle, null, new int[1]);
                                }
                            }
                            // The marker ends the stream only after its own payload has been
                            // decoded.
                            if (pendingPayloads.isEmpty() && lastPacketMarker) {
                                alive = false;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The frame is still emitted at 160 samples, with whatever frameBuffer
                        // holds.
                        deliveredData = frameSize / 6;
                    }
                    // Only the first 160 samples of the frame are shaped; a fade-in applies while
                    // the stream has not started (timestamp 0).
                    if (!alive) {
                        for (int i = 0; i < 160; i++) {
                            frameBuffer[i] *= fadeOutWindow[i];
                        }
                    } else if (timestamp == 0) {
                        for (int i = 0; i < 160; i++) {
                            frameBuffer[i] *= fadeInWindow[i];
                        }
                    }
                    if (useJitterBuffer) {
                        synchronized (lock) {
                            // One tick per 160 delivered samples, so 320 samples give two ticks.
                            for (int i = deliveredData / 160; i > 0; i--)
                                Native.ailiao_buffer_tick(jitterHandle);
                        }
                    }
                } else {
                    Arrays.fill(frameBuffer, 0);
                }

                System.arraycopy(frameBuffer, 0, outputBuffer, outputPos, deliveredData);
                outputPos += deliveredData;

            }
            // Returns the state from before this call, so a stream that ends here still reports
            // true, and the next fill reports false.
            boolean wasAlive = lastAlive;
            lastAlive = alive;
            return wasAlive;
        }
        return lastAlive;

    }

    public float[] getOutputBuffer() {
        return outputBuffer;
    }


    /**
     * Allocates a 512-byte array when the pool is empty.
     */
    private byte[] pollBuffer() {
        byte[] data = bufferPool.poll();
        if (data == null)
            data = new byte[512];
        return data;
    }

    /**
     * In plain mode the jitter handle passed here is 0.
     */
    @Override
    protected final void finalize() {
        Native.ailiaoDecoderDestroy(decoderHandle);
        Native.ailiao_buffer_destroy(jitterHandle);
    }
}
