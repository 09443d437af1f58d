/* Stand-in for IAIK's PKCS#11 wrapper: a boolean attribute of a key object. */
package iaik.pkcs.pkcs11.objects;

/**
 * A boolean attribute.
 */
public class BooleanAttribute {

  private Boolean value_;

  /**
   * Set the value.
   * @param value the value.
   */
  public void setBooleanValue (Boolean value) {
    value_ = value;
  }
}
