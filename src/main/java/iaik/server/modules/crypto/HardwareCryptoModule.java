package iaik.server.modules.crypto;

import iaik.apps.util.passphrase.PassphraseHolder;
import iaik.logging.Log;
import iaik.logging.TransactionId;
import iaik.pkcs.pkcs11.objects.DSAPublicKey;
import iaik.pkcs.pkcs11.objects.ECDSAPublicKey;
import iaik.pkcs.pkcs11.objects.RSAPublicKey;
import iaik.pkcs.pkcs11.provider.DefaultLoginManager;
import iaik.pkcs.pkcs11.provider.IAIKPkcs11;
import iaik.pkcs.pkcs11.provider.TokenManager;
import iaik.pkcs.pkcs11.provider.keyfactories.PKCS11KeySpec;
import iaik.pkcs.pkcs11.provider.keys.IAIKPKCS11PublicKey;

import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Properties;

/**
 * Crypto module based on a PKCS#11 compliant token.
 */
class HardwareCryptoModule extends JCACryptoModule {
  
  /**
   * Provider instance.
   */
  protected IAIKPkcs11 pkcs11Provider_;

  /**
   * name of JCA algorithm RSA.
   */
  protected final static String JCA_KEY_ALGORITHM_NAME_RSA = "RSA";

  /**
   * name of JCA algorithm DSA.
   */
  protected final static String JCA_KEY_ALGORITHM_NAME_DSA = "DSA";

  protected final static String JCA_KEY_ALGORITHM_NAME_ECDSA = "ECDSA";


  
  /**
   * The configuration.
   */
  protected HardwareCryptoModuleConfiguration configuration_;
  /**
   * RSA key factory instance.
   */
  protected KeyFactory rsaFactory_;

  /**
   * DSA key factory instance.
   */
  protected KeyFactory dsaFactory_;

  /**
   * EC DSA key factory instance.
   */
  protected KeyFactory ecDsaFactory_;

  /**
   * RSA key factory for instance.
   */
  protected KeyFactory pkcs11RsaKeyFactory_;
  
  /**
   * DSA key factory  instance.
   */
  protected KeyFactory pkcs11DsaKeyFactory_;

  /**
   * EC DSA key factory  instance.
   */
  protected KeyFactory pkcs11EcDsaKeyFactory_;

  /**
   * RSA public key template.
   */
  protected RSAPublicKey pkcs11RsaPublicKeyTemplate_;

  /**
   * DSA public key template.
   */
  protected DSAPublicKey pkcs11DsaPublicKeyTemplate_;

  /**
   * EC DSA public key template.
   */
  protected ECDSAPublicKey pkcs11EcDsaPublicKeyTemplate_;

  /**
   * token manager instance.
   */
  protected TokenManager tokenManager_;
  
