// Replacement for a channel-reader library (not served here): reads the distribution channel that an APK carries
// as an id-value pair of its APK Signing Block.
package com.tencent.vasdolly.reader;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class ChannelReader {
    /** The id under which the channel is stored in the signing block. */
    static final int CHANNEL_BLOCK_ID = 0x881155ff;
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_MIN_SIZE = 22;
    private static final byte[] BLOCK_MAGIC = "APK Sig Block 42".getBytes(StandardCharsets.US_ASCII);

    private ChannelReader() {}

    /** The channel, or null when the file has no signing block or no channel in it. */
    public static String getChannelByV2(File apk) {
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            long centralDirOffset = centralDirectoryOffset(file);
            if (centralDirOffset < 24) return null;
            ByteBuffer footer = read(file, centralDirOffset - 24, 24);
            long blockSize = footer.getLong();
            byte[] magic = new byte[16];
            footer.get(magic);
            if (!Arrays.equals(magic, BLOCK_MAGIC) || blockSize < 24 || blockSize > centralDirOffset - 8) {
                return null;
            }
            // The block is its size, the pairs, the size again and the magic; blockSize counts all but the first size.
            ByteBuffer pairs = read(file, centralDirOffset - blockSize, (int) (blockSize - 24));
            while (pairs.remaining() >= 12) {
                long length = pairs.getLong();
                if (length < 4 || length > pairs.remaining()) return null;
                int id = pairs.getInt();
                if (id == CHANNEL_BLOCK_ID) {
                    byte[] value = new byte[(int) length - 4];
                    pairs.get(value);
                    return new String(value, StandardCharsets.UTF_8);
                }
                pairs.position(pairs.position() + (int) length - 4);
            }
            return null;
        } catch (IOException e) {
            return null;
        }
    }

    private static long centralDirectoryOffset(RandomAccessFile file) throws IOException {
        long length = file.length();
        if (length < EOCD_MIN_SIZE) return -1;
        int searched = (int) Math.min(length, EOCD_MIN_SIZE + 0xffff);
        ByteBuffer tail = read(file, length - searched, searched);
        for (int pos = searched - EOCD_MIN_SIZE; pos >= 0; pos--) {
            if (tail.getInt(pos) == EOCD_SIGNATURE) {
                return tail.getInt(pos + 16) & 0xffffffffL;
            }
        }
        return -1;
    }

    private static ByteBuffer read(RandomAccessFile file, long offset, int size) throws IOException {
        byte[] bytes = new byte[size];
        file.seek(offset);
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
