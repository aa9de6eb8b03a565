/*
 * Gives static MD5 hex checksums of a file or a string through one calculator that is created
 * lazily and shared by both methods. Both methods are synchronized on the class, so the shared
 * calculator's reset, update and read steps never interleave. Every failure from creating the
 * calculator or reading the file is wrapped in ChecksumCalculationException.
 */
package ro.ixvibex.mobile.utils.checksum;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;

import ro.zenvetia.utils.IOUtils;

public final class ChecksumHelper {

    /** Constructor */
    private ChecksumHelper() {
    }
    
    public static synchronized String calculateFileMd5(String filePath) throws ChecksumCalculationException {
        // Either method creates the calculator on its first call; if creation throws, the field
        // stays null and the next call tries again.
        if (md5ChecksumCalculator == null)
            try {
                md5ChecksumCalculator = ChecksumCalculator.createInstance(ChecksumAlgorithm.MD5);
            } catch (NoSuchAlgorithmException e) {
                throw new ChecksumCalculationException(e);
            } catch (IllegalAccessException e) {
                throw new ChecksumCalculationException(e);
            } catch (InstantiationException e) {
                throw new ChecksumCalculationException(e);
            }
        InputStream inputStream = null;
        try {
            // A missing or unreadable path throws FileNotFoundException, which is wrapped below.
            inputStream = new FileInputStream(filePath);
            return md5ChecksumCalculator.calculateChecksum(inputStream);
        } catch (FileNotFoundException e) {
            throw new ChecksumCalculationException(e);
        } catch (IOException e) {
            throw new ChecksumCalculationException(e);
        } finally {
            // Runs on every way out, including when opening failed and inputStream is still null,
            // so the file is released whether hashing succeeds or throws.
            IOUtils.closeQuietly(inputStream);
        }
    }
    
    public static synchronized String calculateStringMd5(String message) throws ChecksumCalculationException {
        if (md5ChecksumCalculator == null)
            try {
                md5ChecksumCalculator = ChecksumCalculator.createInstance(ChecksumAlgorithm.MD5);
            } catch (NoSuchAlgorithmException e) {
                throw new ChecksumCalculationException(e);
            } catch (IllegalAccessException e) {
                throw new ChecksumCalculationException(e);
            } catch (InstantiationException e) {
                throw new ChecksumCalculationException(e);
            }
        // The string is hashed as UTF-8; a null message throws NullPointerException and is not
        // wrapped.
        return md5ChecksumCalculator.calculateChecksum(message);
    }
    
    /** Shared checksum calculator, used only inside synchronized methods */
    private static IChecksumCalculator md5ChecksumCalculator;

}
