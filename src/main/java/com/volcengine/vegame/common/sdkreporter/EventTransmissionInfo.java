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

    public static final long WAIT_TRANSMISSION_RESULT_TIMEOUT = 1000 * 10;

    private static final EventTransmissionInfoPool POOL = new EventTransmissionInfoPool(10, 50);

    public EventRecord mCurrentEventData;
    private long mCurrentTransmissionStartTime;
    private long mCurrentTransmissionLenInByte;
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

    public void checkTimeout() {
        if (mWaitingTransmissionResult && mCurrentTransmissionStartTime != 0
                && System.currentTimeMillis() - mCurrentTransmissionStartTime >= WAIT_TRANSMISSION_RESULT_TIMEOUT) {
            onReceiveTransmissionResult(EventTransmissionResult.timeOut());
        }
    }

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

    public void getTransmissionData(ChunkedBuffer data) {
        EventRecord eventData = mCurrentEventData;
        if (eventData.sentBytes < eventData.payload.length) {
            int splitSizeInBits = SDKReporter.sCurrentOption.splitProtocolDataSize * 8192;
            int remainingBits = eventData.getPayloadLengthInBits() - eventData.sentBytes * 8;
            int lastPacketFlag = remainingBits / splitSizeInBits + (remainingBits % splitSizeInBits == 0 ? 0 : 1) == 1 ? 1 : 0;
            short packetIndex = eventData.packetIndex;
            int firstPacketFlag = packetIndex == 1 ? 1 : 0;
            ObjectPool headerPool = ReportHeader.POOL;
            ReportHeader header = (ReportHeader) headerPool.poll();
            header.reservedFlag = 0;
            header.mode = 0;
            header.version = 0;
            header.lastPacketFlag = (byte) lastPacketFlag;
            header.firstPacketFlag = (byte) firstPacketFlag;
            header.eventId = eventData.eventId.toBytes();
            header.packetIndex = packetIndex;
            short eventType = header.eventType = eventData.eventType.value;
            if (packetIndex < 0 || eventType < 0) {
                header = null;
            }
            if (header != null) {
                ObjectPool bufferPool = ChunkedBuffer.POOL;
                ChunkedBuffer headerData = (ChunkedBuffer) bufferPool.poll();
                headerData.allocate(21, null);
                // first header byte: last(7) | first(6) | reserved(5) | mode(3-4) | version(0-2)
                byte flagBits = (byte) ((byte) ((byte) ((byte) ((byte) (header.version & 7) | (header.mode & 3) << 3)
                        | (header.reservedFlag & 1) << 5) | (header.firstPacketFlag & 1) << 6)
                        | (header.lastPacketFlag & 1) << 7);
                String binary = Integer.toBinaryString((short) flagBits);
                if (binary.length() > 8) {
                    binary.substring(binary.length() - 8);
                }
                headerData.setByte(0, flagBits);
                byte[] eventId = header.eventId;
                headerData.write(eventId, 1, eventId.length, 0);
                headerData.setByte(17, (byte) ((header.packetIndex & 0xff00) >> 8));
                headerData.setByte(18, (byte) (header.packetIndex & 0xff));
                headerData.setByte(19, (byte) ((header.eventType & 0xff00) >> 8));
                headerData.setByte(20, (byte) (header.eventType & 0xff));
                headerPool.push(header);
                SDKReporter.Options options = SDKReporter.sCurrentOption;
                ByteBuffer buffer;
                if (options == null) {
                    buffer = null;
                } else {
                    int splitSize = options.splitProtocolDataSize * 1024;
                    long offset = eventData.sentBytes;
                    long size = Math.min(splitSize, eventData.payload.length - offset);
                    buffer = EventRecord.SEND_BUFFER;
                    ((Buffer) buffer).clear();
                    byte[] payload = eventData.payload;
                    byte[] array = buffer.array();
                    int count = (int) size;
                    System.arraycopy(payload, (int) offset, array, 0, count);
                    ((Buffer) buffer).position(count);
                }
                if (buffer == null) {
                    bufferPool.push(headerData);
                } else {
                    int headerLength = headerData.length;
                    int bodyLength = buffer.position();
                    data.allocate(headerLength + bodyLength, null);
                    if (headerData.length < data.length) {
                        int offset = 0;
                        for (int slot = 9; slot >= 0; slot--) {
                            int key = ChunkedBuffer.SLOT_ORDER[slot];
                            List<ByteChunk> chunks = headerData.chunks.get(key);
                            if (!chunks.isEmpty()) {
                                for (ByteChunk chunk : chunks) {
                                    byte[] bytes = chunk.data;
                                    data.write(bytes, offset, bytes.length, 0);
                                    offset += chunk.data.length;
                                }
                            }
                        }
                    }
                    data.write(buffer.array(), headerLength, bodyLength, 0);
                    ChunkedBuffer.POOL.push(headerData);
                }
            }
            int length = data.length;
            mCurrentTransmissionOriginLenInByte = length < 21 ? 0 : length - 21;
            if (length != 0) {
                // XOR the whole packet with the repeating key
                byte[] keys = "cp_cg_key".getBytes();
                int keyLength = keys.length;
                for (int i = 0; i < data.length; i += keyLength) {
                    for (int j = 0; j < keyLength; j++) {
                        int index = i + j;
                        if (index >= data.length) {
                            break;
                        }
                        int[] position = data.locate(index);
                        byte value;
                        if (position == null) {
                            value = 0;
                        } else {
                            int key = ChunkedBuffer.SLOT_ORDER[position[0]];
                            value = data.chunks.get(key).get(position[1]).data[position[2]];
                        }
                        data.setByte(index, (byte) (value ^ keys[j]));
                    }
                }
            }
            GzipCompressor.compress(data);
            mCurrentTransmissionLenInByte = data.length;
        }
    }

    public void startTransmit() {
        mCurrentTransmissionStartTime = System.currentTimeMillis();
        mWaitingTransmissionResult = true;
        EventRecord eventData = mCurrentEventData;
        if (eventData.state != 2) {
            eventData.state = 2;
            System.currentTimeMillis();
            if (eventData.packetIndex == 0) {
                eventData.transmitCount++;
            }
        }
    }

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

    public void onReceiveTransmissionResult(EventTransmissionResult result) {
        boolean isValid = mCurrentEventData.applyResult(result);
        if (isValid) {
            mCurrentEventTransmissionResult = result;
            mWaitingTransmissionResult = false;
            mCurrentTransmissionStartTime = 0;
        }
    }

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
