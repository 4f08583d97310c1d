/*
 * Compares objects by their own compareTo, as a reusable singleton ordering whose reverse is a
 * separate shared singleton.
 */
package unnamed;

import java.io.Serializable;

public final class NaturalOrdering extends Ordering implements Serializable {
    static final NaturalOrdering INSTANCE = new NaturalOrdering();

    public final String toString() {
        return "Ordering.natural()";
    }

    @Override
    public final int compare(Object left, Object right) {
        Comparable leftComparable = (Comparable) left;
        Comparable rightComparable = (Comparable) right;
        // null checks on both arguments
        leftComparable.getClass();
        rightComparable.getClass();
        // Ordering follows the left operand's compareTo, so mixing types that cannot compare with
        // each other throws a ClassCastException.
        return leftComparable.compareTo(rightComparable);
    }

    @Override
    public final Ordering reverse() {
        return ReversedNaturalOrdering.INSTANCE;
    }

    public NaturalOrdering() {
        super(0);
    }
}
