// Stand-in for the module host's type ixleNia.genControl.modules.Supervisor; the host itself is not
// part of this project.
package ixleNia.genControl.modules;

/**
 * What the host hands to a module in moduleInit.
 */
public interface Supervisor
{
  /**
   * @return the host's log for the module
   */
  Log getLog ();
}
