/*
 * Drives ModuleImpl the way a host does: each test sets the ixleNia.genGate port, target and log
 * properties, then calls moduleInit with a Supervisor whose Log appends "level class: data" to
 * m_rLines. It then checks the effect on client sockets, on the logged lines or at a Jini lookup
 * service. Targets are either an in-process echo server or a port from freePort that nothing
 * listens on. tearDown ends the module, closes the echo server and clears all three properties so
 * no setting leaks into the next test.
 */
package ixleNia.genGate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ixleNia.genControl.client.server.Slots;
import ixleNia.genControl.modules.Log;
import ixleNia.genControl.modules.Supervisor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceMatches;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.discovery.LookupDiscovery;
import net.jini.lookup.entry.Name;

import org.junit.After;
import org.junit.Test;

/**
 * The jobs of the module, through ModuleImpl as the host example joins it. Runs in the loopback
 * namespace (see stubs/bin/java).
 */
public class ModuleImplTest
{
  /**
   * Lines the host's Log received, as "level class: data".
   */
  private final List m_rLines = Collections.synchronizedList (new ArrayList ());

  /**
   * Set by init and ended in tearDown; a test that ends the module itself sets this to null so
   * moduleDone is not called a second time.
   */
  private ModuleImpl m_rModuleImpl;

  /**
   * Set only by startEcho; closing it in tearDown makes the pending accept throw, which ends the
   * echo's accept thread.
   */
  private ServerSocket m_rServerSocket_echo;

  @After
  public void tearDown ()
    throws IOException
  {
    if (m_rModuleImpl != null)
      m_rModuleImpl.moduleDone ();
    if (m_rServerSocket_echo != null)
      m_rServerSocket_echo.close ();
    System.clearProperty ("ixleNia.genGate.port");
    System.clearProperty ("ixleNia.genGate.target");
    System.clearProperty ("ixleNia.genGate.log");
  }

  @Test
  public void bannerPrintsCaptionCopyrightLicenceAndRole ()
  {
    PrintStream rPrintStream = System.out;
    ByteArrayOutputStream rByteArrayOutputStream = new ByteArrayOutputStream ();
    // The banner goes to System.out, so it is captured in an autoflushing buffer, and finally
    // restores the real stream even if main throws.
    System.setOut (new PrintStream (rByteArrayOutputStream, true));
    try
    {
      ModuleImpl.main (new String[0]);
    }
    finally
    {
      System.setOut (rPrintStream);
    }
    // Splitting on \R accepts any line break, and trim drops the trailing break first, so exactly
    // four banner lines are counted.
    String[] astrLines = rByteArrayOutputStream.toString ().trim ().split ("\\R");
    assertEquals (4, astrLines.length);
    assertEquals (org.roblet.Version.mfs_strProduct, astrLines[0]);
    assertTrue (astrLines[1].startsWith ("Copyright (C) "));
    assertEquals ("http://vendor.example", astrLines[2]);
    assertEquals ("Vertreter-Modul", astrLines[3]);
  }

  @Test
  public void badSettingsEndModuleInit ()
    throws Exception
  {
    // The port cases pass a well-formed target and the target cases a free, valid port, so each
    // case differs from a passing setting in one property only.
    int iPort = freePort ();
    assertInitFails (null, "localhost:1", "Missing property 'ixleNia.genGate.port'");
    assertInitFails ("abc", "localhost:1", "Invalid integer value in property 'ixleNia.genGate.port'");
    // Zero and 70000 lie outside the TCP port range 1 to 65535, and the test expects them to be
    // reported like non-numeric text.
    assertInitFails ("0", "localhost:1", "Invalid integer value in property 'ixleNia.genGate.port'");
    assertInitFails ("70000", "localhost:1", "Invalid integer value in property 'ixleNia.genGate.port'");
    assertInitFails ("" + iPort, null, "Missing property 'ixleNia.genGate.target'");
    assertInitFails ("" + iPort, "localhost", "Colon is missing in property 'ixleNia.genGate.target'");
    assertInitFails ("" + iPort, "localhost:x", "Port is not a valid integer in property 'ixleNia.genGate.target'");
    assertInitFails ("" + iPort, ":1", "Invalid empty server name in property 'ixleNia.genGate.target'");

    // Holding the port open makes the module's own bind fail, which has to surface from moduleInit
    // as an IOException.
    ServerSocket rServerSocket = new ServerSocket (iPort);
    try
    {
      init (iPort, "localhost:1", null);
      fail ("port in use");
    }
    catch (IOException e)
    {
      // The module whose init failed is not handed to tearDown.
      m_rModuleImpl = null;
    }
    finally
    {
      rServerSocket.close ();
    }
  }

