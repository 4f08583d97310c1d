/*
 * Entry-set view of a CompactMap: each iterator call creates a new CompactMapEntryIterator over
 * the map, and size reads the map's size field on every call, so the view follows later changes to
 * the map.
 */
package unnamed;

import java.util.AbstractSet;
import java.util.Iterator;

public final class MapEntrySet extends AbstractSet {
    public final CompactMap map;

    public MapEntrySet(CompactMap map) {
        this.map = map;
    }

    @Override
    public final Iterator iterator() {
        return new CompactMapEntryIterator(this.map);
    }

    @Override
    public final int size() {
        return this.map.size;
    }
}
