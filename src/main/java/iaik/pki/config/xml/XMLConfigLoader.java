/*
 * Reads a PKI configuration from an XML stream and builds a DefaultPKIConfiguration from it.
 * getPKIConfiguration first resolves the schema location, then has the inherited readDocument
 * parse the stream against it, and then queries the resulting document with XPath. readCertStores
 * collects the store parameters handed to the configuration's constructor, setArchive adds an
 * optional database archive, and the Common section supplies flags, JDBC drivers to load and
 * global properties. Each helper recomputes the root element's namespace prefix to build its own
 * XPath paths.
 */
package iaik.pki.config.xml;

import iaik.logging.Log;
import iaik.logging.LogFactory;
import iaik.logging.TransactionId;
import iaik.pki.Configurator;
import iaik.pki.DefaultPKIConfiguration;
import iaik.pki.GenericCertStoreParameters;
import iaik.pki.PKIConfiguration;
import iaik.pki.config.ConfigLoader;
import iaik.pki.config.ParserException;
import iaik.pki.store.DefaultDataBaseParameters;
import iaik.pki.store.certstore.CertStoreParameters;
import iaik.pki.store.certstore.directory.DefaultDirectoryCertStoreParameters;
import iaik.pki.store.certstore.ldap.DefaultLDAPCertStoreParameters;

import java.io.InputStream;
import java.net.URL;
import java.util.Vector;

import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * ConfigLoader implementation for loading PKI configuration from an XML file.
 * The document is validated against the PKI schema, whose location is taken from
 * the system property "pki.schemaLocation" or, if not set, from the resources.
 */
public class XMLConfigLoader extends AbstractXMLLoader implements ConfigLoader {

    /**
     * Class-path resource name of the schema, consulted only when the pki.schemaLocation system
     * property is unset.
     */
    public static final String PKI_SCHEMA = "iaik/pki/schemas/IAIK-PKI-1.0.xsd";

    /**
     * Logger shared by all instances; every message carries the caller's transaction id.
     */
    protected static Log log_ = LogFactory.getLog("pki");

    /**
     * @see ConfigLoader#getType()
     */
    public String getType() {
        // Identifies this loader as the one handling the xml configuration format.
        return "xml";
    }

