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

    @Test
    public void addedContactShowsInTheProjectsList() {
        AddContact add = addContactTo(2);
        ((EditText) add.findViewById(R.id.editName)).setText("Joe Hart");
        ((EditText) add.findViewById(R.id.editRole)).setText("Glazing Lead");
        ((EditText) add.findViewById(R.id.editCompany)).setText("Clearview Glass");
        ((EditText) add.findViewById(R.id.editEmail)).setText("joe@clearview.example");
        ((EditText) add.findViewById(R.id.editPhone)).setText("5550199");
        click(add, "Add");
        settle();
        openNext(add, MainActivity.class);
        assertTrue(add.isFinishing());

        ListView list = subsOf(103).findViewById(R.id.listview);
        assertEquals(Arrays.asList("Clearview Glass"), rows(list, R.id.company));
        assertEquals(Arrays.asList("Joe Hart, Glazing Lead"), rows(list, R.id.contact));
    }

    @Test
    public void cancelReturnsWithoutAdding() {
        AddContact add = addContactTo(1);
        ((EditText) add.findViewById(R.id.editName)).setText("Nobody");
        click(add, "Cancel");
        assertEquals(0, settle());
        openNext(add, MainActivity.class);
        assertEquals(2,
                ((ListView) subsOf(102).findViewById(R.id.listview)).getAdapter().getCount());
    }
}
