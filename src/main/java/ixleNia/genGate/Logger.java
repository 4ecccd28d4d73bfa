/*
 * Provides a thin front end over the supervisor's Log, with one method and one public on/off flag
 * per category. Each category method passes its name as the level, and the shared private log
 * converts the caller to a Class before forwarding. The flags are decided once in the constructor
 * from a system property, and never change afterwards.
 */
package ixleNia.genGate;

import ixleNia.genControl.modules.Log;

import java.io.Serializable;

/**
 * Category flags are public fields so callers can test them before building a message. Each flag
 * stays false unless its keyword appears in the ixleNia.genGate.log property.
 */
public class Logger
{
  public boolean connect;
  public boolean jini;
  public boolean module;
  public boolean server;
  public boolean tunnel;
  public boolean version;

  private final Log mf_rLogger;

  public void log (Object a_rClient, Serializable a_oData)
  {
    // A null level marks a message that belongs to no category.
    log (null,
         a_rClient,
         a_oData);
  }

  public void connect (Object a_rClient, Serializable a_oData)
  {
    log ("connect",
         a_rClient,
         a_oData);
  }

  public void jini (Object a_rClient, Serializable a_oData)
  {
    log ("jini",
         a_rClient,
         a_oData);
  }

  public void module (Object a_rClient, Serializable a_oData)
  {
    log ("module",
         a_rClient,
         a_oData);
  }

  public void server (Object a_rClient, Serializable a_oData)
  {
    log ("server",
         a_rClient,
         a_oData);
  }

  public void tunnel (Object a_rClient, Serializable a_oData)
  {
    log ("tunnel",
         a_rClient,
         a_oData);
  }

  public void version (Object a_rClient, Serializable a_oData)
  {
    log ("version",
         a_rClient,
         a_oData);
  }

  Logger (Log a_rLogger)
  {
    super ();
    mf_rLogger = a_rLogger;
    String strLog = System.getProperty ("ixleNia.genGate.log");
    // This message is written unconditionally and before any flag is set, so the property value is
    // recorded even when every category stays off.
    log (this,
         new StringBuffer ()
         .append ("Logging with '")
         .append (strLog)
         .append ("'")
         .toString ());
    if (strLog != null)
    {
      connect = contains (strLog, "connect");
      jini    = contains (strLog, "jini");
      module  = contains (strLog, "module");
      server  = contains (strLog, "server");
      tunnel  = contains (strLog, "tunnel");
      version = contains (strLog, "version");
    }
  }

  private boolean contains (String a_strText, String a_strSearch)
  {
    // A plain substring test, so the separators do not matter: "server,tunnel" and "servertunnel"
    // both enable server and tunnel.
    return a_strText.indexOf (a_strSearch) != -1;
  }

  private void log (String a_strLevel,
                    Object a_rClient, Serializable a_oData)
  {
    Class rClass;
    // Passing a Class uses it as is, as ProtocolGroup's jini adapter does, while any other object
    // is logged under its runtime class.
    if (a_rClient == null)
      rClass = null;
    else if (a_rClient instanceof Class)
      rClass = (Class) a_rClient;
    else
      rClass = a_rClient.getClass ();
    mf_rLogger.out (a_strLevel,
                    rClass,
                    a_oData);
  }
}
