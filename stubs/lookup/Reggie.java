// Launcher for the real lookup service, Apache River's Reggie 2.2.3; only the launcher is written
// here. Reggie's own starter and default exporter need RMI activation, which Java 17 no longer has,
// so this creates Reggie directly and exports it through UnicastRemoteObject.
package lookup;

import com.sun.jini.reggie.TransientRegistrarImpl;

import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.ExportException;
import java.rmi.server.UnicastRemoteObject;

import net.jini.export.Exporter;

/**
 * Starts a transient Reggie that is a member of the public group. Run it through stubs/loopback.
 */
public class Reggie
{
  /**
   * Exports Reggie's server object through UnicastRemoteObject at an anonymous port.
   */
  public static class UnicastExporter
      implements Exporter
  {
    private Remote m_rRemote;

    public Remote export (Remote a_rRemote)
      throws ExportException
    {
      m_rRemote = a_rRemote;
      try
      {
        return UnicastRemoteObject.exportObject (a_rRemote, 0);
      }
      catch (ExportException e)
      {
        throw e;
      }
      catch (RemoteException e)
      {
        throw new ExportException ("Error exporting " + a_rRemote, e);
      }
    }

    public boolean unexport (boolean a_bForce)
    {
      try
      {
        return UnicastRemoteObject.unexportObject (m_rRemote, a_bForce);
      }
      catch (NoSuchObjectException e)
      {
        return true;
      }
    }
  }

  /**
   * Creates and starts Reggie in this JVM.
   *
   * @return Reggie's server object
   */
  public static Object start ()
    throws Exception
  {
    return new TransientRegistrarImpl (new String[] {
                                         "-",
                                         "com.sun.jini.reggie.serverExporter=new lookup.Reggie.UnicastExporter()",
                                         "com.sun.jini.reggie.initialMemberGroups=new String[] {\"\"}"
                                       },
                                       null)
    {
    };
  }

  /**
   * Starts Reggie; it runs until the JVM is ended.
   */
  public static void main (String[] a_rArgs)
    throws Exception
  {
    start ();
    System.out.println ("Reggie is running");
  }
}
