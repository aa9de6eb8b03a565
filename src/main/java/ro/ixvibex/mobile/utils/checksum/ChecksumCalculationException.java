package ro.ixvibex.mobile.utils.checksum;

/**
 * 
 * Checksum calculation exception
 */
@SuppressWarnings("serial")
public class ChecksumCalculationException extends Exception {

    /**
     * Creates the exception with a message
     */
    public ChecksumCalculationException(String message) {
        super(message);
    }

    /**
     * Creates the exception wrapping a cause
     */
    public ChecksumCalculationException(Throwable throwable) {
        // Wraps setup and I/O failures so callers catch one checked type.
        super(throwable);
    }
    
}
