package ixleNia.genGate.genControl.client.util.jini;

import net.jini.core.lookup.ServiceItem;

/**
 * Daemon thread that occupies one Jini service item.
 */
public abstract class Occupant extends Thread {

    /**
     * Create the daemon thread in <var>rThreadGroup</var> and enter it in
     * <var>rOccupantMap</var> under the service ID of
     * <var>rServiceItem</var>.
     *
     * @param rThreadGroup thread group of the occupant
     * @param iPriority thread priority
     * @param rLog log object reference, kept by the subclass
     * @param rServiceItem service item including entry list
     * @param rOccupantMap map of the occupants by service ID
     */
    protected Occupant(
	ThreadGroup rThreadGroup,
	int iPriority,
	Log rLog,
	ServiceItem rServiceItem,
	OccupantMap rOccupantMap
    )
    {
super(rThreadGroup, "Occupant "+rServiceItem.serviceID);
setPriority(iPriority);
// A daemon, so an occupant that is still running does not keep the JVM alive.
setDaemon(true);

// Entering happens before start, so the handler's next hasOccupant check already sees this ID. An
// earlier entry under the same ID is replaced.
rOccupantMap.addOccupant(rServiceItem.serviceID, this);
    }

    /**
     * Occupy the service item.
     *
     * @see #occupy
     */
    public void run()
    {
occupy();
    }

    /**
     * Work with the service item.
     */
    public abstract void occupy();

    /**
     * Release what the occupant holds.
     *
     * @see OccupantMap#_OccupantMap
     */
    public abstract void destroy();
}
