// Stand-in for com.google.firebase.iid.internal.FirebaseInstanceIdInternal (firebase-iid-interop, not served here;
// firebase-iid's Registrar publishes FirebaseInstanceId through it): only the members that class implements.
package com.google.firebase.iid.internal;

public interface FirebaseInstanceIdInternal {
    String getId();

    String getToken();
}
