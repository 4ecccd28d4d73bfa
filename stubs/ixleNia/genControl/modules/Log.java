// Stand-in for the module host's type ixleNia.genControl.modules.Log; the host itself is not part of
// this project.
package ixleNia.genControl.modules;

import java.io.Serializable;

/**
 * The host's log that a module writes to.
 */
public interface Log
{
  /**
   * Writes one line.
   *
   * @param a_strLevel category of the line, null for uncategorized output
   * @param a_rClass class that writes the line, or null
   * @param a_oData what is logged
   */
  void out (String a_strLevel, Class a_rClass, Serializable a_oData);
}
