/*
 * Exercises the shared helpers as their callers use them. It covers ServiceConnector's bind
 * lifecycle against Robolectric's fake bindService and IntentReadValue's request and reply
 * broadcasts. It also covers FilteredIntentBroadcastReceiver's dispatch by action,
 * SchedulableTask's rescheduling in real time, and the JSON key and string transforms. Broadcasts
 * and service connections arrive on the main looper, so most checks follow an idle. tearDown drops
 * the ThemeRegistrar instance so no registration outlives a test.
 */
package com.dorritix.internal.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;

import com.dorritix.internal.utils.android.FilteredIntentBroadcastReceiver;
import com.dorritix.internal.utils.android.ServiceConnector;
import com.dorritix.internal.utils.json.Transforms;
import com.dorritix.internal.utils.time.SchedulableTask;
import com.dorritix.view.styles.ThemeRegistrar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The helpers of com.dorritix.internal.utils as their callers use them.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Deletes the shared instance so the next test starts with a new one.
        ThemeRegistrar.deleteInstance();
    }

    /**
     * Runs every task queued on the main looper; Robolectric delivers broadcasts and
     * onServiceConnected there.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aServiceConnectorBindsAndConnectsAgainAfterDisconnecting() {
        // As on a device, unbinding does not tell the connection it was disconnected.
        shadowOf(mApp).setUnbindServiceCallsOnServiceDisconnected(false);
        // The mapper below compares against this exact instance, so a different binder would map
        // to "other".
        final IBinder binder = new Binder();
        // Robolectric hands this binder to any bindService call aimed at the Service component.
        shadowOf(mApp).setComponentNameAndServiceForBindService(new ComponentName(mApp, Service.class), binder);
        final List<String> told = new ArrayList<>();
        final ServiceConnector<String> connector = new ServiceConnector<>(b -> b == binder ? "service" : "other",
                mApp, Service.class, service -> told.add("connected " + service), () -> told.add("disconnected"));

        connector.connect();
        // The second connect, made while the first is still pending, must not bind again; one
        // bound connection is checked below.
        connector.connect();
        idle();
        assertEquals(1, shadowOf(mApp).getBoundServiceConnections().size());
        assertEquals("service", connector.get());
        assertEquals(Arrays.asList("connected service"), told);

        // Asserted without idling, so disconnect clears the value and calls the disconnected
        // handler at once.
        connector.disconnect();
        assertNull(connector.get());
        assertEquals(Arrays.asList("connected service", "disconnected"), told);
        assertEquals(1, shadowOf(mApp).getUnboundServiceConnections().size());

        // The connector can bind again after a disconnect, and the connected handler runs a second
        // time (three entries in all).
        connector.connect();
        idle();
        assertEquals("service", connector.get());
        assertEquals(3, told.size());

        // Both handlers are optional.
        final ServiceConnector<IBinder> bare = new ServiceConnector<>(b -> b, mApp, Service.class, null, null);
        // Null handlers must not break either connecting or disconnecting.
        bare.connect();
        idle();
        assertSame(binder, bare.get());
        bare.disconnect();
        assertNull(bare.get());

        // A disconnect before the connection completes unbinds it: only the first connector
        // stays bound.
        bare.connect();
        // No idle comes between the two calls, so the connection is unbound before it is ever
        // delivered.
        bare.disconnect();
        assertEquals(1, shadowOf(mApp).getBoundServiceConnections().size());
    }

    @Test
    public void anIntentReadValueRequestsAndTellsEachNewReplyOnce() {
        // Requests go out as the base action plus ".request", and replies come back as the base
        // plus ".value" with a "value" extra.
        final IntentReadValue<Point> reader = new IntentReadValue<>(mApp, "com.example.position", new Point());
        final List<Point> told = new ArrayList<>();
        reader.value.addListener(told::add);
        // begin broadcasts the request, so it is the last intent sent.
        reader.begin();
        final List<Intent> sent = shadowOf(mApp).getBroadcastIntents();
        assertEquals("com.example.position.request", sent.get(sent.size() - 1).getAction());

        final Intent reply = new Intent("com.example.position.value");
        // The repeated (3, 4) is told once. The empty Point is told because it differs from the
        // last reply, even though it equals the initial value.
        for (Point point : new Point[]{new Point(3, 4), new Point(3, 4), new Point()}) {
            mApp.sendBroadcast(new Intent(reply).putExtra("value", point));
            idle();
        }
        // A reply without a value tells null, once.
        mApp.sendBroadcast(reply);
        mApp.sendBroadcast(reply);
        idle();
        assertEquals(Arrays.asList(new Point(3, 4), new Point(), null), told);

        // After end, replies are no longer heard, and the value reads null.
        reader.end();
        mApp.sendBroadcast(new Intent(reply).putExtra("value", new Point(5, 6)));
        idle();
        assertEquals(3, told.size());
        assertNull(reader.value.get());
    }

    @Test
    public void aFilteredReceiverCallsTheHandlerOfEachAction() {
        final List<String> heard = new ArrayList<>();
        // The three addIntent forms take a handler with no argument, with the intent, or with
        // context and intent.
        final FilteredIntentBroadcastReceiver receiver = FilteredIntentBroadcastReceiver.newBuilder()
                .addIntent("com.example.START", () -> heard.add("start"))
                .addIntent("com.example.STOP", intent -> heard.add("stop " + intent.getStringExtra("why")))
                .addIntent("com.example.PAUSE", (context, intent) -> heard.add("pause"))
                .build();
        // The builder's filter holds exactly the added actions, so OTHER is never delivered
        // through registration.
        mApp.registerReceiver(receiver, receiver.getIntentFilter());
        mApp.sendBroadcast(new Intent("com.example.STOP").putExtra("why", "done"));
        mApp.sendBroadcast(new Intent("com.example.START"));
        mApp.sendBroadcast(new Intent("com.example.OTHER"));
        idle();
        // Handlers run in the order the broadcasts were sent.
        assertEquals(Arrays.asList("stop done", "start"), heard);

        // An unknown action is ignored.
        receiver.onReceive(mApp, new Intent("com.example.OTHER"));
        assertEquals(2, heard.size());

        // An action takes one handler only.
        try {
            // The duplicate is refused at the second addIntent, before build is reached.
            FilteredIntentBroadcastReceiver.newBuilder().addIntent("a", () -> { }).addIntent("a", () -> { });
            fail();
        } catch (IllegalStateException expected) {
            // refused
        }
    }

    @Test
    public void aRescheduleCancelsThePreviousRun() throws Exception {
        // Runs on real threads, so the test counts runs and waits on a latch instead of idling a
        // looper.
        final AtomicInteger runs = new AtomicInteger();
        final CountDownLatch ran = new CountDownLatch(1);
        final SchedulableTask task = new SchedulableTask(() -> {
            runs.incrementAndGet();
            ran.countDown();
        });
        task.reschedule(1000, TimeUnit.MILLISECONDS);
        // Replaces the 1000 ms run with a 50 ms one.
        task.reschedule(50, TimeUnit.MILLISECONDS);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        // Waits past the original 1000 ms deadline, so a first run that had survived would be
        // counted.
        Thread.sleep(1300);
        assertEquals(1, runs.get());
    }

    @Test
    public void jsonKeysAreLowerCasedDeepAndStringsTransformed() throws Exception {
        final JSONObject in = new JSONObject("{\"Name\": \"A\", \"Inner\": {\"DEEP\": 1}}");
        // Lower-cases keys at every depth into a new object; the input keeps its own keys, as
        // checked next.
        final JSONObject lower = com.dorritix.internal.utils.json.Utils.keysToLowerCase(in);
        assertEquals("{\"name\":\"A\",\"inner\":{\"deep\":1}}", lower.toString());
        assertEquals("{\"Name\":\"A\",\"Inner\":{\"DEEP\":1}}", in.toString());

        // Only string values that pass the predicate are converted, so the number 12 is dropped
        // and keys come out lower-cased.
        final Map<String, Integer> colours = Transforms.transformStrings(
                new JSONObject("{\"Red\": \"#ff0000\", \"Size\": 12, \"Blue\": \"#0000ff\"}"),
                value -> value.startsWith("#"), Color::parseColor);
        // parseColor gives opaque ARGB, so "#ff0000" becomes 0xffff0000.
        assertEquals(Map.of("red", 0xffff0000, "blue", 0xff0000ff), colours);
    }
}
