package ro.ixvibex.tablet.model.json;

/**
 * Response when an error occurs on the server side
 */
public class ErrorResponse extends IxvibexData {
    
    /**
     * Compared with error_code. The rating dialog opens login on ERROR_NOT_AUTHENTICATED.
     */
    public static final int ERROR_NOT_AUTHENTICATED = 2;
    public static final int ERROR_INVALID_AUTHENTICATION = 1;
    public static final int ERROR_FACEBOOOK_NOT_CONNECTED = 3;
    public static final int ERROR_INVALID_FACEBOOK_USER = 4;
    
    /** whether an error occurred */
    public boolean error;
    
    /** error code */
    public int error_code;
    
    /** message describing the error */
    public String message;

}
