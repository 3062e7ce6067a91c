/*
 * Stand-in for Realm (io.realm, whose Android native code cannot load here): a small in-memory
 * object store with one default instance. Stored objects are the objects themselves, so setters
 * called on an object after it is stored change the stored row. Like Realm on one thread, it
 * counts opens, and it is closed once every open has been closed.
 */
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class Realm {

    private static final Realm defaultInstance = new Realm();

    private final List<RealmObject> objects = new ArrayList<>();
    private int openCount;

    public interface Transaction {
        void execute(Realm realm);
    }

    public static Realm getDefaultInstance() {
        synchronized (defaultInstance) {
            defaultInstance.openCount++;
        }
        return defaultInstance;
    }

    public static RealmConfiguration getDefaultConfiguration() {
        return RealmConfiguration.DEFAULT;
    }

    /**
     * The opens of the store that are not closed yet.
     */
    public static int getGlobalInstanceCount(RealmConfiguration configuration) {
        synchronized (defaultInstance) {
            return defaultInstance.openCount;
        }
    }

    public synchronized boolean isClosed() {
        return openCount <= 0;
    }

    public synchronized void close() {
        openCount--;
    }

    public synchronized void executeTransaction(Transaction transaction) {
        transaction.execute(this);
    }

    @SuppressWarnings("unchecked")
    public synchronized <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        List<E> found = new ArrayList<>();
        for (RealmObject object : objects) {
            if (clazz.isInstance(object)) {
                found.add((E) object);
            }
        }
        return new RealmQuery<>(found);
    }

    public synchronized <E extends RealmObject> E createObject(Class<E> clazz) {
        try {
            E object = clazz.getDeclaredConstructor().newInstance();
            objects.add(object);
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + clazz, e);
        }
    }

    /**
     * Stores the object unless this very object is stored already.
     */
    public synchronized void insert(RealmObject object) {
        for (RealmObject stored : objects) {
            if (stored == object) {
                return;
            }
        }
        objects.add(object);
    }

    /**
     * The stored objects in a new list, which stays readable after close.
     */
    public synchronized <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        objects.forEach(copies::add);
        return copies;
    }

    public synchronized <E extends RealmObject> E copyToRealm(E object) {
        insert(object);
        return object;
    }

    public synchronized void delete(Class<? extends RealmObject> clazz) {
        objects.removeIf(clazz::isInstance);
    }

    public synchronized void deleteAll() {
        objects.clear();
    }
}