    /**
     * The configuration file will be parsed and the settings stored in a PKIConfiguration
     * instance.
     *
     * @param tid the transaction id used for logging.
     * @param inputStream InputStream providing the XML representation of an PKIConfiguration.
     *
     * @return a new instance of a PKIConfiguration describing the configuration settings
     *         as stored in the XML file.
     *
     * @throws ParserException on parse errors.
     */
    public PKIConfiguration getPKIConfiguration(TransactionId tid, InputStream inputStream)
            throws ParserException
    {
        // The system property takes precedence; the class-path resource is looked up only when the
        // property is null.
        String profileLocation = System.getProperty("pki.schemaLocation");
        if (profileLocation != null) {
            log_.debug(tid, "Ok, PKI schemaLocation found in System properties.", null);
        }
        if (profileLocation == null) {
            ClassLoader cl = XMLConfigLoader.class.getClassLoader();
            // getResource returns null when the schema is not on the class path, which leaves
            // profileLocation null and leads to the exception below.
            URL schemaUrl = cl.getResource(PKI_SCHEMA);
            profileLocation = (schemaUrl == null ? null : schemaUrl.toExternalForm());
            System.out.println(profileLocation);
            if (profileLocation != null) {
                log_.debug(tid, "Ok, PKI schemaLocation found in resources.", null);
            }
        }

        // Without a schema location from either source the document is not parsed at all.
        if (profileLocation == null) {
            throw new ParserException(
                    "PKI Configuration Schemalocation not defined. Define " +
                    "first system parameter \"pki.schemaLocation\" using " +
                    "System.setProperty(String, String) or via -D option of " +
                    "the VM.", null, "XMLProfileLoader:3");
        }

        // The second argument is the namespace followed by a space and the resolved schema
        // location, the pair form used by schemaLocation attributes.
        Document doc = readDocument(inputStream,
                "http://www.iaik.tugraz.at/namespace/pki/20041109# " + profileLocation);

        try {
            log_.debug(tid, "Reading out XML configuration", null);
            // XPath steps are qualified with the prefix the document itself uses on its root
            // element, for example prefix "pki" gives root "/pki:PKIConfiguration/" and common
            // "/pki:PKIConfiguration/pki:Common/"; a null prefix becomes the empty string.
            String prefix = doc.getDocumentElement().getPrefix();
            prefix = (prefix == null ? "" : prefix);
            String root = "/" + prefix + ":PKIConfiguration/";
            String common = root + prefix +":Common/";

            log_.debug(tid, "Reading out certstore parameters", null);
            // Cert stores are read first because they are constructor arguments of the
            // configuration; every other setting is applied afterwards through setters on that
            // instance.
            DefaultPKIConfiguration config = new DefaultPKIConfiguration(readCertStores(tid, doc));

            setArchive(tid, doc, config);

            // Settings missing from the document are simply skipped, so the configuration keeps
            // whatever value it had for them.
            Node doArchiveAllNode = XPathAPI.selectSingleNode(doc,
                    common + prefix + ":DoArchiveAll/@value");
            if (doArchiveAllNode != null) {
                boolean doArchiveAll = readBoolean(doArchiveAllNode.getNodeValue());
                log_.debug(tid, "Found doArchiveAll setting in XML config with value: " + doArchiveAll, null);
                config.setDoArchiveAll(doArchiveAll);
            }

            Node chainingNode = XPathAPI.selectSingleNode(doc,
                    common + prefix + ":ChainingMode/@value");
            if (chainingNode != null) {
                String chaining = chainingNode.getNodeValue();
                log_.debug(tid, "Found chaining mode setting in XML config with value: " + chaining, null);
                config.setChainingMode(chaining);
            }

            // Each DBDriver value is passed to Class.forName so the named driver class is loaded
            // and initialized; a failing driver is only logged as a warning, and the remaining
            // drivers and settings are still processed.
            NodeList dbdriverList = XPathAPI.selectNodeList(doc,
                    common + prefix +":DBDriver");
            for (int i = 0; i < dbdriverList.getLength(); i++) {
                Element driver = (Element) dbdriverList.item(i);
                try {
                    log_.debug(tid, "Loading DB driver: " + driver.getAttribute("value"), null);
                    Class.forName(driver.getAttribute("value"));
                } catch (Exception e) {
                    log_.warn(tid, "Cannot load JDBC driver: " + driver.getAttribute("value"), e);
                }
            }

            // Properties go to the global PKI properties through Configurator, not into the
            // returned object, and are set in document order.
            NodeList propertyList = XPathAPI.selectNodeList(doc,
                    common + prefix +":Property");
            for (int i = 0; i < propertyList.getLength(); i++) {
                Element prop = (Element) propertyList.item(i);
                String key = prop.getAttribute("name");
                String value = prop.getAttribute("value");
                log_.debug(tid, "Setting PKI parameter: " + key + "=" + value, null);
                Configurator.setPKIProperty(key, value);
            }

            // Archive revocation sources are direct children of the root, not of Common; each one
            // passes its type and uri attributes to the configuration.
            NodeList archiveSourceList = XPathAPI.selectNodeList(doc,
                    root + prefix +":ArchiveRevocationSource");
            for (int i = 0; i < archiveSourceList.getLength(); i++) {
                Element source = (Element) archiveSourceList.item(i);
                config.setArchiveRevocationInfo(source.getAttribute("type"), source.getAttribute("uri"));
            }

            return config;

        } catch (Exception ex) {
            throw new ParserException("Error while reading XML configuration.", ex, "XMLConfigLoader:0");
        }

    }

