/* Stand-in for IAIK's PKCS#11 wrapper: a RSA public key object template. */
package iaik.pkcs.pkcs11.objects;

/**
 * Template of a RSA public key object.
 */
public class RSAPublicKey extends PublicKey {
}
