package com.mellatec.powertoolssitemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Runs the app's screens under Robolectric against the stand-in services started by stubs/run. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private final PausedExecutorService executor = new PausedExecutorService();

    @Before
    public void holdAsyncTasksAndGrantPermissions() {
        ShadowPausedAsyncTask.overrideExecutor(executor);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA");
    }

    int settle() {
        return settle(0);
    }

    /**
     * Runs the queued AsyncTasks and the main looper until both are idle; returns how many tasks
     * ran. All but this many of the requests that servicehandler sent must have been answered.
     */
    int settle(int failedRequests) {
        int tasks = 0, ran;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            tasks += ran = executor.runAll();
        } while (ran > 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(failedRequests, ShadowLog.getLogsForTag("servicehandler").size());
        return tasks;
    }

    static void signIn(String userkey, String userid, String address) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("userkey", userkey).putString("userid", userid)
                .putString("useremail", userid + "@builder.example").putString("address", address).commit();
    }

    <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    /** Opens the screen that the activity started last, as Android would, and checks its class. */
    <T extends Activity> T openNext(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return open(screen, next);
    }

    /** Signs in as an ordinary user, picks the project at this row and presses a project button. */
    <T extends Activity> T fromProject(int projectRow, String button, Class<T> screen) {
        signIn("K11", "jsmith", "false");
        MainActivity main = open(MainActivity.class, new Intent());
        select(main.findViewById(R.id.listviewmain), projectRow);
        click(main, button);
        return openNext(main, screen);
    }

    /** The addresses of the mail that the activity offered to send last. */
    static String[] mailedTo(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringArrayExtra(Intent.EXTRA_EMAIL);
    }

    /** Presses the visible button with this label, as its android:onClick binds it. */
    static void click(Activity activity, String label) {
        for (View v : activity.getWindow().getDecorView().getTouchables())
            if (v instanceof Button && ((Button) v).getText().toString().equals(label)) {
                v.performClick();
                return;
            }
        fail("no visible button " + label);
    }

    /** Presses a button that needs a picked row while none is picked: only this hint shows. */
    static void assertHintOnly(Activity activity, String button, String hint) {
        click(activity, button);
        assertEquals(hint, toast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    static void select(ListView list, int position) {
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
    }

    /** The text of each row's views with this id. */
    static List<String> rows(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        return texts;
    }

    /** The latest toast's text, also for the app's toasts with an icon and a text view. */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast.getView() instanceof ViewGroup)
            return ((TextView) ((ViewGroup) toast.getView()).getChildAt(1)).getText().toString().trim();
        return ShadowToast.getTextOfLatestToast();
    }
}
