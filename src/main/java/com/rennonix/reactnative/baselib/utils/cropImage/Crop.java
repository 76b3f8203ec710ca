/*
 * Runs a three-step activity-result flow. takePhoto or pickImage opens the camera or gallery,
 * onActivityResult passes the returned image to the crop screen, and the crop result is uploaded
 * on a worker thread. The host activity must forward its results to onActivityResult of an
 * instance made for it, because the instance keeps the activity only to resolve cache paths and to
 * start the crop screen. The upload reads its three values from PhotoPicker's input queue in a
 * fixed order. Each outcome, whether a cancel or an upload result, is offered to the result queue
 * only once.
 */
package com.rennonix.reactnative.baselib.utils.cropImage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.rennonix.reactnative.baselib.httputils.HttpResponse;
import com.rennonix.reactnative.baselib.httputils.HttpUtil;
import com.rennonix.reactnative.baselib.reactnative.common.PhotoPicker;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * 拍照或选图，交给 android-crop 裁剪成正方形，再把裁剪后的图片上传到 PhotoPicker.mInputQueue 里的地址。
 * 每条路径都往 PhotoPicker.mResultQueue 放一个结果 {status, info}
 */
public class Crop {
    /**
     * Must differ from REQUEST_PICK and REQUEST_CROP, which reuse the crop library's codes;
     * otherwise onActivityResult, which checks the camera code first, would take one result for
     * another.
     */
    public static final int REQUEST_CAMERA = 0x1a1;
    public static final int REQUEST_PICK = com.soundcloud.android.crop.Crop.REQUEST_PICK;
    public static final int REQUEST_CROP = com.soundcloud.android.crop.Crop.REQUEST_CROP;

    private Activity activity;

    private Crop(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns a new object on each call; it keeps no state other than the activity.
     */
    public static Crop getInstance(Activity activity) {
        return new Crop(activity);
    }

    /**
     * 照片存到应用自己的缓存目录
     */
    private static File photoFile(Activity activity) {
        // The name is fixed, so each photo overwrites the last. takePhoto and the camera branch of
        // onActivityResult both rely on this same path.
        return new File(activity.getExternalCacheDir(), "photo.jpg");
    }

    public static void takePhoto(Activity activity) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full image to that file instead of returning it in the result
        // Intent, which is why the camera branch ignores data.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile(activity)));
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * 没有相册时抛出 ActivityNotFoundException
     */
    public static void pickImage(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        activity.startActivityForResult(intent, REQUEST_PICK);
    }

    /**
     * @return 是拍照、选图或裁剪的结果时返回 true
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Statuses put in the result queue: -1 camera cancelled, -2 pick cancelled or no image
        // URI, -3 crop cancelled, 0 uploaded, -4 upload failed.
        if (requestCode == REQUEST_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                beginCrop(Uri.fromFile(photoFile(activity)));
            } else {
                putResult(-1, "取消拍照");
            }
        } else if (requestCode == REQUEST_PICK) {
            // A pick can come back OK with no data or no URI; that case is treated as a cancel.
            if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                beginCrop(data.getData());
            } else {
                putResult(-2, "取消选择图片");
            }
        } else if (requestCode == REQUEST_CROP) {
            if (resultCode == Activity.RESULT_OK) {
                // The upload runs on its own thread, so this returns true at once and the result
                // reaches the queue later.
                upload(com.soundcloud.android.crop.Crop.getOutput(data));
            } else {
                putResult(-3, "取消裁剪");
            }
        } else {
            return false;
        }
        return true;
    }

    private void beginCrop(Uri source) {
        // The crop output goes to the internal cache directory, not next to the camera photo,
        // under one fixed name that each crop overwrites; asSquare fixes a 1:1 ratio.
        Uri destination = Uri.fromFile(new File(activity.getCacheDir(), "cropped.jpg"));
        com.soundcloud.android.crop.Crop.of(source, destination).asSquare().start(activity);
    }

    /**
     * 在子线程上传，字段 userid、type 和图片
     */
    private void upload(final Uri cropped) {
        new Thread() {
            @Override
            public void run() {
                // Values are taken with non-blocking poll in the order userid, type, url, so
                // whatever fills mInputQueue must put them in that order.
                ArrayBlockingQueue input = PhotoPicker.mInputQueue;
                Map<String, String> fields = new LinkedHashMap<>();
                fields.put("userid", String.valueOf(input.poll()));
                fields.put("type", String.valueOf(input.poll()));
                String url = String.valueOf(input.poll());
                HttpResponse response = HttpUtil.upload(url, fields, new File(cropped.getPath()));
                // Only status 200 counts as success, and the server body is passed on as info. Any
                // other code, including -1 for a connection error, becomes -4.
                if (response.getResponseCode() == 200) {
                    putResult(0, response.getResponseBody());
                } else {
                    putResult(-4, "上传失败");
                }
            }
        }.start();
    }

    /**
     * Builds {status, info} and offers it without blocking; if the queue is null or full, the
     * result is dropped.
     */
    private static void putResult(int status, String info) {
        WritableMap map = new WritableNativeMap();
        map.putInt("status", status);
        map.putString("info", info);
        ArrayBlockingQueue result = PhotoPicker.mResultQueue;
        if (result != null) {
            result.offer(map);
        }
    }
}