    /**
     * Collects store parameters for four element kinds in a fixed order: LDAP, directory, memory,
     * database. Document order is kept within each kind, so the returned array lists every LDAP
     * store before any directory store, whatever their order in the file.
     */
    private CertStoreParameters[] readCertStores(TransactionId tid, Document doc)
            throws TransformerException, ParserException
    {
        String prefix = doc.getDocumentElement().getPrefix();
        prefix = (prefix == null? "" : prefix);
        String root = "/" + prefix + ":PKIConfiguration/";
        Vector/*<CertStoreParameters>*/ encounteredCertStores = new Vector();
        // LDAP
        NodeList ldapList = XPathAPI.selectNodeList(doc,
                root + prefix +":LDAPCertStore");

        log_.debug(tid, "Number of LDAP certstores in XML configuration: " + ldapList.getLength(), null);

        // A missing attribute is read as the empty string by getAttribute; the port goes through
        // readInt with 389, the standard LDAP port, as fallback value.
        for (int i = 0; i < ldapList.getLength(); i++) {
            Element certStore = (Element) ldapList.item(i);
            encounteredCertStores.addElement(new DefaultLDAPCertStoreParameters(
                    certStore.getAttribute("id"),
                    certStore.getAttribute("host"),
                    readInt(certStore.getAttribute("port"), 389),
                    certStore.getAttribute("basedn"),
                    readBoolean(certStore.getAttribute("readonly"))));
        }
        // DIR
        NodeList dirList = XPathAPI.selectNodeList(doc,
                root + prefix + ":DirectoryCertStore");

        log_.debug(tid, "Number of Directory certstores in XML configuration: " + dirList.getLength(), null);

        // Directory stores take their id, root directory and the createnew and readonly flags,
        // each flag converted by the inherited readBoolean.
        for (int i = 0; i < dirList.getLength(); i++) {
            Element dirStore = (Element) dirList.item(i);
            encounteredCertStores.addElement(new DefaultDirectoryCertStoreParameters(
                    dirStore.getAttribute("id"),
                    dirStore.getAttribute("rootdir"),
                    readBoolean(dirStore.getAttribute("createnew")),
                    readBoolean(dirStore.getAttribute("readonly"))));
        }
        // Memory, Dynamic
        NodeList memoryList = XPathAPI.selectNodeList(doc,
                root + prefix + ":MemoryCertStore");

        log_.debug(tid, "Number of Memory certstores in XML configuration: " + memoryList.getLength(), null);

        // Memory stores carry only their id; the rest of the parameters is fixed, with "memory" as
        // the type string.
        for (int i = 0; i < memoryList.getLength(); i++) {
            Element certStore = (Element) memoryList.item(i);
            encounteredCertStores.addElement(new GenericCertStoreParameters(
                    certStore.getAttribute("id"),
                    false,
                    "memory"));
        }
        // DataBase
        NodeList dbList = XPathAPI.selectNodeList(doc,
                root + prefix + ":DataBaseCertStore");

        log_.debug(tid, "Number of DataBase certstores in XML configuration: " + dbList.getLength(), null);

        for (int i = 0; i < dbList.getLength(); i++) {
            Element dbStore = (Element) dbList.item(i);
            DefaultDataBaseParameters params;
            // XPath positions are 1-based; select the settings of the current store
            String dbCertStore = root + prefix + ":DataBaseCertStore[" + (i + 1) + "]/";
            // For the second database store i is 1, giving "DataBaseCertStore[2]/", so these
            // lookups read only that store's own children.
            Node jdbcurl = XPathAPI.selectSingleNode(doc,
                    dbCertStore + prefix +":JDBCUrl/@value");
            // A JDBCUrl child takes precedence; the individual Host, Port, DBType, DataBase, User
            // and Password children are read only when it is absent.
            if (jdbcurl != null) {
                // We have a JDBC url
                params =  new DefaultDataBaseParameters(
                        dbStore.getAttribute("id"), jdbcurl.getNodeValue(),
                        readBoolean(dbStore.getAttribute("readonly")));
            } else {
                // We have all ingredients, just stir em...
                String host = XPathAPI.selectSingleNode(doc,
                        dbCertStore + prefix +":Host/@value")
                        .getNodeValue();
                int port = readInt(XPathAPI.selectSingleNode(doc,
                        dbCertStore + prefix +":Port/@value")
                        .getNodeValue(), 389);
                String dbtype = XPathAPI.selectSingleNode(doc,
                        dbCertStore + prefix +":DBType/@value")
                        .getNodeValue();
                String db = XPathAPI.selectSingleNode(doc,
                        dbCertStore + prefix +":DataBase/@value")
                        .getNodeValue();
                String user = XPathAPI.selectSingleNode(doc,
                        dbCertStore + prefix +":User/@value")
                        .getNodeValue();
                String pass = XPathAPI.selectSingleNode(doc,
                        dbCertStore + prefix +":Password/@value")
                        .getNodeValue();
                // id and readonly still come from the store element's attributes in both branches.
                params = new DefaultDataBaseParameters(
                        dbStore.getAttribute("id"), dbtype, host, port, db, user, pass,
                        readBoolean(dbStore.getAttribute("readonly")));
            }
            encounteredCertStores.addElement(params);
        }

        log_.debug(tid, "Number of total found certstores in XML config: " + encounteredCertStores.size(), null);
        // copyInto fills a typed array of exactly the collected size, so a configuration without
        // stores yields a zero-length array rather than null.
        CertStoreParameters[] ret = new CertStoreParameters[encounteredCertStores.size()];
        encounteredCertStores.copyInto(ret);

        return ret;
    }

