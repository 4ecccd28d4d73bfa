// Stand-in for the module host's type ixleNia.genControl.modules.Registry; the host itself is not part of
// this project.
package ixleNia.genControl.modules;

/**
 * Type only: the host's Registry as handed to a module.
 */
public interface Registry
{
}
