/*
 * Fills the add-contact form, presses a button and runs the queued background work with settle. It
 * then opens the project's subcontractor list again to see what the server now holds.
 */
package com.mellatec.powertoolssitemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;

public class AddContactTest extends AppTestBase {

    private AddContact addContactTo(int projectRow) {
        return fromProject(projectRow, "Add", AddContact.class);
    }

    private DisplaySubs subsOf(int pid) {
        return open(DisplaySubs.class, new Intent().putExtra("holdpid", pid));
    }

    private static void fill(AddContact add, String name, String role, String company, String email, String phone) {
        ((EditText) add.findViewById(R.id.editName)).setText(name);
        ((EditText) add.findViewById(R.id.editRole)).setText(role);
        ((EditText) add.findViewById(R.id.editCompany)).setText(company);
        ((EditText) add.findViewById(R.id.editEmail)).setText(email);
        ((EditText) add.findViewById(R.id.editPhone)).setText(phone);
    }

    @Test
    public void addedContactShowsInTheProjectsList() {
        // Row 2 of jsmith's projects is P-103, so the new contact must show under pid 103.
        AddContact add = addContactTo(2);
        fill(add, "Joe Hart", "Glazing Lead", "Clearview Glass", "joe@clearview.example", "5550199");
        click(add, "Add");
        settle();
        // A successful add opens the project list and closes the form.
        openNext(add, MainActivity.class);
        assertTrue(add.isFinishing());

        ListView list = subsOf(103).findViewById(R.id.listview);
        assertEquals(Arrays.asList("Clearview Glass"), rows(list, R.id.company));
        assertEquals(Arrays.asList("Joe Hart, Glazing Lead"), rows(list, R.id.contact));
    }

    @Test
    public void fieldsWithAmpersandsAndHashesArriveWhole() {
        // Uses key K13 and opens pid 201 directly, so the list checked below holds only this
        // contact.
        signIn("K13", "mlee", "false");
        AddContact add = open(AddContact.class, new Intent().putExtra("holdpid", 201));
        // Sent unescaped in a query, "&" would split the value and "#" would start a fragment, so
        // both fields must show whole.
        fill(add, "Pat Lane", "Lead #2", "Lane & Sons", "pat@lane.example", "5550177");
        click(add, "Add");
        settle();

        ListView list = subsOf(201).findViewById(R.id.listview);
        assertEquals(Arrays.asList("Lane & Sons"), rows(list, R.id.company));
        assertEquals(Arrays.asList("Pat Lane, Lead #2"), rows(list, R.id.contact));
    }

    @Test
    public void cancelReturnsWithoutAdding() {
        AddContact add = addContactTo(1);
        ((EditText) add.findViewById(R.id.editName)).setText("Nobody");
        click(add, "Cancel");
        // settle returning 0 shows that Cancel queued no background task.
        assertEquals(0, settle());
        openNext(add, MainActivity.class);
        // Project 102, at row 1, still has only its two earlier subcontractors.
        assertEquals(2,
                ((ListView) subsOf(102).findViewById(R.id.listview)).getAdapter().getCount());
    }
}