  @Test
  public void connectionsAreForwardedToTheTarget ()
    throws Exception
  {
    int iPort = freePort ();
    init (iPort, "localhost:" + startEcho (), null);

    // Two clients are open at once and answered in reverse order, which shows that each connection
    // has its own path to the echo target.
    Socket rSocket_1 = new Socket ("localhost", iPort);
    Socket rSocket_2 = new Socket ("localhost", iPort);
    rSocket_1.getOutputStream ().write ("one".getBytes ());
    rSocket_2.getOutputStream ().write ("two".getBytes ());
    assertEquals ("two", read (rSocket_2, 3));
    assertEquals ("one", read (rSocket_1, 3));

    // the client closing its side closes the tunnel
    rSocket_1.shutdownOutput ();
    // End of stream comes back only after the echo server saw the half-close and closed its side,
    // so -1 proves the close travelled both ways.
    assertEquals (-1, rSocket_1.getInputStream ().read ());
    rSocket_1.close ();
    rSocket_2.close ();
  }

  @Test
  public void unreachableTargetClosesTheClient ()
    throws Exception
  {
    int iPort = freePort ();
    // A second freePort gives a target port that nothing listens on, so the module's connection to
    // it is refused.
    init (iPort, "localhost:" + freePort (), null);

    Socket rSocket = new Socket ("localhost", iPort);
    // The timeout turns a client that is never closed into a failure after 10 seconds instead of a
    // hung test run.
    rSocket.setSoTimeout (10000);
    assertEquals (-1, rSocket.getInputStream ().read ());
    rSocket.close ();
  }

  @Test
  public void moduleDoneRefusesNewConnections ()
    throws Exception
  {
    int iPort = freePort ();
    init (iPort, "localhost:" + startEcho (), null);
    m_rModuleImpl.moduleDone ();
    m_rModuleImpl = null;
    // The JDK closes a server socket that a thread blocks in accept only once that thread has left
    // it, so a connection may still get through for a moment.
    for (int i = 0; i < 50; i++)
    {
      // Up to 50 tries, 100 ms apart, so about 5 seconds, until a connection is refused.
      try
      {
        new Socket ("localhost", iPort).close ();
      }
      catch (ConnectException e)
      {
        return;
      }
      Thread.sleep (100);
    }
    fail ("connections accepted after moduleDone");
  }

  @Test
  public void noUnitForAnySlot ()
    throws Exception
  {
    init (freePort (), "localhost:1", null);
    // Whatever unit type is asked for, no unit is expected, and resetting a unit is expected to
    // report false.
    assertNull (m_rModuleImpl.getUnit4Slot (Object.class, null, null));
    assertFalse (m_rModuleImpl.resetUnit4Slot (null));
  }

  @Test
  public void onlyTheChosenCategoryIsLogged ()
    throws Exception
  {
    int iPort = freePort ();
    // With "tunnel" as the log setting, only lines of that category may reach the host's Log.
    init (iPort, "localhost:" + startEcho (), "tunnel");
    new Socket ("localhost", iPort).close ();

    // The close is logged from another thread, so the line is polled for up to 100 times 100 ms.
    String strClose = "tunnel " + Tunnel.class + ": CLOSE client socket ...";
    for (int i = 0; !m_rLines.contains (strClose); i++)
    {
      assertTrue ("no line " + strClose + " in " + m_rLines, i < 100);
      Thread.sleep (100);
    }
    // The first line is the uncategorized notice naming the chosen category, so the category check
    // below starts at index 1.
    assertEquals ("null " + Logger.class + ": Logging with 'tunnel'", m_rLines.get (0));
    // Iterating a synchronizedList needs its lock held, because module threads may still be adding
    // lines.
    synchronized (m_rLines)
    {
      for (int i = 1; i < m_rLines.size (); i++)
        assertTrue ((String) m_rLines.get (i), ((String) m_rLines.get (i)).startsWith ("tunnel "));
    }
  }

