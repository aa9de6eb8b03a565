/*
 * Computes checksums as hex strings with a pluggable algorithm. A static table maps each name in
 * ChecksumAlgorithm to an implementation class, and createInstance builds a calculator from that
 * class by reflection. Every calculation resets the algorithm, feeds it all the input and then
 * hex-encodes its result. One instance can be reused call after call, but its calls must not
 * overlap because they share the algorithm's state.
 */
package ro.ixvibex.mobile.utils.checksum;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import ro.ixvibex.mobile.utils.HexUtils;
import ro.ixvibex.mobile.utils.checksum.impl.Adler32ChecksumAlgorithm;
import ro.ixvibex.mobile.utils.checksum.impl.Crc32ChecksumAlgorithm;
import ro.ixvibex.mobile.utils.checksum.impl.Md5ChecksumAlgorithm;
import ro.ixvibex.mobile.utils.checksum.impl.Sha1ChecksumAlgorithm;
import ro.ixvibex.mobile.utils.checksum.impl.Sha256ChecksumAlgorithm;

/**
 * Checksum calculator class.
 * 
 */
public class ChecksumCalculator implements IChecksumCalculator {

	private final ChecksumAlgorithm checksumAlgorithm;

	/**
	 * 10 × 1024 = 10,240 bytes, so a 25,000-byte stream needs at least three reads.
	 */
	private static final int STREAM_BUFFER_LENGTH = 10 * 1024;

	/**
	 * Maps an algorithm name to its implementation class. Each name of ChecksumAlgorithm is
	 * registered in the static block.
	 */
	private static final Map<String, Class<? extends ChecksumAlgorithm>> CHECKSUM_ALGORITHMS_CLASSES = new HashMap<String, Class<? extends ChecksumAlgorithm>>();

	public ChecksumCalculator(ChecksumAlgorithm checksumAlgorithm) {
		this.checksumAlgorithm = checksumAlgorithm;
	}

	public String calculateChecksum(InputStream inputStream) throws IOException {
		// Resetting first keeps data from an earlier call on this instance out of the result.
		checksumAlgorithm.reset();
		final byte[] buffer = new byte[STREAM_BUFFER_LENGTH];
		int read = 0;
		// The loop ends only when read returns -1 at end of stream; a read of 0 bytes just loops
		// again. The stream is left open for the caller to close.
		while ((read = inputStream.read(buffer, 0, STREAM_BUFFER_LENGTH)) > -1)
			checksumAlgorithm.update(buffer, 0, read);
		return HexUtils.toHexString(checksumAlgorithm.getChecksum());
	}

	public String calculateChecksum(String valueToEncode) {
		// Encoding as UTF-8 gives the same checksum for the same text whatever the platform's
		// default charset.
		return calculateChecksum(valueToEncode.getBytes(Charset.forName("UTF-8")));
	}

	public String calculateChecksum(byte[] bytes) {
		checksumAlgorithm.reset();
		// A null array throws NullPointerException on bytes.length; an empty array gives the
		// algorithm's checksum of no input.
		checksumAlgorithm.update(bytes, 0, bytes.length);
		return HexUtils.toHexString(checksumAlgorithm.getChecksum());
	}

	public static IChecksumCalculator createInstance(String algorithm)
			throws NoSuchAlgorithmException, IllegalAccessException,
			InstantiationException {
		final Class<? extends ChecksumAlgorithm> checksumAlgorithmClass = CHECKSUM_ALGORITHMS_CLASSES
				.get(algorithm);
		// Unknown names, and null, fail here with the requested name as the message.
		if (checksumAlgorithmClass == null)
			throw new NoSuchAlgorithmException(algorithm);
		// Needs an accessible no-argument constructor, and builds a fresh algorithm object on each
		// call, so separate calculators never share state.
		return new ChecksumCalculator(checksumAlgorithmClass.newInstance());
	}

	static {
		CHECKSUM_ALGORITHMS_CLASSES.put(ChecksumAlgorithm.MD5,
				Md5ChecksumAlgorithm.class);
		CHECKSUM_ALGORITHMS_CLASSES.put(ChecksumAlgorithm.ADLER_32,
				Adler32ChecksumAlgorithm.class);
		CHECKSUM_ALGORITHMS_CLASSES.put(ChecksumAlgorithm.CRC_32,
				Crc32ChecksumAlgorithm.class);
		CHECKSUM_ALGORITHMS_CLASSES.put(ChecksumAlgorithm.SHA_1,
				Sha1ChecksumAlgorithm.class);
		CHECKSUM_ALGORITHMS_CLASSES.put(ChecksumAlgorithm.SHA_256,
				Sha256ChecksumAlgorithm.class);
	}

	@Override
	public String toString() {
		return "ChecksumCalculator{checksumAlgorithm="+checksumAlgorithm+"}";
	}

}
