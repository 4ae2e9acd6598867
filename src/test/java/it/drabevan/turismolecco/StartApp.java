package it.drabevan.turismolecco;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.concurrent.TimeUnit;

/**
 * Starts the app the way Android does (the manifest's application, then its launcher activity and
 * each activity that one starts) and prints what the screen then holds.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Activity act = TestUtil.launch(launch);
        while (true) {
            System.out.println("started " + act.getClass().getName());
            Intent next = null;
            for (int i = 0; i < 500 && next == null; i++) {
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
                next = Shadows.shadowOf(act).getNextStartedActivity();
                if (next == null && !act.isFinishing() && i > 150) break;
                Thread.sleep(10);
            }
            if (next == null) break;
            act = TestUtil.launch(next);
        }
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("screen: " + act.getClass().getName());
        if (act instanceof ActionBarActivity)
            System.out.println("action bar title: " + ((ActionBarActivity) act).getSupportActionBar().getTitle());
        View drawer = act.findViewById(R.id.drawerFrame);
        if (drawer != null) {
            System.out.println("menu drawer:");
            dump(drawer, "  ");
        }
        View content = act.findViewById(R.id.fragmentPlaceholder);
        if (content != null) {
            System.out.println("page:");
            dump(content, "  ");
        }
    }

    private void dump(View v, String indent) {
        if (v.getVisibility() == View.GONE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println(indent + ((TextView) v).getText() + (v.isEnabled() ? "" : " (disabled)") + (v.isSelected() ? " (selected)" : ""));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                dump(((ViewGroup) v).getChildAt(i), indent);
    }
}
