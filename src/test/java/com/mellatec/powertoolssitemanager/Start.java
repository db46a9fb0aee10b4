package com.mellatec.powertoolssitemanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host: Robolectric launches the manifest's launcher activity as a phone's
 * launcher would, and this prints each screen that opens. README: bash stubs/run mvn -q test -Dtest=Start
 */
public class Start extends AppTestBase {

    @Test
    public void launch() throws ClassNotFoundException {
        Intent next = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        while (next != null) {
            Activity screen = open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            System.out.println("Screen opened: " + screen.getClass().getSimpleName() + " (" + screen.getTitle() + ")");
            next = shadowOf(screen).getNextStartedActivity();
        }
    }
}
