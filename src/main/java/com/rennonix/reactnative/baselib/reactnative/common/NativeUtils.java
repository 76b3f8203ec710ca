/*
 * Bridges React Native calls to device services: device id and MAC values read from Const,
 * clipboard copy, the write-contacts permission, and creating or deleting address-book contacts.
 * requestWriteContactsPermisson sends a permission request with code 585, then blocks until an
 * Integer is put into the public static blockingDeque. saveContacts and saveContactsList each
 * build one batch per contact with BuildOperationList and apply it through the contacts provider.
 * deleteAllContactsWithTag finds note rows equal to the tag, deletes their raw contacts, and
 * resolves with the count.
 */
package com.rennonix.reactnative.baselib.reactnative.common;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.rennonix.reactnative.baselib.utils.Const;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;

public class NativeUtils extends ReactContextBaseJavaModule {
    /**
     * Request code sent with the write-contacts permission request.
     */
    public static final int requestWriteContactsPermisson = 585;
    /**
     * Static one-slot hand-off that requestWriteContactsPermisson recreates for each prompt. It
     * expects an Integer that is compared with PERMISSION_GRANTED.
     */
    public static ArrayBlockingQueue blockingDeque;
    public NativeUtils(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "NativeUtils";
    }

    /**
     * Resolves with whatever Const.IMEI holds at call time; nothing is read from the device here.
     */
    @ReactMethod
    public void deviceId(Promise promise) {
        promise.resolve(Const.IMEI);
    }

    @ReactMethod
    public void deviceMac(Promise promise) {
        promise.resolve(Const.MAC);
    }

    /**
     * When no activity is attached, getCurrentActivity returns null. The resulting
     * NullPointerException is caught and rejected with code -1, like any other failure.
     */
    @ReactMethod
    public void copyText(String text,Promise promise) {
        try {
            ClipboardManager cm = (ClipboardManager) getCurrentActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setPrimaryClip(ClipData.newPlainText(null, text));
            promise.resolve("复制成功");
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject("-1",e.getMessage());
        }
    }

    /**
     * Resolves 0 when the permission is already held or is granted at the prompt, and rejects -1
     * when it is denied. The calling thread blocks while the prompt is open.
     */
    @ReactMethod
    public void requestWriteContactsPermisson(Promise promise) {
        String[] permission = new String[]{Manifest.permission.WRITE_CONTACTS};
        int per = ContextCompat.checkSelfPermission(getReactApplicationContext(), permission[0]);
        if (per != PackageManager.PERMISSION_GRANTED) {
            // The system is asked whenever a current activity can show the prompt, on first use
            // too. Otherwise the promise rejects with "0" without prompting.
            if (getCurrentActivity() != null) {
                // The queue is created before the prompt, so a result that arrives quickly already
                // has a slot.
                blockingDeque=new ArrayBlockingQueue(1);
                ActivityCompat.requestPermissions(getCurrentActivity(),permission,requestWriteContactsPermisson);
                try {
                    // The cast expects an Integer; any other object throws ClassCastException,
                    // which is reported as -2.
                    Integer result= (Integer) blockingDeque.take();
                    if(result== PackageManager.PERMISSION_GRANTED){
                        promise.resolve(0);
                    }else {
                        promise.reject("-1","权限禁止");
                    }
                } catch (InterruptedException e) {
                    // On interrupt the promise is neither resolved nor rejected.
                    e.printStackTrace();
                } catch (Exception e){
                    e.printStackTrace();
                    promise.reject("-2","发生错误"+e.getMessage());
                }
            }else {
                promise.reject("0","禁止授权");
            }
        } else {
            promise.resolve(0);
        }
    }

