package ixleNia.genGate.genControl.base.jini;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.discovery.DiscoveryEvent;
import net.jini.discovery.DiscoveryListener;
import net.jini.discovery.LookupDiscovery;
import net.jini.lookup.entry.Name;

/**
 * Java Jini discovery listener for exchange object.
 */
public class DiscoveryListenerImpl implements DiscoveryListener {

    /**
     * Service to be registered.
     *
     * @see #DiscoveryListenerImpl
     * @see #discovered
     */
    final Object m_rObject_Service;

    /**
     * Java Jini lookup discovery service.
     *
     * @see #DiscoveryListenerImpl
     * @see #_DiscoveryListenerImpl
     */
    private final LookupDiscovery m_rLookupDiscovery;

    /**
     * Reference to a log object to trace the output.
     *
     * @see #DiscoveryListenerImpl
     * @see #out
     */
    private final Log mf_rLog;

    /**
     * List of registration threads.
     *
     * @see #discovered
     * @see #_DiscoveryListenerImpl
     */
    private final ArrayList m_rArrayList;

    /**
     * Service item given to Java Jini for registration.
     *
     * @see #DiscoveryListenerImpl
     * @see #discovered
     */
    private final ServiceItem m_rServiceItem;

    /**
     * Set on shutdown; afterwards no registration thread is created.
     *
     * @see #_DiscoveryListenerImpl
     * @see #discovered
     */
    private boolean m_isFinished= false;

    /**
     * Create discovery listener, create registration thread list and
     * initiate service registration.
     *
     * @param rObject_Service object to be Java Jini registered
     * @param rName service is called by <var>rName</var>
     * @param rLookupDiscovery Java Jini service to discover lookup services
     * @param rLog to trace output
     * @see #m_rObject_Service
     * @see #m_rLookupDiscovery
     * @see #m_rArrayList
     * @see #m_rServiceItem
     */
    public DiscoveryListenerImpl(
	Object rObject_Service,
	Name rName,
	LookupDiscovery rLookupDiscovery,
	Log rLog
    )
    {
m_rObject_Service= rObject_Service;

m_rLookupDiscovery= rLookupDiscovery;

mf_rLog= rLog;

m_rArrayList= new ArrayList();

// A null service ID lets the first lookup service assign one; RegistrationThread stores it back
// into this shared item so later registrations reuse it.
m_rServiceItem= new ServiceItem(
    null, 
    m_rObject_Service,
    new Entry[] {rName}
);

// Discovery can call back at once, so every field is set before the listener is added.
m_rLookupDiscovery.addDiscoveryListener(this);
    }

    /**
     * Unregister and stop threads.
     */
    public synchronized void _DiscoveryListenerImpl()
    {
m_rLookupDiscovery.removeDiscoveryListener(this);
// Synchronized with discovered, since an event may still be delivered on the discovery thread.
m_isFinished= true;
// Stops each registration thread and waits for it, so leases are no longer renewed once this
// returns.
for(Iterator rIterator= m_rArrayList.iterator(); rIterator.hasNext(); )
{
    RegistrationThread rRegistrationThread= (RegistrationThread)rIterator.next();
    rRegistrationThread._RegistrationThread();
}
    }

    /**
     * Create a registration thread for each discovered lookup service.
     *
     * @param rDiscoveryEvent discovery event from Java Jini infrastructure
     * @see #discarded
     * @see #out
     */
    public synchronized void discovered(DiscoveryEvent rDiscoveryEvent)
    {
if(m_isFinished)
    return;

final ServiceRegistrar rServiceRegistrars[]
    = rDiscoveryEvent.getRegistrars();

out(
    "genControl:  Discovered "+rServiceRegistrars.length
	+" service registrar(s)"
);

ServiceRegistrar rServiceRegistrar;
Thread rThread;
// One thread per registrar, so a slow or unreachable lookup service does not hold up the others.
for(int i= 0; i < rServiceRegistrars.length; i++)
{
    rServiceRegistrar= rServiceRegistrars[i];

    rThread= new RegistrationThread(
	m_rServiceItem, rServiceRegistrar, mf_rLog
    );
    // The list is never pruned; threads that have ended stay in it and are joined again on
    // shutdown.
    m_rArrayList.add(rThread);

    rThread.start();
}
    }

    /**
     * Nothing is done when lookup services are discarded.
     *
     * @param rDiscoveryEvent discovery event from Java Jini infrastructure
     * @see #discovered
     */
    public void discarded(DiscoveryEvent rDiscoveryEvent)
    {
    }

    /**
     * Trace incoming object using the reference to the log object obtained
     * by the constructor.
     *
     * @see #mf_rLog
     */
    private void out(Serializable rSerializable)
    {
mf_rLog.log(getClass(), rSerializable);
    }
}
