package iaik.pki.store.certstore;

/**
 * Parameters of a cert store.
 */
public interface CertStoreParameters {

    /** Returns the id of the cert store. */
    String getId();

    /** Returns the type of the cert store, e.g. "ldap". */
    String getType();

    /** Returns whether the cert store is read-only. */
    boolean isReadOnly();
}
