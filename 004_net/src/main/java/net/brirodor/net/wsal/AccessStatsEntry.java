package net.brirodor.net.wsal;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.CompareTool;
import net.brirodor.util.TimeIntervalInfo;

/**
 * Statistics for a time interval of web server access log file entries which log
 * requests to resources on the web server.
 */
public final class AccessStatsEntry
{

  private final TimeIntervalInfo interval;

  private int hitCount;

  private int visitCount;
  
  private long byteCount;

  public AccessStatsEntry(TimeIntervalInfo pInterval)
  {
    super();
    // Interval is fixed for the lifetime of the entry, so it can safely serve as the map key in
    // AccessStats.
    interval = ArgumentTool.nonNullArgument(pInterval, "pInterval");
    // Empty intervals are rejected; every entry must cover some time.
    if (interval.isEmpty())
    {
      throw new IllegalArgumentException("pInterval may not be empty");
    }
  }

  /**
   * Returns the time interval of these statistics.
   * @return That interval value, which is supposed to be != null.
   */
  public final TimeIntervalInfo getInterval()
  {
    return(interval);
  }

  /**
   * Returns the hit count.
   * @return That value, which is supposed to be >= 0.
   */
  public final int getHitCount()
  {
    return(hitCount);
  }

  /**
   * Defines the number of hits of the time intervals.
   * Any previously stored value is overwritten.
   * @param pnCount The number of hits, which is supposed to be >= 0.
   */
  public final void setHitCount(int pnCount)
  {
    // Negative counts are rejected; the incrementing methods do not check.
    hitCount = ArgumentTool.nonNegativeValue(pnCount, "pnCount");
  }

  /**
   * Returns the visit count.
   * @return That value, which is supposed to be >= 0.
   */
  public final int getVisitCount()
  {
    return(visitCount);
  }

  /**
   * Defines the number of visits of the time intervals.
   * Any previously stored value is overwritten.
   * @param pnCount The number of visits, which is supposed to be >= 0.
   */
  public final void setVisitCount(int pnCount)
  {
    visitCount = ArgumentTool.nonNegativeValue(pnCount, "pnCount");
  }

  /**
   * Returns the number of bytes sent by the web server. 
   * @return That value, which is supposed to be >= 0.
   */
  public final long getByteCount()
  {
    return(byteCount);
  }

  /**
   * Defines the sum of the bytes sent by the web server.
   * Any previously stored value is overwritten.
   * @param pnCount The number of bytes sent, which is supposed to be >= 0.
   */
  public final void setByteCount(long pnCount)
  {
    byteCount = ArgumentTool.nonNegativeValue(pnCount, "pnCount");
  }

  /**
   * Increases the statistics by one hit.
   * @param pHit An entry of a log file which contains the now necessary metric data, which is supposed to be != null.
   * @param pbIsNewUniqueAccess true if a visit was counted, or false if it is just a hit.
   */
  public final void incrementBy(LogFileEntry pHit, boolean pbIsNewUniqueAccess)
  {
    // Every hit counts, but a visit is only counted on a host's first hit in the interval.
    hitCount++;
    visitCount += (pbIsNewUniqueAccess? 1 : 0);
    // Adds the response size parsed from the log entry.
    byteCount += ArgumentTool.nonNullArgument(pHit, "pHit").getParsedResponseByteCount();
  }

  /**
   * Increases the statistics by the time interval's statistics.
   * @param pTimeIntervalStats An instance which is supposed to be != null and which contains a time interval to now be added to this instance's statistics.
   */
  public final void incrementBy(AccessStatsEntry pTimeIntervalStats)
  {
    // Plain sums of both entries. The argument's interval is not compared with this entry's
    // interval; condenseTo decides which entries are merged.
    hitCount += pTimeIntervalStats.hitCount;
    visitCount += pTimeIntervalStats.visitCount;    
    byteCount += pTimeIntervalStats.byteCount;
  }

  /**
   * Sets all statistics metrics back to zero.
   */
  public final void reset()
  {
    hitCount = 0;
    visitCount = 0;
    byteCount = 0;
  }

  /**
   * Descending by interval start. With starts 100 and 200, comparing 100 to 200 gives a positive
   * result, so 200 sorts first. A null argument compares as smaller than any entry.
   */
  public final int compareByTime(AccessStatsEntry pStats)
  {
    if (this == pStats)
    {
      return(0);
    }
    if (pStats == null)
    {
      return(1);
    }
    return(-CompareTool.compare(interval.getStart(), pStats.interval.getStart()));
  }

}
