/* Stand-in for IAIK's PKCS#11 provider: a key spec for a key to be put on the token. */
package iaik.pkcs.pkcs11.provider.keyfactories;

import iaik.pkcs.pkcs11.objects.PublicKey;
import iaik.pkcs.pkcs11.provider.TokenManager;

import java.security.spec.KeySpec;

/**
 * A key spec with the token and the key object template.
 */
public class PKCS11KeySpec implements KeySpec {

  private final KeySpec keySpec_;

  /**
   * Create a key spec; the software token keeps every key in the session.
   * @param keySpec the key material.
   * @param tokenManager the token.
   * @param template the key object template.
   * @param sessionKey whether the key is a session key.
   * @param useUserRole whether the user role is needed.
   */
  public PKCS11KeySpec (KeySpec keySpec, TokenManager tokenManager, PublicKey template,
                        boolean sessionKey, boolean useUserRole) {
    keySpec_ = keySpec;
  }

  /** Get the key material. */
  public KeySpec getKeySpec () {
    return keySpec_;
  }
}
