/*
 * Exposes a React Native method that downloads a URL into a WOO subfolder and reports the outcome
 * through a callback. requestFile creates a one-slot queue, starts a background thread through
 * downloadFile, then blocks on take until the worker adds a success or error map, which it passes
 * to the callback. The worker builds the target folder and names the file after the given filename
 * or the current time in milliseconds. It refuses names that resolve outside the folder and calls
 * HttpUtil.download. On success it asks the media scanner to index the saved file.
 */
package com.rennonix.reactnative.baselib.reactnative.common;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.rennonix.reactnative.baselib.httputils.HttpUtil;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;

public class DownloadFilesManager extends ReactContextBaseJavaModule {

    /**
     * One-slot hand-off between the worker thread and requestFile; it is replaced on each call and
     * set to null after the result is delivered.
     */
    ArrayBlockingQueue downloadResult;

    public DownloadFilesManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "DownloadFilesManager";
    }

    /**
     * The path and filename options are both optional; a missing key leaves the value null. The
     * calling thread blocks until the worker reports, then the callback gets either
     * {success:{info, filePath}} or {error:{info, ...}}.
     */
    @ReactMethod
    public void requestFile(String url, ReadableMap options, Callback successCallback) {
        String path = null;
        String filename=null;
        if (options.hasKey("path")) {
            path=options.getString("path");
        }
        if (options.hasKey("filename")) {
            filename=options.getString("filename");
        }
        // The queue has to exist before the thread starts, because the worker adds its result to
        // this field.
        downloadResult = new ArrayBlockingQueue<>(1);
        downloadFile(url,path, filename);
        try {
            Object ret = downloadResult.take();
            successCallback.invoke(ret);
            downloadResult = null;
        } catch (InterruptedException e) {
            // If the wait is interrupted, the callback is not invoked and the field still holds
            // the queue.
            e.printStackTrace();
        }
    }

    private void downloadFile(String url, String path, String filename) {

        new Thread() {
            @Override
            public void run() {
                File dest=null;
                // With no path the folder is Pictures/WOO in public external storage. A given path
                // gets WOO/ appended, with a slash added only when missing, so "/sdcard/a" and
                // "/sdcard/a/" both give "/sdcard/a/WOO/".
                if (path == null) {
                    dest=new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "WOO");
                } else {
                    if (!path.endsWith("/")) {
                        dest=new File(path + "/WOO/");
                    } else {
                        dest=new File(path + "WOO/");
                    }
                }
                // The do/while(false) body runs once and lets each failure break out right after
                // posting its error map.
                do {
                    if (!dest.exists()) {
                        if (!dest.mkdirs()) {
                            WritableMap map = new WritableNativeMap();
                            map.putString("info", "无法创建下载目录");
                            WritableMap res = new WritableNativeMap();
                            res.putMap("error", map);
                            downloadResult.add(res);
                            break;
                        }
                    }
                    // A null or empty filename falls back to the current time in milliseconds
                    // written as a decimal string.
                    File file=new File(dest,TextUtils.isEmpty(filename) ? ""+System.currentTimeMillis() : filename);
                    // Names such as "../x" that resolve outside the folder are rejected before any
                    // file is created.
                    if (!isInsideDir(dest, file)) {
                        WritableMap map = new WritableNativeMap();
                        map.putString("info", "无法创建下载文件");
                        map.putString("destFile",file.getAbsolutePath());
                        WritableMap res = new WritableNativeMap();
                        res.putMap("error", map);
                        downloadResult.add(res);
                        break;
                    }
                    // An existing file with the same name is kept and handed to download as it is.
                    if (!file.exists()) {
                        try {
                            file.createNewFile();
                        } catch (IOException e) {
                            WritableMap map = new WritableNativeMap();
                            map.putString("info", "无法创建下载文件"+e.getMessage());
                            map.putString("destFile",file.getAbsolutePath());
                            WritableMap res = new WritableNativeMap();
                            res.putMap("error", map);
                            downloadResult.add(res);
                            e.printStackTrace();
                            break;
                        }
                    }
                    StringBuilder suffix=new StringBuilder();
                    // A return of zero means success. Whatever download appends to suffix becomes
                    // part of both the reported path and the scanned file path.
                    int ret=HttpUtil.download(url,file,suffix);
                    if(ret==0){
                        WritableMap map = new WritableNativeMap();
                        map.putString("info", "下载成功");
                        map.putString("filePath",file.getAbsolutePath()+suffix);
                        WritableMap res = new WritableNativeMap();
                        res.putMap("success", map);

                        // The scanner connects asynchronously, so the result is queued without
                        // waiting for the scan to finish.
                        new MediaScanner(getReactApplicationContext(),suffix.length()>0 ? new File(file.getAbsolutePath()+suffix):file);
                        downloadResult.add(res);
                    }else {
                        WritableMap map = new WritableNativeMap();
                        map.putString("info", "文件下载出错");
                        map.putString("destFile",file.getAbsolutePath());
                        WritableMap res = new WritableNativeMap();
                        res.putMap("error", map);
                        downloadResult.add(res);
                        break;
                    }
                } while (false);
            }
        }.start();
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The trailing separator
     * stops a sibling such as "/a/WOO2/x" from passing the check for base "/a/WOO". Any
     * IOException counts as outside the folder.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }


    //用于扫描手机相册
    class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
        private MediaScannerConnection mMs;
        private File mFile;

        /**
         * The scan starts only in onMediaScannerConnected, after connect completes, and the
         * connection is closed again in onScanCompleted.
         */
        public MediaScanner(Context context, File f) {
            mFile = f;
            mMs = new MediaScannerConnection(context, this);
            mMs.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            // 当联接成功时扫描文件
            mMs.scanFile(mFile.getAbsolutePath(), null);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            // 当扫描结束时断开连接
            mMs.disconnect();
        }

    }

}
