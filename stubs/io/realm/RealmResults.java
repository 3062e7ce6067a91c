/*
 * Stand-in for Realm's RealmResults (stubs/): the objects a query found, as a List.
 */
package io.realm;

import java.util.ArrayList;
import java.util.Collection;

public class RealmResults<E> extends ArrayList<E> {

    RealmResults(Collection<E> found) {
        super(found);
    }
}
