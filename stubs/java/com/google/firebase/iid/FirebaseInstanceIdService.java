// Stand-in for com.google.firebase.iid.FirebaseInstanceIdService, which no served firebase-iid still has
// (the real firebase-iid is on the class path beside it): only the member this app overrides. As the
// library did, a start of the service (action com.google.firebase.INSTANCE_ID_EVENT) calls onTokenRefresh.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    /** Called when the instance id token may have changed. */
    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
