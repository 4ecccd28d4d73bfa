package ixleNia.genGate;

import ixleNia.genControl.modules.Module;
import ixleNia.genControl.modules.Registry;
import ixleNia.genControl.modules.Slot;
import ixleNia.genControl.modules.Supervisor;
import ixleNia.genControl.modules.Use;

import org.roblet.Unit;
import org.roblet.Version;

/**
 * <p>Module that listens at a port, forwards incoming connections
 * to a target system and publishes its address via jini.</p>
 *
 * <p>The following properties are read:</p>
 *
 * <table border="1">
 *   <tr>
 *     <th>Property</th>
 *     <th>Value</th>
 *     <th>Comment</th>
 *   </tr>
 *   <tr>
 *     <td><code><b>ixleNia.genGate.port</b></code></td>
 *     <td><code>port</code></td>
 *     <td>The port to listen to. Required; must be an integer
 *     between 1 and 65535.</td>
 *   </tr>
 *   <tr>
 *     <td><code><b>ixleNia.genGate.target</b></code></td>
 *     <td><code>server:port</code></td>
 *     <td>Host and port of the target system. Required.</td>
 *   </tr>
 *   <tr>
 *     <td><code>ixleNia.genGate.log</code></td>
 *     <td><code>jini</code></td>
 *     <td>Keywords for controlling the text output:
 *     <code>connect jini module server tunnel version</code>.</td>
 *   </tr>
 * </table>
 */