    /**
     * A null or empty field simply leaves out that row. An OperationApplicationException rejects
     * with -2, and any other exception rejects with -1.
     */
    @ReactMethod
    public void saveContacts(ReadableMap item, Promise promise) {
        String name = item.getString("name");
        String mobile = item.getString("mobile");
        String telphone = item.getString("telphone");
        String address = item.getString("address");
        String company = item.getString("company");
        String note = item.getString("note");
        BuildOperationList buildOperationList = new BuildOperationList(name, mobile, telphone, address, company, note).invoke();
        ContentResolver resolver = buildOperationList.getResolver();
        ArrayList<ContentProviderOperation> operations = buildOperationList.getOperations();
        try {
            resolver.applyBatch(ContactsContract.AUTHORITY, operations);
            promise.resolve("0");
        } catch (OperationApplicationException e) {
            promise.reject("-2", e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject("-1", e.getMessage());
        }
    }

    /**
     * Each contact is written with its own batch, in array order. The first failure rejects and
     * returns, and contacts saved before it stay in the address book. An empty array resolves "0"
     * at once.
     */
    @ReactMethod
    public void saveContactsList(ReadableArray array, Promise promise) {
        for (int i = 0; i < array.size(); i++) {
            ReadableMap item = array.getMap(i);
            String name = item.getString("name");
            String mobile = item.getString("mobile");
            String telphone = item.getString("telphone");
            String address = item.getString("address");
            String company = item.getString("company");
            String note = item.getString("note");
            BuildOperationList buildOperationList = new BuildOperationList(name, mobile, telphone, address, company, note).invoke();
            ContentResolver resolver = buildOperationList.getResolver();
            ArrayList<ContentProviderOperation> operations = buildOperationList.getOperations();
            try {
                resolver.applyBatch(ContactsContract.AUTHORITY, operations);
            } catch (OperationApplicationException e) {
                promise.reject("-2", e.getMessage());
                return;
            } catch (Exception e) {
                e.printStackTrace();
                promise.reject("-1", e.getMessage());
                return;
            }
        }
        promise.resolve("0");
    }

    /**
     * A null tag, an empty tag and a whitespace-only tag are all rejected before any query runs.
     */
    @ReactMethod
    public void deleteAllContactsWithTag(String tag, Promise promise) {
        if (tag == null || TextUtils.isEmpty(tag.trim())) {
            promise.reject("-1", "标记不能为空");
            return;
        }
        ContentResolver resolver = getReactApplicationContext().getContentResolver();
        // StructuredName.DISPLAY_NAME and Note.NOTE are both the data1 column. With the mimetype
        // fixed to Note, this matches note rows whose text equals the tag exactly.
        String where = "mimetype=? AND " + ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME + " = ? ";
        String[] whereparam = new String[]{ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE, tag};
        Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, new String[]{ContactsContract.Data.RAW_CONTACT_ID},
                where, whereparam, null);
        int count = 0;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                //通过raw_contact_id,删除联系人
                count += resolver.delete(ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, cursor.getInt(0)), null, null);
            }
            cursor.close();
        }
        // Resolves the count as a string; this is "0" when nothing matched or the query returned a
        // null cursor.
        promise.resolve("" + count);
    }

    /**
     * Holds six contact fields. invoke builds the insert batch and picks up the resolver to apply
     * it with, and both getters return null until invoke has run.
     */
    private class BuildOperationList {
        private String name, mobile, telphone, address, company, note;
        private ContentResolver resolver;
        private ArrayList<ContentProviderOperation> operations;

        public BuildOperationList(String name, String mobile, String telphone, String address, String company, String note) {
            this.name = name;
            this.mobile = mobile;
            this.telphone = telphone;
            this.address = address;
            this.company = company;
            this.note = note;
        }

        public ContentResolver getResolver() {
            return resolver;
        }

        public ArrayList<ContentProviderOperation> getOperations() {
            return operations;
        }

        /**
         * Operation 0 inserts the raw contact with a null account name. Every data row takes its
         * RAW_CONTACT_ID from that result through withValueBackReference(..., 0), so this insert
         * must stay first in the list.
         */
        public BuildOperationList invoke() {
            Uri uri = ContactsContract.RawContacts.CONTENT_URI;
            resolver = getReactApplicationContext().getContentResolver();
            operations = new ArrayList();
            //插入空值，主要是为了获取id
            ContentProviderOperation operation = ContentProviderOperation.newInsert(uri).withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build();
            operations.add(operation);
            uri = ContactsContract.Data.CONTENT_URI;
            // Only non-empty fields add a row, so a contact with only a name gives two operations:
            // the raw contact and the name row.
            if (!TextUtils.isEmpty(name)) {
                // The whole name goes into GIVEN_NAME; no family name is split out.
                ContentProviderOperation operation_name = ContentProviderOperation.newInsert(uri)
                        .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)//指定原始联系人的ID
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)//插入内容类别
                        .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, name)//插入name
                        .build();
                operations.add(operation_name);
            }
            // Mobile and telphone both become Phone rows, told apart only by TYPE_MOBILE versus
            // TYPE_WORK.
            if (!TextUtils.isEmpty(mobile)) {
                ContentProviderOperation operation_mobile = ContentProviderOperation.newInsert(uri)
                        .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, mobile)
                        .build();
                operations.add(operation_mobile);
            }
            if (!TextUtils.isEmpty(telphone)) {
                ContentProviderOperation operation_telephone = ContentProviderOperation.newInsert(uri)
                        .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, telphone)
                        .build();
                operations.add(operation_telephone);
            }
            // The company is stored as a work-type Organization row.
            if (!TextUtils.isEmpty(company)) {
                ContentProviderOperation operation_company = ContentProviderOperation.newInsert(uri)
                        .withValueBackReference(ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
                        .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, company)
                        .build();
                operations.add(operation_company);
            }
            if (!TextUtils.isEmpty(address)) {
                ContentProviderOperation operation_address = ContentProviderOperation.newInsert(uri)
                        .withValueBackReference(ContactsContract.CommonDataKinds.StructuredPostal.RAW_CONTACT_ID, 0)//指定原始联系人的ID
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)//插入内容类别
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK)//插入地址类型
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, address)//插入地址信息
                        .build();
                operations.add(operation_address);
            }
            // This note row is what deleteAllContactsWithTag matches, so a note that equals a tag
            // marks the contact for that deletion.
            if (!TextUtils.isEmpty(note)) {
                ContentProviderOperation operation_note = ContentProviderOperation.newInsert(uri)
                        .withValueBackReference(ContactsContract.CommonDataKinds.Note.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Note.NOTE, note)//插入备注信息
                        .build();
                operations.add(operation_note);
            }
            return this;
        }
    }
}
