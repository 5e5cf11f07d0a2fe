/*
 * Shop stand-in server: the non-API GETs. /img/<name>.png (a small solid PNG made in code, its
 * colour from the name), /page/<name>.html and /app-vip/<name>.html (the seed's small pages), /goods/<id>.html
 * (a goods' description page), /voice/<file> (an uploaded voice note), /version (the VersionInfo JSON the
 * update dialog reads) and /download/<file> (a small APK-like zip for the update download).
 */
package shopserver;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static shopserver.Protocol.GSON;
import static shopserver.Protocol.money;
import static shopserver.Protocol.str;

final class WebApi {
    static final class Page {
        final String type;
        final byte[] bytes;

        Page(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    /** The answer to GET path, or null for an unknown path. */
    static Page get(Store store, String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        String stem = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        if (path.startsWith("/img/")) return new Page("image/png", png(stem));
        byte[] file = store.files.get(path.substring(1));
        if (file != null) return new Page("audio/mpeg", file);
        if (path.startsWith("/page/") || path.startsWith("/app-vip/")) {
            JsonObject p = store.seed.getAsJsonObject("pages").getAsJsonObject(stem);
            return p == null ? null : html(str(p, "Title"), str(p, "Body"));
        }
        if (path.startsWith("/goods/")) {
            JsonObject g = store.goods.get(stem);
            return g == null ? null : html(str(g, "Name"), str(g, "Name") + " " + str(g, "Spec") + "，" + str(g, "SubTitle")
                    + "。产地：" + str(g, "Area") + "。价格：¥" + money(store.price(g)) + "。");
        }
        JsonObject v = store.seed.getAsJsonObject("version");
        if (path.equals("/version")) {
            JsonObject info = v.deepCopy();
            info.remove("file");
            info.addProperty("downloadUrl", store.base + "download/" + str(v, "file"));
            return new Page("application/json;charset=utf-8", GSON.toJson(info).getBytes(StandardCharsets.UTF_8));
        }
        if (path.equals("/download/" + str(v, "file"))) return new Page("application/vnd.android.package-archive", apk(str(v, "version")));
        return null;
    }

    private static Page html(String title, String body) {
        String text = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3><p>" + body + "</p></body></html>";
        return new Page("text/html;charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    /** Colours of the placeholder pictures; the name picks one, so that different pictures differ. */
    static final int[] COLOURS = {0xE57373, 0x64B5F6, 0x81C784, 0xFFB74D, 0xBA68C8, 0x4DB6AC, 0xF06292, 0xA1887F};

    /** A 48x48 PNG of one colour, written by hand (no AWT). */
    static byte[] png(String name) {
        int rgb = COLOURS[Math.abs(name.hashCode() % COLOURS.length)];
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < 48; y++) {
            raw.write(0);
            for (int x = 0; x < 48; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(48).putInt(48).put((byte) 8).put((byte) 2).put(new byte[3]).array());
            ByteArrayOutputStream idat = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
                raw.writeTo(z);
            }
            chunk(out, "IDAT", idat.toByteArray());
            chunk(out, "IEND", new byte[0]);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(type.getBytes(StandardCharsets.US_ASCII));
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** A zip holding one text entry: stands in for the new version's package. */
    private static byte[] apk(String version) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(("shop app " + version + " (stand-in package)\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
