package ixleNia.genGate;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Bidirectional tunnel between a client socket and a socket to a target host
 * and port. A forward thread copies data from the client to the target, a
 * backward thread copies data from the target to the client. When either
 * direction ends, both sockets are closed.
 */
class Tunnel {
    /**
     * minimum receive and send buffer size for the client socket and the
     * target socket
     */
    public final static int mfs_iBufferSize= 16384;

    /**
     * Client side of the tunnel; the caller's already connected socket, owned and closed by this
     * tunnel.
     */
    private final Socket mf_rSocket_client;

    private final String mf_strTarget;

    /**
     * Opened in the constructor; if connecting fails, the constructor throws and no thread is
     * started.
     */
    private final Socket mf_rSocket_target;

    private final Logger mf_rLogger;

    /**
     * Configure the client socket, open a socket to the target and start the
     * forward and backward thread.
     *
     * @see ForwardThread
     * @see BackwardThread
     * @exception IOException I/O error on socket level
     */
    Tunnel(
        Logger rLogger,
        Socket rSocket_client,
        String strHost,
        int iPort) throws IOException
    {
mf_rLogger= rLogger;

mf_rSocket_client= rSocket_client;
// Disables Nagle's algorithm so small writes are passed on at once instead of being held back to
// coalesce.
mf_rSocket_client.setTcpNoDelay(true);
int iReceiveBufferSize= mf_rSocket_client.getReceiveBufferSize();
// Only raises the buffer, never shrinks it: a platform default above 16384 is kept as it is.
if(iReceiveBufferSize < mfs_iBufferSize)
{
    mf_rSocket_client.setReceiveBufferSize(mfs_iBufferSize);
    // Read back because the platform may round or cap the requested size; the logged value is the
    // one actually in effect.
    iReceiveBufferSize= mf_rSocket_client.getReceiveBufferSize();
}
if(mf_rLogger.tunnel)
{
    mf_rLogger.tunnel(
	this, "Client socket receive buffer size: "+iReceiveBufferSize
    );
}
int iSendBufferSize= mf_rSocket_client.getSendBufferSize();
if(iSendBufferSize < mfs_iBufferSize)
{
    mf_rSocket_client.setSendBufferSize(mfs_iBufferSize);
    iSendBufferSize= mf_rSocket_client.getSendBufferSize();
}
if(mf_rLogger.tunnel)
{
    mf_rLogger.tunnel(
	this, "Client socket send buffer size: "+iSendBufferSize
    );
}

// Host and port as "host:port", used only in log messages, e.g. "localhost:8080".
mf_strTarget= strHost+":"+iPort;
if(mf_rLogger.tunnel)
    mf_rLogger.tunnel(this, "CREATE socket to "+mf_strTarget+" ..."); 
// Blocks until connected or throws; the client socket is not closed here when this fails.
mf_rSocket_target= new Socket(strHost,iPort);
if(mf_rLogger.tunnel)
    mf_rLogger.tunnel(this, "... created socket to "+mf_strTarget); 
mf_rSocket_target.setTcpNoDelay(true);
iReceiveBufferSize= mf_rSocket_target.getReceiveBufferSize();
if(iReceiveBufferSize < mfs_iBufferSize)
{
    mf_rSocket_target.setReceiveBufferSize(mfs_iBufferSize);
    iReceiveBufferSize= mf_rSocket_target.getReceiveBufferSize();
}
if(mf_rLogger.tunnel)
{
    mf_rLogger.tunnel(
	this, "Target socket receive buffer size: "+iReceiveBufferSize
    );
}
iSendBufferSize= mf_rSocket_target.getSendBufferSize();
if(iSendBufferSize < mfs_iBufferSize)
{
    mf_rSocket_target.setSendBufferSize(mfs_iBufferSize);
    iSendBufferSize= mf_rSocket_target.getSendBufferSize();
}
if(mf_rLogger.tunnel)
{
    mf_rLogger.tunnel(
	this, "Target socket send buffer size: "+iSendBufferSize
    );
}

// Threads start last, so both sockets and all fields are set before either thread reads them.
new ForwardThread(this).start();
new BackwardThread(this).start();
    }

