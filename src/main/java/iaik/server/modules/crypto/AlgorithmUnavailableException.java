package iaik.server.modules.crypto;

/**
 * An algorithm is unknown or not available.
 */
public class AlgorithmUnavailableException extends Exception {

  /**
   * The error code.
   */
  protected String code_;

  /**
   * Create new instance.
   * @param message the message.
   * @param cause the cause.
   * @param code the error code.
   */
  public AlgorithmUnavailableException (String message, Throwable cause, String code) {
    super (message, cause);
    code_ = code;
  }

  /** Get the error code. */
  public String getCode () {
    return code_;
  }
}
