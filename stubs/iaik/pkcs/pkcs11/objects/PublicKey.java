/* Stand-in for IAIK's PKCS#11 wrapper: a public key object template. */
package iaik.pkcs.pkcs11.objects;

/**
 * Template of a public key object.
 */
public class PublicKey {

  private final BooleanAttribute verify_ = new BooleanAttribute ();
  private final BooleanAttribute private_ = new BooleanAttribute ();
  private final BooleanAttribute token_ = new BooleanAttribute ();

  /** Get the attribute whether the key verifies. */
  public BooleanAttribute getVerify () {
    return verify_;
  }

  /** Get the attribute whether the key is private to the user. */
  public BooleanAttribute getPrivate () {
    return private_;
  }

  /** Get the attribute whether the key is stored on the token. */
  public BooleanAttribute getToken () {
    return token_;
  }
}
