/* Stand-in for IAIK's PKCS#11 provider: the token, a software one here. */
package iaik.pkcs.pkcs11.provider;

/**
 * The token of a provider.
 */
public class TokenManager {
}
