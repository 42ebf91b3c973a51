package net.brirodor.net.wsal;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

import net.brirodor.util.TimeGranularity;
import net.brirodor.util.TimeIntervalInfo;
import net.brirodor.util.stats.CountedObject;

/**
 * Statistics per time interval of web server access log file entries which log
 * requests to resources on the web server.
 */
public final class AccessStats
{

  /**
   * Owns the per-host visit counts; it also decides which interval each hit falls into.
   */
  private final AccessVisits visits;

  /**
   * One entry per time interval. Keys are the intervals produced by visits, so both structures
   * always agree on interval boundaries.
   */
  private final HashMap<TimeIntervalInfo, AccessStatsEntry> statsByInterval = new HashMap<TimeIntervalInfo, AccessStatsEntry>();

  public AccessStats()
  {
    this(TimeGranularity.DAILY);
  }

  public AccessStats(TimeGranularity pGranularity)
  {
    visits = new AccessVisits(pGranularity);
  }

  /**
   * Returns the granularity of this statistics instance.
   * @return That enum value, which is supposed to be != null.
   */
  public final TimeGranularity getGranularity()
  {
    return(visits.getGranularity());
  }

  /**
   * Returns the statistics for the visits.
   * @return That instance which is supposed to be != null.
   * @see #getTotalVisitCount()
   */
  public final AccessVisits getVisits()
  {
    return(visits);
  }

  /**
   * Returns the number of entries - time intervals - in these statistics.
   * @return That value, which is supposed to be >= 0.
   */
  public final int getSize()
  {
    return(statsByInterval.size());
  }

  /**
   * Registers a hit into its time interval as a collected usage metric.
   * @param pHit An entry which represents a "hit", which is supposed to be != null.
   */
  public final void registerHit(LogFileEntry pHit)
  {
    // Visits are updated first because their count decides whether this hit starts a new visit. A
    // count of 1 means the first hit from this host in this interval.
    CountedObject<AccessVisit> visitCO = visits.registerHit(pHit);
    boolean isNewUniqueAccess = (visitCO.getCount() == 1);
    TimeIntervalInfo timeInterval = visitCO.getInstance().getTimeInterval();

    // Entries are created lazily on the first hit of an interval.
    AccessStatsEntry statsEntry = statsByInterval.get(timeInterval);
    if (statsEntry == null)
    {
      statsEntry = new AccessStatsEntry(timeInterval);
      statsByInterval.put(timeInterval, statsEntry);
    }

    statsEntry.incrementBy(pHit, isNewUniqueAccess);
  }

