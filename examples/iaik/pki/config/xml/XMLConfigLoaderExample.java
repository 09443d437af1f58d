/*
 * Reads the PKI configuration from the XML file named on the command line through XMLConfigLoader
 * and prints what it holds: each cert store with its type, id and read-only flag, the archive
 * database, the archive-all flag, the chaining mode and the archive's revocation sources.
 */
package iaik.pki.config.xml;

import iaik.logging.TransactionId;
import iaik.pki.PKIConfiguration;
import iaik.pki.store.DefaultDataBaseParameters;
import iaik.pki.store.certstore.CertStoreParameters;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Loads a PKI configuration file with XMLConfigLoader and prints what it holds.
 */
public class XMLConfigLoaderExample {

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: XMLConfigLoaderExample <config.xml>");
            return;
        }
        PKIConfiguration config;
        // The stream is closed by try-with-resources once the loader returns, so everything
        // printed below comes from the returned configuration.
        try (InputStream in = new FileInputStream(args[0])) {
            config = new XMLConfigLoader().getPKIConfiguration(new TransactionId("example"), in);
        }
        CertStoreParameters[] stores = config.getCertStoreParameters();
        for (int i = 0; i < stores.length; i++) {
            System.out.println("cert store: type=" + stores[i].getType() + " id=" + stores[i].getId()
                    + " readonly=" + stores[i].isReadOnly());
        }
        DefaultDataBaseParameters archive = config.getArchiveParameters();
        // A null archive prints "none"; otherwise the URL or the host may print as null, since
        // each DefaultDataBaseParameters constructor fills only one of them.
        System.out.println("archive: " + (archive == null ? "none" : config.getArchiveType() + " id="
                + archive.getId() + " url=" + archive.getJdbcUrl() + " host=" + archive.getHost()));
        System.out.println("doArchiveAll: " + config.getDoArchiveAll());
        System.out.println("chaining mode: " + config.getChainingMode());
        // Each row is read as type at index 0 and URI at index 1.
        String[][] sources = config.getArchiveRevocationInfo();
        for (int i = 0; i < sources.length; i++) {
            System.out.println("revocation source: type=" + sources[i][0] + " uri=" + sources[i][1]);
        }
    }
}
