package com.cyrero.movebond.fota.ota;

import com.android.fota.jni.FotaManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * A firmware image from the download folder, followed by its CRC byte (XOR of all image bytes)
 * as SUOTA sends it, and cut into blocks of the patch length.
 */
public class LocalFile {

    private byte[] bytes;

    private int fileBlockSize = 512;

    private LocalFile(byte[] bytes) {
        this.bytes = bytes;
    }

    public static LocalFile getByFileName(String fileName) throws IOException {
        File file = new File(FotaManager.getInstance().getDownloadFolder(), fileName);
        InputStream in = new FileInputStream(file);
        try {
            byte[] bytes = new byte[(int) file.length() + 1];
            int offset = 0;
            int count;
            while (offset < bytes.length - 1 && (count = in.read(bytes, offset, bytes.length - 1 - offset)) != -1) {
                offset += count;
            }
            if (offset != bytes.length - 1) {
                throw new IOException("short read of " + file);
            }
            byte crc = 0;
            for (int i = 0; i < offset; i++) {
                crc ^= bytes[i];
            }
            bytes[offset] = crc;
            return new LocalFile(bytes);
        } finally {
            in.close();
        }
    }

    public void setFileBlockSize(int fileBlockSize) {
        this.fileBlockSize = fileBlockSize;
    }

    public int getFileBlockSize() {
        return fileBlockSize;
    }

    public int getNumberOfBlocks() {
        return (bytes.length + fileBlockSize - 1) / fileBlockSize;
    }

    /**
     * Block index (from 0), shorter for the last one.
     */
    public byte[] getBlock(int index) {
        int start = index * fileBlockSize;
        return Arrays.copyOfRange(bytes, start, Math.min(start + fileBlockSize, bytes.length));
    }

    public int getNumberOfBytes() {
        return bytes.length;
    }
}
