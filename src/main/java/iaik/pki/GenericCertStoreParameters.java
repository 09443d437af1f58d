package iaik.pki;

import iaik.pki.store.certstore.CertStoreParameters;

/**
 * Cert store parameters given by id, type and read-only flag, e.g. of the memory store.
 */
public class GenericCertStoreParameters implements CertStoreParameters {

    private final String id;
    private final boolean readOnly;
    private final String type;

    /** Creates the parameters of a cert store. */
    public GenericCertStoreParameters(String id, boolean readOnly, String type) {
        this.id = id;
        this.readOnly = readOnly;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public boolean isReadOnly() {
        return readOnly;
    }
}
