// Stand-in for the module host's type ixleNia.genControl.modules.Slot; the host itself is not part of
// this project.
package ixleNia.genControl.modules;

/**
 * Type only: the host's Slot as handed to a module.
 */
public interface Slot
{
}
