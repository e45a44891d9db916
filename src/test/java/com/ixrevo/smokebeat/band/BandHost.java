package com.ixrevo.smokebeat.band;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import com.ixrevo.communication.CommunicationManager;
import com.ixrevo.configuration.Configuration;
import com.ixrevo.network.NetworkManager;
import com.ixrevo.smokebeat.AppHost;
import com.ixrevo.managers.RegistrationManager;
import java.util.function.BooleanSupplier;
import stubs.band.StandInBand;
import stubs.server.StubServer;

/** The host's and the user's part around the stand-in band: a registered user on the stand-in server, pairing. */
public final class BandHost {
    private BandHost() {
    }

    /** Runs the main looper while real time passes (the server answers from its own threads) until the condition holds. */
    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        fail("waited in vain for " + what);
    }

    /** Starts the stand-in server and points the app at it, as the environment chooser does. */
    public static StubServer serve(StubServer server) throws Exception {
        server.start(0);
        Configuration.getInstance().getUserConfig().storeBaseUrl(server.baseUrl());
        NetworkManager.getInstance().setBaseUrl(server.baseUrl());
        return server;
    }

    /** Registers through the app on the stand-in server. */
    static StubServer.User register(StubServer server, String phone) throws Exception {
        serve(server);
        return AppHost.register(server, phone);
    }

    /** Pairs the band as the band screens do: search, the band found, connect to it. */
    public static void pair(StandInBand band) {
        StandInBand.installGattService();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true); // Bluetooth already on
        band.advertise();
        CommunicationManager.getInstance().initBandCommunication();
        AppHost.idle(1100);
        CommunicationManager.getInstance().connectSelectedBLEDevice(StandInBand.ADDRESS);
        band.accept();
        AppHost.idle(100);
    }
}
