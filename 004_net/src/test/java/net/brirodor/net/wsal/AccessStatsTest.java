/*
 * Checks that access statistics count hits, visits and bytes per day, condense to months and
 * differ between reset and clear. It also checks that the DNS lookup table loads, looks up, edits
 * and saves, and rejects malformed text. `hit` builds log entries from a host, a day, an hour and
 * a byte count.
 */
package net.brirodor.net.wsal;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;
import java.io.StringWriter;
import java.time.LocalDateTime;
import java.time.ZoneId;

import org.junit.jupiter.api.Test;

import net.brirodor.util.IllegalFormatException;
import net.brirodor.util.TimeGranularity;

class AccessStatsTest
{
  /**
   * The component names match the LogFileEntry getters, so the record's accessors implement that
   * interface.
   */
  record Hit(String getHostIdentification, long getParsedTimestamp, long getParsedResponseByteCount) implements LogFileEntry {}

  static Hit hit(String pHost, int pDay, int pHour, long pBytes)
  {
    // Local time in the system default zone, so expected day starts are computed the same way.
    return(new Hit(pHost, LocalDateTime.of(2024, 3, pDay, pHour, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), pBytes));
  }

  @Test
  void countsPerDayCondensesAndSortsNewestFirst()
  {
    AccessStats stats = new AccessStats();
    // Day 5 gets alpha at 9 and 11 and beta at 12: 3 hits, 310 bytes and 2 visits, since alpha's
    // hits form one visit. Day 6 gets 2 hits and 2 visits, so there are 4 visits in all and 5 / 4
    // = 1.25 hits per visit.
    stats.registerHit(hit("alpha", 5, 9, 100));
    stats.registerHit(hit("beta", 6, 10, 5));
    stats.registerHit(hit("alpha", 5, 11, 200));
    stats.registerHit(hit("beta", 5, 12, 10));
    stats.registerHit(hit("alpha", 6, 8, 1));

    AccessStatsEntry [] days = stats.getStatsSortedByTime();
    assertEquals(2, days.length);
    // Days come newest first, so entry 0 is day 6, starting at midnight.
    assertEquals(hit("x", 6, 0, 0).getParsedTimestamp(), days[0].getInterval().getStart());
    assertEquals(3, days[1].getHitCount());
    assertEquals(2, days[1].getVisitCount());
    assertEquals(310, days[1].getByteCount());
    assertEquals(5, stats.getTotalHitCount());
    assertEquals(4, stats.getTotalVisitCount());
    assertEquals(1.25, stats.getVisits().getAverageHits());
    // Visits come oldest first: alpha day 5, then beta day 5.
    assertEquals("beta", stats.getVisits().getVisitsSortedByTime()[1].getInstance().getHostIdentification());

    AccessStats month = stats.condenseTo(TimeGranularity.MONTHLY);
    assertEquals(1, month.getSize());
    assertEquals(5, month.getStatsSortedByTime()[0].getHitCount());
    assertEquals(4, month.getStatsSortedByTime()[0].getVisitCount());
    // 100 + 5 + 200 + 10 + 1 = 316. The month entry sums the 4 daily visits, while its total
    // counts 2, one per host.
    assertEquals(316, month.getTotalTrafficByteCount());
    assertEquals(2, month.getTotalVisitCount());
    // Condensing to the same or a finer granularity is refused.
    assertThrows(IllegalArgumentException.class, () -> month.condenseTo(TimeGranularity.DAILY));
    assertThrows(IllegalArgumentException.class, () -> stats.condenseTo(TimeGranularity.DAILY));

    // Reset keeps both day entries with zeroed counts, whereas clear removes them.
    stats.reset();
    assertEquals(2, stats.getSize());
    assertEquals(0, stats.getTotalHitCount());
    stats.registerHit(hit("alpha", 5, 9, 100));
    assertEquals(1, stats.getStatsSortedByTime()[1].getVisitCount());
    stats.clear();
    assertEquals(0, stats.getSize());
  }

  @Test
  void dnsTableLoadsLooksUpEditsAndSaves() throws Exception
  {
    DnsLookupTable table = new DnsLookupTable();
    // The zero-padded octets are normalized and the reverse-lookup name is passed over, so
    // `localhost` becomes the name. A trailing blank line is accepted.
    table.loadFrom(new StringReader("127.000.0.1: 1.0.0.127.in-addr.arpa., localhost, lo\n\n"));
    assertEquals(1, table.getSize());
    assertTrue(table.isIPKnown("127.0.0.1"));
    assertEquals("localhost", table.getNameForIP("127.0.0.1"));
    assertNull(table.getNameForIP("127.0.0.2"));

    table.mapIPToName("127.0.0.1", "me");
    table.mapIPToName("10.0.0.01", "ten");
    StringWriter out = new StringWriter();
    table.saveTo(out);
    assertEquals("10.0.0.1: ten\r\n127.0.0.1: me\r\n", out.toString());
    table.loadFrom(new StringReader(out.toString()));
    assertEquals("me", table.getNameForIP("127.0.0.1"));
  }

  @Test
  void dnsTableRejectsMalformedLines()
  {
    // The malformed inputs are: no colon, a three-part address, an empty name, an address as the
    // name, a blank line, and the same address twice after normalizing.
    for (String text : new String [] {"localhost", "127.0.0: a", "127.0.0.1: ,", "127.0.0.1: 127.0.0.1", " ", "127.0.0.1: a\n127.0.0.01: b"})
    {
      DnsLookupTable table = new DnsLookupTable();
      assertThrows(IllegalFormatException.class, () -> table.loadFrom(new StringReader(text)), text);
    }
  }
}
