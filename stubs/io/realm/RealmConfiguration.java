/*
 * Stand-in for Realm's RealmConfiguration (stubs/): the stand-in has one store, the default one.
 */
package io.realm;

public class RealmConfiguration {

    static final RealmConfiguration DEFAULT = new RealmConfiguration();
}
