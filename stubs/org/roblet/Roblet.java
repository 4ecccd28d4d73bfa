// Stand-in for the module host's type org.roblet.Roblet; the host itself is not part of this project.
package org.roblet;

/**
 * A roblet the host runs.
 */
public interface Roblet
{
}
