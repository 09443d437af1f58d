package iaik.pki.store.certstore.directory;

import iaik.pki.GenericCertStoreParameters;

/**
 * Parameters of a cert store in a directory of the file system.
 */
public class DefaultDirectoryCertStoreParameters extends GenericCertStoreParameters {

    private final String rootDirectory;
    private final boolean createNew;

    /** Creates the parameters of a directory cert store. */
    public DefaultDirectoryCertStoreParameters(String id, String rootDirectory, boolean createNew, boolean readOnly) {
        super(id, readOnly, "directory");
        this.rootDirectory = rootDirectory;
        this.createNew = createNew;
    }

    public String getRootDirectory() {
        return rootDirectory;
    }

    /** Returns whether the directory is to be created. */
    public boolean isCreateNew() {
        return createNew;
    }
}
