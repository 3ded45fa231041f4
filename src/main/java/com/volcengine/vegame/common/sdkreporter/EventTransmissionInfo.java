/*
 * Tracks one event record through a packet send: getTransmissionData builds the next packet,
 * startTransmit marks it as in flight, and the outcome arrives through onReceiveTransmissionResult
 * or, after ten seconds, through checkTimeout. Each packet is a 21-byte header followed by up to
 * splitProtocolDataSize KiB of the record's unsent payload. The whole packet is XORed with a
 * repeating key and then gzip-compressed into the caller's ChunkedBuffer. Instances come from a
 * shared static pool through poll and go back through push. The caller must set mCurrentEventData
 * before building or starting a send.
 */
package com.volcengine.vegame.common.sdkreporter;

import com.volcengine.vegame.common.sdkreporter.buffer.ByteChunk;
import com.volcengine.vegame.common.sdkreporter.buffer.ChunkedBuffer;
import com.volcengine.vegame.common.sdkreporter.pool.ObjectPool;
import com.volcengine.vegame.common.sdkreporter.pool.Resettable;
import com.volcengine.vegame.common.sdkreporter.report.GzipCompressor;
import com.volcengine.vegame.common.sdkreporter.report.ReportHeader;
import com.volcengine.vegame.common.sdkreporter.queue.EventRecord;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.List;

class EventTransmissionInfo implements Resettable {
    private static final String TAG = "EventTransmissionInfo";

    /**
     * In milliseconds: 1000 * 10 = 10000, so checkTimeout reports a timeout ten seconds after
     * startTransmit.
     */
    public static final long WAIT_TRANSMISSION_RESULT_TIMEOUT = 1000 * 10;

    /**
     * Shared by every caller of poll and push; 10 and 50 are passed to ObjectPool as the initial
     * size and the limit.
     */
    private static final EventTransmissionInfoPool POOL = new EventTransmissionInfoPool(10, 50);

    /**
     * Public so the caller can attach the record; getTransmissionData, startTransmit and
     * onReceiveTransmissionResult all dereference it.
     */
    public EventRecord mCurrentEventData;
    /**
     * Zero means no send is in flight, and checkTimeout ignores the wait while it is zero.
     */
    private long mCurrentTransmissionStartTime;
    private long mCurrentTransmissionLenInByte;
    /**
     * Size of the packet before XOR and gzip, minus the 21-byte header, which is the number of
     * payload bytes this packet carries.
     */
    private long mCurrentTransmissionOriginLenInByte;
    private EventTransmissionResult mCurrentEventTransmissionResult;
    private boolean mWaitingTransmissionResult;

    private EventTransmissionInfo() {
    }

    public static EventTransmissionInfo poll() {
        return POOL.poll();
    }

    public static void push(EventTransmissionInfo o) {
        POOL.push(o);
    }

    /**
     * Fires only when the waiting flag is set and the start time is nonzero. The made-up timeout
     * goes through the same path as a real result, so it clears the wait only if applyResult
     * accepts it.
     */
    public void checkTimeout() {
        if (mWaitingTransmissionResult && mCurrentTransmissionStartTime != 0
                && System.currentTimeMillis() - mCurrentTransmissionStartTime >= WAIT_TRANSMISSION_RESULT_TIMEOUT) {
            onReceiveTransmissionResult(EventTransmissionResult.timeOut());
        }
    }

    /**
     * Hands the result over once: the field is cleared, so a second call returns null until a new
     * result is accepted.
     */
    public EventTransmissionResult getCurrentEventTransmissionResult() {
        EventTransmissionResult r = mCurrentEventTransmissionResult;
        mCurrentEventTransmissionResult = null;
        return r;
    }

    public long getCurrentTransmissionLenInByte() {
        return mCurrentTransmissionLenInByte;
    }

    public long getCurrentTransmissionOriginLenInByte() {
        return mCurrentTransmissionOriginLenInByte;
    }

