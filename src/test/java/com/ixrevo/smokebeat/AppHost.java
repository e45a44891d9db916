package com.ixrevo.smokebeat;

import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import com.ixrevo.configuration.Configuration;
import com.ixrevo.configuration.UserConfig;
import com.ixrevo.managers.RegistrationManager;
import com.ixrevo.network.NetworkManager;

import org.robolectric.Robolectric;
import stubs.server.StubServer;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The host's part shared by the start and the tests: the device key store, screens, pictures. */
public final class AppHost {
    private AppHost() {
    }

    /** Runs the main looper for the given time, as the phone's clock would. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Launches the activity that an intent names, up to resumed and visible. */
    public static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next activity the app started, launched as Android would. */
    public static Activity followNextStarted() throws ClassNotFoundException {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : launch(next);
    }

    /** The texts a person sees on the screen. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the screen at a phone's size into a PNG file (needs Robolectric's native graphics). */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = 1080;
        int height = 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        // Dialogs have windows of their own: each one showing is drawn over the screen, dimmed behind it.
        boolean dimmed = false;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                View top = dialog.getWindow().getDecorView();
                top.measure(View.MeasureSpec.makeMeasureSpec(width * 9 / 10, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
                top.layout(0, 0, top.getMeasuredWidth(), top.getMeasuredHeight());
                if (!dimmed) {
                    canvas.drawColor(0x99000000);
                    dimmed = true;
                }
                canvas.save();
                canvas.translate(width / 20f, (height - top.getMeasuredHeight()) / 2f);
                top.draw(canvas);
                canvas.restore();
            }
        }
        File file = new File(System.getProperty("basedir"), "target/screens/" + name + ".png").getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Points the app at a server as a person would: six taps on the registration screen, Custom, the address, OK. */
    public static void chooseCustomServer(Activity registration, String hostPort) {
        typeCustomServer(registration, hostPort).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    /** The same up to OK: the Custom dialog left showing with the address typed. */
    public static AlertDialog typeCustomServer(Activity registration, String hostPort) {
        View screen = registration.findViewById(com.ixrevo.smokebeat.R.id.fragment_container);
        for (int i = 0; i < 6; i++) {
            screen.performClick();
        }
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        AlertDialog custom = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        TextView address = (TextView) shadowOf(custom).getView();
        address.setText(hostPort);
        return custom;
    }

    /** Runs the main looper until the condition holds, for at most the given time; returns whether it held. */
    public static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            idle(50);
            Thread.sleep(50);
        }
        return true;
    }

    /** Runs the service the app started last with this action (earlier ones are passed over), as Android would. */
    public static Service runStartedService(String action) {
        return runStartedService(next -> action.equals(next.getAction()));
    }

    /** Runs the service of this class that the app started (earlier ones are passed over), as Android would. */
    public static Service runStartedService(Class<? extends Service> type) {
        return runStartedService(next -> type.getName().equals(next.getComponent().getClassName()));
    }

    private static Service runStartedService(Predicate<Intent> wanted) {
        Intent next;
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (next != null && !wanted.test(next));
        if (next == null) {
            return null;
        }
        try {
            Class<? extends Service> type = Class.forName(next.getComponent().getClassName()).asSubclass(Service.class);
            return Robolectric.buildService(type, next).create().startCommand(0, 1).get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A user registered through the app's own registration calls against the stand-in server (the screens are RegistrationTest's). */
    public static StubServer.User register(StubServer server, String phone) throws InterruptedException {
        UserConfig config = Configuration.getInstance().getUserConfig();
        config.storeBaseUrl(server.baseUrl());
        NetworkManager.getInstance().setBaseUrl(server.baseUrl());
        RegistrationManager.INSTANCE.sendRegistrationRequest(phone);
        assertTrue(waitFor(() -> phone.equals(config.getUserPhoneNumber()) && server.lastSmsCode() != null, 10000));
        RegistrationManager.INSTANCE.sendOTPVerificationRequest(server.lastSmsCode());
        assertTrue(waitFor(config::isRegistered, 10000));
        return server.userByPhone(phone);
    }
}
