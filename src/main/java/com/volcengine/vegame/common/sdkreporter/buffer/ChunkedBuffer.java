/*
 * Stores a byte sequence as pooled power-of-two chunks of 1 to 512 bytes instead of one array.
 * setContent splits a length greedily into the largest fitting chunks and appends them to per-size
 * lists, and locate, copy, toByteArray and GzipCompressor all read those lists from the 512-byte
 * list down to the 1-byte list, so logical order is largest chunks first. reset hands every chunk
 * back to its size's pool zeroed, and must run before setContent, which only appends.
 */
package com.volcengine.vegame.common.sdkreporter.buffer;

import android.util.SparseArray;

import com.volcengine.vegame.common.sdkreporter.pool.Resettable;

import java.util.ArrayList;
import java.util.List;

public final class ChunkedBuffer implements Resettable {

    public static final int[] BLOCK_SIZES;

    public static final SparseArray<ByteArrayPool> pools = new SparseArray<>();

    public static final SegmentPool segmentPool = new SegmentPool();

    static {
        // Builds one pool per size 1 << i for i from 0 to 9, each capped at 10 MiB worth of
        // chunks: 10485760 chunks of 1 byte down to 20480 chunks of 512 bytes.
        BLOCK_SIZES = new int[10];
        for(int i = 0; i < BLOCK_SIZES.length; i++) {
            int size = 1 << i;
            BLOCK_SIZES[i] = size;
            int maxNum = (10 * 1024 * 1024) / size;

            pools.put(size, new ByteArrayPool(maxNum, size));
        }
    }

    /**
     * Every block size gets its list at construction, so get never returns null for a BLOCK_SIZES
     * entry.
     */
    public final SparseArray<List<ByteChunk>> blocksBySize;

    public int totalSize;

    public ChunkedBuffer() {
        this.blocksBySize = new SparseArray<>();

        int[] blockSizes = BLOCK_SIZES;
        for(int i = 0; i < blockSizes.length; i++) {
            blocksBySize.put(blockSizes[i], new ArrayList<ByteChunk>());
        }
    }

    /**
     * Out-of-range indexes are ignored without error because locate returns null for them.
     */
    public final void setByte(int i, byte value) {
        int[] pos = locate(i);
        if(pos == null) {
            return;
        }

        int blockSize = BLOCK_SIZES[pos[0]];
        List<ByteChunk> segs = blocksBySize.get(blockSize);
        segs.get(pos[1]).data[pos[2]] = value;
    }

    public final void setContent(int reservedSize, byte[] newBytes) {
        // A non-null array wins over reservedSize; with no array the chunks stay zero-filled,
        // since pooled chunks are zeroed when pushed back.
        totalSize = (newBytes != null ? newBytes.length : reservedSize);
        if(totalSize <= 0) {
            return;
        }

        int newPos = 0;
        while(true) {
            int remain = totalSize - newPos;
            if(remain == 0) {
                break;
            }

            // largest block size that still fits into the remaining length
            int rightSize = 0;
            // With remain 1300 the picks are 512, 512, 256, 16, 4; sizes come out non-increasing,
            // matching the descending read order, and below 512 each size is used at most once.
            for(int i = BLOCK_SIZES.length - 1; i >= 0; i--) {
                rightSize = BLOCK_SIZES[i];
                if(remain >= rightSize) {
                    break;
                }
            }

            ByteArrayPool pool = pools.get(rightSize);
            ByteChunk segment = (ByteChunk) pool.poll();
            if(newBytes != null) {
                System.arraycopy(newBytes, newPos, segment.data, 0, rightSize);
            }
            blocksBySize.get(rightSize).add(segment);
            newPos += rightSize;
        }
    }