    /**
     * close client socket
     *
     * @see #mf_rSocket_client
     * @see #closeTargetSocket()
     */
    private void closeClientSocket()
    {
if(mf_rLogger.tunnel)
    mf_rLogger.tunnel(this, "CLOSE client socket ..."); 
try
{
    // Called by both threads, so it may run twice; closing an already closed socket has no effect.
    mf_rSocket_client.close();
    if(mf_rLogger.tunnel)
	mf_rLogger.tunnel(this, "... closed client socket"); 
}
catch(IOException rIOException)
{
    if(mf_rLogger.tunnel)
	mf_rLogger.tunnel(this, "... exception closing client socket"); 
    if(mf_rLogger.tunnel)
	mf_rLogger.tunnel(this, rIOException); 
}
    }

    /**
     * close target socket
     *
     * @see #mf_rSocket_target
     * @see #closeClientSocket()
     */
    private void closeTargetSocket()
    {
if(mf_rLogger.tunnel)
    mf_rLogger.tunnel(this, "CLOSE socket to "+mf_strTarget+" ..."); 
try
{
    mf_rSocket_target.close();
    if(mf_rLogger.tunnel)
	mf_rLogger.tunnel(this, "... closed socket to "+mf_strTarget); 
}
catch(IOException rIOException)
{
    if(mf_rLogger.tunnel)
	mf_rLogger.tunnel(this, "... exception closing socket to "+mf_strTarget); 
    if(mf_rLogger.tunnel)
	mf_rLogger.tunnel(this, rIOException); 
}
    }

    /**
     * Handle the forward communication from the client to the target.
     *
     * @see Thread
     */
    private static class ForwardThread extends Thread
    {
	private final Tunnel tunnel;

	/**
	 * byte array to copy data from input stream into output stream
	 */
	private final byte[] mf_ba;

	/**
	 * Creates the thread named after the client and target addresses.
	 */
	ForwardThread(Tunnel rTunnel)
	{
// Names the thread after the client's remote address and the target socket's local port, so both
// directions of one tunnel share a name pattern in thread dumps.
super(
    "server-forward("
	+rTunnel.mf_rSocket_client.getRemoteSocketAddress()
	+","
	+rTunnel.mf_rSocket_target.getLocalSocketAddress()
	+")"
);

tunnel= rTunnel;
// Each read moves at most 2048 bytes; larger data is copied in several passes.
mf_ba= new byte[2048];
	}

	/**
	 * forward communication using the input stream of the client socket
	 * and an output stream of the target socket
	 *
	 * @see #tunnel
	 */
	public void run()
	{
try
{
    if(tunnel.mf_rLogger.tunnel)
	tunnel.mf_rLogger.tunnel(this, "Get input stream of the client socket ..."); 
    InputStream rInputStream_client= tunnel.mf_rSocket_client.getInputStream();
    if(tunnel.mf_rLogger.tunnel)
	tunnel.mf_rLogger.tunnel(this, "... got input stream of the client socket"); 

    if(tunnel.mf_rLogger.tunnel)
	tunnel.mf_rLogger.tunnel(this, "Get output stream of socket to "+tunnel.mf_strTarget+" ..."); 
    OutputStream rOutputStream_target= tunnel.mf_rSocket_target.getOutputStream();
    if(tunnel.mf_rLogger.tunnel)
	tunnel.mf_rLogger.tunnel(this, "... got output stream of socket to "+tunnel.mf_strTarget); 

    int iRead;
    while(true)
    {
	if(tunnel.mf_rLogger.tunnel)
	    tunnel.mf_rLogger.tunnel(this, "READ from input stream ..."); 
	
	// Blocks until data arrives, the client closes its side (-1), or the socket is closed by the
	// other thread (IOException).
	iRead= rInputStream_client.read(mf_ba);

	if(tunnel.mf_rLogger.tunnel)
	    tunnel.mf_rLogger.tunnel(this, "... read "+iRead+" bytes from input stream"); 
	
	// End of stream from the client ends forwarding; the finally block then closes both sockets,
	// which also stops the backward thread.
	if(iRead == -1)
	    break;

	if(tunnel.mf_rLogger.tunnel)
	    tunnel.mf_rLogger.tunnel(this, "WRITE to output stream ..."); 
	rOutputStream_target.write(mf_ba, 0, iRead);
	if(tunnel.mf_rLogger.tunnel)
	    tunnel.mf_rLogger.tunnel(this, "... wrote to output stream"); 
    }
}
catch(IOException rIOException)
{
    if(tunnel.mf_rLogger.tunnel)
	tunnel.mf_rLogger.tunnel(this, rIOException); 
}
finally
{
    // Closing both sockets here makes the blocked read in the other direction fail, so one side
    // ending tears down the whole tunnel.
    tunnel.closeClientSocket();
    tunnel.closeTargetSocket();
}
	}
    }

