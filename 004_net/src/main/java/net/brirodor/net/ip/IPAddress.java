package net.brirodor.net.ip;

import java.net.InetAddress;

public interface IPAddress extends Comparable<IPAddress>
{
  /**
   ** The IP address for broadcasting i.e. "255.255.255.255".
   */
  public static final int    BROADCAST_IP_ADDRESS_VALUE = 0xFFFFFFFF;

  /**
   ** The IP address for broadcasting i.e. "255.255.255.255".
   */
  public static final String BROADCAST_IP_ADDRESS_STRING = "255.255.255.255";

  /**
   ** The IP address for loopback or localhost i.e. "127.0.0.1".
   */
  public static final int    LOCALHOST_IP_ADDRESS_VALUE = 0x7F000001;

  /**
   ** The IP address for loopback or localhost i.e. "127.0.0.1".
   */
  public static final String LOCALHOST_IP_ADDRESS_STRING = "127.0.0.1";

  /**
   ** The default IP address.
   */
  public static final int    DEFAULT_IP_ADDRESS_VALUE = LOCALHOST_IP_ADDRESS_VALUE;

  /**
   ** The default IP address.
   */
  public static final String DEFAULT_IP_ADDRESS_STRING = LOCALHOST_IP_ADDRESS_STRING;


  /** convert this IP address to its byte array representation */
  public byte[] toByteArray();

  /** convert this IP address to its int value representation */
  public int toInt();

  /** convert this IP address to its string representation */
  public String toString();

  /** convert this IP address to java.net.InetAddress representation */
  public InetAddress toInetAddress();
}
