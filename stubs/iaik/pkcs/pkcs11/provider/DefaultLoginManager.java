/* Stand-in for IAIK's PKCS#11 provider: the login manager; the software token needs no login. */
package iaik.pkcs.pkcs11.provider;

import iaik.apps.util.passphrase.PassphraseHolder;

/**
 * Logs in to the token with the passphrase of its prompt.
 */
public class DefaultLoginManager {

  private PassphraseHolder passphrasePrompt_;

  /**
   * Set the prompt giving the user PIN.
   * @param passphrasePrompt the prompt.
   */
  public void setPassphrasePrompt (PassphraseHolder passphrasePrompt) {
    passphrasePrompt_ = passphrasePrompt;
  }
}
