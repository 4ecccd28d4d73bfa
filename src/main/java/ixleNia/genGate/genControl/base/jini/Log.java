package ixleNia.genGate.genControl.base.jini;

import java.io.Serializable;

/**
 * Logging of messages/objects. The <var>arg1</var> is the class from where
 * the <var>arg2</var> is traced.
 */
public interface Log {
    /**
     * trace a message
     * @param rClass class where the message is actually generated
     * @param rObject message to log
     */
    void log(Class rClass, Serializable rObject);
}
