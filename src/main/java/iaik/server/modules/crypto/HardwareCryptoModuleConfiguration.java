package iaik.server.modules.crypto;

/**
 * Configuration of a PKCS#11 crypto module.
 */
public interface HardwareCryptoModuleConfiguration {

  /** Get the file name of the PKCS#11 module, or null for the default. */
  public String getModuleName ();

  /** Get the slot ID, or null for the default. */
  public String getSlotID ();

  /** Get the user PIN, or null if none. */
  public char[] getUserPIN ();
}
