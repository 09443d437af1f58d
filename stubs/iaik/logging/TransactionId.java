/* Stand-in for IAIK's logging library: the id of a transaction, shown in log messages. */
package iaik.logging;

/**
 * Identifies a transaction in log messages.
 */
public class TransactionId {

  private final String id_;

  /**
   * Create a transaction id.
   * @param id the id.
   */
  public TransactionId (String id) {
    id_ = id;
  }

  public String toString () {
    return id_;
  }
}
