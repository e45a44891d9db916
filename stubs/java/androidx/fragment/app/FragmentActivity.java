// Stand-in for androidx.fragment.app.FragmentActivity (androidx.fragment is not on Maven Central; Play services'
// GoogleApiClient.Builder and GoogleApiAvailability name it for auto-managed clients and error dialogs, which
// this app does not use; its screens are support-library activities). Only the type, as an Activity.
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
