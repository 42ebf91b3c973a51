package net.brirodor.net.stats;

import java.util.Calendar;

import net.brirodor.util.CompareTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;

import org.jfree.data.time.RegularTimePeriod;

/**
 * An extension of RegularTimePeriod with millisecond granularity.
 */
final class MillisPeriod extends RegularTimePeriod {
	/**
	 * The start of the period. It must not be after the end.
	 */
	private final long start;
	
	/**
	 * The end of the period. It must not be before start.
	 */
	private final long end;
	
	/**
	 * Creates a new instance. It must be that start <= end.
	 * 
	 * @param pnStart the start in milliseconds
	 * @param pnEnd the end in milliseconds
	 */
	public MillisPeriod(final long pnStart, final long pnEnd) {
		// Both bounds are inclusive (length = end - start + 1), so start == end is a
		// one-millisecond period.
		super();
		if (pnStart > pnEnd) {
			throw new IllegalArgumentException("start must be <= end: start=" + pnStart + ", end=" + pnEnd);
		}
		this.start = pnStart;
		this.end = pnEnd;
	}

	/* (non-Javadoc)
	 * @see org.jfree.data.time.RegularTimePeriod#previous()
	 */
	@Override
	public final RegularTimePeriod previous() {
		MillisPeriod oRetval = null;
		// For example, 0..9 has length 10, so the previous period is -10..-1, and 5..5 gives 4..4.
		// Null is returned only when the shifted bounds overflow.
		final long length = this.end - this.start + 1;
		final long previousStart = this.start - length;
		final long previousEnd = this.end - length;
		if (previousStart <= previousEnd) {
			oRetval = new MillisPeriod(previousStart, previousEnd);
		}
		return oRetval;
	}

	/* (non-Javadoc)
	 * @see org.jfree.data.time.RegularTimePeriod#next()
	 */
	@Override
	public final RegularTimePeriod next() {
		MillisPeriod oRetval = null;
		// For example, 0..9 gives 10..19, and 5..5 gives 6..6. The same null rule applies.
		final long length = this.end - this.start + 1;
		final long nextStart = this.start + length;
		final long nextEnd = this.end + length;
		if (nextStart <= nextEnd) {
			oRetval = new MillisPeriod(nextStart, nextEnd);
		}
		return oRetval;
	}

	/* (non-Javadoc)
	 * @see org.jfree.data.time.RegularTimePeriod#getSerialIndex()
	 */
	@Override
	public final long getSerialIndex() {
		// Periods that share a start share a serial index.
		return this.start;
	}

	/* (non-Javadoc)
	 * @see org.jfree.data.time.RegularTimePeriod#getFirstMillisecond()
	 */
	@Override
	public final long getFirstMillisecond() {
		return this.start;
	}

	/* (non-Javadoc)
	 * @see org.jfree.data.time.RegularTimePeriod#getFirstMillisecond(java.util.Calendar)
	 */
	@Override
	public final long getFirstMillisecond(final Calendar ppCalendar) {
		// The calendar is ignored; times are absolute milliseconds from the epoch.
		return this.start;
	}

	/* (non-Javadoc)
	 * @see org.jfree.data.time.RegularTimePeriod#getLastMillisecond()
	 */
	@Override
	public final long getLastMillisecond() {
		return this.end;
	}

	/* (non-Javadoc)
	 * @see org.jfree.data.time.RegularTimePeriod#getLastMillisecond(java.util.Calendar)
	 */
	@Override
	public final long getLastMillisecond(final Calendar ppCalendar) {
		return this.end;
	}

	/* (non-Javadoc)
	 * @see org.jfree.data.time.RegularTimePeriod#peg(java.util.Calendar)
	 */
	@Override
	public final void peg(final Calendar ppCalendar) {
		// the given calendar is ignored, as the period is defined in milliseconds from the epoch
	}

	/* (non-Javadoc)
	 * @see org.jfree.data.time.RegularTimePeriod#compareTo(java.lang.Object)
	 */
	@Override
	public final int compareTo(final Object pnoOther) {
		if (this == pnoOther) {
			return 0;
		}
		if (pnoOther == null) {
			return 1;
		}
		// Different classes are ordered by class name. Null sorts before any period.
		if (this.getClass() != pnoOther.getClass()) {
			return this.getClass().getName().compareTo(pnoOther.getClass().getName());
		}
		return this.compareByRange(pnoOther);
	}
	
	/**
	 * Compares by start, then by end.
	 */
	protected int compareByRange(final Object pnoOther) {
		final MillisPeriod oOther = (MillisPeriod) pnoOther;
		int iRet;
		if ((iRet = CompareTool.compare(this.start, oOther.start)) != 0) {
			return iRet;
		}
		if ((iRet = CompareTool.compare(this.end, oOther.end)) != 0) {
			return iRet;
		}
		// Reached only with iRet 0, i.e. start and end both equal.
		return iRet;
	}

	@Override
	public final boolean equals(final Object pnoObject) {
		if (pnoObject == this) {
			return true;
		}
		if ((pnoObject == null) || (this.getClass() != pnoObject.getClass())) {
			return false;
		}
		return this.isEqual(pnoObject);
	}

	/**
	 * Determines whether the given other object is equal to this one.
	 * 
	 * @param pnoObject the other object
	 * @returns whether the other object is equal
	 */
	protected boolean isEqual(final Object pnoObject) {
		final MillisPeriod oOther = (MillisPeriod) pnoObject;
		return 
			EqualTool.equals(this.start, oOther.start)
			 && EqualTool.equals(this.end, oOther.end)
		;
	}

	@Override
	public final int hashCode() {
		// The class hash is mixed in to match the exact-class check in equals.
		return HashTool.combine(getClass().hashCode(), this.computeHashCode());
	}

	/**
	 * This method is invoked by {@link #hashCode()}.
	 */
	protected int computeHashCode() {
		return HashTool.combine(
			 HashTool.compute(this.start),
			 HashTool.compute(this.end)
			 );
	}
}
