package net.brirodor.net.wsal;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;

import net.brirodor.net.ip.IPAddressImpl;
import net.brirodor.util.ArgumentTool;
import net.brirodor.util.IllegalFormatException;

/**
 * DNS lookup table which maps IP addresses to host names and can be loaded from and
 * saved to text files.
 */
public final class DnsLookupTable implements DnsLookup
{

  /**
   * Values hold the canonical IP at index 0 and the raw host names text at index 1. Parsed lines
   * also hold the filtered names from index 2 on; mapIPToName stores only the first two.
   */
  private final HashMap<String, String []> entries = new HashMap<String, String []>();

  /**
   * Returns the number of IP to host name mappings.
   * @return That number.
   */
  public final int getSize()
  {
    return(entries.size());
  }

  /**
   * Returns the known IP addresses of this DNS lookup table.
   * @return The keys of this table, which is supposed to be != null.
   */
  public final Set<String> getKnownIPs()
  {
    // This is the map's live key set, not a copy; later changes to the table show through it.
    return(entries.keySet());
  }

  public final String getNameForIP(String pIPAddressText)
  {
    String [] names = entries.get(pIPAddressText);
    if ((names != null) && (names.length > 1))
    {
      // Prefers the first filtered name. Entries from mapIPToName have no index 2, so their raw
      // name at index 1 is returned.
      return(names[(names.length > 2)? 2 : 1]);
    }
    return(null);
  }

  public final boolean isIPKnown(String pIPAddressText)
  {
    return(entries.containsKey(pIPAddressText));
  }

  public final void mapIPToName(String pIPAddress, String pName)
  {
    // Unlike loadFrom, an existing mapping is silently overwritten. The key is stored in canonical
    // form like loadFrom's, so saveTo finds it again; a text that is no address is refused.
    String ipAddress = new IPAddressImpl(ArgumentTool.nonEmptyWhenTrimmed(pIPAddress, "pIPAddress")).toString();
    String name = ArgumentTool.nonEmptyWhenTrimmed(pName, "pName");
    // same layout as parsed lines: IP at index 0, host names text at index 1
    entries.put(
      ipAddress,
      new String [] {
        ipAddress,
        name,
      });
  }

  /**
   * Clears the lookup table of all IP/name correlations.
   */
  public final void clear()
  {
    entries.clear();
  }

  public final void loadFromFile(String pFileName)
    throws IOException
  {
    loadFromFile(new File(pFileName));
  }

  public final void loadFromFile(File pFile)
    throws IOException
  {
    // The reader is closed by loadFrom.
    Reader reader = new FileReader(pFile);
    loadFrom(reader);
  }

  /**
   * Replaces the lookup table with the contents of the given table.
   * <p>
   * A table is a list of lines of the following format, in any other format an
   * {@link IllegalFormatException} is thrown:
   * </p>
   * <p>
   * "<i>IP address</i>: [<i>host name 1</i>[, [<i>host name 2</i>[, [<i>host name 3</i>[, ...]]]]]"
   * </p>
   * <ul>
   * <li>The table is read upto EOF.</li>
   * <li>An empty line is ignored.</li>
   * <li>The IP address translated to canonical form.</li>
   * <li>Only the first valid host name is used for lookups.</li>
   * <li>A host name ending with ".in-addr.arpa." is not taken.</li>
   * </ul>
   * @param pReader A reader with the lookup table lines, which is supposed to be != null.
   * @throws IOException
   */
  public final void loadFrom(Reader pReader)
    throws IOException
  {
    // The old table is dropped before reading. If a line fails, the table keeps only the lines
    // read so far.
    clear();

    // An existing BufferedReader is used as is rather than wrapped again.
    BufferedReader bufferedReader = (pReader instanceof BufferedReader)? (BufferedReader)pReader : new BufferedReader(pReader);

    try
    {
      int nLineNumber = 0;

      for (String line = bufferedReader.readLine(); line != null; line = bufferedReader.readLine())
      {
        nLineNumber++;
        // Only zero-length lines are skipped. A whitespace-only line has no colon, so parseLine
        // rejects it.
        if (line.length() > 0)
        {
          String [] filteredNames = parseLine(line);
          if (filteredNames != null)
          {
            String ipAddress = filteredNames[0];
            // Keys are canonical, so two spellings of one address count as a duplicate mapping.
            if (entries.containsKey(ipAddress))
            {
              throw new IllegalFormatException("double mapping of " + ipAddress);
            }
            entries.put(ipAddress, filteredNames);
          }
        }
      }
    }
    finally
    {
      // Closes the caller's reader as well.
      bufferedReader.close();
    }
  }

