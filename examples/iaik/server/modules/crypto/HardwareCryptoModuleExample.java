/*
 * Signs a text with a freshly generated software key and checks that signature through the
 * signature engine of a HardwareCryptoModule, then prints the text's hex digest from the module's
 * digest engine.
 */
package iaik.server.modules.crypto;

import iaik.logging.LogFactory;
import iaik.logging.TransactionId;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;

/**
 * Signs a text with a software key, verifies it through a HardwareCryptoModule and prints its digest.
 */
public class HardwareCryptoModuleExample {

  public static void main (String[] args) throws Exception {
    if (args.length != 2) {
      System.err.println ("usage: HardwareCryptoModuleExample <signature algorithm> <text>");
      return;
    }
    byte[] text = args[1].getBytes ("UTF-8");
    HardwareCryptoModule module = new HardwareCryptoModule (LogFactory.getLog ("crypto"),
        new TransactionId ("example"), null);
    Signature verifier = module.getSignatureEngine (args[0]);

    String jcaName = Util.getJCAStandardSignatureName (args[0]);
    // The key algorithm follows "with", e.g. "SHA256withECDSA" gives "ECDSA".
    String keyType = jcaName.substring (jcaName.indexOf ("with") + 4);
    // JCA key pair generators know EC keys as "EC", not "ECDSA".
    KeyPairGenerator generator = KeyPairGenerator.getInstance (keyType.equals ("ECDSA") ? "EC" : keyType);
    if (keyType.equals ("DSA"))
      generator.initialize (1024); // SHA-1 is too weak for the JDK's larger DSA keys
    KeyPair keyPair = generator.generateKeyPair ();
    Signature signer = Signature.getInstance (jcaName);
    signer.initSign (keyPair.getPrivate ());
    signer.update (text);
    byte[] signature = signer.sign ();

    // The public key is translated into a key of the module before its engine can verify with it.
    verifier.initVerify (module.translateKey (keyPair.getPublic ()));
    verifier.update (text);
    System.out.println (jcaName + " signature valid: " + verifier.verify (signature));

    // The hash part before "with" has no dash, e.g. "SHA256".
    MessageDigest digest = module.getMessageDigestEngine (jcaName.substring (0, jcaName.indexOf ("with")));
    byte[] hash = digest.digest (text);
    // The width pads with leading zeros that the BigInteger drops: a 32-byte hash always prints as
    // 64 hex digits.
    System.out.println (digest.getAlgorithm () + ": " + String.format ("%0" + (hash.length * 2) + "x", new BigInteger (1, hash)));
  }
}
