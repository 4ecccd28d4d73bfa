package ixleNia.genGate.genControl.client.util.jini;

import ixleNia.genGate.genControl.base.jini.DiscoveryListenerImpl;

import java.io.IOException;
import java.io.Serializable;
import java.rmi.RemoteException;

import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.discovery.LookupDiscovery;
import net.jini.lookup.entry.Name;

/**
 * Publish a service at all discovered lookup services and report the
 * service items of its kind to occupants.
 */
public class DiscoveryHandler {

    /**
     * Milliseconds between two lookups at the discovered registrars.
     *
     * @see #lookup
     */
    private final static long mfs_lInterval= 5*1000L;

    /**
     * Log object reference.
     *
     * @see #DiscoveryHandler
     * @see #lookup
     */
    private final Log mf_rLog;

    /**
     * Items whose service is of the published service's class.
     *
     * @see #DiscoveryHandler
     * @see #lookup
     */
    private final ServiceTemplate mf_rServiceTemplate;

    /**
     * Creates an occupant for each new service item.
     *
     * @see #lookup
     */
    private final OccupantFactory mf_rOccupantFactory;

    /**
     * Occupants by service ID.
     *
     * @see #lookup
     * @see #_DiscoveryHandler
     */
    private final OccupantMap mf_rOccupantMap;

    /**
     * Java Jini discovery of the lookup services of all groups.
     *
     * @see #DiscoveryHandler
     * @see #_DiscoveryHandler
     */
    private final LookupDiscovery mf_rLookupDiscovery;

    /**
     * Registers the service at each discovered lookup service.
     *
     * @see #DiscoveryHandler
     * @see #_DiscoveryHandler
     */
    private final DiscoveryListenerImpl mf_rDiscoveryListenerImpl;

    /**
     * Thread that looks up the service items.
     *
     * @see #lookup
     * @see #_DiscoveryHandler
     */
    private final Thread mf_rThread;

    /**
     * Start discovery, publish <var>rObject_Service</var> under
     * <var>strName</var> and start the lookup thread.
     *
     * @param rThreadGroup thread group of the lookup thread and the occupants
     * @param iPriority thread priority
     * @param rLog to trace output
     * @param rObject_Service object to be published
     * @param rOccupantFactory creates an occupant for each service item
     * @param strName service is called by <var>strName</var>
     * @exception IOException discovery could not be started
     */
    public DiscoveryHandler(
	ThreadGroup rThreadGroup,
	int iPriority,
	Log rLog,
	Object rObject_Service,
	OccupantFactory rOccupantFactory,
	String strName
    ) throws IOException
    {
mf_rLog= rLog;
// The template fixes neither service ID nor attributes, so it matches any service that is an
// instance of the published object's class.
mf_rServiceTemplate= new ServiceTemplate(
    null, new Class[] {rObject_Service.getClass()}, null
);
mf_rOccupantFactory= rOccupantFactory;
mf_rOccupantMap= new OccupantMap();

// Starts without groups, so no registrar is discovered before the listener is added.
mf_rLookupDiscovery= new LookupDiscovery(LookupDiscovery.NO_GROUPS);

// Forwards the registration's trace to the util log.
mf_rDiscoveryListenerImpl= new DiscoveryListenerImpl(
    rObject_Service,
    new Name(strName),
    mf_rLookupDiscovery,
    new ixleNia.genGate.genControl.base.jini.Log() {
	public void log(Class rClass, Serializable rSerializable)
	{
	    mf_rLog.out(rSerializable);
	}
    }
);
mf_rLookupDiscovery.setGroups(LookupDiscovery.ALL_GROUPS);

// The thread starts only after every field is assigned, so lookup never sees an unset field.
mf_rThread= new Thread(rThreadGroup, "Lookup") {
    public void run() { lookup(); }
};
mf_rThread.setPriority(iPriority);
// A daemon, so the lookup thread does not keep the JVM alive if _DiscoveryHandler is never called.
mf_rThread.setDaemon(true);
mf_rThread.start();
    }

    /**
     * Stop the lookup thread, the registration and the discovery, and
     * destroy the occupants.
     */
    public void _DiscoveryHandler()
    {
// The interrupt ends the sleep at once, but a registrar lookup already in progress is not cut
// short, so the join may wait for it.
mf_rThread.interrupt();
// The join comes before the occupants are destroyed, so no occupant is created after the map is
// cleared. If the caller is interrupted while waiting, teardown goes on anyway.
try {
    mf_rThread.join();
} catch(InterruptedException e) { e.printStackTrace(); }

mf_rDiscoveryListenerImpl._DiscoveryListenerImpl();
mf_rLookupDiscovery.terminate();
mf_rOccupantMap._OccupantMap();
    }

    /**
     * Look up the service items at each discovered registrar until
     * interrupted, and start an occupant for each service ID not yet seen.
     *
     * @see #_DiscoveryHandler
     */
    private void lookup()
    {
try
{
    // Thread.interrupted clears the flag. The loop ends on an interrupt seen between rounds, or on
    // the InterruptedException from sleep.
    while( !Thread.interrupted() )
    {
	final ServiceRegistrar[] rServiceRegistrars= mf_rLookupDiscovery.getRegistrars();
	for(int i= 0; i < rServiceRegistrars.length; i++)
	{
	    final ServiceItem[] rServiceItems;
	    try
	    {
		rServiceItems= rServiceRegistrars[i].lookup(
		    mf_rServiceTemplate, Integer.MAX_VALUE
		).items;
	    }
	    catch(RemoteException rRemoteException)
	    {
		// A failing registrar is logged and skipped. The others are still asked in this round, and
		// it is asked again after the next sleep.
		mf_rLog.out(rRemoteException);
		continue;
	    }
	    for(int j= 0; j < rServiceItems.length; j++)
	    {
		// The occupant's constructor enters it in the map, so the same service ID found at another
		// registrar in the same round gets no second occupant. Entries leave the map only in
		// _OccupantMap, so an ID gets one occupant for the handler's life.
		if( !mf_rOccupantMap.hasOccupant(rServiceItems[j].serviceID) )
		    mf_rOccupantFactory.createOccupant(
			rServiceItems[j], mf_rOccupantMap
		    ).start();
	    }
	}
	// A round starts 5000 ms after the previous one ended, plus the time the lookups take.
	Thread.sleep(mfs_lInterval);
    }
}
catch(InterruptedException e) {}
    }
}
