/*
 * Lets React Native take or pick a photo for upload and returns the result through a callback.
 * Each call puts userid, type and url, in that order, into the static three-slot mInputQueue. It
 * then opens the camera or gallery through Crop, blocks on the static one-slot mResultQueue until
 * an object is put there, and passes that object to the callback. If opening the camera or gallery
 * throws, the callback gets a status map with -5 or -6 instead. K_V is a key/value pair whose
 * equality looks only at the key.
 */
package com.rennonix.reactnative.baselib.reactnative.common;

import android.content.Intent;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.rennonix.reactnative.baselib.utils.cropImage.Crop;

import java.util.concurrent.ArrayBlockingQueue;

public class PhotoPicker extends ReactContextBaseJavaModule {
    /**
     * Filled in the order userid, type as a boxed Integer, then url. Its capacity of 3 fits
     * exactly those items, so a fourth add would throw IllegalStateException.
     */
    public static ArrayBlockingQueue mInputQueue;
    /**
     * One-slot queue whose single element becomes the callback argument; it is set to null once
     * taken.
     */
    public static ArrayBlockingQueue mResultQueue;

    public PhotoPicker(ReactApplicationContext reactContext) {
        super(reactContext);

    }

    @Override
    public String getName() {
        return "PhotoPicker";
    }

    /**
     * component must be a fully qualified class name. setClassName with the activity as context
     * resolves it within that activity's package.
     */
    public void startActivityForResult(String component, int reqcode, final Callback onActivityResult) {
        Intent it = new Intent();
        it.setClassName(getCurrentActivity(), component);
        getCurrentActivity().startActivityForResult(it, reqcode);
    }

    @ReactMethod
    public void takePhotoAndUpload(String url, String userid, int type, Callback callback) {
        mInputQueue = new ArrayBlockingQueue(3);
        mInputQueue.add(userid);
        mInputQueue.add(type);
        mInputQueue.add(url);
        // Created before the camera opens, so the result has a slot by the time it arrives.
        mResultQueue = new ArrayBlockingQueue(1);
        boolean err = false;
        try {
            // Any exception from opening the camera is reported as status -5 instead of waiting
            // for a result.
            Crop.takePhoto(getCurrentActivity());
        } catch (Exception e) {
            e.printStackTrace();
            err = true;
        }
        try {
            if (callback != null) {
                if (!err) {
                    // Blocks the calling thread until a result appears. With a null callback
                    // nothing waits and the queues are left set.
                    Object ret = mResultQueue.take();
                    mResultQueue = null;
                    callback.invoke(ret);
                } else {
                    WritableMap map = new WritableNativeMap();
                    map.putInt("status", -5);
                    map.putString("info", "没有检测到照相机");
                    callback.invoke(map);
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void pickPhotoAndUpload(String url, String userid, int type, Callback callback) {
        mInputQueue = new ArrayBlockingQueue(3);
        mInputQueue.add(userid);
        mInputQueue.add(type);
        mInputQueue.add(url);
        mResultQueue = new ArrayBlockingQueue(1);
        boolean err = false;
        try {
            // As with the camera, any exception here skips the wait and reports status -6.
            Crop.pickImage(getCurrentActivity());
        } catch (Exception e) {
            e.printStackTrace();
            err = true;
        }
        try {
            if (callback != null) {
                if (!err) {
                    Object ret = mResultQueue.take();
                    mResultQueue = null;
                    callback.invoke(ret);
                } else {
                    WritableMap map = new WritableNativeMap();
                    map.putInt("status", -6);
                    map.putString("info", "没有检测到相册");
                    callback.invoke(map);
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    /**
     * Equality depends on k alone. Two pairs with equal non-null keys are equal whatever v holds,
     * and a pair with a null key never equals anything, not even itself.
     */
    public class K_V {
        public String k;
        public Object v;

        public K_V(String k, Object v) {
            this.k = k;
            this.v = v;
        }

        @Override
        public boolean equals(Object o) {
            if (o != null && o instanceof K_V) {
                K_V tmp = (K_V) o;
                if (k != null && k.equals(tmp.k)) {
                    return true;
                }
            }
            return false;
        }
    }
}
