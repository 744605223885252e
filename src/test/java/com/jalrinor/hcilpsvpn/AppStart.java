/*
 * Launches the app from its manifest launcher Intent and follows each screen it opens until the
 * home screen, printing every screen's visible texts. When Robolectric's native graphics runtime
 * exists for this machine, it also saves a PNG of each screen under target/screens. Host decides
 * at class load whether native graphics are available and sets the graphics mode in a static
 * block, so the setting is in place before Robolectric starts. start starts the shared server,
 * points domain_list at it, then loops: open a screen, tap through the guide screen if it appears,
 * wait for the next Intent, open that. Waits use idleFor, which polls while advancing the main
 * looper.
 */
package com.jalrinor.hcilpsvpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ms.mss.app.MSSApplication;
import com.ms.mss.ui.GuideActivity;
import com.ms.mss.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.ApiServer;

/**
 * The app's start (mvn -B test -Dtest=AppStart): the API server's stand-in, the app's own "domain_list"
 * setting pointing at it, then the manifest's launcher Intent; prints each screen the app opens.
 */
@RunWith(AppStart.Host.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    /** Draws real pictures where Robolectric's native graphics runtime exists for this machine. */
    public static class Host extends RobolectricTestRunner {
        /**
         * Looks for the native library under the path for this CPU; os.arch reports amd64 where
         * the resource folder is named x86_64.
         */
        static final boolean NATIVE = Host.class.getClassLoader().getResource("native/linux/"
                + System.getProperty("os.arch").replace("amd64", "x86_64") + "/librobolectric-nativeruntime.so") != null;

        static {
            // Set in a static initializer so the property already exists when the runner
            // configures Robolectric.
            if (NATIVE) System.setProperty("robolectric.graphicsMode", "NATIVE");
        }

        public Host(Class<?> testClass) throws InitializationError {
            super(testClass);
        }
    }

    @Test
    public void start() throws Exception {
        ApiServer.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Must be written before the launch Intent so the app's first requests go to the
            // running server.
            MSSApplication.Companion.getInstance().getPrefs().putString("domain_list", ApiServer.DOMAIN_LIST);
            Activity screen = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            // Loops over the screens until the home screen is reached; the guide screen opens
            // nothing until its button is tapped.
            while (!(screen instanceof MainActivity)) {
                if (screen instanceof GuideActivity) screen.findViewById(R.id.btGuideToHome).performClick();
                Activity from = screen;
                Intent next = idleFor(() -> shadowOf(from).getNextStartedActivity());
                // idleFor gives up with null, so a screen that never starts another ends the run
                // with its class name in the error.
                if (next == null) throw new AssertionError(screen.getClass().getName() + " opened no screen");
                screen = open(next);
            }
            TextView node = screen.findViewById(R.id.tvHomeNodeName);
            // Waits until the node name shows something other than the select_node text; the
            // supplier returns null while the placeholder is still there, and once the tries run
            // out the screen is drawn as it is.
            idleFor(() -> node.getText().toString().equals(app.getString(R.string.select_node)) ? null : node);
            show(screen);
        } finally {
            ApiServer.stop();
        }
    }

    private Activity open(Intent intent) throws Exception {
        // Resolves the Intent to its activity class, which works for the implicit launcher Intent
        // as well as for explicit ones.
        String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        // setup runs the activity through create, start and resume, so its views are ready before
        // it is shown.
        Activity screen = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
        show(screen);
        return screen;
    }

    /**
     * Polls up to 500 times, sleeping 20 ms and advancing the main looper 50 ms between tries, so
     * it waits at least 10 s of real time before returning null.
     */
    private static <T> T idleFor(java.util.function.Supplier<T> answer) throws InterruptedException {
        T value = answer.get();
        for (int i = 0; value == null && i < 500; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            value = answer.get();
        }
        return value;
    }

    private void show(Activity screen) throws Exception {
        // Idles first so posted work has updated the views before their texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("SCREEN " + screen.getClass().getName() + " " + texts);
        if (!Host.NATIVE) return;
        View decor = screen.getWindow().getDecorView();
        // With the w360dp-h640dp-xhdpi qualifiers and xhdpi's 2x density, the decor view is about
        // 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // Files are named after the class, so a screen visited twice overwrites its earlier
        // picture.
        try (FileOutputStream out = new FileOutputStream(new File(dir, screen.getClass().getSimpleName() + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not visible is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            // Recurses depth first, so texts are listed in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
