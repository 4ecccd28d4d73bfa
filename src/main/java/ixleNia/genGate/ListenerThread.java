/*
 * Runs the single accept loop for a bound ServerSocket and passes each client socket to its
 * AcceptorSet. The loop ends only when accept throws, which normally happens when ProtocolGroup
 * closes the server socket during shutdown. _ListenerThread is the second step of that shutdown:
 * it closes the client sockets of every acceptor still running.
 */
package ixleNia.genGate;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

class ListenerThread
    extends Thread
{
  private final Logger mf_rLogger;
  private final ServerSocket mf_rServerSocket;

  private final AcceptorSet mf_rAcceptorSet;

  public ListenerThread (ThreadGroup a_rThreadGroup, Logger a_rLogger,
                         ServerSocket a_rServerSocket,
                         String a_strTarget_server,
                         int a_iTarget_port)
      throws IOException
  {
    super (a_rThreadGroup, "server-listener");
    setPriority (a_rThreadGroup.getMaxPriority ());
    setDaemon (true);
    mf_rLogger = a_rLogger;
    mf_rServerSocket = a_rServerSocket;
    // The AcceptorSet shares this thread's group, so acceptor threads inherit its priority cap and
    // daemon group.
    mf_rAcceptorSet = new AcceptorSet (mf_rLogger,
                                       a_rThreadGroup,
                                       a_strTarget_server,
                                       a_iTarget_port);
  }

  /**
   * Does not close the server socket; ProtocolGroup closes it before calling this, which makes the
   * accept loop return.
   */
  public void _ListenerThread ()
  {
    if (mf_rLogger.server)
      mf_rLogger.server (this,
                          "End all client serving threads");
    mf_rAcceptorSet._AcceptorSet ();
  }

  public void run ()
  {
    if (mf_rLogger.server)
      mf_rLogger.server (this,
                          "START");
    try
    {
      work ();
    }
    finally
    {
      if (mf_rLogger.server)
        mf_rLogger.server (this,
                            "END");
    }
  }

  private void work ()
  {
    while (true)
    {
      Socket rClientSocket = null;

      // repeat to accept incoming connections
      try
      {
        if (mf_rLogger.server)
          mf_rLogger.server (this,
                              "ACCEPT incoming connection ...");

        // Blocks until a client connects or the server socket is closed.
        rClientSocket = mf_rServerSocket.accept ();

        if (mf_rLogger.server)
          mf_rLogger.server (this,
                              "... accepted incoming connection");
      }
      catch (SocketException e)
      {
        // expected when mf_rServerSocket.close() is called
        if (mf_rLogger.server)
          mf_rLogger.server (this,
                              "Server socket has been closed");
        // SocketException must be caught before IOException because it is a subclass; either case
        // ends the loop for good, because nothing restarts it.
        return;
      }
      catch (IOException e)
      {
        if (mf_rLogger.server)
          mf_rLogger.server (this,
                              new StringBuffer ()
                              .append ("Error listening server socket: ")
                              .append (e)
                              .toString ());
        return;
      }

      if (mf_rLogger.server)
        mf_rLogger.server (this,
                            "Handling new client");
      // The AcceptorSet closes the client if shutdown has already begun.
      mf_rAcceptorSet.addAcceptor (rClientSocket);
    }
  }
}
