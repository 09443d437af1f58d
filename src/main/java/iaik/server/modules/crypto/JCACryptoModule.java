package iaik.server.modules.crypto;

import iaik.logging.Log;
import iaik.logging.TransactionId;

import java.security.MessageDigest;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Signature;

/**
 * Base of crypto modules built on JCA providers.
 */
public abstract class JCACryptoModule {

  /**
   * The log, may be null.
   */
  protected Log log_;

  /**
   * Create new instance.
   * @param log the log.
   * @param transactionId the transaction id.
   */
  protected JCACryptoModule (Log log, TransactionId transactionId) {
    log_ = log;
  }

  /** Get signature engine for a Java signature algorithm name. */
  protected abstract Signature getSignatureEngine (String algorithmName) throws AlgorithmUnavailableException;

  /** Get signature engine for a JCA signature algorithm name. */
  protected abstract Signature getJCASignatureEngine (String jcaAlgorithmName) throws AlgorithmUnavailableException;

  /** Get raw signature engine for a Java signature algorithm name. */
  protected abstract Signature getRawSignatureEngine (String algorithmName) throws AlgorithmUnavailableException;

  /** Get hash engine for a Java message digest algorithm name. */
  protected abstract MessageDigest getMessageDigestEngine (String algorithmName) throws AlgorithmUnavailableException;

  /** Get hash engine for a JCA message digest algorithm name. */
  protected abstract MessageDigest getJCAMessageDigestEngine (String jcaAlgorithmName) throws AlgorithmUnavailableException;

  /** Translate a public key to a key of this module. */
  protected abstract PublicKey translateKey (PublicKey publicKey) throws AlgorithmUnavailableException;

  /** Checks if this module supports at least one of the given providers. */
  public abstract boolean isSupported (Provider[] supportingProviders);
}