public class ModuleImpl
    implements Module
{
  /**
   * Set in moduleInit. The other Module methods dereference it, so moduleInit must run first.
   */
  private Logger m_rLogger;

  private ProtocolGroup m_rProtocolGroup;

  /**
   * Prints the banner to standard output. With a null argument, as main passes, no logger is
   * touched.
   */
  private static final void outOrigin (ModuleImpl a_rThis)
  {
    String strCaption = Version.mfs_strProduct;
    String strCopyright = "Copyright (C) 2001-2010  vendor.example, Max Mustermann";
    String strLicense = "http://vendor.example";
    String strRole = "Vertreter-Modul";
    System.out.println (new StringBuffer ()
                        .append ('\n')
                        .append (strCaption)
                        .append ('\n')
                        .append (strCopyright)
                        .append ('\n')
                        .append (strLicense)
                        .append ('\n')
                        .append (strRole)
                        .append ('\n')
                        .toString ());
    System.out.flush ();
    if (a_rThis == null)
    {
      return;
    }
    // The banner goes to the log too, but only when "version" logging is enabled.
    if (a_rThis.m_rLogger.version)
    {
      a_rThis.m_rLogger.version (a_rThis, strCaption);
      a_rThis.m_rLogger.version (a_rThis, strCopyright);
      a_rThis.m_rLogger.version (a_rThis, strLicense);
      a_rThis.m_rLogger.version (a_rThis, strRole);
    }
  }

  /**
   * Can be called by the VM directly. No module functionality
   * available.
   *
   * @param a_rArgs command line arguments, not used
   */
  public static void main (String[] a_rArgs)
  {
    outOrigin (null);
  }

  //----------------------------------------------------------------------------
  // Module implementation
  //

  /* (non-Javadoc)
   * @see ixleNia.genControl.modules.Module#moduleInit(ixleNia.genControl.modules.Supervisor, ixleNia.genControl.modules.Use)
   */
  public void moduleInit (Supervisor a_rSupervisor, Use a_rUse)
    throws Exception
  {
    // The logger must exist before outOrigin(this), which reads its flags.
    m_rLogger = new Logger (a_rSupervisor.getLog ());
    outOrigin (this);
    if (m_rLogger.module)
      m_rLogger.module (this,
                        "moduleInit() - begin");

    String strKey_port = "ixleNia.genGate.port";
    String strValue_port = System.getProperty (strKey_port);
    if (strValue_port == null)
    {
      throw new Exception ("Missing property '" + strKey_port + "'");
    }
    int iPort;
    try
    {
      // Only 1..65535 is accepted. For example, "8080" passes, while "0", "70000" and "abc" are
      // rejected.
      iPort = Integer.parseInt (strValue_port);
      if (iPort <= 0)
      {
        // Range failures are thrown as NumberFormatException so they end in the same exception as
        // parse errors.
        throw new NumberFormatException (strValue_port);
      }
      if (iPort > 0xFFFF)
      {
        throw new NumberFormatException (strValue_port);
      }
    }
    catch (NumberFormatException e)
    {
      throw new Exception ("Invalid integer value in property '" + strKey_port + "'",
                           e);
    }

    String strKey_target = "ixleNia.genGate.target";
    String strValue_target = System.getProperty (strKey_target);
    if (strValue_target == null)
    {
      throw new Exception ("Missing property '" + strKey_target + "'");
    }
    // Splits at the first colon, so "host:9000" gives host "host" and port 9000. Any further colon
    // ends up in the port part and fails parsing.
    int iColon = strValue_target.indexOf (':');
    if (iColon == -1)
    {
      throw new Exception ("Colon is missing in property '" + strKey_target + "'");
    }
    String strPort = strValue_target.substring (iColon + 1);
    int iTarget_Port;
    try
    {
      iTarget_Port = Integer.parseInt (strPort);
      if (iTarget_Port <= 0)
      {
        throw new NumberFormatException (strPort);
      }
      if (iTarget_Port > 0xFFFF)
      {
        throw new NumberFormatException (strPort);
      }
    }
    catch (NumberFormatException e)
    {
      throw new Exception ("Port is not a valid integer in property '" + strKey_target + "'",
                           e);
    }
    // The host is only checked for emptiness; it is not resolved here.
    String strHost = strValue_target.substring (0, iColon);
    if (strHost.length () == 0)
    {
      throw new Exception ("Invalid empty server name in property '" + strKey_target + "'");
    }

    // Group "server", capped at the normal priority. Its constructor binds the port, publishes the
    // address and starts listening, so a bind failure makes moduleInit throw IOException.
    m_rProtocolGroup = new ProtocolGroup (Thread.currentThread ().getThreadGroup  (),
                                      "server",
                                      Thread.NORM_PRIORITY,
                                      m_rLogger,
                                      iPort,
                                      strHost,
                                      iTarget_Port);

    if (m_rLogger.module)
      m_rLogger.module (this,
                        "moduleInit() - end");
  }

  /* (non-Javadoc)
   * @see ixleNia.genControl.modules.Module#moduleDone()
   */
  public void moduleDone ()
  {
    if (m_rLogger.module)
      m_rLogger.module (this,
                        "moduleDone() - begin");

    // Unpublishes, closes the server socket, then closes all client sockets.
    m_rProtocolGroup._ProtocolGroup ();

    if (m_rLogger.module)
      m_rLogger.module (this,
                        "moduleDone() - end");
  }

  /* (non-Javadoc)
   * @see ixleNia.genControl.modules.Module#getUnit4Slot(java.lang.Class, ixleNia.genControl.modules.Use, ixleNia.genControl.modules.Slot)
   */
  public Unit getUnit4Slot (Class a_rTypeUnit, Use a_rUse, Slot a_rSlot)
  {
    if (m_rLogger.module)
      m_rLogger.module (this,
                        new StringBuffer ().append ("getUnit4Slot for ").append (a_rTypeUnit.getName ()).toString ());
    // This module offers no unit for any slot.
    return null;
  }

  /* (non-Javadoc)
   * @see ixleNia.genControl.modules.Module#resetUnit4Slot(org.roblet.Unit)
   */
  public boolean resetUnit4Slot (Unit a_rUnit)
  {
    if (m_rLogger.module)
      m_rLogger.module (this,
                        "resetUnit4Slot");
    // There is nothing to reset.
    return false;
  }
  
  public Unit getUnit (Class a_rTypeUnit)
  {
    return null;
  }

  public Registry getRegistry ()
  {
    return null;
  }


}
