/*
 * Makes two structural checks across the screens. Each layout must inflate and hold every view id
 * its screen looks up. Each child screen must name the expected parent for Up navigation and must
 * handle the home item.
 */
package com.mellatec.powertoolssitemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.NavUtils;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

public class ScreensTest extends AppTestBase {

    @Test
    public void layoutsHoldTheViewsTheirScreensUse() {
        // Each row lists a layout first, then the ids that must be found inside it.
        int[][] layouts = {
                {R.layout.activity_login, R.id.et_un, R.id.et_pw, R.id.tv_error},
                {R.layout.activity_main, R.id.listviewmain},
                {R.layout.listview_item_project, R.id.company1},
                {R.layout.activity_add_contact, R.id.editName, R.id.editRole, R.id.editCompany, R.id.editEmail, R.id.editPhone},
                {R.layout.activity_display_subs, R.id.listview, R.id.getabc, R.id.getcsi},
                {R.layout.activity_dispaddress_subs, R.id.listview, R.id.getabc, R.id.getcsi},
                {R.layout.activity_display_contacts, R.id.listview1},
                {R.layout.listview_item_row, R.id.company, R.id.contact, R.id.phoneemail, R.id.csi},
                {R.layout.activity_take_pic, R.id.picture},
                {R.layout.activity_open_weather, R.id.cityText, R.id.condDescr, R.id.temp, R.id.hum, R.id.condIcon}};
        LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
        for (int[] layout : layouts) {
            View root = inflater.inflate(layout[0], null);
            // The id's resource name is the failure message, so the report names a missing view.
            for (int i = 1; i < layout.length; i++)
                assertNotNull(root.getResources().getResourceEntryName(layout[i]), root.findViewById(layout[i]));
        }
    }

    @Test
    public void upGoesToTheParentScreen() {
        signIn("K11", "jsmith", "false");
        // Pairs each screen with its expected parent; NavUtils reads the parent from the
        // manifest's parent activity entry.
        Class<?>[][] parents = {
                {AddContact.class, MainActivity.class},
                {DisplaySubs.class, MainActivity.class},
                {DisplayContacts.class, DisplaySubs.class},
                {DispAddressSubs.class, MainActivity.class},
                {DispAddressContacts.class, DispAddressSubs.class}};
        for (Class<?>[] pair : parents) {
            // Screens open with an empty intent, so each must start without its usual extras.
            Activity screen = open(pair[0].asSubclass(Activity.class), new Intent());
            assertEquals(pair[1].getName(), NavUtils.getParentActivityIntent(screen).getComponent().getClassName());
            // onOptionsItemSelected must return true for android.R.id.home, which shows the screen
            // handles Up itself.
            assertTrue(screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        }
    }
}
