package net.brirodor.net.wsal;

import java.util.Arrays;
import java.util.Comparator;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.TimeGranularity;
import net.brirodor.util.TimeInterval;
import net.brirodor.util.stats.CountedObject;
import net.brirodor.util.stats.CounterStats;

/**
 * Statistics for entries which occured in a time interval and represent requests to resources on a web server.
 */
public final class AccessVisits
{

  /**
   * Decides the length of the intervals that hits and visits are grouped into.
   */
  private final TimeGranularity granularity;

  private final CounterStats<AccessVisit> counterStats = new CounterStats<AccessVisit>();

  /**
   * Cached last interval, so consecutive hits in the same interval skip TimeInterval.intervalOf.
   * clear() and reset() forget it.
   */
  private transient TimeInterval lastInterval;

  public AccessVisits()
  {
    this(TimeGranularity.DAILY);
  }

  public AccessVisits(TimeGranularity pGranularity)
  {
    super();
    granularity = ArgumentTool.nonNullArgument(pGranularity, "pGranularity");
  }

  /**
   * Returns the granularity of this statistics instance.
   * @return That enum value which is supposed to be != null.
   */
  public final TimeGranularity getGranularity()
  {
    return(granularity);
  }

  /**
   * Returns the statistics for the visits.
   * @return That instance which is supposed to be != null.
   */
  public final CounterStats<AccessVisit> getStats()
  {
    return(counterStats);
  }
  
  /**
   * Returns an array of the statistics with their time intervals sorted by time.
   * @return An array of stats which were sorted by time.
   */
  public final CountedObject<AccessVisit> [] getVisitsSortedByTime()
  {
    CountedObject<AccessVisit> [] result = counterStats.getStats();

    // The order comes from AccessVisit.compareByTime.
    Arrays.sort(result, new Comparator<CountedObject<AccessVisit>>()
    {

      public final int compare(CountedObject<AccessVisit> pVisit1, CountedObject<AccessVisit> pVisit2)
      {
        if (pVisit1 == pVisit2)
        {
          return(0);
        }
        if (pVisit1 == null)
        {
          return(-1);
        }
        return(pVisit1.getInstance().compareByTime(pVisit2.getInstance()));
      }

    });

    return(result);
  }

  /**
   * Returns the average number of hits from visitors.
   * @return That value, which is supposed to be >= 0.
   */
  public final double getAverageHits()
  {
    int nSize = counterStats.getSize();
    // An empty instance yields 0.0 instead of dividing by zero.
    return(nSize > 0?
      (double)counterStats.getTotalCount() / (double)nSize
      : 0.0d);
  }

  /**
   * Returns the number of entries in this visit statistics.
   * @return That value, which is supposed to be >= 0.
   */
  public final int getSize()
  {
    return(counterStats.getSize());
  }

  /**
   * Registers a hit into its time interval as a visit metric.
   * @param pLogEntry An entry which represents a "hit", which is supposed to be != null.
   * @return That access visit counted object, which is supposed to be != null and whose count gives the number of hits so far.
   */
  public final CountedObject<AccessVisit> registerHit(LogFileEntry pLogEntry)
  {
    // note: the last interval is reused while consecutive times fall into it

    long lnTimeMillisec = pLogEntry.getParsedTimestamp();

    // Out-of-order timestamps still work: they just fall back to computing the interval afresh.
    TimeInterval newInterval = (((this.lastInterval != null) && this.lastInterval.contains(lnTimeMillisec))?
      this.lastInterval :
      TimeInterval.intervalOf(lnTimeMillisec, this.granularity));
    this.lastInterval = newInterval;

    // A visit is identified by host and interval. The same host in another interval is a separate
    // visit.
    AccessVisit visit = new AccessVisit(pLogEntry.getHostIdentification(), newInterval);

    // find previous visit in time interval:

    return(counterStats.count(visit));
  }

  /**
   * Registers an existing visit into its time interval, which may be different than this instance's interval length.
   * @param pVisitsSource An access visit counted object whose interval and counted hits to merge into this instance, which is supposed to be != null.
   * @return That access visit counted object, which is supposed to be != null and whose count gives the number of times the visit was registered at the same interval.
   */
  public final CountedObject<AccessVisit> registerVisits(CountedObject<AccessVisit> pVisitsSource)
  {
    // note: the last interval is reused while consecutive times fall into it

    AccessVisit originalVisit = pVisitsSource.getInstance();
    // The source interval's start selects the target interval. condenseTo checks that each source
    // interval lands in exactly one target.
    long lnTimeMillisec = originalVisit.getTimeInterval().getStart();

    TimeInterval newInterval = (((this.lastInterval != null) && this.lastInterval.contains(lnTimeMillisec))?
      this.lastInterval :
      TimeInterval.intervalOf(lnTimeMillisec, this.granularity));
    this.lastInterval = newInterval;

    AccessVisit newVisit = new AccessVisit(originalVisit.getHostIdentification(), newInterval);

    // find previous visit in time interval:

    return(counterStats.count(newVisit, pVisitsSource.getCount()));
  }

  /**
   * Clears all time intervals and statistics.
   */
  public final void clear()
  {
    counterStats.clear();
    // The cached interval is dropped together with the counts.
    lastInterval = null;
  }

  /**
   * Resets the statistics and forgets the last used time interval.
   */
  public final void reset()
  {
    counterStats.reset();
    // Also dropped here, so the next registration recomputes its interval.
    lastInterval = null;
  }

}