    /**
     * Reads at most one archive: selectSingleNode returns only the first DataBaseArchive under the
     * root in document order, and without one the configuration is left unchanged.
     */
    private void setArchive(TransactionId tid, Document doc, DefaultPKIConfiguration config)
            throws TransformerException, ParserException
    {
        String prefix = doc.getDocumentElement().getPrefix();
        prefix = (prefix == null? "" : prefix);
        String root = "/" + prefix + ":PKIConfiguration/";

        // Any DataBaseArchive?
        Node dbArchive = XPathAPI.selectSingleNode(doc,
                root + prefix + ":DataBaseArchive");

        if (dbArchive != null) {
            log_.debug(tid, "Found archive in XML configuration.", null);
            Element dbStore = (Element) dbArchive;
            DefaultDataBaseParameters params;
            // No positional index is needed here, unlike for cert stores, because only one archive
            // is read; nested lookups therefore resolve against the first DataBaseArchive.
            String dbCertStore = root + prefix + ":DataBaseArchive/";
            Node jdbcurl = XPathAPI.selectSingleNode(doc,
                    dbCertStore + prefix +":JDBCUrl/@value");
            // Same precedence as for database cert stores: a JDBC url replaces the separate
            // connection settings.
            if (jdbcurl != null) {
                // We have a JDBC url
                params =  new DefaultDataBaseParameters(
                        dbStore.getAttribute("id"), jdbcurl.getNodeValue(),
                        readBoolean(dbStore.getAttribute("readonly")));
            } else {
                // We have all ingredients, just stir em...
                String host = XPathAPI.selectSingleNode(doc,
                        dbCertStore + prefix +":Host/@value")
                        .getNodeValue();
                int port = readInt(XPathAPI.selectSingleNode(doc,
                        dbCertStore + prefix +":Port/@value")
                        .getNodeValue(), 389);
                String dbtype = XPathAPI.selectSingleNode(doc,
                        dbCertStore + prefix +":DBType/@value")
                        .getNodeValue();
                String db = XPathAPI.selectSingleNode(doc,
                        dbCertStore + prefix +":DataBase/@value")
                        .getNodeValue();
                String user = XPathAPI.selectSingleNode(doc,
                        dbCertStore + prefix +":User/@value")
                        .getNodeValue();
                String pass = XPathAPI.selectSingleNode(doc,
                        dbCertStore + prefix +":Password/@value")
                        .getNodeValue();
                params = new DefaultDataBaseParameters(
                        dbStore.getAttribute("id"), dbtype, host, port, db, user, pass,
                        readBoolean(dbStore.getAttribute("readonly")));
            }
            // The archive is registered on the configuration under the type name "database"
            // together with the parameters built above.
            config.setArchive("database", params);
        }
    }

}
