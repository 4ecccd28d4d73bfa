// Stand-in for the module host's type ixleNia.genControl.client.server.Slots; the host itself is not
// part of this project.
package ixleNia.genControl.client.server;

import org.roblet.Roblet;

/**
 * A server's slots that clients find via Jini.
 */
public interface Slots
{
  int getSlot ();

  Object run (int a_iVersion, Roblet a_rClient);
}
