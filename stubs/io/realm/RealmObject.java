/*
 * Stand-in for Realm's RealmObject (io.realm, Android native code that cannot load here): the base
 * class of the objects the in-memory Realm of stubs/ stores.
 */
package io.realm;

public abstract class RealmObject {
}
