/*
 * Checks that ContactsIntentResolver turns a VIEW intent for a single contact URI into a
 * view-contact request carrying that URI, and a SEARCH intent into a search-mode request carrying
 * the query text. A plain Activity provides the context the resolver is built with.
 */
package com.lenovo.ideafriend.contacts.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;

import devicehost.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactsIntentResolverTest {

    @Test
    public void viewOfOneContactAndSearchAreRequests() {
        DeviceHost.install();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContactsIntentResolver resolver = new ContactsIntentResolver(activity);

        // A single contact's URI under the contacts authority.
        Uri contact = Uri.parse("content://com.android.contacts/contacts/1");
        Intent view = new Intent(Intent.ACTION_VIEW, contact);
        ContactsRequest request = resolver.resolveIntent(view);
        assertEquals(ContactsRequest.ACTION_VIEW_CONTACT, request.getActionCode());
        assertEquals(contact, request.getContactUri());
        // The intent is consumed, so a later resolve of it lists all contacts.
        assertNull(view.getData());

        // The query travels in SearchManager.QUERY, and the request exposes it as its query
        // string.
        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "lei");
        request = resolver.resolveIntent(search);
        assertTrue(request.isSearchMode());
        assertEquals("lei", request.getQueryString());
    }
}
