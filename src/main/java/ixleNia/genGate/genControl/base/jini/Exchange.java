package ixleNia.genGate.genControl.base.jini;

import ixleNia.genGate.genControl.client.util.jini.DiscoveryHandler;

import java.io.IOException;
import java.io.Serializable;

/**
 * Jini exchange service.
 */
public class Exchange {

    /**
     * Thread priority.
     * @see #Exchange
     */
    public final static int mfs_iPriority= 6;

    /**
     * Thread group for all threads.
     *
     * @see #Exchange
     */
    private final ThreadGroup mf_rThreadGroup;

    /**
     * Log object reference.
     *
     * @see #Exchange
     */
    private final Log mf_rLog;

    /**
     * Jini discovery handler publishing the service.
     *
     * @see #Exchange
     */
    private final DiscoveryHandler mf_rDiscoveryHandler;

    public Exchange(
	ThreadGroup rThreadGroup,
	Log rLog,
	Object rServiceToBePublished,
	String strName
    ) throws IOException
    {
mf_rThreadGroup= rThreadGroup;
mf_rLog= rLog;

// A child group keeps all discovery threads of one published service together under the given
// group.
ThreadGroup rThreadGroup_Exchange= new ThreadGroup(
    mf_rThreadGroup, "exchange"
);

// Adapts the util Log to this class's Log, prefixing every message with "util: ".
final ixleNia.genGate.genControl.client.util.jini.Log rLog_Util
    = new ixleNia.genGate.genControl.client.util.jini.Log() {
	public void out(String strMessage) { outPrefixed(strMessage); }
	public void out(Object rMessage) { outPrefixed(rMessage); }
	private void outPrefixed(Object rMessage)
	{
	    Exchange.this.out("util: "+rMessage);
	}
    };

// Publishes the service; ReaderFactory creates a Reader for each service item the handler reports.
mf_rDiscoveryHandler= new DiscoveryHandler(
    rThreadGroup_Exchange, mfs_iPriority, rLog_Util,
    rServiceToBePublished,
    new ReaderFactory(rThreadGroup_Exchange,rLog_Util),
    strName
);
    }

    /**
     * non-blocking call to clean up everything
     * 
     * @see #mf_rDiscoveryHandler
     */
    public void _Exchange()
    {
mf_rDiscoveryHandler._DiscoveryHandler();
    }

    /**
     * This method is redirected to log instance including this class as the
     * first argument.
     * 
     * @param rSerializable data to be logged
     * @see #mf_rLog
     */
    private void out(Serializable rSerializable)
    {
mf_rLog.log(getClass(), rSerializable);
    }
}
