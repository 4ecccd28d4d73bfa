/*
 * Owns the network side of one gateway: a daemon thread group capped at a given priority, the
 * bound server socket, the jini ServiceList that publishes this host's address, and the
 * ListenerThread. The constructor performs these steps in order and starts the listener only after
 * all of them succeed; an IOException or RuntimeException after the bind closes the socket and is
 * rethrown. _ProtocolGroup undoes them in order: it unpublishes, ends the service list, closes the
 * server socket, and then asks the listener to close every acceptor's socket.
 */
package ixleNia.genGate;

import ixleNia.genControl.client.server.Slots;
import ixleNia.genGate.genControl.base.jini.Log;
import ixleNia.genGate.genControl.base.jini.ServiceList;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.roblet.Roblet;

class ProtocolGroup
    extends ThreadGroup
{
  private final Logger mf_rLogger;
  private final ServerSocket mf_rServerSocket;
  private final ServiceList mf_rServiceList;
  private final ListenerThread mf_rListenerThread;
  private final SlotsDummy mf_rSlotsDummy;

  ProtocolGroup (ThreadGroup a_rThreadGroup, String a_strName, int a_iMaxPriority,
                      Logger a_rLogger,
                      int a_iPort,
                      String a_strTarget_server,
                      int a_iTarget_port)
      throws IOException
  {
    super (a_rThreadGroup, a_strName);
    setDaemon (true);
    // Threads created in this group cannot exceed this priority; the listener and acceptors
    // request exactly this maximum.
    setMaxPriority (a_iMaxPriority);
    mf_rLogger = a_rLogger;
    if (mf_rLogger.server)
      mf_rLogger.server (this,
                          new StringBuffer ()
                          .append ("Create server socket at ")
                          .append (a_iPort)
                          .toString ());
    // A port already in use makes this throw before anything else is created, so no cleanup is
    // needed at this point.
    mf_rServerSocket = new ServerSocket (a_iPort);
    // If anything after the bind fails, the socket is closed again so the port is not left blocked.
    try
    {
      String strHost = InetAddress.getLocalHost ().getHostAddress ();
      String strAddress = new StringBuffer ()
                          .append (strHost)
                          .append (":")
                          .append (a_iPort)
                          .toString ();
      // This adapter forwards the service list's messages to the jini category only when that flag
      // is on.
      mf_rServiceList = new ServiceList (strAddress,
                                         new Log ()
                                         {
                                           public void log (Class a_rClient, Serializable a_oData)
                                           {
                                             if (mf_rLogger.jini)
                                               mf_rLogger.jini (a_rClient, a_oData);
                                           }
                                         });
      mf_rSlotsDummy = new SlotsDummy (strAddress);
      mf_rServiceList.publish (mf_rSlotsDummy);
      if (mf_rLogger.server)
        mf_rLogger.server (this,
                            "Create and start listener thread");
      mf_rListenerThread = new ListenerThread (this,
                                                mf_rLogger,
                                                mf_rServerSocket,
                                                a_strTarget_server,
                                                a_iTarget_port);
    }
    catch (IOException | RuntimeException e)
    {
      mf_rServerSocket.close ();
      throw e;
    }
    // The listener is started only after publishing and construction have succeeded, so a failed
    // constructor leaves no running listener.
    mf_rListenerThread.start ();
  }

  public void _ProtocolGroup ()
  {
    // Unpublishing comes first so that no new client learns the address while the socket is being
    // closed.
    mf_rServiceList.unpublish (mf_rSlotsDummy);
    mf_rServiceList._ServiceList ();
    if (mf_rLogger.server)
      mf_rLogger.server (this,
                          "Closing server socket");
    try
    {
      // Closing the socket makes the blocked accept throw a SocketException, which ends
      // ListenerThread's loop.
      mf_rServerSocket.close ();
    }
    catch (IOException e)
    {
      if (mf_rLogger.server)
        mf_rLogger.server (this,
                            new StringBuffer ()
                            .append ("Error closing server socket: ").append (e)
                            .toString ());
    }
    if (mf_rLogger.server)
      mf_rLogger.server (this,
                          "End listener thread");
    // The acceptor sockets are closed last, after new connections can no longer arrive.
    mf_rListenerThread._ListenerThread ();
  }

  public String toString ()
  {
    StringBuffer sb = new StringBuffer ();

    sb.append (getName ());
    sb.append (" [maxpri=");
    sb.append (getMaxPriority ());
    sb.append ("]");
    return sb.toString ();
  }
  
  
  /**
   * The object published through the service list; it carries the address string and is
   * Serializable so that it can be transferred.
   */
  private static class SlotsDummy
      implements Slots, Serializable
  {
    private final String mf_strName;
    
    SlotsDummy (String a_strName)
    {
      super ();
      mf_strName = a_strName;
    }
    
    public int getSlot ()
    {
      return 0;
    }
    
    public Object run (int a_iVersion, Roblet a_rClient)
    {
      return null;
    }
    
  }

}
