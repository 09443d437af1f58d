package iaik.server.modules.crypto;

import java.util.Arrays;
import java.util.Locale;

/**
 * Maps Java algorithm names to JCA standard names.
 */
public class Util {

  /**
   * Key algorithms of the known signature algorithms.
   */
  protected final static String[] KEY_ALGORITHMS = { "RSA", "DSA", "ECDSA" };

  /**
   * Get the JCA name of a hash algorithm, e.g. "sha256" gives "SHA-256".
   * @param algorithmName the Java hash algorithm name.
   * @return the JCA name, or null if unknown.
   */
  public static String getJCAStandardHashName (String algorithmName) {
    String name = algorithmName.toUpperCase (Locale.ENGLISH).replace ("-", "");
    if (name.equals ("SHA") || name.equals ("SHA1"))
      return "SHA-1";
    if (Arrays.asList ("SHA224", "SHA256", "SHA384", "SHA512").contains (name))
      return "SHA-" + name.substring (3);
    return null;
  }

  /**
   * Get the JCA name of a signature algorithm, e.g. "sha-256withrsa" gives "SHA256withRSA".
   * @param algorithmName the Java signature algorithm name.
   * @return the JCA name, or null if unknown.
   */
  public static String getJCAStandardSignatureName (String algorithmName) {
    String[] parts = splitSignatureName (algorithmName);
    return parts == null ? null : parts[0] + "with" + parts[1];
  }

  /**
   * Get the JCA name of the raw signature algorithm, e.g. "SHA256withRSA" gives "NONEwithRSA".
   * @param algorithmName the Java signature algorithm name.
   * @return the JCA name, or null if unknown.
   */
  public static String getJCAStandardRawSignatureName (String algorithmName) {
    String[] parts = splitSignatureName (algorithmName);
    return parts == null ? null : "NONEwith" + parts[1];
  }

  /** Split "hash with key" into the JCA hash name without dash and the key algorithm, null if unknown. */
  private static String[] splitSignatureName (String algorithmName) {
    int with = algorithmName.toLowerCase (Locale.ENGLISH).indexOf ("with");
    if (with < 0)
      return null;
    String hash = getJCAStandardHashName (algorithmName.substring (0, with));
    String key = algorithmName.substring (with + 4).toUpperCase (Locale.ENGLISH);
    if (hash == null || !Arrays.asList (KEY_ALGORITHMS).contains (key))
      return null;
    return new String[] { hash.replace ("-", ""), key };
  }
}
