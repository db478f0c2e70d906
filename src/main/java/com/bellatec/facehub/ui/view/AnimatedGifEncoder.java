package com.bellatec.facehub.ui.view;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Writes bitmaps as the frames of a GIF file, in a fixed 256-colour palette (3 bits red,
 * 3 green, 2 blue), LZW-compressed.
 */
public class AnimatedGifEncoder {
    private OutputStream out;
    private boolean firstFrame = true;
    private int bitBuffer, bitCount;
    private final byte[] block = new byte[255];
    private int blockSize;

    public boolean start(OutputStream os) {
        out = os;
        firstFrame = true;
        try {
            out.write("GIF89a".getBytes("US-ASCII"));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean addFrame(Bitmap frame) {
        if (out == null || frame == null) return false;
        int w = frame.getWidth(), h = frame.getHeight();
        int[] argb = new int[w * h];
        frame.getPixels(argb, 0, w, 0, 0, w, h);
        try {
            if (firstFrame) {
                writeShort(w);
                writeShort(h);
                out.write(0xF7); // global colour table of 256 entries
                out.write(0);
                out.write(0);
                for (int i = 0; i < 256; i++) {
                    out.write((i >> 5) * 255 / 7);
                    out.write(((i >> 2) & 7) * 255 / 7);
                    out.write((i & 3) * 255 / 3);
                }
                firstFrame = false;
            }
            out.write(0x2C);
            writeShort(0);
            writeShort(0);
            writeShort(w);
            writeShort(h);
            out.write(0);
            writePixels(argb);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean finish() {
        if (out == null) return false;
        try {
            out.write(0x3B);
            out.flush();
            out = null;
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private void writePixels(int[] argb) throws IOException {
        out.write(8);
        final int clear = 256, end = 257;
        HashMap<Integer, Integer> table = new HashMap<>();
        int next = end + 1, codeSize = 9;
        bitBuffer = 0;
        bitCount = 0;
        blockSize = 0;
        writeCode(clear, codeSize);
        int prefix = index(argb[0]);
        for (int i = 1; i < argb.length; i++) {
            int k = index(argb[i]);
            Integer code = table.get((prefix << 8) | k);
            if (code != null) {
                prefix = code;
                continue;
            }
            writeCode(prefix, codeSize);
            table.put((prefix << 8) | k, next++);
            if (next > (1 << codeSize)) codeSize++;
            if (next == 4096) {
                writeCode(clear, codeSize);
                table.clear();
                next = end + 1;
                codeSize = 9;
            }
            prefix = k;
        }
        writeCode(prefix, codeSize);
        writeCode(end, codeSize);
        if (bitCount > 0) writeByte(bitBuffer & 0xFF);
        if (blockSize > 0) flushBlock();
        out.write(0);
    }

    private static int index(int argb) {
        return ((argb >> 16) & 0xE0) | ((argb >> 11) & 0x1C) | ((argb >> 6) & 0x03);
    }

    private void writeCode(int code, int size) throws IOException {
        bitBuffer |= code << bitCount;
        bitCount += size;
        while (bitCount >= 8) {
            writeByte(bitBuffer & 0xFF);
            bitBuffer >>>= 8;
            bitCount -= 8;
        }
    }

    private void writeByte(int b) throws IOException {
        block[blockSize++] = (byte) b;
        if (blockSize == 255) flushBlock();
    }

    private void flushBlock() throws IOException {
        out.write(blockSize);
        out.write(block, 0, blockSize);
        blockSize = 0;
    }

    private void writeShort(int value) throws IOException {
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }
}