  /**
   * Create new instance and load provider.
   * @param log the log.
   * @param configuration the crypto provider configuration.
   * @param transactionId the transaction id.
   */
  protected HardwareCryptoModule (Log log, TransactionId transactionId, HardwareCryptoModuleConfiguration configuration) {
    // Every setting starts from the defaults; a supplied configuration only overrides the module
    // path and the slot, and only where its values are non-null.
    super (log, transactionId);
    DefaultHardwareCryptoModuleConfiguration defaultConfiguration
      = new DefaultHardwareCryptoModuleConfiguration ();
    Properties properties = defaultConfiguration.getProperties ();
    
    if (configuration != null) {
      configuration_ = configuration;
      String moduleName = configuration.getModuleName ();
      if (moduleName != null) {
        properties.put ("PKCS11_NATIVE_MODULE", moduleName);
        if (log_ != null) {
          log_.info (transactionId,
              "pkcs11 module path: " + moduleName, null);
        }
      } else {
        if (log_ != null) {
          log_.warn (transactionId, "using default pkcs11 module path: "
            + defaultConfiguration.getModuleName (), null);
        }
      }

      String slot = configuration.getSlotID ();
      if (slot != null) {
        properties.put ("SLOT_ID", slot);
        if (log_ != null) {
          log_.info (transactionId, "pkcs11 slot: " + slot, null);
        }
      }
    } else {
      // Without a configuration the default one is kept, so the user PIN below also comes from the
      // defaults.
      configuration_ = defaultConfiguration;
      if (log_ != null) {
        log_.warn (transactionId, "using default pkcs11 configuration. "
          + "module path: " + defaultConfiguration.getModuleName (), null);
      }
    }

    try {
      pkcs11Provider_ = new IAIKPkcs11 (properties);

      // The PIN is handed to the provider's login manager, which asks for it when the token needs
      // a login.
      char [] passphrase = configuration_.getUserPIN ();
      PassphraseHolder passphraseHolder = new PassphraseHolder (passphrase);
      DefaultLoginManager loginManager = new DefaultLoginManager ();
      loginManager.setPassphrasePrompt (passphraseHolder);
      pkcs11Provider_.setLoginManager (loginManager);

      // Registers the provider JVM-wide and at the lowest priority. The lookups below find it by
      // name, so they need this step to come first.
      Security.addProvider (pkcs11Provider_);
    } catch (Exception ex) {
      // The ":0" and ":1" suffixes tell a failure in creating the provider apart from a failure in
      // setting up factories and templates.
      throw new ConfigurationException ("Error installing PKCS#11 provider.",
          ex, getClass ().getName () + ":0");
    }

    // Needs the provider created above; the token manager goes into every PKCS11KeySpec built in
    // translateKey.
    tokenManager_ = pkcs11Provider_.getTokenManager ();

    try {
      // No provider is named here, so the highest-priority provider that offers the algorithm is
      // used. These factories only read key specs out of keys from other providers.
      rsaFactory_ = KeyFactory.getInstance ("RSA");
      dsaFactory_ = KeyFactory.getInstance ("DSA");
      ecDsaFactory_ = KeyFactory.getInstance("ECDSA");
      // These factories are bound to the token provider and build the key objects it can use.
      pkcs11RsaKeyFactory_ = KeyFactory.getInstance ("RSA", pkcs11Provider_.getName ());
      pkcs11DsaKeyFactory_ = KeyFactory.getInstance ("DSA", pkcs11Provider_.getName ());
      pkcs11EcDsaKeyFactory_ = KeyFactory.getInstance ("ECDSA", pkcs11Provider_.getName ());
      
      // Templates for translated keys: public objects usable for verification, with token set to
      // false so they live only for the session.
      pkcs11RsaPublicKeyTemplate_ = new RSAPublicKey ();
      pkcs11RsaPublicKeyTemplate_.getVerify ().setBooleanValue (Boolean.TRUE);
      pkcs11RsaPublicKeyTemplate_.getPrivate ().setBooleanValue (Boolean.FALSE);
      pkcs11RsaPublicKeyTemplate_.getToken ().setBooleanValue (Boolean.FALSE);
      pkcs11DsaPublicKeyTemplate_ = new DSAPublicKey ();
      pkcs11DsaPublicKeyTemplate_.getVerify ().setBooleanValue (Boolean.TRUE);
      pkcs11DsaPublicKeyTemplate_.getPrivate ().setBooleanValue (Boolean.FALSE);
      pkcs11DsaPublicKeyTemplate_.getToken ().setBooleanValue (Boolean.FALSE);
      pkcs11EcDsaPublicKeyTemplate_ = new ECDSAPublicKey ();
      pkcs11EcDsaPublicKeyTemplate_.getVerify ().setBooleanValue(Boolean.TRUE);
      pkcs11EcDsaPublicKeyTemplate_.getPrivate ().setBooleanValue(Boolean.FALSE);
      pkcs11EcDsaPublicKeyTemplate_.getToken().setBooleanValue(Boolean.FALSE);
      
    } catch (Exception ex) {
      throw new ConfigurationException ("Error installing PKCS#11 provider.",
          ex, getClass ().getName () + ":1");
    }

  }
  
  /**
   * Get signature engine.
   * @param algorithmName the JAVA signature algorithm name.
   * @return Signature engine instance.
   * @exception AlgorithmUnavailableException The signature algorithm is not available.
   */
  protected Signature getSignatureEngine (String algorithmName) throws AlgorithmUnavailableException {
    if (algorithmName == null) {
      throw new NullPointerException ("Argument \"algorithmName\" must not "
          + "be null.");
    }
    // A name with no JCA mapping is reported as unknown, as opposed to a name the token does not
    // offer (":2").
    String jcaAlgorithmName = Util.getJCAStandardSignatureName (algorithmName);
    if (jcaAlgorithmName == null) {
      throw new AlgorithmUnavailableException ("The requested signature algorithm is unknown: " + algorithmName,
                                               null,  getClass ().getName () + ":1");
    }
    return getJCASignatureEngine (jcaAlgorithmName);
  }


