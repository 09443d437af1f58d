package iaik.pki;

import iaik.pki.store.DefaultDataBaseParameters;
import iaik.pki.store.certstore.CertStoreParameters;

/**
 * The settings of the PKI module.
 */
public interface PKIConfiguration {

    /** Returns the parameters of the configured cert stores. */
    CertStoreParameters[] getCertStoreParameters();

    /** Returns whether everything is to be archived. */
    boolean getDoArchiveAll();

    /** Returns the chaining mode, or null if not set. */
    String getChainingMode();

    /** Returns the type of the archive, or null if there is none. */
    String getArchiveType();

    /** Returns the parameters of the archive, or null if there is none. */
    DefaultDataBaseParameters getArchiveParameters();

    /** Returns each revocation source of the archive as {type, uri}, in configuration order. */
    String[][] getArchiveRevocationInfo();
}