  @Test
  public void addressIsPublishedAtTheLookupService ()
    throws Exception
  {
    // Reggie runs in this JVM as a member of the public group, which the ALL_GROUPS discovery
    // below also finds.
    lookup.Reggie.start ();
    int iPort = freePort ();
    init (iPort, "localhost:1", "jini");
    String strName = InetAddress.getLocalHost ().getHostAddress () + ":" + iPort;

    LookupDiscovery rLookupDiscovery = new LookupDiscovery (LookupDiscovery.ALL_GROUPS);
    try
    {
      ServiceTemplate rServiceTemplate = new ServiceTemplate (null,
                                                              new Class[] {Slots.class},
                                                              new Entry[] {new Name (strName)});
      ServiceMatches rServiceMatches = null;
      // Polls for up to 300 times 100 ms; null means no registrar has been discovered yet, and
      // zero matches means the service is not yet registered there.
      for (int i = 0; rServiceMatches == null || rServiceMatches.totalMatches == 0; i++)
      {
        assertTrue ("not published: " + m_rLines, i < 300);
        Thread.sleep (100);
        ServiceRegistrar[] rServiceRegistrars = rLookupDiscovery.getRegistrars ();
        if (rServiceRegistrars.length > 0)
          rServiceMatches = rServiceRegistrars[0].lookup (rServiceTemplate, 1);
      }
      assertTrue (rServiceMatches.items[0].service instanceof Slots);

      // The jini trace line is expected to contain the published service ID and end with the Name
      // entry.
      String strTrace = "ServiceID " + rServiceMatches.items[0].serviceID + " - ";
      String strEntry = " - " + new Name (strName);
      for (int i = 0; !traced (strTrace, strEntry); i++)
      {
        assertTrue ("no trace " + strTrace + " in " + m_rLines, i < 300);
        Thread.sleep (100);
      }
    }
    finally
    {
      rLookupDiscovery.terminate ();
    }
  }

  /**
   * True once any line of the jini category contains a_strTrace and ends with a_strEntry; the
   * list's lock is held while scanning.
   */
  private boolean traced (String a_strTrace, String a_strEntry)
  {
    synchronized (m_rLines)
    {
      for (int i = 0; i < m_rLines.size (); i++)
      {
        String strLine = (String) m_rLines.get (i);
        if (strLine.startsWith ("jini ") && strLine.contains (a_strTrace) && strLine.endsWith (a_strEntry))
          return true;
      }
    }
    return false;
  }

  private void assertInitFails (String a_strPort, String a_strTarget, String a_strMessage)
  {
    setProperty ("ixleNia.genGate.port", a_strPort);
    setProperty ("ixleNia.genGate.target", a_strTarget);
    try
    {
      // fail throws an AssertionError, which is an Error and not an Exception, so it is not caught
      // below; the message must match exactly.
      new ModuleImpl ().moduleInit (supervisor (), null);
      fail (a_strMessage);
    }
    catch (Exception e)
    {
      assertEquals (a_strMessage, e.getMessage ());
    }
  }

  private void init (int a_iPort, String a_strTarget, String a_strLog)
    throws Exception
  {
    setProperty ("ixleNia.genGate.port", "" + a_iPort);
    setProperty ("ixleNia.genGate.target", a_strTarget);
    setProperty ("ixleNia.genGate.log", a_strLog);
    m_rModuleImpl = new ModuleImpl ();
    m_rModuleImpl.moduleInit (supervisor (), null);
  }

  private void setProperty (String a_strKey, String a_strValue)
  {
    // A null value removes the key, which is how a missing property is tested.
    if (a_strValue == null)
      System.clearProperty (a_strKey);
    else
      System.setProperty (a_strKey, a_strValue);
  }

  private Supervisor supervisor ()
  {
    return new Supervisor ()
    {
      public Log getLog ()
      {
        return new Log ()
        {
          public void out (String a_strLevel, Class a_rClass, Serializable a_oData)
          {
            m_rLines.add (a_strLevel + " " + a_rClass + ": " + a_oData);
          }
        };
      }
    };
  }

  private static int freePort ()
    throws IOException
  {
    // Port 0 lets the system pick a free port, and getLocalPort still reports that port after
    // close.
    ServerSocket rServerSocket = new ServerSocket (0);
    rServerSocket.close ();
    return rServerSocket.getLocalPort ();
  }

  /**
   * Starts a target that echoes each connection's bytes.
   *
   * @return its port
   */
  private int startEcho ()
    throws IOException
  {
    // One thread accepts, and each connection gets its own echo thread, so several clients can be
    // served at once.
    m_rServerSocket_echo = new ServerSocket (0);
    new Thread ()
    {
      public void run ()
      {
        try
        {
          while (true)
          {
            final Socket rSocket = m_rServerSocket_echo.accept ();
            new Thread ()
            {
              public void run ()
              {
                try
                {
                  // transferTo copies until the client shuts down its output; closing the socket
                  // then sends end of stream back through the module.
                  rSocket.getInputStream ().transferTo (rSocket.getOutputStream ());
                  rSocket.close ();
                }
                catch (IOException e)
                {
                }
              }
            }.start ();
          }
        }
        catch (IOException e)
        {
        }
      }
    }.start ();
    return m_rServerSocket_echo.getLocalPort ();
  }

  private static String read (Socket a_rSocket, int a_iLength)
    throws IOException
  {
    // readNBytes blocks until a_iLength bytes or end of stream arrive, and the timeout limits each
    // wait to 10 seconds.
    a_rSocket.setSoTimeout (10000);
    InputStream rInputStream = a_rSocket.getInputStream ();
    return new String (rInputStream.readNBytes (a_iLength));
  }
}
