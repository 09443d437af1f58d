/*
 * Stand-in for IAIK's PKCS#11 provider and its token (a device): a software provider
 * that hands the real work on to the JDK's own providers.
 */
package iaik.pkcs.pkcs11.provider;

import iaik.pkcs.pkcs11.provider.keyfactories.PKCS11KeySpec;
import iaik.pkcs.pkcs11.provider.keys.IAIKPKCS11PublicKey;

import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyFactorySpi;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Properties;

/**
 * PKCS#11 provider: key factories, signatures and message digests of the token.
 */
public class IAIKPkcs11 extends Provider {

  private static int instances_;

  private DefaultLoginManager loginManager_;

  private final TokenManager tokenManager_ = new TokenManager ();

  /**
   * Create a provider, each under a name of its own.
   * @param properties the provider properties, PKCS11_NATIVE_MODULE naming the module.
   */
  public IAIKPkcs11 (Properties properties) {
    super ("IAIKPkcs11-" + nextInstance (), 1.0,
           "PKCS#11 stand-in for module " + properties.getProperty ("PKCS11_NATIVE_MODULE"));
    String[] hashes = { "SHA1", "SHA224", "SHA256", "SHA384", "SHA512" };
    String[] keys = { "RSA", "DSA", "ECDSA" };
    for (int i = 0; i < keys.length; i++) {
      putService (new TokenService ("KeyFactory", keys[i]));
      putService (new TokenService ("Signature", "NONEwith" + keys[i]));
      for (int j = 0; j < hashes.length; j++)
        putService (new TokenService ("Signature", hashes[j] + "with" + keys[i]));
    }
    for (int j = 0; j < hashes.length; j++)
      putService (new TokenService ("MessageDigest", "SHA-" + hashes[j].substring (3)));
  }

  private static synchronized int nextInstance () {
    return ++instances_;
  }

  /**
   * Set the login manager.
   * @param loginManager the login manager.
   */
  public void setLoginManager (DefaultLoginManager loginManager) {
    // The login manager is only stored, and this stub never logs in, unlike the real provider,
    // which logs in to the token through it.
    loginManager_ = loginManager;
  }

  /**
   * Get the token manager.
   * @return the token manager.
   */
  public TokenManager getTokenManager () {
    return tokenManager_;
  }

  /** A service whose engine hands the work on to the JDK's engine of the same algorithm. */
  private class TokenService extends Provider.Service {

    TokenService (String type, String algorithm) {
      super (IAIKPkcs11.this, type, algorithm, TokenService.class.getName (), null, null);
    }

    public Object newInstance (Object parameter) throws NoSuchAlgorithmException {
      if (getType ().equals ("MessageDigest"))
        return MessageDigest.getInstance (getAlgorithm ());
      if (getType ().equals ("Signature"))
        return new TokenSignature (Signature.getInstance (getAlgorithm ()));
      return new TokenKeyFactory (KeyFactory.getInstance (getAlgorithm ().equals ("ECDSA") ? "EC" : getAlgorithm ()));
    }
  }

  /** Verifies with keys of the token only, as a token does. */
  private static class TokenSignature extends SignatureSpi {

    private final Signature signature_;

    TokenSignature (Signature signature) {
      signature_ = signature;
    }

    protected void engineInitVerify (PublicKey publicKey) throws InvalidKeyException {
      if (!(publicKey instanceof IAIKPKCS11PublicKey))
        throw new InvalidKeyException ("Not a key of the token: " + publicKey.getClass ().getName ());
      signature_.initVerify (((IAIKPKCS11PublicKey) publicKey).getKey ());
    }

    protected void engineInitSign (PrivateKey privateKey) throws InvalidKeyException {
      // This stub signs nothing, unlike the real provider, which signs with private keys held on
      // the token.
      throw new InvalidKeyException ("The software token holds no private keys.");
    }

    protected void engineUpdate (byte b) throws SignatureException {
      signature_.update (b);
    }

    protected void engineUpdate (byte[] b, int off, int len) throws SignatureException {
      signature_.update (b, off, len);
    }

    protected byte[] engineSign () throws SignatureException {
      throw new SignatureException ("The software token holds no private keys.");
    }

    protected boolean engineVerify (byte[] sigBytes) throws SignatureException {
      return signature_.verify (sigBytes);
    }

    protected void engineSetParameter (String param, Object value) {
      throw new InvalidParameterException ("No parameters.");
    }

    protected Object engineGetParameter (String param) {
      throw new InvalidParameterException ("No parameters.");
    }
  }

  /** Turns a PKCS11KeySpec into a key of the token. */
  private static class TokenKeyFactory extends KeyFactorySpi {

    private final KeyFactory keyFactory_;

    TokenKeyFactory (KeyFactory keyFactory) {
      keyFactory_ = keyFactory;
    }

    protected PublicKey engineGeneratePublic (KeySpec keySpec) throws InvalidKeySpecException {
      if (!(keySpec instanceof PKCS11KeySpec))
        throw new InvalidKeySpecException ("Not a PKCS11KeySpec.");
      return new IAIKPKCS11PublicKey (keyFactory_.generatePublic (((PKCS11KeySpec) keySpec).getKeySpec ()));
    }

    protected PrivateKey engineGeneratePrivate (KeySpec keySpec) throws InvalidKeySpecException {
      throw new InvalidKeySpecException ("The software token holds no private keys.");
    }

    protected <T extends KeySpec> T engineGetKeySpec (Key key, Class<T> keySpec) throws InvalidKeySpecException {
      return keyFactory_.getKeySpec (key, keySpec);
    }

    protected Key engineTranslateKey (Key key) throws InvalidKeyException {
      return keyFactory_.translateKey (key);
    }
  }
}
