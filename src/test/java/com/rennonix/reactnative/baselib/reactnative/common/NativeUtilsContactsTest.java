/*
 * Tests NativeUtils' contact features under Robolectric: asking for WRITE_CONTACTS, saving one
 * contact or a list, and deleting contacts by a tag. Contact writes go through Harness.Provider,
 * registered at the ContactsContract authority. Its inserted, queried, deleted and fail fields let
 * a test see each provider call or make the calls fail. Permission requests are started on their
 * own thread, so the test thread stays free to find the request and deliver the result by hand.
 */
package com.rennonix.reactnative.baselib.reactnative.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.ixdavik.contact.Harness;
import com.ixdavik.contact.Harness.Answer;
import com.ixdavik.contact.Harness.Provider;
import com.ixdavik.contact.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeUtilsContactsTest {

    /**
     * Builds one contact map with fixed mobile, telphone, company and note values; only name and
     * address vary, and an empty address lets a test check that blank fields are skipped.
     */
    private static WritableNativeMap item(String name, String address) {
        WritableNativeMap item = new WritableNativeMap();
        item.putString("name", name);
        item.putString("mobile", "13800000000");
        item.putString("telphone", "0571-88888888");
        item.putString("company", "某公司");
        item.putString("address", address);
        item.putString("note", "客户");
        return item;
    }

    /**
     * Starts requestWriteContactsPermisson, then polls up to 200 times at 50 ms for the shadow
     * activity's permission request. It checks the request code 585 and the permission, then
     * replies with the given grant results. Passing no grant results sends an empty array, which
     * is what an interrupted request delivers.
     */
    private static Answer askAndAnswer(final NativeUtils utils, MainActivity activity, int... grant) throws Exception {
        final Answer answer = new Answer();
        new Thread(() -> utils.requestWriteContactsPermisson(answer)).start();
        PermissionsRequest request = null;
        for (int i = 0; i < 200 && request == null; i++) {
            Thread.sleep(50);
            request = shadowOf(activity).getLastRequestedPermission();
        }
        assertEquals(585, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_CONTACTS}, request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grant);
        return answer;
    }

    @Test
    public void thePermissionIsAskedForUnlessGrantedAndTheGrantSettlesIt() throws Exception {
        MainActivity activity = Harness.start();
        NativeUtils utils = Harness.module(activity, NativeUtils.class);
        // A grant resolves with the number 0.
        assertArrayEquals(new Object[]{"resolve", 0}, askAndAnswer(utils, activity, PackageManager.PERMISSION_GRANTED).await());
        // Each round starts a new MainActivity, so getLastRequestedPermission reads a request made
        // on that screen; the same module instance is reused.
        MainActivity again = Harness.start();
        assertArrayEquals(new Object[]{"reject", "-1", "权限禁止"}, askAndAnswer(utils, again, PackageManager.PERMISSION_DENIED).await());
        MainActivity interrupted = Harness.start();
        // An empty grant array is treated the same as a denial.
        assertArrayEquals(new Object[]{"reject", "-1", "权限禁止"}, askAndAnswer(utils, interrupted).await());

        Answer noScreen = new Answer();
        // With no current activity the module rejects with code 0 instead of asking.
        Harness.moduleWithNoScreen(NativeUtils.class).requestWriteContactsPermisson(noScreen);
        assertArrayEquals(new Object[]{"reject", "0", "禁止授权"}, noScreen.await());

        // Once the permission is held the module resolves without asking, so the call can run on
        // the test thread.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        Answer granted = new Answer();
        utils.requestWriteContactsPermisson(granted);
        assertArrayEquals(new Object[]{"resolve", 0}, granted.await());
    }

    @Test
    public void saveContactsWritesOneRawContactAndSkipsEmptyFields() throws Exception {
        // Registers the recording provider in place of the contacts provider for this test.
        Provider contacts = Robolectric.setupContentProvider(Provider.class, ContactsContract.AUTHORITY);
        Answer answer = new Answer();
        Harness.module(Harness.start(), NativeUtils.class).saveContacts(item("张三", ""), answer);
        // Unlike the permission call, saveContacts resolves with the string 0.
        assertArrayEquals(new Object[]{"resolve", "0"}, answer.await());
        List<String> rows = new ArrayList<>();
        for (ContentValues values : contacts.inserted) {
            // Each inserted row is flattened to mimetype, data1, data2 and raw contact id, so the
            // whole batch compares as one list.
            rows.add(values.getAsString(ContactsContract.Data.MIMETYPE) + " " + values.getAsString("data1") + " "
                    + values.getAsString("data2") + " " + values.getAsString(ContactsContract.Data.RAW_CONTACT_ID));
        }
        // The first row is the raw contact itself, with none of these columns set, and every later
        // row points at raw contact id 1. The address is empty, so no postal row appears, and the
        // note has no data2.
        assertEquals(Arrays.asList(
                "null null null null",
                CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + " null 张三 1",
                CommonDataKinds.Phone.CONTENT_ITEM_TYPE + " 13800000000 " + CommonDataKinds.Phone.TYPE_MOBILE + " 1",
                CommonDataKinds.Phone.CONTENT_ITEM_TYPE + " 0571-88888888 " + CommonDataKinds.Phone.TYPE_WORK + " 1",
                CommonDataKinds.Organization.CONTENT_ITEM_TYPE + " 某公司 " + CommonDataKinds.Organization.TYPE_WORK + " 1",
                CommonDataKinds.Note.CONTENT_ITEM_TYPE + " 客户 null 1"), rows);
    }

    @Test
    public void saveContactsListWritesEachItemAndAFailedBatchOnlyRejects() throws Exception {
        Provider contacts = Robolectric.setupContentProvider(Provider.class, ContactsContract.AUTHORITY);
        NativeUtils utils = Harness.module(Harness.start(), NativeUtils.class);
        final List<ReadableMap> items = Arrays.<ReadableMap>asList(item("张三", "杭州"), item("李四", "上海"));
        // Only size and getMap are overridden.
        ReadableArray array = new ReadableArray() {
            @Override
            public int size() {
                return items.size();
            }

            @Override
            public ReadableMap getMap(int index) {
                return items.get(index);
            }
        };
        Answer saved = new Answer();
        utils.saveContactsList(array, saved);
        assertArrayEquals(new Object[]{"resolve", "0"}, saved.await());
        // Two items, each with an address, give seven rows apiece: raw contact, name, two phones,
        // company, note and address, so 2 × 7 = 14.
        assertEquals(14, contacts.inserted.size());

        // With the provider failing, the list call must reject with -2 and call back exactly once,
        // not once per item.
        contacts.fail = true;
        Answer failed = new Answer();
        utils.saveContactsList(array, failed);
        assertEquals("-2", failed.await()[1]);
        assertEquals(1, failed.calls.size());
    }

    @Test
    public void deleteAllContactsWithTagDeletesTheTaggedRawContacts() throws Exception {
        Provider contacts = Robolectric.setupContentProvider(Provider.class, ContactsContract.AUTHORITY);
        NativeUtils utils = Harness.module(Harness.start(), NativeUtils.class);
        Answer deleted = new Answer();
        // The provider is expected to answer the query with raw contacts 7 and 9, which are
        // deleted through their RawContacts uris; the count resolves as the string 2.
        utils.deleteAllContactsWithTag("导入", deleted);
        assertArrayEquals(new Object[]{"resolve", "2"}, deleted.await());
        // The tag is matched through the note row: the query arguments are the note mimetype and
        // the tag.
        assertArrayEquals(new String[]{CommonDataKinds.Note.CONTENT_ITEM_TYPE, "导入"}, contacts.queried);
        assertEquals(Arrays.asList(ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, 7),
                ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, 9)), contacts.deleted);

        Answer noScreen = new Answer();
        // Deleting needs no screen: without an activity it still resolves.
        Harness.moduleWithNoScreen(NativeUtils.class).deleteAllContactsWithTag("导入", noScreen);
        assertArrayEquals(new Object[]{"resolve", "2"}, noScreen.await());

        // Empty and whitespace-only tags both reject with -1.
        for (String tag : new String[]{"", "  "}) {
            Answer empty = new Answer();
            utils.deleteAllContactsWithTag(tag, empty);
            assertArrayEquals(new Object[]{"reject", "-1", "标记不能为空"}, empty.await());
        }
    }
}
