/*
 * Stand-in for Firebase's InstanceIdResult (push service that cannot be had here; see
 * FirebaseInstanceId).
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
