package com.mivorio.dev518376.app501463;

/**
 * A value kept in an IndexedStore.
 */
public class StoredItem {
}
