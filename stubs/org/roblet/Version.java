// Stand-in for the module host's type org.roblet.Version; the host itself is not part of this project.
package org.roblet;

/**
 * Version of the host.
 */
public class Version
{
  /**
   * Caption of the product that hosts the module.
   */
  public static final String mfs_strProduct = "Module host stand-in (stubs/)";
}
