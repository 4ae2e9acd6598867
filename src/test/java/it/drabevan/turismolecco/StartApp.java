/*
 * Starts the app and prints, without asserting anything, which activities started, the application
 * class, the action bar title and the visible texts of the menu drawer and of the page. startApp
 * fills the list of started activity names and returns the activity reached last, which dump then
 * walks view by view.
 */
package it.drabevan.turismolecco;

import android.app.Activity;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app the way Android does (the manifest's application, then its launcher activity and
 * each activity that one starts) and prints what the screen then holds.
 * Run: mvn -q test -Dtest=StartApp
 */
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        List<String> started = new ArrayList<>();
        Activity act = startApp(started);
        for (String name : started)
            System.out.println("started " + name);
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        // Only an ActionBarActivity has a support action bar title to print.
        if (act instanceof ActionBarActivity)
            System.out.println("action bar title: " + ((ActionBarActivity) act).getSupportActionBar().getTitle());
        // Both containers are checked for null because the activity reached may not have them.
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

    /**
     * Skips GONE views together with their children, prints each TextView that has text, and marks
     * it as disabled or selected; the indent never grows with depth, so all texts line up.
     */
    private void dump(View v, String indent) {
        if (v.getVisibility() == View.GONE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println(indent + ((TextView) v).getText() + (v.isEnabled() ? "" : " (disabled)") + (v.isSelected() ? " (selected)" : ""));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                dump(((ViewGroup) v).getChildAt(i), indent);
    }
}
