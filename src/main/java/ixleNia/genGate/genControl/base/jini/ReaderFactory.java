/*
 * Builds a new Reader for each service item passed to createOccupant, giving every Reader the
 * thread group and log fixed at construction; Exchange creates one per published service and hands
 * it to its DiscoveryHandler.
 */
package ixleNia.genGate.genControl.base.jini;

import ixleNia.genGate.genControl.client.util.jini.Occupant;
import ixleNia.genGate.genControl.client.util.jini.OccupantFactory;
import ixleNia.genGate.genControl.client.util.jini.OccupantMap;

import net.jini.core.lookup.ServiceItem;

public class ReaderFactory implements OccupantFactory {
    private final ThreadGroup mf_rThreadGroup;
    private final ixleNia.genGate.genControl.client.util.jini.Log mf_rLog;

    ReaderFactory(
	ThreadGroup rThreadGroup,
	ixleNia.genGate.genControl.client.util.jini.Log rLog
    )
    {
mf_rThreadGroup= rThreadGroup;
mf_rLog= rLog;
    }

    public Occupant createOccupant(
	ServiceItem rServiceItem, OccupantMap rOccupantMap
    )
    {
// Each call returns a fresh Reader; the occupant map is passed through unchanged.
return new Reader(
    mf_rThreadGroup,
    mf_rLog,
    rServiceItem,
    rOccupantMap
);
    }
}
