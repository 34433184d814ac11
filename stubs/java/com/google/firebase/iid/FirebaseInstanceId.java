/*
 * Stand-in for Firebase instance ids (a push service): one random token per install, issued when
 * Firebase starts the app's instance-id service; until then getToken gives null.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String id = UUID.randomUUID().toString();
    private String token;
    private long creationTime;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    synchronized void emitirToken() {
        if (token == null) {
            token = id + ":" + UUID.randomUUID().toString().replace("-", "");
            creationTime = System.currentTimeMillis();
        }
    }

    public synchronized String getToken() {
        return token;
    }

    public String getId() {
        return id;
    }

    public synchronized long getCreationTime() {
        return creationTime;
    }
}
