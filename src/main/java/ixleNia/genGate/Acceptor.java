/*
 * Accepts one client connection on its own daemon thread and hands the socket to a Tunnel aimed at
 * the configured target host and port. AcceptorSet creates and starts each instance, and the
 * thread removes itself from that set when it finishes, whether or not an error occurred. If
 * Tunnel construction fails with an IOException, the client socket is closed here. During
 * shutdown, AcceptorSet calls _Acceptor from another thread to close the socket.
 */
package ixleNia.genGate;

import java.io.IOException;
import java.net.Socket;

class Acceptor
    extends Thread
{
  private final Logger mf_rLogger;
  private final AcceptorSet mf_rAcceptorSet;

  private final Socket mf_rSocket;

  private final String mf_strTarget_server;
  private final int mf_iTarget_port;

  Acceptor (ThreadGroup a_rThreadGroup, Logger a_rLogger,
            AcceptorSet a_rAcceptorSet, Socket a_rSocket,
            String a_strTarget_server,
            int a_iTarget_port)
  {
    super (a_rThreadGroup,
           new StringBuffer ()
           .append ("server-acceptor(")
           .append (a_rSocket.getRemoteSocketAddress ())
           .append (")")
           .toString ());
    // The priority is raised to the group's cap, and the daemon flag means an open connection does
    // not keep the JVM alive.
    setPriority (a_rThreadGroup.getMaxPriority ());
    setDaemon (true);
    mf_rLogger = a_rLogger;
    mf_rAcceptorSet = a_rAcceptorSet;
    mf_rSocket = a_rSocket;
    mf_strTarget_server = a_strTarget_server;
    mf_iTarget_port = a_iTarget_port;
  }

  /**
   * Called by AcceptorSet during shutdown on a thread other than this acceptor's own, so the only
   * effect is closing the client socket.
   */
  void _Acceptor ()
  {
    closeSocket ();
  }

  private void closeSocket ()
  {
    if (mf_rLogger.connect)
      mf_rLogger.connect (this,
                          "CLOSE socket ...");
    try
    {
      mf_rSocket.close ();
      if (mf_rLogger.connect)
        mf_rLogger.connect (this,
                            "... closed socket");
    }
    catch (IOException e)
    {
      if (mf_rLogger.connect)
        mf_rLogger.connect (this,
                            "... exception closing socket");
      if (mf_rLogger.connect)
        mf_rLogger.connect (this,
                            e);
    }
  }

  //----------------------------------------------------------------------------
  // Thread implementation
  //

  public void run ()
  {
    if (mf_rLogger.connect)
      mf_rLogger.connect (this,
                          "START");
    try
    {
      work ();
    }
    finally
    {
      if (mf_rLogger.connect)
        mf_rLogger.connect (this,
                            "END");
    }
  }

  private void work ()
  {
    try
    {
      accept ();
    }
    finally
    {
      // Runs even if accept throws a RuntimeException, so a finished connection never stays in the
      // set.
      mf_rAcceptorSet.removeAcceptor (this);
    }
  }

  private void accept ()
  {
    if (mf_rLogger.connect)
      mf_rLogger.connect (this,
                          new StringBuffer ()
                          .append ("Remote address is ")
                          .append (mf_rSocket.getRemoteSocketAddress ())
                          .toString ());
    try
    {
      handleConnect ();
    }
    catch (IOException e)
    {
      if (mf_rLogger.connect)
        mf_rLogger.connect  (this,
                             e);
      if (mf_rLogger.connect)
        mf_rLogger.connect  (this,
                             "Close socket due to previous exception ...");
      // Only the IOException path closes the socket here; on success the Tunnel keeps it.
      closeSocket ();
    }
  }

  private void handleConnect ()
      throws IOException
  {
    new Tunnel (mf_rLogger,
                mf_rSocket,
                mf_strTarget_server,
                mf_iTarget_port);
  }
}
