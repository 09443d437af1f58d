/* Stand-in for IAIK's logging library: gives logs on java.util.logging. */
package iaik.logging;

import java.util.logging.Logger;

/**
 * Creates logs.
 */
public class LogFactory {

  /**
   * Get the log of the given name.
   * @param name the name.
   * @return the log.
   */
  public static Log getLog (String name) {
    return new Log (Logger.getLogger (name));
  }
}
