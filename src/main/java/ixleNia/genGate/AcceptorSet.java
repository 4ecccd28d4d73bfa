/*
 * Tracks every live Acceptor thread for one listener and controls shutdown. All methods
 * synchronize on the set, so m_bFinish and the contents change under a single lock. Once
 * _AcceptorSet sets m_bFinish, any later socket passed to addAcceptor is closed instead of being
 * served.
 */
package ixleNia.genGate;

import java.io.IOException;
import java.net.Socket;
import java.util.HashSet;
import java.util.Iterator;

class AcceptorSet
    extends HashSet
{
  private final Logger mf_rLogger;
  private final ThreadGroup mf_rThreadGroup;

  private final String mf_strTarget_server;
  private final int mf_iTarget_port;

  AcceptorSet (Logger a_rLogger,
               ThreadGroup a_rThreadGroup,
               String a_strTarget_server,
               int a_iTarget_port)
  {
    super ();
    mf_rLogger = a_rLogger;
    mf_rThreadGroup = a_rThreadGroup;
    mf_strTarget_server = a_strTarget_server;
    mf_iTarget_port = a_iTarget_port;
  }

  /**
   * Only ever changes from false to true, and is only read or written while the set's lock is
   * held.
   */
  private boolean m_bFinish = false;

  synchronized void _AcceptorSet ()
  {
    if (mf_rLogger.server)
      mf_rLogger.server (this,
                         "Disallow new acceptor threads");
    m_bFinish = true;
    // Each Acceptor's removeAcceptor call needs this same lock, so those removals wait until this
    // loop finishes and cannot disturb the iteration.
    for (
        Iterator iter = iterator ();
        iter.hasNext ();
        )
    {
      Acceptor rAcceptor = (Acceptor) iter.next ();
      rAcceptor._Acceptor ();
    }
  }

  synchronized void addAcceptor (Socket a_rSocket)
  {
    // Once _AcceptorSet has run, no acceptor is created for the socket; it is closed instead.
    if (m_bFinish)
    {
      if (mf_rLogger.server)
        mf_rLogger.server (this,
                           "No new acceptor threads allowed");
      try
      {
        a_rSocket.close ();
      }
      catch (IOException e)
      {
        if (mf_rLogger.server)
          mf_rLogger.server (this,
                             e);
      }
      return;
    }

    Acceptor rAcceptor = new Acceptor (mf_rThreadGroup,
                                       mf_rLogger,
                                       this,
                                       a_rSocket,
                                       mf_strTarget_server,
                                       mf_iTarget_port);
    if (mf_rLogger.server)
      mf_rLogger.server (this,
                         "Add new acceptor thread");
    // The acceptor is added before start, and this method still holds the lock when start returns,
    // so the thread's own removeAcceptor can only run after the add.
    add (rAcceptor);

    if (mf_rLogger.server)
      mf_rLogger.server (this,
                         "Start acceptor thread");
    rAcceptor.start ();
  }

  public synchronized void removeAcceptor (Acceptor a_rAcceptor)
  {
    super.remove (a_rAcceptor);
  }
}