    /**
     * Handle the backward communication from the target to the client. The
     * answer of the service is copied to the client.
     *
     * @see Thread
     */
    private static class BackwardThread extends Thread
    {
	private final Tunnel tunnel;

	/**
	 * byte array to copy data from input stream into output stream
	 */
	private final byte[] mf_ba;

	/**
	 * Creates the thread named after the client and target addresses.
	 */
	BackwardThread(Tunnel rTunnel)
	{
super(
    "server-backward("
	+rTunnel.mf_rSocket_client.getRemoteSocketAddress()
	+","
	+rTunnel.mf_rSocket_target.getLocalSocketAddress()
	+")"
);

tunnel= rTunnel;
mf_ba= new byte[2048];
	}

	/**
	 * Polls the input stream of the target socket and forwards it to the
	 * client that originally tried to connected to the service.
	 */
	public void run()
	{
try
{
    if(tunnel.mf_rLogger.tunnel)
	tunnel.mf_rLogger.tunnel(this, "Get input stream of socket to "+tunnel.mf_strTarget+" ..."); 
    InputStream rInputStream_target= tunnel.mf_rSocket_target.getInputStream();
    if(tunnel.mf_rLogger.tunnel)
	tunnel.mf_rLogger.tunnel(this, "... got input stream of socket to "+tunnel.mf_strTarget); 

    if(tunnel.mf_rLogger.tunnel)
	tunnel.mf_rLogger.tunnel(this, "Get output stream of the client socket ..."); 
    OutputStream rOutputStream_client= tunnel.mf_rSocket_client.getOutputStream();
    if(tunnel.mf_rLogger.tunnel)
	tunnel.mf_rLogger.tunnel(this, "... got output stream of the client socket"); 

    int iRead;
    while(true)
    {
	if(tunnel.mf_rLogger.tunnel)
	    tunnel.mf_rLogger.tunnel(this, "READ from input stream ..."); 
	
	// Blocks until the target answers, closes (-1), or the forward thread closes the socket.
	iRead= rInputStream_target.read(mf_ba);

	if(tunnel.mf_rLogger.tunnel)
	    tunnel.mf_rLogger.tunnel(this, "... read "+iRead+" bytes from input stream"); 
	
	if(iRead == -1)
	    break;

	if(tunnel.mf_rLogger.tunnel)
	    tunnel.mf_rLogger.tunnel(this, "WRITE to output stream ..."); 
	rOutputStream_client.write(mf_ba,0,iRead);
	
	if(tunnel.mf_rLogger.tunnel)
	    tunnel.mf_rLogger.tunnel(this, "... wrote to output stream"); 
    }
}
catch(IOException rIOException)
{
    if(tunnel.mf_rLogger.tunnel)
	tunnel.mf_rLogger.tunnel(this, rIOException); 
}
finally
{
    // Same teardown as the forward thread; whichever thread ends first closes both sockets.
    tunnel.closeClientSocket();
    tunnel.closeTargetSocket();
}
	}
    }
}
