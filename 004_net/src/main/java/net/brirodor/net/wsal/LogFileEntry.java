package net.brirodor.net.wsal;

/**
 * An entry of a web server access log file, which logs one request ("hit") to a resource on
 * the web server. The caller parses its log lines into these entries.
 */
public interface LogFileEntry
{

  /**
   * Returns the host which made the request, as logged.
   * @return An IP address or host name, which is supposed to be != null.
   */
  public String getHostIdentification();

  /**
   * Returns the time of the request.
   * @return Milliseconds since the epoch.
   */
  public long getParsedTimestamp();

  /**
   * Returns the size of the response sent by the web server.
   * @return That number of bytes, which is supposed to be >= 0.
   */
  public long getParsedResponseByteCount();

}
