package ixleNia.genGate.genControl.base.jini;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Publish/unpublish convenience class for Java Jini objects.
 */
public class ServiceList {

    /**
     * Reference to a log object to trace the output.
     *
     * @see #ServiceList
     * @see #out
     */
    private final Log mf_rLog;

    /**
     * Thread group in which all service lists are running in.
     *
     * @see #ServiceList
     */
    private final ThreadGroup mf_rThreadGroup;

    /**
     * To be shown in the distributed Jini world.
     *
     * @see #ServiceList
     * @see #publish
     */
    private final String mf_strName;

    /**
     * Mapping service objects to exchange objects.
     */
    private final Map mf_rMap;

    /**
     * Save the name and log and use the current thread group.
     *
     * @see Exchange
     */
    public ServiceList(
	String strName,
	Log rLog
    ) throws IOException
    {
mf_rLog= rLog;

// Captures the constructing thread's group; every Exchange created later is placed under it,
// whichever thread calls publish.
mf_rThreadGroup= Thread.currentThread().getThreadGroup();

mf_strName= strName;

mf_rMap= new HashMap();
    }

    /**
     * non-blocking call to clean up everything
     * 
     * @see #reset
     */
    public void _ServiceList()
    {
reset();
    }

    /**
     * Publish a service to the Jini world.
     *
     * @see #publish
     * @see #unpublish
     * @see #out
     */
    public synchronized void publish(Object rServiceToBePublished)
    {
out("publish  "+rServiceToBePublished);

// publish service to call back
final Exchange rExchange;
try
{
    rExchange= new Exchange(
	mf_rThreadGroup,
	mf_rLog,
	rServiceToBePublished,
	mf_strName
    );
}
catch(IOException rIOException)
{
    out(rIOException);

    // Unchecked, so callers of publish need not handle IOException; nothing is added to the map on
    // failure.
    throw new RuntimeException(
	"Error publishing "+rServiceToBePublished+" in Jini space",
	rIOException
    );
}

// Publishing the same object twice replaces its map entry, and the earlier Exchange can then no
// longer be shut down through this list.
mf_rMap.put(rServiceToBePublished, rExchange);
    }

    /**
     * unpublish serviceToBePublished from the Jini space
     * unpublished service not to call back anymore
     * 
     * @see #publish
     * @see #unpublish
     * @see #out
     */
    public synchronized void unpublish(Object rServiceToBePublished)
    {
out("unpublish  "+rServiceToBePublished);

((Exchange)mf_rMap.remove(rServiceToBePublished))._Exchange();
    }

    /**
     * reset object removes each serviceToBePublished from mf_rMap and from
     * Jini space
     */
    private synchronized void reset()
    {
for(
    Iterator iterator= mf_rMap.entrySet().iterator();
    iterator.hasNext();
)
{
    final Map.Entry entry= (Map.Entry)iterator.next();

    final Object rServiceToBePublished= entry.getKey();
    final Exchange rExchange= (Exchange)entry.getValue();

    out("reset-unpublish  "+rServiceToBePublished);

    rExchange._Exchange();
}
// Cleared after the loop, since removing entries during iteration would break the iterator.
mf_rMap.clear();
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
