// Stand-in for the module host's type ixleNia.genControl.modules.Module; the host itself is not part
// of this project.
package ixleNia.genControl.modules;

import org.roblet.Unit;

/**
 * A module that the host creates, initializes and later ends.
 */
public interface Module
{
  void moduleInit (Supervisor a_rSupervisor, Use a_rUse)
    throws Exception;

  void moduleDone ();

  Unit getUnit4Slot (Class a_rTypeUnit, Use a_rUse, Slot a_rSlot);

  boolean resetUnit4Slot (Unit a_rUnit);
}