    // type 0 writes outer into the buffer, type 1 reads the buffer into outer
    public final void copy(byte[] outer, int start, int len, int type) {
        // A null array, zero length, a range past totalSize or an unknown type all return without
        // copying and without any signal to the caller.
        if(outer == null || len == 0) {
            return;
        }

        if(start + len > totalSize) {
            return;
        }

        if(type != 0 && type != 1) {
            return;
        }

        int[] pos = locate(start);
        if(pos == null) {
            return;
        }

        int blockIndex = pos[0];
        int segIndex = pos[1];
        int segStart = pos[2];

        int outerPos = 0;
        while(outerPos < len) {
            int blockSize = BLOCK_SIZES[blockIndex];

            List<ByteChunk> segs = blocksBySize.get(blockSize);
            // This list is used up or empty, so continue at offset 0 of the next smaller block
            // size; for totalSize 1300, start 1020, len 10 this copies 4 bytes from the second 512
            // chunk at offset 508, then 6 from the 256 chunk.
            if(segIndex >= segs.size()) {
                blockIndex--;
                segIndex = 0;
                segStart = 0;
                continue;
            }
            ByteChunk seg = segs.get(segIndex);

            int segRemain = seg.data.length - segStart;
            int remain = len - outerPos;
            int count = Math.min(segRemain, remain);

            if(type == 0) {
                System.arraycopy(outer, outerPos, seg.data, segStart, count);
            } else {
                System.arraycopy(seg.data, segStart, outer, outerPos, count);
            }

            outerPos += count;
            // Advance only when this chunk was used to its end; otherwise count covered all that
            // was left and the loop ends.
            if(remain > segRemain) {
                segIndex++;
                segStart = 0;
            }
        }
    }

    // returns {block size index, segment index, offset in segment} for a position
    public final int[] locate(int i) {
        // Sums chunk lengths in read order until the running total passes i; for totalSize 1300
        // and i 1030 the totals are 512, 1024, then 1280, giving {8, 0, 6}.
        if(i >= totalSize || i < 0) {
            return null;
        }

        int prevSize = 0;
        for(int blockIndex = BLOCK_SIZES.length - 1; blockIndex >= 0; blockIndex--) {
            int blockSize = BLOCK_SIZES[blockIndex];

            List<ByteChunk> segs = blocksBySize.get(blockSize);
            if(segs.isEmpty()) {
                continue;
            }

            for(int segIndex = 0; segIndex < segs.size(); segIndex++) {
                int curSize = prevSize + blockSize;
                if(curSize > i) {
                    return new int[] {blockIndex, segIndex, i - prevSize};
                }
                prevSize = curSize;
            }
        }

        return null;
    }

    @Override
    public final void reset() {
        int[] blockSizes = BLOCK_SIZES;
        for(int i = 0; i < blockSizes.length; i++) {
            int blockSize = blockSizes[i];

            List<ByteChunk> segs = blocksBySize.get(blockSize);
            // push zero-fills every chunk and keeps only those that fit under the pool's cap; the
            // list is then cleared so this buffer no longer holds them.
            pools.get(blockSize).push(segs);
            segs.clear();
        }
        totalSize = 0;
    }

    @Override
    public final String toString() {
        return new String(toByteArray());
    }

    public final byte[] toByteArray() {
        ArrayList<byte[]> buffer = new ArrayList<>();
        buffer.clear();

        int[] blockSizes = BLOCK_SIZES;
        for(int i = blockSizes.length - 1; i >= 0; i--) {
            int blockSize = blockSizes[i];

            List<ByteChunk> segs = blocksBySize.get(blockSize);
            if(segs.isEmpty()) {
                continue;
            }

            for(ByteChunk seg : segs) {
                buffer.add(seg.data);
            }
        }

        // Whole chunk arrays are copied; they add up to totalSize because setContent splits the
        // length exactly.
        byte[] content = new byte[totalSize];

        int startPos = 0;
        for(byte[] ba : buffer) {
            System.arraycopy(ba, 0, content, startPos, ba.length);
            startPos += ba.length;
        }

        return content;
    }

    /**
     * Sink for chunk arrays, used by GzipCompressor with a stream's write method; accept may throw
     * IOException.
     */
    public interface ByteConsumer {

        void accept(byte[] bytes) throws java.io.IOException;

    }

}