    /**
     * Does nothing once the whole payload has been sent, and data and both length fields then keep
     * their old values. SDKReporter.sCurrentOption must already be set, because it is dereferenced
     * before the later null check.
     */
    public void getTransmissionData(ChunkedBuffer data) {
        EventRecord eventData = mCurrentEventData;
        if (eventData.sentBytes < eventData.payload.length) {
            // splitProtocolDataSize is in KiB, and multiplying by 8192 (1024 bytes times 8 bits)
            // gives the body limit in bits, which is compared with getPayloadBits.
            int splitSizeInBits = SDKReporter.sCurrentOption.splitProtocolDataSize * 8192;
            int remainingBits = eventData.getPayloadBits() - eventData.sentBytes * 8;
            // The packet is the last one when the ceiling of remaining over split equals 1. With a
            // split of 32768 bits, remaining 40000 gives 1 + 1 = 2, so it is not last; remaining
            // 7232 gives 0 + 1 = 1, so it is last.
            int lastPacketFlag = remainingBits / splitSizeInBits + (remainingBits % splitSizeInBits == 0 ? 0 : 1) == 1 ? 1 : 0;
            // Packets are numbered from 1 by the acknowledged count, so index 1 marks the first
            // packet.
            short packetIndex = (short) (eventData.successCount + 1);
            int firstPacketFlag = packetIndex == 1 ? 1 : 0;
            ObjectPool headerPool = ReportHeader.pool;
            ReportHeader header = (ReportHeader) headerPool.poll();
            header.reservedFlag = 0;
            header.mode = 0;
            header.version = 0;
            header.lastPacketFlag = (byte) lastPacketFlag;
            header.firstPacketFlag = (byte) firstPacketFlag;
            header.eventId = eventData.eventId.toBytes();
            header.packetIndex = packetIndex;
            short eventType = header.eventType = eventData.eventType.code;
            // A short index above 32767 wraps negative. A negative index or event type drops the
            // header, and nothing is written into data.
            if (packetIndex < 0 || eventType < 0) {
                header = null;
            }
            if (header != null) {
                ObjectPool bufferPool = ChunkedBuffer.segmentPool;
                ChunkedBuffer headerData = (ChunkedBuffer) bufferPool.poll();
                // The header holds a flag byte, id bytes 1 to 16, the index in bytes 17 and 18,
                // and the type in bytes 19 and 20.
                headerData.setContent(21, null);
                // first header byte: last(7) | first(6) | reserved(5) | mode(3-4) | version(0-2)
                byte flagBits = (byte) ((header.version & 7) | (header.mode & 3) << 3
                        | (header.reservedFlag & 1) << 5 | (header.firstPacketFlag & 1) << 6
                        | (header.lastPacketFlag & 1) << 7);
                String binary = Integer.toBinaryString((short) flagBits);
                if (binary.length() > 8) {
                    binary.substring(binary.length() - 8);
                }
                // A single-packet event with zeros in every other field gets the flag byte
                // 0b11000000 (0xC0).
                headerData.setByte(0, flagBits);
                byte[] eventId = header.eventId;
                headerData.copy(eventId, 1, eventId.length, 0);
                // High byte first: index 258 (0x0102) is stored as 0x01 and then 0x02; the event
                // type follows the same order.
                headerData.setByte(17, (byte) ((header.packetIndex & 0xff00) >> 8));
                headerData.setByte(18, (byte) (header.packetIndex & 0xff));
                headerData.setByte(19, (byte) ((header.eventType & 0xff00) >> 8));
                headerData.setByte(20, (byte) (header.eventType & 0xff));
                // The header object goes back to its pool once its fields are written into
                // headerData.
                headerPool.push(header);
                SDKReporter.Options options = SDKReporter.sCurrentOption;
                ByteBuffer buffer;
                if (options == null) {
                    buffer = null;
                } else {
                    // The body is at most splitSize bytes. For example, a 4 KiB split with a
                    // 5000-byte payload and 4096 bytes already sent gives min(4096, 904) = 904.
                    int splitSize = options.splitProtocolDataSize * 1024;
                    long offset = eventData.sentBytes;
                    long size = Math.min(splitSize, eventData.payload.length - offset);
                    // The static scratch buffer is reused on every call; clear and then
                    // position(count) leave the position equal to the body length that is read
                    // below.
                    buffer = EventRecord.scratchBuffer;
                    ((Buffer) buffer).clear();
                    byte[] payload = eventData.payload;
                    byte[] array = buffer.array();
                    int count = (int) size;
                    System.arraycopy(payload, (int) offset, array, 0, count);
                    ((Buffer) buffer).position(count);
                }
                if (buffer == null) {
                    // Without options there is no body, so headerData goes back to the pool and
                    // data is left unset.
                    bufferPool.push(headerData);
                } else {
                    int headerLength = headerData.totalSize;
                    int bodyLength = buffer.position();
                    data.setContent(headerLength + bodyLength, null);
                    // True only when the body is nonempty. The header's chunks are walked from
                    // slot 9 down to slot 0 and laid end to end from offset 0.
                    if (headerData.totalSize < data.totalSize) {
                        int offset = 0;
                        for (int slot = 9; slot >= 0; slot--) {
                            int key = ChunkedBuffer.BLOCK_SIZES[slot];
                            List<ByteChunk> chunks = headerData.blocksBySize.get(key);
                            if (!chunks.isEmpty()) {
                                for (ByteChunk chunk : chunks) {
                                    byte[] bytes = chunk.data;
                                    data.copy(bytes, offset, bytes.length, 0);
                                    offset += chunk.data.length;
                                }
                            }
                        }
                    }
                    // The body goes right after the header, at offset 21.
                    data.copy(buffer.array(), headerLength, bodyLength, 0);
                    ChunkedBuffer.segmentPool.push(headerData);
                }
            }
            int length = data.totalSize;
            // Counts the body bytes before XOR and gzip; a packet shorter than a header counts as
            // 0.
            mCurrentTransmissionOriginLenInByte = length < 21 ? 0 : length - 21;
            if (length != 0) {
                // XOR the whole packet with the repeating key
                byte[] keys = "cp_cg_key".getBytes();
                int keyLength = keys.length;
                // Byte n is XORed with keys[n % keyLength]. The outer loop steps one key length at
                // a time, and the inner break stops at the end of the buffer.
                for (int i = 0; i < data.totalSize; i += keyLength) {
                    for (int j = 0; j < keyLength; j++) {
                        int index = i + j;
                        if (index >= data.totalSize) {
                            break;
                        }
                        // locate maps a flat index to a slot, a chunk and an offset. A null
                        // position reads as 0, so that byte becomes the key byte itself.
                        int[] position = data.locate(index);
                        byte value;
                        if (position == null) {
                            value = 0;
                        } else {
                            int key = ChunkedBuffer.BLOCK_SIZES[position[0]];
                            value = data.blocksBySize.get(key).get(position[1]).data[position[2]];
                        }
                        data.setByte(index, (byte) (value ^ keys[j]));
                    }
                }
            }
            // Compression runs after the XOR, so the recorded transmission length is the size
            // after gzip.
            GzipCompressor.compress(data);
            mCurrentTransmissionLenInByte = data.totalSize;
        }
    }

