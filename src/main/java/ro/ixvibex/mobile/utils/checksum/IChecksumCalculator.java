package ro.ixvibex.mobile.utils.checksum;

import java.io.IOException;
import java.io.InputStream;

/**
 * The interface that calculates checksum for objects of various types (String/byte[]/InputStream).
 * 
 */
public interface IChecksumCalculator {

    /**
     * Calculates the message checksum for InputStream
     * @param inputStream the inputStream
     * @return the checksum
     */
    String calculateChecksum(InputStream inputStream) throws IOException;

    /**
     * Calculates the message checksum for String
     * @param valueToEncode the message
     * @return the checksum
     */
    String calculateChecksum(String valueToEncode);

    /**
     * Calculates the checksum over the whole array, from offset 0 to length.
     */
    String calculateChecksum(byte[] bytes);

}
