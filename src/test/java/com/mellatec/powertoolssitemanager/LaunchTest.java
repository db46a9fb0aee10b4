/*
 * Checks where MainActivity sends each kind of user. With no saved sign-in it opens Login and
 * closes; an address-book user goes to the vendor list; an ordinary user stays on the project list
 * with its options menu. Buttons that act on a project show a hint until one is picked.
 */
package com.mellatec.powertoolssitemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

public class LaunchTest extends AppTestBase {

    @Test
    public void notSignedInOpensLogin() {
        MainActivity main = open(MainActivity.class, new Intent());
        openNext(main, Login.class);
        // isFinishing shows that MainActivity closed itself rather than staying under Login.
        assertTrue(main.isFinishing());
    }

    @Test
    public void addressBookUserOpensAddressBook() {
        signIn("K12", "abook", "true");
        openNext(open(MainActivity.class, new Intent()), DispAddressSubs.class);
    }

    @Test
    public void ordinaryUserSeesProjectsAndTheMenu() {
        signIn("K11", "jsmith", "false");
        MainActivity main = open(MainActivity.class, new Intent());
        ListView list = main.findViewById(R.id.listviewmain);
        assertEquals(Arrays.asList("P-101 - Harbor Office Tower", "P-102 - Elm Street School", "P-103 - Riverside Clinic"),
                rows(list, R.id.company1));
        assertTrue(main.onCreateOptionsMenu(new RoboMenu(main)));
    }

    @Test
    public void selectingAProjectShowsIt() {
        signIn("K11", "jsmith", "false");
        MainActivity main = open(MainActivity.class, new Intent());
        ListView list = main.findViewById(R.id.listviewmain);
        // Moves the selection without a click; settle runs the looper so the selection handler
        // shows its toast.
        list.setSelection(1);
        settle();
        assertTrue(toast().startsWith("Selected Project : "));
        assertTrue(toast().contains("P-102 - Elm Street School"));
    }

    @Test
    public void projectButtonsWantAProjectFirst() {
        signIn("K11", "jsmith", "false");
        MainActivity main = open(MainActivity.class, new Intent());
        assertHintOnly(main, "Subs", "Please select a project first.");
    }

    @Test
    public void plansOpenInTheBrowserForTheSelectedProject() {
        signIn("K11", "jsmith", "false");
        MainActivity main = open(MainActivity.class, new Intent());
        select(main.findViewById(R.id.listviewmain), 2);
        click(main, "Plans");
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The plans URL carries the user key as prefix and the picked project's pid; row 2 is 103.
        assertEquals("https://www.contractor.example/ucs/ipadplans.aspx?prefix=K11&pid=103", browser.getDataString());
    }
}
