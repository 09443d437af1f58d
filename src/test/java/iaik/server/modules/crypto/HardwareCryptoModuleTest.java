/*
 * Checks the hardware crypto module against the JDK's own providers. Signatures are made with JDK
 * engines, picked by the JCA names from Util. They are then verified through the module's engines,
 * using public keys the module has translated into token keys. Digests must match the JDK's, and
 * unknown algorithms or keys must throw AlgorithmUnavailableException with codes made of the class
 * name plus a suffix. All tests share one module created with null arguments; one test builds a
 * second module to check that its provider is registered and that isSupported tells the two
 * providers apart.
 */
package iaik.server.modules.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;

import org.junit.Test;

public class HardwareCryptoModuleTest {

  private static final byte[] DATA = "to be signed".getBytes ();

  private static final HardwareCryptoModule module_ = new HardwareCryptoModule (null, null, null);

  /**
   * For "EC", initialize(256) makes the JDK choose a 256-bit curve.
   */
  private static KeyPair keyPair (String algorithm, int size) throws Exception {
    KeyPairGenerator generator = KeyPairGenerator.getInstance (algorithm);
    generator.initialize (size);
    return generator.generateKeyPair ();
  }

  private static boolean verify (Signature engine, PublicKey key, byte[] data, byte[] signature) throws Exception {
    engine.initVerify (key);
    engine.update (data);
    return engine.verify (signature);
  }

  @Test
  public void verifiesWithTranslatedKeys () throws Exception {
    // Each case holds the name passed to the module, the JDK key algorithm and the key size. For
    // example, "SHA-384withECDSA" splits at "with" (index 7): "SHA-384" becomes "SHA-384", and
    // without its dash gives "SHA384withECDSA". The key pair is made as "EC", the JDK's name for
    // it.
    String[][] cases = { { "sha-256withrsa", "RSA", "2048" }, { "SHA1withDSA", "DSA", "1024" }, { "SHA-384withECDSA", "EC", "256" } };
    for (int i = 0; i < cases.length; i++) {
      KeyPair keyPair = keyPair (cases[i][1], Integer.parseInt (cases[i][2]));
      Signature signer = Signature.getInstance (Util.getJCAStandardSignatureName (cases[i][0]));
      signer.initSign (keyPair.getPrivate ());
      signer.update (DATA);
      byte[] signature = signer.sign ();
      PublicKey tokenKey = module_.translateKey (keyPair.getPublic ());
      // Translating a key that is already a token key must return that same object.
      assertSame (tokenKey, module_.translateKey (tokenKey));
      assertTrue (cases[i][0], verify (module_.getSignatureEngine (cases[i][0]), tokenKey, DATA, signature));
      // The tampered data must fail, which shows the engine really checks the signature.
      assertFalse (cases[i][0], verify (module_.getSignatureEngine (cases[i][0]), tokenKey, "changed".getBytes (), signature));
    }
  }

  @Test
  public void rawSignatureOverDigestVerifies () throws Exception {
    KeyPair keyPair = keyPair ("EC", 256);
    byte[] digest = MessageDigest.getInstance ("SHA-256").digest (DATA);
    // The raw engine for "SHA256withECDSA" maps to "NONEwithECDSA", so the signed and verified
    // input is the digest itself, not DATA.
    Signature signer = Signature.getInstance ("NONEwithECDSA");
    signer.initSign (keyPair.getPrivate ());
    signer.update (digest);
    byte[] signature = signer.sign ();
    Signature raw = module_.getRawSignatureEngine ("SHA256withECDSA");
    assertTrue (verify (raw, module_.translateKey (keyPair.getPublic ()), digest, signature));
  }

  @Test
  public void digestsEqualTheJDKs () throws Exception {
    byte[] expected = MessageDigest.getInstance ("SHA-256").digest (DATA);
    assertArrayEquals (expected, module_.getMessageDigestEngine ("sha256").digest (DATA));
    assertArrayEquals (expected, module_.getJCAMessageDigestEngine ("SHA-256").digest (DATA));
  }

  private interface Call {
    void run () throws Exception;
  }

  /**
   * An AssertionError from fail() is not caught by the catch clause, so a call that does not throw
   * still fails the test.
   */
  private static void assertUnavailable (String code, Call call) throws Exception {
    try {
      call.run ();
      fail ("expected code " + code);
    } catch (AlgorithmUnavailableException e) {
      assertEquals (HardwareCryptoModule.class.getName () + code, e.getCode ());
    }
  }

  @Test
  public void unknownAlgorithmsAndKeysAreUnavailable () throws Exception {
    // MD5 is not among Util's hashes, and neither FOO nor an Ed25519 key is among the key
    // algorithms.
    assertUnavailable (":1", () -> module_.getSignatureEngine ("MD5withRSA"));
    assertUnavailable (":2", () -> module_.getJCASignatureEngine ("MD5withRSA"));
    assertUnavailable (":3", () -> module_.getRawSignatureEngine ("SHA256withFOO"));
    assertUnavailable (":5", () -> module_.getMessageDigestEngine ("MD5"));
    assertUnavailable (":10", () -> module_.translateKey (keyPair ("Ed25519", 255).getPublic ()));
  }

  @Test
  public void configuredModuleIsInstalledAndSupported () {
    // Only the module name is overridden, so the slot and PIN stay null.
    HardwareCryptoModule configured = new HardwareCryptoModule (null, null, new DefaultHardwareCryptoModuleConfiguration () {
      public String getModuleName () {
        return "test-pkcs11.so";
      }
    });
    Provider provider = configured.pkcs11Provider_;
    assertSame (provider, Security.getProvider (provider.getName ()));
    // The test expects the provider to name the configured module, which IAIKPkcs11 puts into its
    // info text.
    assertTrue (provider.getInfo ().contains ("test-pkcs11.so"));
    assertTrue (configured.isSupported (new Provider[] { Security.getProvider ("SUN"), provider }));
    // isSupported must look at this module's own provider instance, not at any provider of the
    // same kind.
    assertFalse (configured.isSupported (new Provider[] { module_.pkcs11Provider_ }));
  }

  @Test
  public void utilNameRules () {
    assertEquals ("SHA-1", Util.getJCAStandardHashName ("sha"));
    assertEquals ("SHA-1", Util.getJCAStandardHashName ("SHA1"));
    // "Sha-512" is upper-cased and loses its dash, giving "SHA512", which becomes "SHA-" plus
    // "512"; "SHA-3" becomes "SHA3", which is in no list.
    assertEquals ("SHA-512", Util.getJCAStandardHashName ("Sha-512"));
    assertNull (Util.getJCAStandardHashName ("SHA-3"));
    assertEquals ("SHA224withECDSA", Util.getJCAStandardSignatureName ("sha-224withecdsa"));
    assertNull (Util.getJCAStandardSignatureName ("SHA256withFOO"));
    assertNull (Util.getJCAStandardSignatureName ("SHA256"));
    assertEquals ("NONEwithDSA", Util.getJCAStandardRawSignatureName ("SHAwithDSA"));
    assertNull (Util.getJCAStandardRawSignatureName ("MD5withRSA"));
  }
}
