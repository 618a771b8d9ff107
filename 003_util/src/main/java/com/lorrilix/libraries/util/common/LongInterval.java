package com.lorrilix.libraries.util.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Both bounds are inclusive: [3, 5] holds 3, 4 and 5.
 */
public class LongInterval extends Interval<Long> implements Iterable<Long>, Serializable {
	private static final long serialVersionUID = -3403611686874777232L;

	public LongInterval (long lower, long upper) {
        this(Long.valueOf(lower), Long.valueOf(upper));
    }

    /**
     * Creates an new interval.
     *
     * @param lower lower boundary of the interval.
     * @param upper upper boundary of the interval.
     */
    public LongInterval (Long lower, Long upper) {
        super(lower, upper);
    }

    private long lower () { return getLower().longValue(); }
    private long upper () { return getUpper().longValue(); }

    /**
     * For example, [3, 5] gives 5 - 3 + 1 = 3. For [Long.MIN_VALUE, Long.MAX_VALUE] the long
     * arithmetic overflows to 0.
     */
    public long count () { return upper() - lower() + 1; }

    /**
     * Determines, if two intervals are adjacent. Two integer intervals
     * are adjacent, if and only if their upper, respectively lower,
     * boundaries have distance one to each other.
     *
     * @param that the other inverval.
     * @return <code>true</code>, if the given intervals are adjacent.
     */
    public boolean adjacent (LongInterval that) {
        // Only touching without overlap counts: [1, 3] and [4, 6] are adjacent, while [1, 3] and
        // [3, 6] are not. upper() + 1 wraps around at Long.MAX_VALUE.
        if (this.upper() + 1 == that.lower() || that.upper() + 1 == this.lower()) { return true; }
        else { return false; }
    }

    /**
     * Computes the difference of the current interval and given
     * interval <code>b</code>. The result is a list of intervals
     * since <code>b</code> can potentially cut off multiple pieces
     * from the current interval.
     *
     * @param b the interval that should be subtracted from the current
     * instance of the interval.
     * @return a list of intervals.
     */
    public List<LongInterval> subtract (LongInterval b) {
        // For example, [1, 10] minus [4, 6] gives [1, 3] and [7, 10], and [1, 10] minus [0, 4]
        // gives [5, 10]. The returned lists are fixed-size or immutable, and the disjoint case
        // returns this instance itself.
        List<LongInterval> result;

        long a1 = lower(), a2 = upper();
        long b1 = b.lower(), b2 = b.upper();

        // The branches cover every case in which both intervals have lower <= upper; the exception
        // can only be reached otherwise.
        if (b1 <= a1 && a2 <= b2) {
            // keine uebriggebliebenen intervalle
            result = Collections.emptyList();
        }
        else if (b2 < a1 || a2 < b1) {
            // intervalle enthalten keine gemeinsamen elemente
            // in dem fall wird das eigene intervall in der einelementigen liste zurueckgeliefert
            result = Arrays.asList(this);
        }
        else if (b1 <= a1 && b2 < a2) {
            // untere teilmenge weggeschnitten
            result = Arrays.asList(new LongInterval(b2 + 1, a2));
        }
        else if (a1 < b1 && a2 <= b2) {
            // obere teilmenge weggeschnitten
            result = Arrays.asList(new LongInterval(a1, b1 - 1));
        }
        else if (a1 < b1 && b2 < a2) {
            // die mitte wird weggeschnitten
            result = Arrays.asList(new LongInterval(a1, b1 - 1), new LongInterval(b2 + 1, a2));
        }
        else throw new IllegalStateException("???");

        return result;
    }

    /**
     * Computes the intersection of the current instance and the
     * given interval <code>that</code>.
     *
     * @param that the other interval.
     * @return the intersection of the current instance with <code>that</code>, of <code>null</code> if no intersection
     * exists.
     */
    public LongInterval intersect (LongInterval that) {
        LongInterval result = null;

        long a1 = this.lower(), a2 = this.upper();
        long b1 = that.lower(), b2 = that.upper();

        // Bounds are inclusive, so [1, 3] and [3, 5] meet in [3, 3], while the adjacent [1, 3] and
        // [4, 5] give null.
        if (a1 <= b2 && b1 <= a2) {
            long i1 = Math.max(a1, b1);
            long i2 = Math.min(a2, b2);
            result = new LongInterval(i1, i2);
        }

        return result;
    }

