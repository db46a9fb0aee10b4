/*
 * Tests the screens an address-book user reaches: MainActivity sends a user whose address flag is
 * "true" straight to the vendor list. The tests cover sorting that list by name or by cost code,
 * Call and Email on a picked vendor, and the vendor's own contact list. Each test signs in as that
 * user and follows the redirect.
 */
package com.mellatec.powertoolssitemanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;

public class AddressBookTest extends AppTestBase {

    private DispAddressSubs addressBook() {
        signIn("K12", "abook", "true");
        return openNext(open(MainActivity.class, new Intent()), DispAddressSubs.class);
    }

    @Test
    public void vendorsByNameThenByCostCode() {
        DispAddressSubs book = addressBook();
        ListView list = book.findViewById(R.id.listview);
        assertEquals(Arrays.asList("Apex Electric", "Brightline Plumbing", "Cornerstone Concrete", "Delta Drywall"),
                rows(list, R.id.company));
        // Picks a row before switching order, so the hint check below shows that the reload clears
        // the pick.
        select(list, 3);
        click(book, "CSI");
        settle();
        // Cost-code order follows the code digits: 03300, 09250, 15400, 16000.
        assertEquals(Arrays.asList("03300 - Cast-in-Place Concrete", "09250 - Gypsum Board", "15400 - Plumbing", "16000 - Electrical"),
                rows(list, R.id.csi));
        // the reloaded list has no selection
        assertHintOnly(book, "Call", "Please select a contact first.");
        // In cost-code order the CSI button hides; pressing ABC shows it again.
        assertEquals(View.INVISIBLE, book.findViewById(R.id.getcsi).getVisibility());
        click(book, "ABC");
        settle();
        assertEquals("Apex Electric", rows(list, R.id.company).get(0));
        assertEquals(View.VISIBLE, book.findViewById(R.id.getcsi).getVisibility());
    }

    @Test
    public void mailOrCallTheSelectedVendor() {
        DispAddressSubs book = addressBook();
        select(book.findViewById(R.id.listview), 3);
        click(book, "Call");
        // Row 3 in name order is Delta Drywall, and its phone becomes a tel: URI.
        assertEquals("tel:5550104", shadowOf(book).getNextStartedActivity().getDataString());
        click(book, "Email");
        assertArrayEquals(new String[]{"ana@deltadrywall.example"}, mailedTo(book));
    }

    @Test
    public void vendorContactsAreListedAndReachable() {
        DispAddressSubs book = addressBook();
        select(book.findViewById(R.id.listview), 0);
        click(book, "Contacts");
        DispAddressContacts contacts = openNext(book, DispAddressContacts.class);
        ListView list = contacts.findViewById(R.id.listview1);
        assertEquals(Arrays.asList("Dana Ruiz", "Raj Patel"), rows(list, R.id.contact));
        select(list, 1);
        click(contacts, "Call");
        assertEquals("tel:5550111", shadowOf(contacts).getNextStartedActivity().getDataString());
        click(contacts, "Email");
        assertArrayEquals(new String[]{"raj@apexelectric.example"}, mailedTo(contacts));
    }
}
