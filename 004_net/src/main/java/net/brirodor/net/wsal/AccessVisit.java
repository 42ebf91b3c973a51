package net.brirodor.net.wsal;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.CompareTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.TimeInterval;

/**
 * A visit: the requests of one host in one time interval. Two visits are equal if host and
 * interval are equal.
 */
public final class AccessVisit
{

  private final String hostIdentification;

  private final TimeInterval timeInterval;

  public AccessVisit(String pHostIdentification, TimeInterval pInterval)
  {
    super();
    hostIdentification = ArgumentTool.nonNullArgument(pHostIdentification, "pHostIdentification");
    timeInterval = ArgumentTool.nonNullArgument(pInterval, "pInterval");
  }

  /**
   * Returns the host which made the requests.
   * @return That host, as logged, which is supposed to be != null.
   */
  public final String getHostIdentification()
  {
    return(hostIdentification);
  }

  /**
   * Returns the time interval of this visit.
   * @return That interval, which is supposed to be != null.
   */
  public final TimeInterval getTimeInterval()
  {
    return(timeInterval);
  }

  /**
   * Descending by interval start, like AccessStatsEntry.compareByTime, then ascending by host.
   * A null argument compares as smaller than any visit.
   */
  public final int compareByTime(AccessVisit pVisit)
  {
    if (this == pVisit)
    {
      return(0);
    }
    if (pVisit == null)
    {
      return(1);
    }
    int nResult = -CompareTool.compare(timeInterval.getStart(), pVisit.timeInterval.getStart());
    return((nResult != 0)? nResult : hostIdentification.compareTo(pVisit.hostIdentification));
  }

  @Override
  public final boolean equals(Object pObject)
  {
    if (pObject == this)
    {
      return(true);
    }
    if (!(pObject instanceof AccessVisit))
    {
      return(false);
    }
    AccessVisit other = (AccessVisit)pObject;
    return(EqualTool.equals(hostIdentification, other.hostIdentification)
      && EqualTool.equals(timeInterval, other.timeInterval));
  }

  @Override
  public final int hashCode()
  {
    return(HashTool.combine(HashTool.compute(hostIdentification), HashTool.compute(timeInterval)));
  }

  @Override
  public final String toString()
  {
    return(hostIdentification + " " + timeInterval);
  }

}
