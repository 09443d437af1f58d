/* Stand-in for IAIK's PKCS#11 provider: a public key on the token, wrapping the JDK's key. */
package iaik.pkcs.pkcs11.provider.keys;

import java.security.PublicKey;

/**
 * A public key of the token.
 */
public class IAIKPKCS11PublicKey implements PublicKey {

  private final PublicKey key_;

  /**
   * Create a token key.
   * @param key the JDK key.
   */
  public IAIKPKCS11PublicKey (PublicKey key) {
    key_ = key;
  }

  /** Get the JDK key. */
  public PublicKey getKey () {
    return key_;
  }

  public String getAlgorithm () {
    return key_.getAlgorithm ();
  }

  public String getFormat () {
    return key_.getFormat ();
  }

  public byte[] getEncoded () {
    return key_.getEncoded ();
  }
}