  /**
   * Parses the given line into an IP address and host names.
   * <p>
   * Empty host names, the IP address itself and reverse lookup names are dropped.
   * </p>
   * @param pLine A valid line of text from which the IP address and host names are parsed, which is supposed to be != null.
   * @return An array with the canonical IP at index 0, the original host names text at index 1 and the valid host names from index 2 on. 
   */
  private static String [] parseLine(String pLine)
  {
    // Limit 2 splits only at the first colon; any later colons stay in the names part.
    String [] nameParts = pLine.split(":", 2);
    if (nameParts.length != 2)
    {
      throw new IllegalFormatException("IP/Name delimiter not found: \"" + pLine + "\"");
    }

    String ipAddressText = nameParts[0].trim();
    try
    {
      ipAddressText = new IPAddressImpl(ipAddressText).toString();
    }
    catch (IllegalArgumentException r)
    {
      throw new IllegalFormatException("\"" + ipAddressText + "\": " + r.getMessage(), r);
    }

    String hostNamesText = nameParts[1].trim();

    // Trailing empty strings are dropped by split. "," yields no elements at all, while "" yields
    // one empty element; both are caught below.
    String [] hostNames = hostNamesText.split(",");
    int hostNameCount = hostNames.length;
    if ((hostNameCount == 0)
      || ((hostNameCount == 1) && (hostNames[0].trim().length() == 0)))
    {
      throw new IllegalFormatException("no host names given: \"" + pLine + "\"");
    }

    for (int i = 0; i < hostNames.length; i++)
    {
      String hostName = hostNames[i].trim();
      // Names equal to the IP itself or ending in ".in-addr.arpa." are dropped, as are blanks.
      if ((hostName.length() == 0)
        || ipAddressText.equals(hostName)
        || hostName.endsWith(".in-addr.arpa."))
      {
        hostNames[i] = null;
        hostNameCount--;
      }
    }

    if (hostNameCount == 0)
    {
      throw new IllegalFormatException("no host names are valid: \"" + pLine + "\"");
    }

    // Two extra slots for the IP and the raw text. For names text "a, , b" the result has 4
    // elements: IP, "a, , b", "a", "b".
    String [] filteredHostNames = new String[hostNameCount + 2];
    filteredHostNames[0] = ipAddressText;
    // saveTo writes this raw text back, so dropped names survive a save and reload.
    filteredHostNames[1] = hostNamesText; // original host names line to print
    int j = 2;

    for (int i = 0; i < hostNames.length; i++)
    {
      String hostName = hostNames[i];
      if (hostName != null)
      {
        filteredHostNames[j] = hostName.trim();
        j++;
      }
    }

    return(filteredHostNames);
  }

  public final void saveToFile(String pFileName)
    throws IOException
  {
    saveToFile(new File(pFileName));
  }

  public final void saveToFile(File pFile)
    throws IOException
  {
    // Creates or truncates the file; saveTo closes the writer.
    Writer writer = new PrintWriter(pFile);
    saveTo(writer);
  }

  public final void saveTo(Writer pWriter)
    throws IOException
  {
    // The caller's writer is closed in every case, including when it is wrapped here.
    PrintWriter printWriter = (pWriter instanceof PrintWriter)? (PrintWriter)pWriter : new PrintWriter(pWriter);
    try
    {
      int nSize = entries.size();
      String [] ipAddressKeys = new String[nSize];
      entries.keySet().<String>toArray(ipAddressKeys);
      IPAddressImpl [] ipAddresses = new IPAddressImpl[nSize];
      for (int i = 0; i < nSize; i++)
      {
        ipAddresses[i] = new IPAddressImpl(ipAddressKeys[i]);
      }
      // Sorted by the IPAddressImpl ordering, not by the text of the keys.
      Arrays.sort(ipAddresses);
      for (IPAddressImpl ipAddress : ipAddresses)
      {
        String key = ipAddress.toString();
        String [] names = entries.get(key);
        if ((names != null) && (names.length > 1))
        {
          // Line endings are always CRLF, independent of the platform.
          printWriter.printf("%1$s: %2$s\r\n", key, names[1]);
        }
      }
    }
    finally
    {
      printWriter.close();
    }
    // PrintWriter keeps write errors to itself; they are asked for here.
    if (printWriter.checkError())
    {
      throw new IOException("could not save the DNS lookup table");
    }
  }

}
