/*
 * Part of the replacement for the app's API server: writes the images that the image URLs of its answers point at,
 * each a solid-colour PNG whose colour comes from the path and whose size from the kind of image (the first path
 * segment, e.g. /poster/101.png).
 */
package ro.ixvibex.stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

class Png {

	/** Width and height by kind of image; other kinds are square. */
	private static final String[] KINDS = { "poster", "screen", "person", "article", "slide", "gallery", "thumb", "logo", "logo-small" };
	private static final int[][] SIZES = { { 120, 180 }, { 320, 180 }, { 120, 160 }, { 320, 180 }, { 480, 270 }, { 640, 400 }, { 160, 100 }, { 96, 96 }, { 48, 48 } };

	static byte[] forPath(String path) throws IOException {
		String kind = path.replaceFirst("^/([^/]*)/.*$", "$1");
		int[] size = { 100, 100 };
		for (int i = 0; i < KINDS.length; i++) {
			if (KINDS[i].equals(kind)) {
				size = SIZES[i];
			}
		}
		int hash = path.hashCode();
		// each channel in 48..207, so text on it stays readable in black or white
		int rgb = 0;
		for (int shift = 16; shift >= 0; shift -= 8) {
			rgb = (rgb << 8) | (48 + ((hash >>> shift) & 0xff) % 160);
		}
		return solid(size[0], size[1], rgb);
	}

	static byte[] solid(int width, int height, int rgb) throws IOException {
		byte[] row = new byte[1 + width * 3];
		for (int x = 0; x < width; x++) {
			row[1 + x * 3] = (byte) (rgb >> 16);
			row[2 + x * 3] = (byte) (rgb >> 8);
			row[3 + x * 3] = (byte) rgb;
		}
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		try (DeflaterOutputStream deflater = new DeflaterOutputStream(pixels)) {
			for (int y = 0; y < height; y++) {
				deflater.write(row);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(png);
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		DataOutputStream headerData = new DataOutputStream(header);
		headerData.writeInt(width);
		headerData.writeInt(height);
		// 8 bits a channel, truecolour, default compression, filter and no interlace
		headerData.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(out, "IHDR", header.toByteArray());
		chunk(out, "IDAT", pixels.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
		byte[] typeBytes = type.getBytes("US-ASCII");
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		out.writeInt(data.length);
		out.write(typeBytes);
		out.write(data);
		out.writeInt((int) crc.getValue());
	}
}
