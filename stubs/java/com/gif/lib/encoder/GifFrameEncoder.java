/*
 * Stand-in for the animated-GIF encoder library (com.gif.lib.encoder; GifCreator knew it by its
 * obfuscated name com.a.a.c.a_2), not served by any registry: writes Bitmaps as the frames of a GIF89a
 * file. Colours go to one fixed 6x7x6 colour cube palette; pixels are LZW-compressed. Frames of
 * another size are scaled to the first frame's size. Member names are those the app calls:
 * start(out), setRepeat(n), setFrameRate(fps), a(delayMs), a(bitmap) adds a frame, a() finishes.
 */
package com.gif.lib.encoder;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class GifFrameEncoder {

    private OutputStream out;
    private int repeat = -1;
    /** Frame delay in hundredths of a second. */
    private int delay;
    private int width;
    private int height;
    private boolean headerWritten;

    /** Starts a GIF on the stream. */
    public boolean start(OutputStream os) {
        out = os;
        headerWritten = false;
        try {
            os.write("GIF89a".getBytes("US-ASCII"));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Times the animation is played again; 0 plays it for ever, -1 (default) once. */
    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public void setFrameRate(int fps) {
        if (fps > 0) {
            delay = Math.round(100f / fps);
        }
    }

    /** Sets the delay of the frames that follow, in milliseconds. */
    public void a(int delayMs) {
        delay = Math.round(delayMs / 10f);
    }

    /** Adds a frame. */
    public boolean a(Bitmap frame) {
        if (out == null || frame == null) {
            return false;
        }
        try {
            if (!headerWritten) {
                width = frame.getWidth();
                height = frame.getHeight();
                writeHeader();
                headerWritten = true;
            }
            Bitmap image = frame.getWidth() == width && frame.getHeight() == height ? frame
                    : Bitmap.createScaledBitmap(frame, width, height, true);
            int[] pixels = new int[width * height];
            image.getPixels(pixels, 0, width, 0, 0, width, height);
            byte[] indexed = new byte[pixels.length];
            for (int i = 0; i < pixels.length; i++) {
                int c = pixels[i];
                indexed[i] = (byte) ((((c >> 16) & 0xff) * 6 >> 8) * 42 + (((c >> 8) & 0xff) * 7 >> 8) * 6 + ((c & 0xff) * 6 >> 8));
            }
            // Graphic control extension (frame delay), then the image descriptor (whole screen).
            out.write(new byte[]{0x21, (byte) 0xf9, 4, 0});
            writeShort(delay);
            out.write(new byte[]{0, 0, 0x2c, 0, 0, 0, 0});
            writeShort(width);
            writeShort(height);
            out.write(0);
            writePixels(indexed);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Ends the GIF and flushes the stream. */
    public boolean a() {
        if (out == null) {
            return false;
        }
        try {
            out.write(0x3b);
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            out = null;
        }
    }

    private void writeHeader() throws IOException {
        // Logical screen with a global table of 256 colours.
        writeShort(width);
        writeShort(height);
        out.write(new byte[]{(byte) 0xf7, 0, 0});
        byte[] palette = new byte[256 * 3];
        for (int i = 0; i < 252; i++) {
            palette[i * 3] = (byte) (i / 42 * 255 / 5);
            palette[i * 3 + 1] = (byte) (i / 6 % 7 * 255 / 6);
            palette[i * 3 + 2] = (byte) (i % 6 * 255 / 5);
        }
        out.write(palette);
        if (repeat >= 0) {
            out.write(new byte[]{0x21, (byte) 0xff, 11});
            out.write("NETSCAPE2.0".getBytes("US-ASCII"));
            out.write(new byte[]{3, 1});
            writeShort(repeat);
            out.write(0);
        }
    }

    private void writeShort(int value) throws IOException {
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
    }

    /** LZW with 8-bit symbols and 9 to 12-bit codes, in data sub-blocks of up to 255 bytes. */
    private void writePixels(byte[] indexed) throws IOException {
        final int clear = 256;
        out.write(8);
        Bits bits = new Bits();
        Map<Integer, Integer> table = new HashMap<Integer, Integer>();
        int codeSize = 9;
        int next = clear + 2;
        bits.put(clear, codeSize);
        int prefix = indexed[0] & 0xff;
        for (int i = 1; i < indexed.length; i++) {
            int symbol = indexed[i] & 0xff;
            Integer code = table.get((prefix << 8) | symbol);
            if (code != null) {
                prefix = code;
                continue;
            }
            bits.put(prefix, codeSize);
            if (next < 4096) {
                table.put((prefix << 8) | symbol, next++);
                if (next > (1 << codeSize) && codeSize < 12) {
                    codeSize++;
                }
            } else {
                bits.put(clear, codeSize);
                table.clear();
                next = clear + 2;
                codeSize = 9;
            }
            prefix = symbol;
        }
        bits.put(prefix, codeSize);
        bits.put(clear + 1, codeSize);
        bits.end();
    }

    private class Bits {
        private final ByteArrayOutputStream block = new ByteArrayOutputStream(255);
        private int acc;
        private int count;

        void put(int code, int size) throws IOException {
            acc |= code << count;
            count += size;
            while (count >= 8) {
                writeByte(acc & 0xff);
                acc >>>= 8;
                count -= 8;
            }
        }

        private void writeByte(int b) throws IOException {
            block.write(b);
            if (block.size() == 255) {
                flushBlock();
            }
        }

        void end() throws IOException {
            if (count > 0) {
                writeByte(acc & 0xff);
            }
            flushBlock();
            out.write(0);
        }

        private void flushBlock() throws IOException {
            if (block.size() > 0) {
                out.write(block.size());
                block.writeTo(out);
                block.reset();
            }
        }
    }
}
