/*
 * Stand-in for Realm's Sort (stubs/: Realm's Android native code cannot load here).
 */
package io.realm;

public enum Sort {
    ASCENDING, DESCENDING
}