    /**
     * Call this after the packet is built; it marks the send as in flight so that checkTimeout and
     * onReceiveTransmissionResult take effect.
     */
    public void startTransmit() {
        mCurrentTransmissionStartTime = System.currentTimeMillis();
        mWaitingTransmissionResult = true;
        EventRecord eventData = mCurrentEventData;
        // attemptCount grows only when the status changes to 2 while successCount is still 0.
        if (eventData.status != 2) {
            eventData.status = 2;
            System.currentTimeMillis();
            if (eventData.successCount == 0) {
                eventData.attemptCount++;
            }
        }
    }

    /**
     * Creates fresh instances through the private constructor whenever the pool needs one.
     */
    public static class EventTransmissionInfoPool extends ObjectPool<EventTransmissionInfo> {
        public EventTransmissionInfoPool(int cacheInitSize, int cacheLimit) {
            super(cacheInitSize, cacheLimit);
        }

        @Override
        public EventTransmissionInfo create() {
            return new EventTransmissionInfo();
        }
    }


    public boolean isWaitingTransmissionResult() {
        return mWaitingTransmissionResult;
    }

    /**
     * If applyResult rejects the result, nothing changes and the wait stays open, so a timeout can
     * still fire later.
     */
    public void onReceiveTransmissionResult(EventTransmissionResult result) {
        boolean isValid = mCurrentEventData.applyResult(result);
        if (isValid) {
            mCurrentEventTransmissionResult = result;
            mWaitingTransmissionResult = false;
            mCurrentTransmissionStartTime = 0;
        }
    }

    /**
     * Returns every field to its default, including the record reference, so a pooled instance
     * keeps nothing from its last event.
     */
    @Override
    public void reset() {
        mCurrentTransmissionStartTime = 0;
        mCurrentTransmissionLenInByte = 0;
        mCurrentTransmissionOriginLenInByte = 0;
        mCurrentEventTransmissionResult = null;
        mWaitingTransmissionResult = false;
        mCurrentEventData = null;
    }
}
