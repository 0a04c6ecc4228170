/*
 * A LinkedHashMap capped at 16 entries; each insertion that makes it 17 evicts the oldest-inserted
 * entry.
 */
package com.pelreren.simlosslessplay;

import java.util.LinkedHashMap;
import java.util.Map;

final class BoundedLinkedMap extends LinkedHashMap {
    BoundedLinkedMap() {
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry entry) {
        return size() > 16;
    }
}
