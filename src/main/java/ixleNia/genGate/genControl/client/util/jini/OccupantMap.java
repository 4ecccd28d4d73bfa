package ixleNia.genGate.genControl.client.util.jini;

import java.util.HashMap;
import java.util.Iterator;

import net.jini.core.lookup.ServiceID;

/**
 * Raw HashMap of the occupants by service ID. Every method that uses it is
 * synchronized on the map.
 */
public class OccupantMap extends HashMap {

    /**
     * Enter <var>rOccupant</var> under <var>rServiceID</var>.
     *
     * @see Occupant#Occupant
     */
    synchronized void addOccupant(ServiceID rServiceID, Occupant rOccupant)
    {
put(rServiceID, rOccupant);
    }

    /**
     * Tell whether an occupant stands under <var>rServiceID</var>.
     *
     * @see DiscoveryHandler
     */
    synchronized boolean hasOccupant(ServiceID rServiceID)
    {
return containsKey(rServiceID);
    }

    /**
     * Destroy all occupants and clear the map.
     *
     * @see DiscoveryHandler#_DiscoveryHandler
     */
    synchronized void _OccupantMap()
    {
// Occupants are destroyed while holding the map's lock, and their threads are neither interrupted
// nor joined here.
for(Iterator rIterator= values().iterator(); rIterator.hasNext(); )
    ((Occupant)rIterator.next()).destroy();
clear();
    }
}
