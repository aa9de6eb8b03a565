package ro.ixvibex.mobile.utils.checksum;

/**
 * Checksum algorithm
 * 
 */
public interface ChecksumAlgorithm {

    /** MD5 checksum algorithm */
    public static final String MD5 = "MD5";
    
    /** Adler32 checksum algorithm */
    public static final String ADLER_32 = "Adler32";
    
    /** CRC32 checksum algorithm */
    public static final String CRC_32 = "CRC32";

    /** SHA1 checksum algorithm */
    public static final String SHA_1 = "SHA-1";

    public static final String SHA_256 = "SHA-256";

    /**
     * Clears state from any earlier input. Call it before each new calculation.
     */
    void reset();

    void update(byte[] buffer, int offset, int length);

    /**
     * Returns the raw digest bytes. Callers turn them into a hex string.
     */
    byte[] getChecksum();

}
