/*
 * Stand-in for the com.gif.decoder library, which no registry serves (see README):
 * decodes the frames and delays of a GIF resource with its own code and plays them as an
 * AnimationDrawable, telling a GifLoopListener about its loops.
 */
package com.gif.decoder;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class GifAnimationDrawable extends AnimationDrawable {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private GifLoopListener loopListener;
    private int loops;
    private int loopsPlayed;
    private int frame;

    /** Replaces the frames with those of the GIF resource id. */
    public void setResource(Resources res, int id) {
        byte[] gif;
        try (InputStream in = res.openRawResource(id)) {
            gif = in.readAllBytes();
        } catch (IOException e) {
            throw new Resources.NotFoundException("GIF resource " + id + ": " + e);
        }
        decode(res, ByteBuffer.wrap(gif).order(ByteOrder.LITTLE_ENDIAN));
        setOneShot(false);
    }

    /** After loops loops the listener hears onLoopsFinished and the animation stops. */
    public void setLoopListener(GifLoopListener listener, int loops) {
        loopListener = listener;
        this.loops = loops;
        loopsPlayed = 0;
    }

    public void pause() {
        stop();
    }

    /** Frees the frames' bitmaps; the drawable shows nothing after this. */
    public void recycle() {
        stop();
        for (int i = 0; i < getNumberOfFrames(); i++) {
            ((BitmapDrawable) getFrame(i)).getBitmap().recycle();
        }
    }

    /** Frames are timed on the main thread, so they play even before a view holds the drawable. */
    @Override
    public void scheduleSelf(Runnable what, long when) {
        handler.postAtTime(what, when);
    }

    @Override
    public void unscheduleSelf(Runnable what) {
        handler.removeCallbacks(what);
        super.unscheduleSelf(what);
    }

    @Override
    public boolean selectDrawable(int index) {
        frame = index;
        return super.selectDrawable(index);
    }

    /** Called when the current frame's delay is over. */
    @Override
    public void run() {
        if (loopListener != null && frame == getNumberOfFrames() - 1) {
            loopListener.onLoopPlayed(++loopsPlayed);
            if (loopsPlayed == loops) {
                stop();
                loopListener.onLoopsFinished(loops);
                return;
            }
        }
        super.run();
    }

    private void decode(Resources res, ByteBuffer in) {
        in.position(6);
        int width = in.getShort() & 0xffff;
        int height = in.getShort() & 0xffff;
        int flags = in.get() & 0xff;
        in.position(in.position() + 2);
        int[] globalColors = (flags & 0x80) != 0 ? readColors(in, 2 << (flags & 7)) : null;
        int[] canvas = new int[width * height];
        int delay = 100, transparent = -1, dispose = 0;
        while (in.hasRemaining()) {
            int block = in.get() & 0xff;
            if (block == 0x21) {
                if ((in.get() & 0xff) == 0xf9) {
                    in.get();
                    int packed = in.get() & 0xff;
                    int hundredths = in.getShort() & 0xffff;
                    int index = in.get() & 0xff;
                    delay = hundredths == 0 ? 100 : hundredths * 10;
                    transparent = (packed & 1) != 0 ? index : -1;
                    dispose = (packed >> 2) & 7;
                }
                readBlocks(in);
            } else if (block == 0x2c) {
                int left = in.getShort() & 0xffff, top = in.getShort() & 0xffff;
                int w = in.getShort() & 0xffff, h = in.getShort() & 0xffff;
                int imageFlags = in.get() & 0xff;
                int[] colors = (imageFlags & 0x80) != 0
                        ? readColors(in, 2 << (imageFlags & 7)) : globalColors;
                byte[] indices = decodeLzw(in, w * h);
                int[] before = dispose == 3 ? canvas.clone() : null;
                for (int i = 0; i < h; i++) {
                    int y = top + ((imageFlags & 0x40) != 0 ? interlacedRow(i, h) : i);
                    for (int j = 0; j < w && y < height; j++) {
                        int index = indices[i * w + j] & 0xff;
                        if (index != transparent && left + j < width) {
                            canvas[y * width + left + j] = colors[index];
                        }
                    }
                }
                addFrame(new BitmapDrawable(res,
                        Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888)), delay);
                if (dispose == 2) {
                    for (int y = top; y < Math.min(top + h, height); y++) {
                        for (int x = left; x < Math.min(left + w, width); x++) canvas[y * width + x] = 0;
                    }
                } else if (dispose == 3) {
                    canvas = before;
                }
                delay = 100;
                transparent = -1;
                dispose = 0;
            } else {
                break;
            }
        }
    }

    private static int[] readColors(ByteBuffer in, int count) {
        int[] colors = new int[256];
        for (int i = 0; i < count; i++) {
            colors[i] = 0xff000000 | (in.get() & 0xff) << 16 | (in.get() & 0xff) << 8 | (in.get() & 0xff);
        }
        return colors;
    }

    /** The data sub-blocks that follow, joined; in is left after their terminator. */
    private static byte[] readBlocks(ByteBuffer in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int size; (size = in.get() & 0xff) > 0; in.position(in.position() + size)) {
            out.write(in.array(), in.position(), size);
        }
        return out.toByteArray();
    }

    /** Row i of an interlaced image: rows 0, 8, 16..., then 4, 12..., then 2, 6..., then 1, 3... */
    private static int interlacedRow(int i, int h) {
        int[] start = {0, 4, 2, 1};
        int[] step = {8, 8, 4, 2};
        for (int pass = 0; pass < 4; pass++) {
            int rows = (h - start[pass] + step[pass] - 1) / step[pass];
            if (i < rows) return start[pass] + i * step[pass];
            i -= rows;
        }
        return i;
    }

    /** The color indices of one image, decoded from its variable-length LZW codes. */
    private static byte[] decodeLzw(ByteBuffer in, int count) {
        int minCodeSize = in.get() & 0xff;
        byte[] data = readBlocks(in);
        int clear = 1 << minCodeSize, end = clear + 1;
        short[] prefix = new short[4096];
        byte[] suffix = new byte[4096];
        byte[] stack = new byte[4097];
        for (int i = 0; i < clear; i++) suffix[i] = (byte) i;
        byte[] out = new byte[count];
        int codeSize = minCodeSize + 1, next = clear + 2, old = -1, first = 0;
        int bits = 0, datum = 0, pos = 0, n = 0;
        while (n < count) {
            while (bits < codeSize) {
                if (pos == data.length) return out;
                datum |= (data[pos++] & 0xff) << bits;
                bits += 8;
            }
            int code = datum & ((1 << codeSize) - 1);
            datum >>>= codeSize;
            bits -= codeSize;
            if (code == clear) {
                codeSize = minCodeSize + 1;
                next = clear + 2;
                old = -1;
                continue;
            }
            if (code == end) break;
            if (old == -1) {
                out[n++] = suffix[code];
                old = first = code;
                continue;
            }
            int current = code, top = 0;
            if (code >= next) {
                stack[top++] = (byte) first;
                code = old;
            }
            while (code >= clear) {
                stack[top++] = suffix[code];
                code = prefix[code];
            }
            first = suffix[code] & 0xff;
            stack[top++] = (byte) first;
            if (next < 4096) {
                prefix[next] = (short) old;
                suffix[next] = (byte) first;
                if (++next == 1 << codeSize && codeSize < 12) codeSize++;
            }
            old = current;
            while (top > 0 && n < count) out[n++] = stack[--top];
        }
        return out;
    }
}
