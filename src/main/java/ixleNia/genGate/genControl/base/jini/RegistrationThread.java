package ixleNia.genGate.genControl.base.jini;

import java.io.Serializable;

import net.jini.core.lease.Lease;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.core.lookup.ServiceRegistration;

/**
 * Convenience class: this thread is only a registration trial at one lookup
 * service.
 */
class RegistrationThread extends Thread {

    /**
     * Reference to a Java Jini service item including entry list.
     *
     * @see #RegistrationThread
     * @see #run
     */
    private ServiceItem m_rServiceItem;

    /**
     * Desired service registrar.
     *
     * @see #RegistrationThread
     * @see #run
     */
    private ServiceRegistrar m_rServiceRegistrar;

    /**
     * Log object reference.
     *
     * @see #RegistrationThread
     * @see #out
     */
    private final Log mf_rLog;

    /**
     * Same as super, save the arguments and set a default thread priority.
     *
     * @param rServiceItem Java Jini service item including entry list
     * @param rServiceRegistrar desired service registrar
     * @param rLog log object reference
     */
    RegistrationThread(
	ServiceItem rServiceItem,
	ServiceRegistrar rServiceRegistrar,
	Log rLog
    )
    {
super("Registration");

// Slightly above the normal priority.
setPriority(Exchange.mfs_iPriority);

m_rServiceItem= rServiceItem;
m_rServiceRegistrar= rServiceRegistrar;
mf_rLog= rLog;
    }

    /**
     * Stop this thread and wait until it has stopped.
     *
     * @see DiscoveryListenerImpl#_DiscoveryListenerImpl
     */
    void _RegistrationThread()
    {
// Wakes the thread from wait; the InterruptedException then ends run.
interrupt();
try {
    // Waits for the thread to end, so a lease renewal still in progress finishes first.
    join();
} catch(InterruptedException e) { e.printStackTrace(); }
    }

    /**
     * Register the service at the desired service registrar and renew the
     * lease in a wait-renew loop until interrupted.
     *
     * @see Thread#interrupt
     * @see #_RegistrationThread
     */
    public void run()
    {
try
{
    final String strRegistration= "Registration at "
	+m_rServiceRegistrar.getLocator().getHost()
    ;
    setName(strRegistration);
    out(strRegistration);

    final boolean isFirstRegistration;
    final ServiceRegistration rServiceRegistration;

    synchronized(m_rServiceItem)
    {
	// True only for the first registration of this item, the one that receives a fresh service ID;
	// the flag drives only the log below.
	isFirstRegistration= m_rServiceItem.serviceID == null;
    
	// Locked on the shared item so parallel threads for several registrars do not each obtain a
	// different service ID.
	rServiceRegistration= 
	    m_rServiceRegistrar.register(m_rServiceItem, 120*1000L)
	;
    
	m_rServiceItem.serviceID= rServiceRegistration.getServiceID();
    }

    if(isFirstRegistration)
	out("Service ID is " + m_rServiceItem.serviceID);

    // renew lease
    final Lease lease= rServiceRegistration.getLease();

    do {
	synchronized(this)
	{
	    // Renews after 90 s of a 120 s lease, leaving 30 s of margin for the renew call.
	    wait(90*1000L); //wait  3/4 of lease
	}

	// An interrupt arriving during renew is seen by the loop condition; one during wait ends the
	// loop through the exception.
	lease.renew(120*1000L); //renew for 2 minutes
    } while( !isInterrupted() );
}
catch(InterruptedException e) {}
catch(Exception e) { e.printStackTrace(); }
    }

    /**
     * Trace <var>rSerializable</var> via log.
     *
     * @see #mf_rLog
     */
    private void out(Serializable rSerializable)
    {
mf_rLog.log(getClass(), rSerializable);
    }
}
