// Stand-in for the module host's type org.roblet.Unit; the host itself is not part of this project.
package org.roblet;

/**
 * A unit that the host hands to roblets.
 */
public interface Unit
{
}
