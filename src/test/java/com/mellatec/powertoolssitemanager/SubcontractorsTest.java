/*
 * Tests the subcontractor list of a picked project. It covers switching between name and cost-code
 * order, and the Email, Call, Scope and Contacts actions on a picked row. It also covers the
 * vendor contact screen. Email and Call each run one background task, and settle counts it. One
 * test checks that the cost-code reload still finds the project after the screen reopens without
 * its pid.
 */
package com.mellatec.powertoolssitemanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SubcontractorsTest extends AppTestBase {

    private DisplaySubs subsOf(int projectRow) {
        return fromProject(projectRow, "Subs", DisplaySubs.class);
    }

    private static ListView list(DisplaySubs subs) {
        return subs.findViewById(R.id.listview);
    }

    @Test
    public void listsInAbcThenCsiOrderAndSwapsTheButtons() {
        DisplaySubs subs = subsOf(0);
        assertEquals(Arrays.asList("Apex Electric", "Brightline Plumbing", "Cornerstone Concrete"), rows(list(subs), R.id.company));
        // Name order is the default, so the ABC button starts hidden.
        assertEquals(View.INVISIBLE, subs.findViewById(R.id.getabc).getVisibility());
        // Picks a row before the reload, so the Call check below can show that reloading clears
        // the pick.
        select(list(subs), 2);
        click(subs, "CSI");
        settle();
        // On this screen the csi text joins code and name with a space, not the address book's " -
        // ".
        assertEquals(Arrays.asList("03300 Concrete", "15400 Plumbing", "16000 Electrical"), rows(list(subs), R.id.csi));
        // the reloaded list has no selection
        assertHintOnly(subs, "Call", "Please select a contact first.");
        assertEquals(View.INVISIBLE, subs.findViewById(R.id.getcsi).getVisibility());
        click(subs, "ABC");
        settle();
        assertEquals(Arrays.asList("Apex Electric", "Brightline Plumbing", "Cornerstone Concrete"), rows(list(subs), R.id.company));
    }

    @Test
    public void csiAfterComingBackUpKeepsTheProject() {
        // Opens project 102 first, so its pid is known before the screen is reopened without it.
        subsOf(1);
        // Up from a contacts screen opens the list again without the project extra
        DisplaySubs subs = open(DisplaySubs.class, new Intent());
        click(subs, "CSI");
        settle();
        // In cost-code order, project 102's two vendors come back as Delta Drywall then Apex
        // Electric, which shows the earlier project was kept.
        assertEquals(Arrays.asList("Delta Drywall", "Apex Electric"), rows(list(subs), R.id.company));
    }

    @Test
    public void emailGoesToTheRowWithTheUserInCc() {
        DisplaySubs subs = subsOf(0);
        // Email with no pick only shows the hint and starts nothing.
        assertHintOnly(subs, "Email", "Please select a contact first.");
        select(list(subs), 1);
        click(subs, "Email");
        // Sending the mail runs exactly one background task, and settle also checks that no
        // request failed.
        assertEquals("the email is logged", 1, settle());
        Intent mail = shadowOf(subs).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"sam@brightline.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The signed-in user's email, saved at sign-in, is copied in CC.
        assertArrayEquals(new String[]{"jsmith@builder.example"}, mail.getStringArrayExtra(Intent.EXTRA_CC));
    }

    @Test
    public void callDialsTheRow() {
        DisplaySubs subs = subsOf(0);
        select(list(subs), 2);
        click(subs, "Call");
        assertEquals("the call is logged", 1, settle());
        Intent call = shadowOf(subs).getNextStartedActivity();
        // ACTION_CALL dials at once rather than opening the dialer with the number filled in.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550103", call.getDataString());
    }

    @Test
    public void scopeOfTheRowInADialog() {
        DisplaySubs subs = subsOf(0);
        select(list(subs), 0);
        click(subs, "Scope");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Scope of work", shadowOf(dialog).getTitle().toString());
        assertEquals("Power and lighting for floors 1 to 12", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void vendorContactsAreListedAndReachable() {
        DisplaySubs subs = subsOf(0);
        select(list(subs), 0);
        click(subs, "Contacts");
        DisplayContacts contacts = openNext(subs, DisplayContacts.class);
        ListView list = contacts.findViewById(R.id.listview1);
        // On this screen each contact's name sits in the row's company view, while the address
        // book puts it in the contact view.
        assertEquals(Arrays.asList("Dana Ruiz", "Raj Patel"), rows(list, R.id.company));
        select(list, 1);
        click(contacts, "Call");
        assertEquals("the call is logged", 1, settle());
        assertEquals("tel:5550111", shadowOf(contacts).getNextStartedActivity().getDataString());
        click(contacts, "Email");
        assertEquals("the email is logged", 1, settle());
        assertArrayEquals(new String[]{"raj@apexelectric.example"}, mailedTo(contacts));
    }
}