  /**
   * Get new signature engine.
   * @param jcaAlgorithmName the signature algorithm name.
   * @return the signature engine.
   * @exception AlgorithmUnavailableException Some needed algorithm is not available.
   */
  protected Signature getJCASignatureEngine (String jcaAlgorithmName) throws AlgorithmUnavailableException {
    if (jcaAlgorithmName == null) {
      throw new NullPointerException ("Argument \"algorithmName\" must not "
          + "be null.");
    }
    try {
      // Engines always come from the token provider, even when another installed provider offers
      // the same algorithm.
      return Signature.getInstance (jcaAlgorithmName, pkcs11Provider_.getName ());
    } catch (Exception ex) {
      throw new AlgorithmUnavailableException ("The requested signature algorithm is unavailable: " + jcaAlgorithmName,
                                               ex, getClass ().getName () + ":2");
    }
  }

  
  /**
   * Get raw signature engine.
   * @param algorithmName the JAVA signature algorithm name.
   * @return Signature engine instance.
   * @exception AlgorithmUnavailableException The signature algorithm is not available.
   */
  protected Signature getRawSignatureEngine (String algorithmName) throws AlgorithmUnavailableException {
    if (algorithmName == null) {
      throw new NullPointerException ("Argument \"algorithmName\" must not "
          + "be null.");
    }
    // Raw names have their own mapping; an unmapped name and an engine the token lacks give
    // different suffixes (":3" and ":4").
    String jceAlgorithmName = Util.getJCAStandardRawSignatureName (algorithmName);
    if (jceAlgorithmName == null) {
      throw new AlgorithmUnavailableException ("The requested raw signature algorithm is unavailable: " + algorithmName,
                                               null, getClass ().getName () + ":3");
    }
    
    try {
      return Signature.getInstance (jceAlgorithmName, pkcs11Provider_.getName ());
    } catch (Exception ex) {
      throw new AlgorithmUnavailableException ("The requested raw signature algorithm is unavailable: " + algorithmName,
                                               ex, getClass ().getName () + ":4");
    }
  }


