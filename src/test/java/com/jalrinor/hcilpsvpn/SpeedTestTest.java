/*
 * Checks the speed-test offer that the home screen shows as a DialogFragment tagged "speed_test":
 * running it, the report uploaded to ApiServer, a task with fewer probes, and closing it. Each
 * test opens MainActivity through home(), waits for the fragment, then drives the dialog's views.
 * Uploads are filtered by the signed-in user's uid, so entries from other users in
 * ApiServer.received don't count.
 */
package com.jalrinor.hcilpsvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ms.mss.ui.MainActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import app.session.LoginInfoStore;
import server.ApiServer;

public class SpeedTestTest extends AppTest {
    private ActivityController<MainActivity> home() {
        return launch(MainActivity.class, mainIntent(false));
    }

    /**
     * The fragment is looked up by tag on every call, so null means it has been dismissed and
     * removed.
     */
    private static DialogFragment offer(MainActivity main) {
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("speed_test");
    }

    /**
     * Counts logged api_success entries whose url ends with path, which tells how many times that
     * endpoint answered.
     */
    private static long answered(String path) {
        return logged("api_success").stream().filter(p -> p.getString("url").endsWith(path)).count();
    }

    @Test
    public void startRunsEveryTaskUploadsOneReportAndClosesAfter5s() {
        MainActivity main = home().get();
        assertTrue(idleUntil(() -> offer(main) != null));
        Dialog dialog = offer(main).getDialog();
        ProgressBar bar = dialog.findViewById(R.id.progressBar);
        View close = dialog.findViewById(R.id.iv_close);
        // imageView12 starts the run, and the close icon stays hidden while it runs.
        dialog.findViewById(R.id.imageView12).performClick();
        assertEquals(View.GONE, close.getVisibility());
        assertTrue(idleUntil(() -> bar.getProgress() > 0));
        BooleanSupplier done = () -> close.getVisibility() == View.VISIBLE;
        // A run can outlast one wait, so up to four waits are chained. The close icon returning
        // marks the end, after which the bar must read 100.
        assertTrue(idleUntil(done) || idleUntil(done) || idleUntil(done) || idleUntil(done));
        assertEquals(100, bar.getProgress());
        String uid = LoginInfoStore.INSTANCE.getUserInfo().getUid();
        List<JsonObject> reports = ApiServer.received("speedTestUpload").stream()
                .filter(r -> uid.equals(r.get("uid").getAsString())).collect(Collectors.toList());
        assertEquals(1, reports.size());
        // Five entries match the task's speedTime of 5. Each must carry nid 1, the node name, d, u
        // and a non-negative ping.
        assertEquals(5, reports.get(0).getAsJsonArray("speedTests").size());
        for (JsonElement e : reports.get(0).getAsJsonArray("speedTests")) {
            assertEquals("1", e.getAsJsonObject().get("nid").getAsString());
            assertEquals("US|Los Angeles|N", e.getAsJsonObject().get("nodeName").getAsString());
            assertTrue(e.getAsJsonObject().has("d") && e.getAsJsonObject().has("u") && e.getAsJsonObject().get("ping").getAsLong() >= 0);
        }
        // The dialog closes itself five seconds after the run ends: at 4.9 s it is still showing,
        // and 0.2 s more (5.1 s) removes the fragment.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNull(offer(main));
    }

    @Test
    public void taskWithFewerThanFiveProbesStillReports() {
        // The first of ApiServer's static tasks is edited in place, so the finally block restores
        // speedTime 5 for later tests. With 2, the upload carries two entries.
        JsonObject task = ReflectionHelpers.<JsonArray>getStaticField(ApiServer.class, "tasks").get(0).getAsJsonObject();
        task.addProperty("speedTime", 2);
        try {
            MainActivity main = home().get();
            assertTrue(idleUntil(() -> offer(main) != null));
            offer(main).getDialog().findViewById(R.id.imageView12).performClick();
            String uid = LoginInfoStore.INSTANCE.getUserInfo().getUid();
            assertTrue(idleUntil(() -> ApiServer.received("speedTestUpload").stream()
                    .anyMatch(r -> uid.equals(r.get("uid").getAsString()) && r.getAsJsonArray("speedTests").size() == 2)));
        } finally {
            task.addProperty("speedTime", 5);
        }
    }

    @Test
    public void closeSendsTaskCancelAndDismisses() {
        ActivityController<MainActivity> c = home();
        assertTrue(idleUntil(() -> offer(c.get()) != null));
        Dialog dialog = offer(c.get()).getDialog();
        dialog.findViewById(R.id.iv_close).performClick();
        // Closing must both dismiss the fragment and produce exactly one taskCancel answer.
        assertTrue(idleUntil(() -> offer(c.get()) == null && !dialog.isShowing() && answered("/taskCancel") == 1));
        // Pausing and resuming fetches speed tasks again (a second /speedTest answer), yet no
        // offer reappears.
        c.pause().resume();
        assertTrue(idleUntil(() -> answered("/speedTest") == 2));
        assertNull(offer(c.get()));
    }
}
