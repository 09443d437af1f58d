/* Stand-in for IAIK's logging library: hands the messages on to java.util.logging. */
package iaik.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A log, writing to a java.util.logging logger.
 */
public class Log {

  private final Logger logger_;

  Log (Logger logger) {
    logger_ = logger;
  }

  /** Log a debug message (FINE). */
  public void debug (TransactionId transactionId, Object message, Throwable throwable) {
    log (Level.FINE, transactionId, message, throwable);
  }

  /** Log an info message (INFO). */
  public void info (TransactionId transactionId, Object message, Throwable throwable) {
    log (Level.INFO, transactionId, message, throwable);
  }

  /** Log a warning (WARNING). */
  public void warn (TransactionId transactionId, Object message, Throwable throwable) {
    log (Level.WARNING, transactionId, message, throwable);
  }

  private void log (Level level, TransactionId transactionId, Object message, Throwable throwable) {
    logger_.log (level, (transactionId == null ? "" : "[" + transactionId + "] ") + message, throwable);
  }
}
