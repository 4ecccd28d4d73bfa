// Example that does the module host's part; the host itself is not part of this project.
package ixleNia.genControl.modules;

import java.io.Serializable;

/**
 * Creates the module class named on the command line, calls moduleInit with a Supervisor whose
 * Log prints each line with its level and class, waits until standard input ends, then calls
 * moduleDone.
 */
public class ModuleHost
{
  public static void main (String[] a_rArgs)
    throws Exception
  {
    Module rModule = (Module) Class.forName (a_rArgs[0]).getDeclaredConstructor ().newInstance ();
    rModule.moduleInit (new Supervisor ()
                        {
                          public Log getLog ()
                          {
                            return new Log ()
                            {
                              public void out (String a_strLevel, Class a_rClass, Serializable a_oData)
                              {
                                System.out.println (a_strLevel + " " + a_rClass + ": " + a_oData);
                              }
                            };
                          }
                        },
                        null);
    while (System.in.read () != -1)
    {
    }
    rModule.moduleDone ();
  }
}
