/*
 * Checks the XML configuration loader from both ends. One test loads the sample file and reads
 * back every cert store in document order, the archive, the chaining mode, a property and the
 * revocation sources. The other two feed small inline documents to check that schema errors
 * surface as ParserException. Two pieces of JVM-wide state are involved: Configurator's static
 * properties, which stay set after loading, and the pki.schemaLocation system property, which one
 * test sets and must clear again.
 */
package iaik.pki.config.xml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import iaik.pki.Configurator;
import iaik.pki.PKIConfiguration;
import iaik.pki.config.ParserException;
import iaik.pki.store.DefaultDataBaseParameters;
import iaik.pki.store.certstore.CertStoreParameters;
import iaik.pki.store.certstore.directory.DefaultDirectoryCertStoreParameters;
import iaik.pki.store.certstore.ldap.DefaultLDAPCertStoreParameters;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;

import org.junit.Test;

public class XMLConfigLoaderTest {

    /**
     * Closes the stream in finally, so it is released even when parsing throws; the null
     * transaction id means no log context is given.
     */
    private static PKIConfiguration load(InputStream in) throws Exception {
        try {
            return new XMLConfigLoader().getPKIConfiguration(null, in);
        } finally {
            in.close();
        }
    }

    /** The sample uses every element; its DBDriver names a missing class, which only logs a warning. */
    @Test
    public void readsEveryElement() throws Exception {
        PKIConfiguration config = load(new FileInputStream("examples/pki-config.xml"));
        CertStoreParameters[] stores = config.getCertStoreParameters();
        // The indices below follow the order of the store elements in the sample file, so
        // reordering the file breaks the casts.
        assertEquals(6, stores.length);
        DefaultLDAPCertStoreParameters ldap = (DefaultLDAPCertStoreParameters) stores[0];
        assertEquals("ldap1 ldap.example.org 1389 o=Example true", ldap.getId() + " " + ldap.getHost() + " "
                + ldap.getPort() + " " + ldap.getBaseDn() + " " + ldap.isReadOnly());
        assertEquals(389, ((DefaultLDAPCertStoreParameters) stores[1]).getPort());
        DefaultDirectoryCertStoreParameters dir = (DefaultDirectoryCertStoreParameters) stores[2];
        assertEquals("directory certs true false", dir.getType() + " " + dir.getRootDirectory() + " "
                + dir.isCreateNew() + " " + dir.isReadOnly());
        assertEquals("memory memory", stores[3].getType() + " " + stores[3].getId());
        DefaultDataBaseParameters db1 = (DefaultDataBaseParameters) stores[4];
        // The first database store is given by a JDBC URL, the second by its parts.
        assertEquals("db1 jdbc:hsqldb:mem:certs true", db1.getId() + " " + db1.getJdbcUrl() + " " + db1.isReadOnly());
        DefaultDataBaseParameters db2 = (DefaultDataBaseParameters) stores[5];
        assertEquals("postgresql db.example.org 5432 certs pki secret", db2.getDbType() + " " + db2.getHost() + " "
                + db2.getPort() + " " + db2.getDatabase() + " " + db2.getUser() + " " + db2.getPassword());
        // The constructor that takes parts never sets jdbcUrl, so it stays null.
        assertNull(db2.getJdbcUrl());
        assertEquals("database", config.getArchiveType());
        assertEquals("jdbc:hsqldb:mem:archive", config.getArchiveParameters().getJdbcUrl());
        assertTrue(config.getDoArchiveAll());
        assertEquals("pkix", config.getChainingMode());
        // Configurator keeps its properties in a static field, so this value is visible to any
        // later test in the same JVM.
        assertEquals("30", Configurator.getPKIProperty("sample.timeout"));
        // DefaultPKIConfiguration appends each source to a Vector and copies it out, so the
        // expected order is configuration order.
        assertArrayEquals(new String[][] {{"crl", "http://crl.example.org/ca.crl"}, {"ocsp", "http://ocsp.example.org/"}},
                config.getArchiveRevocationInfo());
    }

    /**
     * The %s takes the attributes of MemoryCertStore; an empty string gives an element without an
     * id.
     */
    private static final String MEMORY_ONLY = "<pki:PKIConfiguration xmlns:pki="
            + "\"http://www.iaik.tugraz.at/namespace/pki/20041109#\"><pki:MemoryCertStore %s/></pki:PKIConfiguration>";

    @Test
    public void documentRefusedBySchemaIsParserException() throws Exception {
        try {
            // The error handler rethrows schema errors, and readDocument wraps every failure under
            // code "AbstractXMLLoader:0".
            load(new ByteArrayInputStream(String.format(MEMORY_ONLY, "").getBytes("UTF-8")));
            fail("a MemoryCertStore without id is refused");
        } catch (ParserException e) {
            assertEquals("AbstractXMLLoader:0", e.getCode());
        }
    }

    @Test
    public void schemaLocationPropertyIsUsed() throws Exception {
        // Loading once with the default schema shows the document itself is valid, so the later
        // failure can only come from the property.
        byte[] valid = String.format(MEMORY_ONLY, "id=\"m\"").getBytes("UTF-8");
        assertEquals(1, load(new ByteArrayInputStream(valid)).getCertStoreParameters().length);
        // The test expects the loader to take its schema location from this system property.
        System.setProperty("pki.schemaLocation", "file:no-such-schema.xsd");
        try {
            load(new ByteArrayInputStream(valid));
            fail("the document can not be validated without its schema");
        } catch (ParserException e) {
            assertEquals("AbstractXMLLoader:0", e.getCode());
        } finally {
            // Clearing the property is needed because system properties are JVM-wide and would
            // break later loads.
            System.clearProperty("pki.schemaLocation");
        }
    }
}
