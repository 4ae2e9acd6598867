package it.drabevan.turismolecco;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;

import com.parse.Parse;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Base of the tests: the app as Robolectric starts it, in Italian, with Parse reset after each test (Parse
 * can be initialized only once, and every test creates the application anew).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "it-rIT")
public abstract class AppTestCase {

    @After
    public void destroyParse() throws Exception {
        // Its command cache can't stop here (no connectivity notifier under Robolectric): dropped
        Field queue = Parse.class.getDeclaredField("eventuallyQueue");
        // Private members of Parse, reached through reflection.
        queue.setAccessible(true);
        // Must be cleared before destroy() runs.
        queue.set(null, null);
        Method destroy = Parse.class.getDeclaredMethod("destroy");
        destroy.setAccessible(true);
        // Lets the next test initialize Parse again.
        destroy.invoke(null);
    }

    /**
     * Runs the main looper until a condition holds, while background tasks (AsyncTask, Parse) finish.
     */
    public static void waitFor(Callable<Boolean> condition) {
        // A 20 s deadline, after which the test fails.
        long end = System.currentTimeMillis() + 20000;
        try {
            while (System.currentTimeMillis() < end) {
                // Runs what has been posted to the main thread, such as AsyncTask results, before
                // each check.
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) return;
                // The sleep lets background threads progress between rounds.
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // An exception from the condition ends the wait at once, wrapped.
            throw new RuntimeException(e);
        }
        fail("condition not met in time");
    }

    /**
     * The user leaves the app while the page just opened is still loading, and comes back a second
     * later.
     */
    public static void leaveAndReturn(MainActivity main) {
        // Commits the page just opened, so it exists before the pause.
        main.getSupportFragmentManager().executePendingTransactions();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnStop(main);
        // The order Android uses on leaving: pause, stop, then save the state.
        instrumentation.callActivityOnSaveInstanceState(main, new Bundle());
        // A second of main looper work while stopped, so loads finish in the background.
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; )
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Restart, start and resume, as on returning.
        instrumentation.callActivityOnRestart(main);
        instrumentation.callActivityOnStart(main);
        instrumentation.callActivityOnResume(main);
    }

    /**
     * Starts the activity an intent names, as Android does: one that finishes in onCreate goes no
     * further.
     */
    public static Activity launch(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).create();
            // An activity that finished in onCreate is returned unstarted.
            if (!c.get().isFinishing()) c.start().postCreate(null).resume().visible();
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Starts the app's launcher activity and each activity that one starts in turn, until one
     * stays; the names of those started are added to started.
     */
    public static Activity startApp(List<String> started) throws InterruptedException {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first launcher activity of the app's package.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0).get(0);
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        while (true) {
            Activity act = launch(intent);
            started.add(act.getClass().getName());
            // Reset, so the inner loop looks for the next activity this one starts.
            intent = null;
            // Up to 500 rounds of 20 ms of looper time plus a 10 ms sleep, about 15 s in all.
            for (int i = 0; i < 500 && intent == null; i++) {
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
                intent = Shadows.shadowOf(act).getNextStartedActivity();
                // After 150 rounds with nothing started, an activity that isn't finishing is taken
                // as the one that stays.
                if (intent == null && !act.isFinishing() && i > 150) break;
                Thread.sleep(10);
            }
            // Also reached when a finishing activity starts nothing within the 500 rounds.
            if (intent == null) return act;
        }
    }
}
