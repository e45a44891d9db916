// Stand-in for androidx.core.os.UserManagerCompat (androidx.core is not on Maven Central; firebase-common calls
// it): only the member it calls.
package androidx.core.os;

import android.content.Context;
import android.os.Build;
import android.os.UserManager;

public class UserManagerCompat {
    private UserManagerCompat() {
    }

    public static boolean isUserUnlocked(Context context) {
        return Build.VERSION.SDK_INT < 24 || context.getSystemService(UserManager.class).isUserUnlocked();
    }
}
