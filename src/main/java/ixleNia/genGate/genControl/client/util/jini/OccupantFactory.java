package ixleNia.genGate.genControl.client.util.jini;

import net.jini.core.lookup.ServiceItem;

/**
 * Creates an occupant for each service item that a discovery handler
 * reports.
 *
 * @see DiscoveryHandler
 */
public interface OccupantFactory {
    /**
     * Create an occupant, not yet started, for <var>rServiceItem</var>.
     *
     * @param rServiceItem service item including entry list
     * @param rOccupantMap map the occupant enters itself in
     */
    Occupant createOccupant(ServiceItem rServiceItem, OccupantMap rOccupantMap);
}
