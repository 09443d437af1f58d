package iaik.server.modules.crypto;

import java.util.Properties;

/**
 * Default PKCS#11 configuration: the default module, no slot, no PIN.
 */
public class DefaultHardwareCryptoModuleConfiguration implements HardwareCryptoModuleConfiguration {

  /**
   * File name of the default PKCS#11 module.
   */
  public final static String DEFAULT_MODULE_NAME = "opensc-pkcs11.so";

  public String getModuleName () {
    return DEFAULT_MODULE_NAME;
  }

  public String getSlotID () {
    return null;
  }

  public char[] getUserPIN () {
    return null;
  }

  /**
   * Get new provider properties naming the default module.
   * @return the properties.
   */
  public Properties getProperties () {
    Properties properties = new Properties ();
    properties.put ("PKCS11_NATIVE_MODULE", DEFAULT_MODULE_NAME);
    return properties;
  }
}
