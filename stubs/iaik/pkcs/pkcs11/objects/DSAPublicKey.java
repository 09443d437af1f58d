/* Stand-in for IAIK's PKCS#11 wrapper: a DSA public key object template. */
package iaik.pkcs.pkcs11.objects;

/**
 * Template of a DSA public key object.
 */
public class DSAPublicKey extends PublicKey {
}
