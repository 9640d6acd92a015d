/*
 * Gives one UUID token per process that is never null, unlike Firebase, whose getToken can return
 * null before the server issues a token.
 */
package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for Firebase's instance-id library, which no registry here serves. It gives this
 * install a random token of its own, made on first use and kept while the app runs; no push
 * service is behind it.
 */
public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public String getToken() {
        return token;
    }
}
