package ixleNia.genGate.genControl.client.util.jini;

/**
 * Logging of messages/objects of the Jini utilities.
 */
public interface Log {
    /**
     * trace a message
     * @param strMessage message to log
     */
    void out(String strMessage);

    /**
     * trace an object
     * @param rMessage object to log
     */
    void out(Object rMessage);
}
