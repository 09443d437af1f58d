package iaik.pki;

import java.util.Properties;

/**
 * Holds the PKI properties set by the configuration.
 */
public class Configurator {

    private static final Properties pkiProperties = new Properties();

    /** Sets a PKI property. */
    public static void setPKIProperty(String key, String value) {
        pkiProperties.setProperty(key, value);
    }

    /** Returns a PKI property, or null if not set. */
    public static String getPKIProperty(String key) {
        return pkiProperties.getProperty(key);
    }
}
