// Stand-in for androidx.core.content.ContextCompat (androidx.core is not on Maven Central; firebase-common and
// firebase-iid call it): only the members those libraries call, on the platform calls they stand for.
package androidx.core.content;

import android.content.Context;
import android.os.Build;

import java.io.File;

public class ContextCompat {
    protected ContextCompat() {
    }

    public static Context createDeviceProtectedStorageContext(Context context) {
        return Build.VERSION.SDK_INT >= 24 ? context.createDeviceProtectedStorageContext() : null;
    }

    public static boolean isDeviceProtectedStorage(Context context) {
        return Build.VERSION.SDK_INT >= 24 && context.isDeviceProtectedStorage();
    }

    public static File getNoBackupFilesDir(Context context) {
        return context.getNoBackupFilesDir();
    }

    @SuppressWarnings("deprecation")
    public static int getColor(Context context, int id) {
        return Build.VERSION.SDK_INT >= 23 ? context.getColor(id) : context.getResources().getColor(id);
    }
}
