package iaik.pki.store.certstore.ldap;

import iaik.pki.GenericCertStoreParameters;

/**
 * Parameters of an LDAP cert store.
 */
public class DefaultLDAPCertStoreParameters extends GenericCertStoreParameters {

    private final String host;
    private final int port;
    private final String baseDn;

    /** Creates the parameters of an LDAP cert store. */
    public DefaultLDAPCertStoreParameters(String id, String host, int port, String baseDn, boolean readOnly) {
        super(id, readOnly, "ldap");
        this.host = host;
        this.port = port;
        this.baseDn = baseDn;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getBaseDn() {
        return baseDn;
    }
}
