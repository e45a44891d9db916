package com.ixrevo.smokebeat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.ixrevo.smokebeat.receivers.FirebaseListenerService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

/** Firebase issues a new token and starts FirebaseListenerService; the app sends the token to the server. */
@RunWith(AppTestRunner.class)
public class FcmTokenTest {
    @Test
    public void tokenRefreshSendsTheNewToken() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Firebase's part: its registrar (from its library manifest), the project's options, the token it issued.
        ServiceInfo discovery = new ServiceInfo();
        discovery.name = "com.google.firebase.components.ComponentDiscoveryService";
        discovery.packageName = app.getPackageName();
        discovery.applicationInfo = app.getApplicationInfo();
        discovery.metaData = new Bundle();
        discovery.metaData.putString("com.google.firebase.components:com.google.firebase.iid.Registrar",
                "com.google.firebase.components.ComponentRegistrar");
        shadowOf(app.getPackageManager()).addOrUpdateService(discovery);
        FirebaseApp.initializeApp(app, new FirebaseOptions.Builder().setApplicationId("1:1234567890:android:0a1b2c3d")
                .setGcmSenderId("1234567890").setProjectId("smokebeat-test").setApiKey("test-api-key").build());
        StubServer server = new StubServer();
        server.start(0);
        try {
            long uid = Hosted.signIn(server, "+15550107");
            app.getSharedPreferences("com.google.android.gms.appid", 0).edit().putString("|T|1234567890|*", new JSONObject()
                    .put("token", "fcm-token-2").put("appVersion", "34310").put("timestamp", System.currentTimeMillis()).toString()).commit();
            Robolectric.buildService(FirebaseListenerService.class).create().startCommand(0, 1);
            Hosted.waitFor(() -> "fcm-token-2".equals(server.user(uid).fcmToken));
        } finally {
            server.stop();
        }
    }
}
