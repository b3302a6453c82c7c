// Part of the site stand-in for tests: serves /img/... as real PNG squares (colour from the path) or uploaded photo bytes.
package sitestub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class Images {
	public static final String BASE = "http://www.interpals.net/img/";
	private static final Pattern SIZE = Pattern.compile("(\\d+)x\\d+"), ID = Pattern.compile("([up])(\\d+)");

	// URLs (absolute) the pages put in <img src>. size is e.g. 50, 100 or 180.
	public static String userThumb(Site.User u, int size) {
		return BASE + "thumbs/" + size + "x" + size + "/" + (u.photo ? "u" + u.uid : "nophoto_" + u.sex) + "_s.png";
	}
	public static String userPhoto(Site.User u) { return BASE + "photos/" + (u.photo ? "u" + u.uid : "nophoto_" + u.sex) + ".png"; }
	public static String flag(String cc) { return BASE + "flags/" + cc.toLowerCase() + ".png"; }
	public static String photoThumb(Site.Photo p, int size) { return BASE + "thumbs/" + size + "x" + size + "/p" + p.id + "_s.png"; }
	public static String photoUrl(Site.Photo p) { return BASE + "photos/p" + p.id + ".png"; }

	/** Any /img/ path: u<uid> and p<photo id> names must exist (else 404); other names are generated. */
	public static void serve(Exchange ex) throws IOException {
		String path = ex.path(), name = path.substring(path.lastIndexOf('/') + 1).replaceAll("(_.)?\\.\\w+$", "");
		Matcher id = ID.matcher(name);
		if (id.matches()) {
			Site site = Site.get();
			int n = Integer.parseInt(id.group(2));
			boolean isPhoto = id.group(1).equals("p");
			Site.Photo p = isPhoto ? site.photo(n) : null;
			if (isPhoto ? p == null : site.userById(n) == null) { ex.notFound(); return; }
			if (p != null && p.bytes != null) {
				boolean png = p.bytes.length > 0 && p.bytes[0] == (byte) 0x89;
				ex.send(200, png ? "image/png" : "image/jpeg", p.bytes);
				return;
			}
		}
		Matcher m = SIZE.matcher(path);
		int size = m.find() ? Math.min(Integer.parseInt(m.group(1)), 400) : 100;
		ex.png(png(size, path.replaceAll("_.(\\.\\w+)$", "$1").replace("thumbs/" + size + "x" + size, "photos").hashCode()));
	}

	/** A size x size PNG of one RGB colour. */
	public static byte[] png(int size, int rgb) {
		byte[] raw = new byte[size * (1 + 3 * size)];
		for (int y = 0, i = 0; y < size; y++) {
			raw[i++] = 0;
			for (int x = 0; x < size; x++) { raw[i++] = (byte) (rgb >> 16); raw[i++] = (byte) (rgb >> 8); raw[i++] = (byte) rgb; }
		}
		Deflater d = new Deflater();
		d.setInput(raw);
		d.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		while (!d.finished()) z.write(buf, 0, d.deflate(buf));
		d.end();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
		out.writeBytes(t);
		out.writeBytes(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
