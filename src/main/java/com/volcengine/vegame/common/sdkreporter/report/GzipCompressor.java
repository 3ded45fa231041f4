/*
 * Replaces a ChunkedBuffer's content with its gzip-compressed form, in place. Chunks are streamed
 * in the same largest-first order toByteArray uses, and any exception is swallowed, leaving the
 * buffer unchanged if it happens before reset.
 */
package com.volcengine.vegame.common.sdkreporter.report;

import com.volcengine.vegame.common.sdkreporter.buffer.ByteChunk;
import com.volcengine.vegame.common.sdkreporter.buffer.ChunkedBuffer;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.zip.GZIPOutputStream;

public final class GzipCompressor {

    public static void compress(ChunkedBuffer content) {
        // An empty buffer is left as it is rather than turned into an empty gzip stream.
        if(content.totalSize == 0) {
            return;
        }

        try (ByteArrayOutputStream output = new ByteArrayOutputStream();
             GZIPOutputStream gos = new GZIPOutputStream(output)) {
            ChunkedBuffer.ByteConsumer consumer = gos::write;

            int[] blockSizes = ChunkedBuffer.BLOCK_SIZES;
            for(int i = blockSizes.length - 1; i >= 0; i--) {
                int blockSize = blockSizes[i];

                List<ByteChunk> segs = content.blocksBySize.get(blockSize);
                if(segs.isEmpty()) {
                    continue;
                }

                for(ByteChunk seg : segs) {
                    consumer.accept(seg.data);
                }
            }

            // Closing finishes the gzip data so output holds the complete stream before it is
            // read; reset must precede setContent, which only appends chunks.
            gos.close();
            content.reset();

            byte[] compressed = output.toByteArray();
            content.setContent(compressed.length, compressed);

        } catch(Throwable tr) {}
    }

}
