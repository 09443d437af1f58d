package iaik.server.modules.crypto;

/**
 * A crypto module could not be configured.
 */
public class ConfigurationException extends RuntimeException {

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
  public ConfigurationException (String message, Throwable cause, String code) {
    super (message, cause);
    code_ = code;
  }

  /** Get the error code. */
  public String getCode () {
    return code_;
  }
}
