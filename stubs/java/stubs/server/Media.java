package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in servers: the files that answers name. Images are small PNGs whose colour comes from
 * the path, audio is a short WAV tone whose pitch comes from the path, HLS playlists list
 * MPEG-TS segments of null packets.
 */
public class Media {

    public static boolean isImage(String path) {
        String p = path.toLowerCase(Locale.ROOT);
        return p.endsWith(".png") || p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".gif") || p.endsWith(".bmp");
    }

    public static boolean isMedia(String path) {
        String p = path.toLowerCase(Locale.ROOT);
        return p.endsWith(".mp3") || p.endsWith(".wav") || p.endsWith(".aac") || p.endsWith(".amr")
                || p.endsWith(".mp4") || p.endsWith(".3gp") || p.endsWith(".flv") || p.endsWith(".m3u8") || p.endsWith(".ts");
    }

    /** Writes the answer for a media path; false when the path names no media. */
    public static boolean serve(Exchange ex, String path) throws IOException {
        String p = path.toLowerCase(Locale.ROOT);
        // Every image extension, including .jpg and .gif, is answered with PNG bytes typed
        // image/png. Every other media extension except .m3u8 and .ts, such as .mp3 or .mp4, gets
        // a one-second WAV tone. A real server answers each format in kind.
        if (isImage(p)) {
            ex.sendMedia("image/png", png(path, 16, 16));
        } else if (p.endsWith(".m3u8")) {
            ex.send(200, "application/vnd.apple.mpegurl", playlist(path));
        } else if (p.endsWith(".ts")) {
            ex.sendMedia("video/mp2t", transportStream(8));
        } else if (isMedia(p)) {
            ex.sendMedia("audio/wav", wav(path, 1));
        } else {
            return false;
        }
        return true;
    }

    /** A solid PNG, 8-bit RGB, coloured from the hash of the name. */
    public static byte[] png(String name, int w, int h) {
        int hash = name.hashCode();
        byte r = (byte) (hash >> 16), g = (byte) (hash >> 8), b = (byte) hash;
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < h; y++) {
                raw.write(0);
                for (int x = 0; x < w; x++) {
                    raw.write(r);
                    raw.write(g);
                    raw.write(b);
                }
            }
            Deflater deflater = new Deflater();
            deflater.setInput(raw.toByteArray());
            deflater.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
            deflater.end();

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(ihdr);
            d.writeInt(w);
            d.writeInt(h);
            d.writeByte(8);
            d.writeByte(2);
            d.writeByte(0);
            d.writeByte(0);
            d.writeByte(0);
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }

    /** 8 kHz mono 16-bit PCM tone, 220..880 Hz from the hash of the name. */
    public static byte[] wav(String name, int seconds) {
        int rate = 8000;
        int samples = rate * seconds;
        double freq = 220 + Math.abs(name.hashCode() % 660);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int dataLen = samples * 2;
        writeAscii(out, "RIFF");
        le32(out, 36 + dataLen);
        writeAscii(out, "WAVE");
        writeAscii(out, "fmt ");
        le32(out, 16);
        le16(out, 1);
        le16(out, 1);
        le32(out, rate);
        le32(out, rate * 2);
        le16(out, 2);
        le16(out, 16);
        writeAscii(out, "data");
        le32(out, dataLen);
        for (int i = 0; i < samples; i++) {
            le16(out, (int) (Math.sin(2 * Math.PI * freq * i / rate) * 8000));
        }
        return out.toByteArray();
    }

    /** A finished HLS playlist of three 10-second segments next to the playlist. */
    public static String playlist(String path) {
        String base = path.substring(path.lastIndexOf('/') + 1);
        base = base.substring(0, base.length() - ".m3u8".length());
        StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n");
        for (int i = 0; i < 3; i++) {
            sb.append("#EXTINF:10.0,\n").append(base).append('-').append(i).append(".ts\n");
        }
        sb.append("#EXT-X-ENDLIST\n");
        return sb.toString();
    }

    /** MPEG-TS made of null packets (PID 0x1FFF). */
    public static byte[] transportStream(int packets) {
        byte[] ts = new byte[188 * packets];
        for (int i = 0; i < packets; i++) {
            int o = i * 188;
            ts[o] = 0x47;
            ts[o + 1] = 0x1F;
            ts[o + 2] = (byte) 0xFF;
            ts[o + 3] = 0x10;
            for (int j = 4; j < 188; j++) ts[o + j] = (byte) 0xFF;
        }
        return ts;
    }

    private static void writeAscii(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
        out.write(b, 0, b.length);
    }

    private static void le32(ByteArrayOutputStream out, int v) {
        out.write(v);
        out.write(v >> 8);
        out.write(v >> 16);
        out.write(v >> 24);
    }

    private static void le16(ByteArrayOutputStream out, int v) {
        out.write(v);
        out.write(v >> 8);
    }
}