  /**
   * Returns a new statistics object object whose time intervals are all larger than this
   * instance's time intervals.
   * <p>
   * By clearing this instance afterwards all hits in the old time intervals can be
   * discarded without losing the usage metrics because they were transferred to the new
   * statistics.
   * </p>
   * <p>
   * The number of entries in the new statistics instance will normally be only a fraction
   * of the number of entries in this instance, thereby saving memory.
   * </p>
   * @param pGranularity The granularity of the new statistics object, which is supposed to be larger than this object.
   * @return A new instance of these statistics, which is supposed to be != null.
   */
  public final AccessStats condenseTo(TimeGranularity pGranularity)
  {
    // Created before the check so the granularity can be compared through the new instance. This
    // instance is never modified; the caller decides whether to clear it afterwards.
    AccessStats newStats = new AccessStats(pGranularity);

    // check if this instance has smaller granularity than new object
    if (newStats.getGranularity().ordinal() <= getGranularity().ordinal())
    {
      // Relies on TimeGranularity constants being declared from finer to coarser. Equal
      // granularity is rejected too.
      throw new IllegalArgumentException("cannot condense " + getGranularity() + " to " + pGranularity);
    }

    // transfer visits:

    HashMap<TimeIntervalInfo, TimeIntervalInfo> intervalDictionary = new HashMap<TimeIntervalInfo, TimeIntervalInfo>(); // map old to new

    // First pass: re-register every visit at the coarser granularity and record which new interval
    // each old interval landed in.
    for (CountedObject<AccessVisit> visitCO : visits.getVisitsSortedByTime())
    {
      // map each registration of a visit in this instance to one in the new instance:
      CountedObject<AccessVisit> newStatsVisitCO = newStats.visits.registerVisits(visitCO);

      // get the old and new interval at which the visit was registered into both instances:

      TimeIntervalInfo originalInterval = visitCO.getInstance().getTimeInterval();
      TimeIntervalInfo newInterval = newStatsVisitCO.getInstance().getTimeInterval();

      // the source interval given in this instance must always be mapped to the same destination interval in the new instance:

      TimeIntervalInfo oldTargetInterval = intervalDictionary.get(originalInterval);

      // Each old interval must map to exactly one new interval. Otherwise one old entry's totals
      // could not be assigned to a single new entry.
      if (oldTargetInterval == null)
      {
        intervalDictionary.put(originalInterval, newInterval);
      }
      else if (!oldTargetInterval.equals(newInterval))
      {
        throw new IllegalStateException("source interval '" + originalInterval + "' mapped to different intervals: '" + oldTargetInterval + "' vs '" + newInterval + "'");
      }
    }

    // transfer stat entries using the mapping from old intervals to newly created ones:

    for (AccessStatsEntry oldStats : getStatsSortedByTime())
    {
      // get the old interval and the new interval it was mapped to:

      TimeIntervalInfo originalInterval = oldStats.getInterval();
      // Every stats interval must have appeared among the visits in the first pass; otherwise this
      // lookup fails.
      TimeIntervalInfo newInterval = intervalDictionary.get(originalInterval);

      if (newInterval == null)
      {
        throw new IllegalStateException("source interval '" + originalInterval + "' not mapped to a new interval");
      }

      // get the time interval's statistics from the new instance that matches the merged interval:

      AccessStatsEntry newStatsEntry = newStats.statsByInterval.get(newInterval);
      // Several old entries usually merge into one new entry. For example, seven daily entries
      // merge into one weekly entry.
      if (newStatsEntry == null)
      {
        newStatsEntry = new AccessStatsEntry(newInterval);
        newStats.statsByInterval.put(newInterval, newStatsEntry);
      }

      // merge the old entry into the new entry:

      newStatsEntry.incrementBy(oldStats);
    }

    return(newStats);
  }

  /**
   * Clears this instance from all information.
   * @see #reset()
   */
  public final void clear()
  {
    // Drops intervals as well; compare reset(), which keeps them with zero counts.
    visits.clear();
    statsByInterval.clear();
  }

  /**
   * Resets all statistics information to zero, but keeps the time interval entries.
   * @see #clear()
   */
  public final void reset()
  {
    // Entries stay in the map with zero counts, so getSize() is unchanged afterwards.
    visits.reset();
    for (AccessStatsEntry stat : statsByInterval.values())
    {
      stat.reset();
    }
  }

  /**
   * Returns an array of the statistics with their time intervals sorted by time.
   * @return An array of stats which were sorted by time.
   */
  public final AccessStatsEntry [] getStatsSortedByTime()
  {
    AccessStatsEntry [] result = new AccessStatsEntry[statsByInterval.size()];
    statsByInterval.values().<AccessStatsEntry>toArray(result);

    // The order comes from AccessStatsEntry.compareByTime, which puts later interval starts first.
    Arrays.sort(result, new Comparator<AccessStatsEntry>()
    {

      public final int compare(AccessStatsEntry pStats1, AccessStatsEntry pStats2)
      {
        if (pStats1 == pStats2)
        {
          return(0);
        }
        if (pStats1 == null)
        {
          return(-1);
        }
        return(pStats1.compareByTime(pStats2));
      }

    });

    return(result);
  }

  /**
   * Consolidates the number of hits in all time intervals.
   * @return That value, which is supposed to be >= 0.
   */
  public final int getTotalHitCount()
  {
    int nHitCount = 0;
    for (AccessStatsEntry stats : statsByInterval.values())
    {
      // Summed over all intervals, including ones left at zero by reset().
      nHitCount += stats.getHitCount();
    }
    return(nHitCount);
  }

  /**
   * Returns the number of registered visits.
   * @return That value, which is supposed to be >= 0.
   * @see #getVisits()
   */
  public final int getTotalVisitCount()
  {
    return(visits.getSize());
  }

  /**
   * Returns the sum of the traffic of all time intervals in bytes.
   * @return That value, which is supposed to be >= 0.
   */
  public final long getTotalTrafficByteCount()
  {
    long lnByteCount = 0;
    for (AccessStatsEntry stats : statsByInterval.values())
    {
      // Accumulated as long, matching the per-entry byte counts.
      lnByteCount += stats.getByteCount();
    }
    return(lnByteCount);
  }

}
