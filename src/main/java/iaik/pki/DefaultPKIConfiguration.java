package iaik.pki;

import iaik.pki.store.DefaultDataBaseParameters;
import iaik.pki.store.certstore.CertStoreParameters;

import java.util.Vector;

/**
 * Default PKIConfiguration implementation, filled in by a ConfigLoader.
 */
public class DefaultPKIConfiguration implements PKIConfiguration {

    private final CertStoreParameters[] certStoreParameters;
    private boolean doArchiveAll;
    private String chainingMode;
    private String archiveType;
    private DefaultDataBaseParameters archiveParameters;
    private final Vector/*<String[]>*/ archiveRevocationInfo = new Vector();

    /** Creates a configuration with the given cert stores. */
    public DefaultPKIConfiguration(CertStoreParameters[] certStoreParameters) {
        this.certStoreParameters = certStoreParameters;
    }

    public CertStoreParameters[] getCertStoreParameters() {
        return certStoreParameters;
    }

    public boolean getDoArchiveAll() {
        return doArchiveAll;
    }

    /** Sets whether everything is to be archived. */
    public void setDoArchiveAll(boolean doArchiveAll) {
        this.doArchiveAll = doArchiveAll;
    }

    public String getChainingMode() {
        return chainingMode;
    }

    /** Sets the chaining mode. */
    public void setChainingMode(String chainingMode) {
        this.chainingMode = chainingMode;
    }

    public String getArchiveType() {
        return archiveType;
    }

    public DefaultDataBaseParameters getArchiveParameters() {
        return archiveParameters;
    }

    /** Sets the archive of the given type. */
    public void setArchive(String type, DefaultDataBaseParameters parameters) {
        archiveType = type;
        archiveParameters = parameters;
    }

    public String[][] getArchiveRevocationInfo() {
        String[][] ret = new String[archiveRevocationInfo.size()][];
        archiveRevocationInfo.copyInto(ret);
        return ret;
    }

    /** Adds a revocation source of the archive. */
    public void setArchiveRevocationInfo(String type, String uri) {
        archiveRevocationInfo.addElement(new String[] {type, uri});
    }
}
