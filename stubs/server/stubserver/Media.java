/*
 * Stand-in: part of the local replacement server for the music API and the other HTTP hosts the app
 * calls. This file makes the files its answers link to: solid placeholder PNG pictures, MP3 audio
 * built from valid MPEG-1 Layer III frames (silence) for a song's length, and .lrc lyrics.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Media {

    private Media() {
    }

    /** A width x height PNG of one colour (RGB). */
    static byte[] png(int width, int height, int rgb) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0); // filter: none
            for (int x = 0; x < width; x++) {
                raw.write(rgb >> 16 & 0xff);
                raw.write(rgb >> 8 & 0xff);
                raw.write(rgb & 0xff);
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw.toByteArray());
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        d.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        byte[] ihdr = {0, 0, 0, 0, 0, 0, 0, 0, 8, 2, 0, 0, 0}; // 8-bit truecolour
        int32(ihdr, 0, width);
        int32(ihdr, 4, height);
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    /** A colour picked from a name, so each picture looks different. */
    static int colourOf(String name) {
        int h = name.hashCode();
        return 0x404040 | (h & 0xbfbfbf);
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] len = new byte[4];
        int32(len, 0, data.length);
        out.writeBytes(len);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(t);
        out.writeBytes(data);
        byte[] c = new byte[4];
        int32(c, 0, (int) crc.getValue());
        out.writeBytes(c);
    }

    private static void int32(byte[] b, int at, int v) {
        b[at] = (byte) (v >>> 24);
        b[at + 1] = (byte) (v >>> 16);
        b[at + 2] = (byte) (v >>> 8);
        b[at + 3] = (byte) v;
    }

    /**
     * MPEG-1 Layer III, 48 kHz, mono: 1152 samples (24 ms) per frame, 144 * bitrate / 48000 bytes per
     * frame without padding. Side info and main data are zero, which decodes as silence.
     */
    static byte[] mp3(int seconds, int kbps) {
        int frameSize = 144 * kbps * 1000 / 48000;
        int frames = seconds * 1000 / 24;
        int bitrateIndex = kbps == 192 ? 0xB : 0x9; // else 128 kbit/s
        byte[] out = new byte[frames * frameSize];
        for (int i = 0; i < frames; i++) {
            int at = i * frameSize;
            out[at] = (byte) 0xFF;
            out[at + 1] = (byte) 0xFB; // MPEG-1, Layer III, no CRC
            out[at + 2] = (byte) (bitrateIndex << 4 | 1 << 2); // 48 kHz, no padding
            out[at + 3] = (byte) 0xC0; // mono
        }
        return out;
    }

    /** Lyrics with the lines spread over the song's length. */
    static byte[] lrc(Catalog.Song s) {
        StringBuilder sb = new StringBuilder();
        sb.append("[ti:").append(s.title).append("]\n[ar:").append(s.singer().name).append("]\n[al:")
                .append(s.album.title).append("]\n");
        int n = s.lyric.length + 1;
        for (int i = 0; i < n; i++) {
            int cs = s.seconds * 100 * i / n;
            sb.append(String.format("[%02d:%02d.%02d]", cs / 6000, cs / 100 % 60, cs % 100))
                    .append(i == 0 ? s.title + " - " + s.singer().name : s.lyric[i - 1]).append('\n');
        }
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }
}