  /**
   * Get new hash engine
   * @param algorithmName the JAVA message digest algorithm name.
   * @return the message digest engine.
   * @exception AlgorithmUnavailableException Some needed algorithm is not available.
   */
  protected MessageDigest getMessageDigestEngine (String algorithmName) throws AlgorithmUnavailableException {
    if (algorithmName == null) {
      throw new NullPointerException ("Argument \"algorithmName\" must not "
          + "be null.");
    }
    
    // Unmapped hash names fail here with ":5"; names the token cannot supply fail later with ":6".
    String jcaAlgorithmName = Util.getJCAStandardHashName (algorithmName);
    if (jcaAlgorithmName == null) {
      throw new AlgorithmUnavailableException ("The requested hash algorithm is unknown: " + algorithmName,
                                               null, getClass ().getName () + ":5");
    }
    return getJCAMessageDigestEngine (jcaAlgorithmName);
  }

  
  /**
   * Get new hash engine
   * @param jcaAlgorithmName The name of the message digest algorithm.
   * @return the message digest engine.
   * @exception AlgorithmUnavailableException Some needed algorithm is not available.
   */
  protected MessageDigest getJCAMessageDigestEngine (String jcaAlgorithmName) throws AlgorithmUnavailableException {
    if (jcaAlgorithmName == null) {
      throw new NullPointerException ("Argument \"algorithmName\" must not "
          + "be null.");
    }
    
    try {
      return MessageDigest.getInstance (jcaAlgorithmName, pkcs11Provider_.getName ());
    } catch (Exception ex) {
      throw new AlgorithmUnavailableException ("The requested hash algorithm is unavailable: " + jcaAlgorithmName,
                                               ex, getClass ().getName () + ":6");
    }
  }
  
  
  /**
   * Translates the given public key to a public key of the PKCS#11 
   * implementation provider (hardware). The translated key will be a 
   * session key.
   *   e.g. public key object that can be used for the pkcs#11 provider.
   * @param publicKey The public key.
   * @return The extracted vendor specific public key.
   * @exception AlgorithmUnavailableException The needed public key algorithm is
   * not supported.
   */
  protected PublicKey translateKey (PublicKey publicKey) throws AlgorithmUnavailableException {
    if (publicKey == null)
      throw new NullPointerException ("Argument \"publicKey\" must not be null.");
    
    // Keys that already belong to the token provider are returned unchanged and create no new
    // object.
    if (publicKey instanceof IAIKPKCS11PublicKey)
      return publicKey;

    // The algorithm check ignores case, so "rsa" and "RSA" take the same path. Any other algorithm
    // ends in the ":10" branch.
    String algorithm = publicKey.getAlgorithm ();
    if (algorithm.equalsIgnoreCase (JCA_KEY_ALGORITHM_NAME_RSA)) {
      PKCS11KeySpec pkcs11RSAPublicKeySpec;
      try {
        // Reads modulus and exponent from the software key and wraps them with the RSA template,
        // so the token creates a matching session key. Each call creates a new token object.
        RSAPublicKeySpec rsaPublicKeySpec = rsaFactory_.getKeySpec (
          publicKey, RSAPublicKeySpec.class);
        pkcs11RSAPublicKeySpec = new PKCS11KeySpec (
            rsaPublicKeySpec,
            tokenManager_,
            pkcs11RsaPublicKeyTemplate_,
            true, false);
        publicKey = pkcs11RsaKeyFactory_.generatePublic (pkcs11RSAPublicKeySpec);
      } catch (InvalidKeySpecException e) {
        throw new AlgorithmUnavailableException ("The requested algorithm ist " +
          "unsupported: " + algorithm, e, getClass ().getName () + ":7");
      }
    } else if (algorithm.equalsIgnoreCase (JCA_KEY_ALGORITHM_NAME_DSA)) {
      PKCS11KeySpec pkcs11DSAPublicKeySpec;
      try {
        // Same as the RSA path, with the DSA parameters and the DSA template.
        DSAPublicKeySpec dsaPublicKeySpec = dsaFactory_.getKeySpec (
          publicKey, DSAPublicKeySpec.class);
        pkcs11DSAPublicKeySpec = new PKCS11KeySpec (
            dsaPublicKeySpec,
            tokenManager_,
            pkcs11DsaPublicKeyTemplate_,
            true, false);
        publicKey = pkcs11DsaKeyFactory_.generatePublic (pkcs11DSAPublicKeySpec);
      } catch (InvalidKeySpecException e) {
        throw new AlgorithmUnavailableException ("The requested algorithm ist " +
          "unsupported: " + algorithm, e, getClass ().getName () + ":8");
      }

    } else if (algorithm.equalsIgnoreCase(JCA_KEY_ALGORITHM_NAME_ECDSA) || algorithm.equalsIgnoreCase ("EC")) {
      PKCS11KeySpec pkcs11EcDsaPublicKeySpec;
      try {
        // For EC the key is moved in its X.509 encoded form rather than as a parameter spec.
        X509EncodedKeySpec ecDsaPublicKeySpec = ecDsaFactory_.getKeySpec(
                publicKey, X509EncodedKeySpec.class);
        pkcs11EcDsaPublicKeySpec = new PKCS11KeySpec(
                ecDsaPublicKeySpec,
                tokenManager_,
                pkcs11EcDsaPublicKeyTemplate_,
                true, false);
        publicKey = pkcs11EcDsaKeyFactory_.generatePublic(pkcs11EcDsaPublicKeySpec);

      } catch (InvalidKeySpecException e) {
        throw new AlgorithmUnavailableException("The requested algorithm ist " +
                "unsupported: " + algorithm, e, getClass().getName() + ":9");
      }

    } else
      throw new AlgorithmUnavailableException ("The requested algorithm ist " +
        "unsupported: " + algorithm, null, getClass ().getName () + ":10");
    
    return publicKey;
  }

  
  /**
   * Checks if this implementation supports at least one of
   * the given providers and returns true if so.
   * @param supportingProviders Array of supporting providers.
   * @return true, if this implementation supports at least one
   * of the given providers.
   */
  public boolean isSupported (Provider[] supportingProviders) {
    // Matches by equals against this module's provider instance. An empty array gives false and a
    // null array throws.
    for (int i = 0; i < supportingProviders.length; i++)
      if (supportingProviders[i].equals (pkcs11Provider_))
        return true;
    return false;
  }

}
