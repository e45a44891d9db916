package com.ixrevo.smokebeat;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.PersistableBundle;

import com.firebase.jobdispatcher.JobDispatcherService;
import com.ixrevo.configuration.Configuration;
import com.ixrevo.managers.RegistrationManager;
import com.ixrevo.network.NetworkManager;

import java.lang.reflect.Constructor;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

/** The hosts' part in the tests of jobs a host starts: a signed-in user, Android running a scheduled job. */
public final class Hosted {
    private Hosted() {
    }

    /** Waits (running the main looper) until the condition holds, up to 10 s. */
    public static void waitFor(BooleanSupplier condition) throws Exception {
        if (!AppHost.waitFor(condition, 10000)) {
            throw new AssertionError("condition not reached");
        }
    }

    /** Firebase's part: the token it issued for the project's sender, where FirebaseInstanceId keeps it. */
    public static void issueFcmToken(String token) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("com.google.android.gms.appid", 0).edit().putString("|T|100000000000|*",
                new JSONObject().put("token", token).put("appVersion", "1").put("timestamp", System.currentTimeMillis()).toString()).commit();
    }

    /** Signs a phone number up at the stand-in server through the app's registration calls; returns the uid. */
    public static long signIn(StubServer server, String phone) throws Exception {
        return AppHost.register(server, phone).uid;
    }

    /** Android runs the pending platform job of the jobdispatcher tag now; returns the platform job service. */
    public static JobDispatcherService runJob(String tag) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JobInfo info = null;
        for (JobInfo pending : app.getSystemService(JobScheduler.class).getAllPendingJobs()) {
            if (pending.getId() == tag.hashCode()) {
                info = pending;
            }
        }
        assertNotNull("no job scheduled for " + tag, info);
        String name = info.getExtras().getString("jobdispatcher_service");
        Intent bind = new Intent().setClassName(app, name);
        Service target = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, name), target.onBind(bind));
        JobDispatcherService host = Robolectric.buildService(JobDispatcherService.class).create().get();
        host.onStartJob(parameters(info));
        AppHost.idle(100);
        return host;
    }

    private static JobParameters parameters(JobInfo info) throws Exception {
        Constructor<?> made = null;
        for (Constructor<?> c : JobParameters.class.getDeclaredConstructors()) {
            if (c.getParameterCount() > 3 && c.getParameterTypes()[0] == IBinder.class) {
                made = c;
            }
        }
        Class<?>[] types = made.getParameterTypes();
        Object[] args = new Object[types.length];
        boolean idSet = false;
        for (int i = 0; i < types.length; i++) {
            if (types[i] == int.class) {
                args[i] = idSet ? 0 : info.getId();
                idSet = true;
            } else if (types[i] == boolean.class) {
                args[i] = false;
            } else if (types[i] == PersistableBundle.class) {
                args[i] = info.getExtras();
            }
        }
        made.setAccessible(true);
        return (JobParameters) made.newInstance(args);
    }
}
