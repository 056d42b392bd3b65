/*
 * Read and write access to StoredItem values keyed by an int index.
 */
package com.mivorio.dev518376.app501463;

public interface IndexedStore {
    StoredItem get(int index);
    void put(int index, StoredItem item);
}
