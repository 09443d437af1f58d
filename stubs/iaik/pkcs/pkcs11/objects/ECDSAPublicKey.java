/* Stand-in for IAIK's PKCS#11 wrapper: a ECDSA public key object template. */
package iaik.pkcs.pkcs11.objects;

/**
 * Template of a ECDSA public key object.
 */
public class ECDSAPublicKey extends PublicKey {
}
