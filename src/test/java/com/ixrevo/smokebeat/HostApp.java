package com.ixrevo.smokebeat;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.Robolectric;

/**
 * Android's part before the app starts: it creates the manifest's content providers (FirebaseInitProvider
 * starts FirebaseApp from the project's settings), then calls the application's onCreate. Robolectric only
 * creates a provider when it is asked for.
 */
public class HostApp extends MyApp {
    @Override
    @SuppressWarnings("unchecked")
    public void onCreate() {
        try {
            ProviderInfo[] providers = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo info : providers == null ? new ProviderInfo[0] : providers) {
                Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(info.name)).create(info);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
