/*
 * Checks three small pieces of plumbing in isolation. The first is a ServiceProxy calling a
 * ServiceStub in-process. The second is MainHandler together with PendingIntentCompat's flags. The
 * third is RegistryCache's per-origin caching of FirebaseABTesting instances. In the proxy test, a
 * proxy built with a different descriptor string is refused two ways: transact throws
 * SecurityException, while sendOneway returns quietly without reaching the stub.
 */
package app.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.Parcel;

import com.google.firebase.abt.FirebaseABTesting;
import com.sytador.easylisteningspeaker.AppTest;
import com.sytador.easylisteningspeaker.components.MainActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.registry.RegistryCache;

public class IpcAndRegistryTest extends AppTest {

    /** transact and sendOneway deliver their code and data; a wrong token never reaches it. */
    @Test
    public void proxyReachesStub() throws Exception {
        // Each handled request is recorded as code:value, so one list comparison proves that both
        // codes and both payloads arrived, in order.
        List<String> received = new ArrayList<>();
        ServiceStub stub = new ServiceStub("app.ipc.Test") {
            @Override
            public boolean handleRequest(int code, Parcel data, Parcel reply, int flags) {
                received.add(code + ":" + data.readInt());
                return true;
            }
        };
        ServiceProxy proxy = new ServiceProxy(stub, "app.ipc.Test");
        // Each call gets a fresh parcel from the proxy. The stub's first readInt returns the value
        // written here: 42, then 43.
        Parcel data = proxy.newRequestParcel();
        data.writeInt(42);
        proxy.transact(5, data);
        data = proxy.newRequestParcel();
        data.writeInt(43);
        proxy.sendOneway(7, data);
        assertEquals(List.of("5:42", "7:43"), received);

        ServiceProxy stranger = new ServiceProxy(stub, "app.ipc.Other");
        // The size staying at 2 afterwards shows that neither the throwing transact nor the quiet
        // one-way send reached handleRequest.
        assertThrows(SecurityException.class, () -> stranger.transact(5, stranger.newRequestParcel()));
        stranger.sendOneway(7, stranger.newRequestParcel());
        assertEquals(2, received.size());
    }

    /** MainHandler runs messages on its looper's thread; PendingIntentCompat's flags. */
    @Test
    public void handlerThreadAndPendingIntentFlags() throws Exception {
        HandlerThread thread = new HandlerThread("ipc");
        thread.start();
        Thread[] ranOn = new Thread[1];
        CountDownLatch done = new CountDownLatch(1);
        // The runnable records its thread and releases the latch. Waiting at most 5 seconds keeps
        // a broken handler from hanging the test.
        new MainHandler(thread.getLooper()).post(() -> {
            ranOn[0] = Thread.currentThread();
            done.countDown();
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertSame(thread, ranOn[0]);
        // Quitting stops the looper thread so it does not outlive the test.
        thread.quit();

        // The flags passed to getActivityCompat must reach the PendingIntent unchanged, along with
        // request code 3 and the same intent.
        assertEquals(PendingIntent.FLAG_MUTABLE, PendingIntentCompat.mutableFlag);
        int flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        Intent intent = new Intent(app, MainActivity.class);
        PendingIntent pending = PendingIntentCompat.getActivityCompat(app, 3, intent, flags);
        assertEquals(flags, shadowOf(pending).getFlags());
        assertEquals(3, shadowOf(pending).getRequestCode());
        assertTrue(shadowOf(pending).isActivity());
        assertEquals(intent, shadowOf(pending).getSavedIntent());
    }

    /** One FirebaseABTesting per origin from getOrCreate; createInstance always makes one. */
    @Test
    public void registryCachesPerOrigin() {
        // The supplier here returns null. Instances are told apart by origin string: "frc" twice
        // gives one instance and "fiam" gives another. createInstance makes a new instance without
        // replacing the cached one, as the final assertSame shows.
        RegistryCache cache = new RegistryCache(app, () -> null);
        FirebaseABTesting frc = cache.getOrCreate("frc");
        assertSame(frc, cache.getOrCreate("frc"));
        assertNotSame(frc, cache.getOrCreate("fiam"));
        assertNotSame(frc, cache.createInstance("frc"));
        assertSame(frc, cache.getOrCreate("frc"));
    }
}
