package iaik.pki.config;

/**
 * Thrown when a configuration can not be read.
 */
public class ParserException extends Exception {

    private final String code;

    /** Creates an exception with a message, its cause and an error code. */
    public ParserException(String message, Throwable cause, String code) {
        super(message, cause);
        this.code = code;
    }

    /** Returns the error code, e.g. "XMLConfigLoader:0". */
    public String getCode() {
        return code;
    }
}
