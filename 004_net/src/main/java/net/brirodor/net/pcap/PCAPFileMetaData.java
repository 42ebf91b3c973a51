/*
 * Gives read-only facts about one capture file: its location, modification time, size, global
 * header, packet count and earliest and latest record headers.
 */
package net.brirodor.net.pcap;

import java.io.File;

/**
 * Summary of a PCAP file.
 */
public interface PCAPFileMetaData {

    File getFile();

    long getFileLastModified();

    long getFileSize();

    PCAPFileHeaderInfo getFileHeader();

    long getPacketCount();

    PCAPPacketHeaderInfo getEarliestPacketHeader();

    PCAPPacketHeaderInfo getLatestPacketHeader();
}