    @Override
    public Iterator<Long> iterator () {
        return new Iterator<Long>() {
            // upper() is read on every hasNext. For an interval ending at Long.MAX_VALUE, i wraps
            // around after that value and iteration does not stop.
            private long i = lower();

            @Override
            public boolean hasNext () {
                if (i <= upper()) return true;
                else return false;
            }

            @Override
            public Long next () { return i++; }

            @Override
            public void remove () {
                throw new UnsupportedOperationException();
            }
        };
    }
    
    /**
     * Returns a new list and leaves the argument collection unchanged.
     */
    public static List<LongInterval> simplify (Collection<LongInterval> intervals) {
        return copyAndSimplify(intervals);
    }    

    /**
     * Sorts a copy by the ordering Interval defines, then merges neighbours that intersect or
     * touch: [4, 6], [1, 3], [10, 12] becomes [1, 6], [10, 12].
     */
    private static List<LongInterval> copyAndSimplify (Collection<LongInterval> intervals) {
        List<LongInterval> simplified = new ArrayList<LongInterval>(intervals);
        Collections.sort(simplified);
        
        int curr = 0;
        while (curr < simplified.size() - 1) {
            int next = curr + 1;
            
            LongInterval interval1 = simplified.get(curr);
            LongInterval interval2 = simplified.get(next);
            
            if (interval1.intersects(interval2) || interval1.adjacent(interval2)) {
                interval1 = superInterval(interval1, interval2);
                // curr stays in place after a merge, so the widened interval is also compared with
                // the one that follows.
                simplified.set(curr, interval1);
                simplified.remove(next);
            }
            else {
                ++curr;
            }
        }

        return simplified;
    }

    public static LongInterval superInterval (LongInterval a, LongInterval b) {
        long lower = Math.min(a.lower(), b.lower());
        long upper = Math.max(a.upper(), b.upper());
        return new LongInterval(lower, upper);
    }

    /**
     * For example, within [0, 20] the intervals [3, 5] and [8, 9] leave [0, 2], [6, 7] and [10,
     * 20]. The given intervals are assumed to lie within superInterval and are not clipped to it.
     */
    public static List<LongInterval> complement (LongInterval superInterval, List<LongInterval> intervals) {
        // make a defensive copy
        intervals = copyAndSimplify(intervals);

        List<LongInterval> complements = new ArrayList<LongInterval>();
        if (!intervals.isEmpty()) {
            long cl, cu;
            cl = superInterval.lower();
            // cu equal to cl marks where a candidate gap starts; a gap is recorded only if the
            // next interval begins after it.
            cu = cl;
            for (LongInterval interval : intervals) {
                if (interval.lower() > cu) {
                    cu = interval.lower() - 1;
                    complements.add(new LongInterval(cl, cu));
                }

                // The next gap can start no earlier than one past this interval.
                cl = interval.upper() + 1;
                cu = cl;
            }
            if (intervals.size() > 0) {
                LongInterval last = intervals.get(intervals.size() - 1);
                if (last.upper() < superInterval.upper()) {
                    complements.add(new LongInterval(last.upper() + 1, superInterval.upper()));
                }
            }
        }
        else {
            // With no intervals nothing is removed, so the complement is superInterval itself.
            complements.add(superInterval);
        }

        return complements;
    }

    /**
     * Returns true, if two intervals are disjoint.
     *
     * @param a one interval.
     * @param b the other interval.
     * @return true, if the intervals are disjoint.
     */
    public static boolean disjoint (LongInterval a, LongInterval b) {
        // Intervals that only touch, such as [1, 3] and [3, 5], are not disjoint.
        if (a.intersect(b) == null) { return true; }
        else { return false; }
    }
}
