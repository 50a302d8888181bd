/*
 * Parses command-line arguments into a property map. Each argument is stripped of a leading dash,
 * split at the first ':' into key and value, and passed to handleArgument; any argument it rejects
 * makes the constructor throw IllegalArgumentException. The defaults for "?" and "v" are "false",
 * so only the bare flags turn them on.
 */
package com.nornetor.engine;

import com.nornetor.property.PropertyMap;

import java.util.Hashtable;

/** Command-line parser on top of PropertyMap. */
public class CommandLineOptions extends PropertyMap
{
  public CommandLineOptions(String[] args)
  {
    // Defaults are installed before parsing, so parsed values override them.
    super(args.length);
    initDefaults();
    applyDefaults();

    int len = args.length;
    for (int i = 0; i < len; i++)
    {
      String arg = args[i];
      String[] tokens = parseArgument(arg);
      if (!handleArgument(i, len, tokens))
      {
        throw new IllegalArgumentException("Invalid argument: " + arg);
      }
    }
  }


  public CommandLineOptions()
  {
    this(new String[0]);
  }


  @Override
  protected void populateDefaults(Hashtable defaults)
  {
    super.populateDefaults(defaults);

    defaults.put("?", "false");
    defaults.put("v", "false");
  }


  /** Splits property into key/value tokens.
   * @param arg argument to parse
   * @return new string array
   */
  protected static String[] parseArgument(String arg)
  {
    // An empty argument throws StringIndexOutOfBoundsException here. Only a key without ':' loses
    // a second leading dash, so --v and -v both give v.
    arg = (arg.charAt(0) == '-') ? arg.substring(1, arg.length()) : arg;
    int eq = arg.indexOf(':');

    return (eq == -1) ?
        new String[]{ (arg.charAt(0) == '-') ? arg.substring(1, arg.length()) : arg } :
        new String[]{ arg.substring(0, eq), arg.substring(arg.indexOf(':') + 1, arg.length()) };
  }


  /** Stores an argument in this map; returns false for unknown or malformed arguments. */
  protected boolean handleArgument(int pos, int len, String[] tokens)
  {
    boolean success = false;

    String key = tokens[0];
    if (tokens.length == 1)
    {
      if (key.equals("?"))
      {
        setProperty("?", (Object) "true");
        success = true;
      }
      else if (key.equals("v"))
      {
        setProperty("v", (Object) "true");
        success = true;
      }
    }
    else
    {
      if (key.equals("propertyInt"))
      {
        String kvpair = tokens[1];
        int keylen = kvpair.length();
        int eq = kvpair.indexOf('=');
        // Needs a non-empty name and value: for propertyInt:FRAME_RATE=60 the pair has eq 10 and
        // length 13, and 10 < 12 gives the name FRAME_RATE and the value 60.
        if (eq != -1 && eq != 0 && eq < --keylen)
        {
          // NOTE: 1 <= eq <= keylen - 1
          String n = kvpair.substring(0, eq);
          String v = kvpair.substring(eq + 1);

          Integer integer = null;
          try
          {
            integer = new Integer(Integer.parseInt(v));
          }
          catch (NumberFormatException e)
          {
            // Property value must be an integer
          }

          // A non-numeric value leaves integer null, so the argument is rejected and the
          // constructor throws.
          if (integer != null)
          {
            setProperty(n, integer);
            success = true;
          }
        }
      }
    }

    return success;
  }
}
