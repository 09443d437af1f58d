/* Stand-in for IAIK's passphrase utilities: holds a passphrase given up front. */
package iaik.apps.util.passphrase;

/**
 * Holds a passphrase.
 */
public class PassphraseHolder {

  private final char[] passphrase_;

  /**
   * Create a holder.
   * @param passphrase the passphrase, may be null.
   */
  public PassphraseHolder (char[] passphrase) {
    passphrase_ = passphrase;
  }
}
