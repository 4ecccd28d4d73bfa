package ixleNia.genGate.genControl.base.jini;

import ixleNia.genGate.genControl.client.util.jini.Occupant;
import ixleNia.genGate.genControl.client.util.jini.OccupantMap;

import net.jini.core.lookup.ServiceItem;

/**
 * Monitor a Jini object.
 */
class Reader extends Occupant {

    /**
     * Given log object.
     *
     * @see #Reader
     * @see #occupy
     */
    private final ixleNia.genGate.genControl.client.util.jini.Log mf_rLog;

    /**
     * Service item including entry list.
     *
     * @see #Reader
     * @see #occupy
     */
    private final ServiceItem mf_rServiceItem;

    /**
     * Same as super.
     *
     * @see #Reader
     */
    Reader(
	ThreadGroup rThreadGroup,
	ixleNia.genGate.genControl.client.util.jini.Log rLog,
	ServiceItem rServiceItem,
	OccupantMap rOccupantMap
    )
    {
super(rThreadGroup, Exchange.mfs_iPriority, rLog, rServiceItem, rOccupantMap);

mf_rLog= rLog;
mf_rServiceItem= rServiceItem;
    }

    /**
     * A Reader holds nothing to release.
     */
    public void destroy() {}

    /**
     * Trace the service ID, the service and its first attribute.
     *
     * @see #mf_rLog
     */
    public void occupy()
    {
// Only the first attribute is shown; a null or empty attribute array is printed as null.
mf_rLog.out(
    "ServiceID "
	+mf_rServiceItem.serviceID
	+" - "
	+mf_rServiceItem.service
	+" - "
	+(mf_rServiceItem.attributeSets == null ? null
	    : mf_rServiceItem.attributeSets.length == 0 ? null
	    : mf_rServiceItem.attributeSets[0])
);
    }
}
