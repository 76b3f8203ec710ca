/*
 * Tests PhotoPicker's camera and gallery flows by acting as the screens it opens. The test finds
 * each startActivityForResult through the shadow activity, writes the file that screen would
 * produce and calls onActivityResult itself. A CropImageActivity step follows the camera or
 * gallery step, and a successful crop is uploaded as multipart form data to Harness.Server. Each
 * flow runs on its own thread so the test thread is free to answer the screens; the result comes
 * through an Answer whose map holds status and info.
 */
package com.rennonix.reactnative.baselib.reactnative.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.ixdavik.contact.Harness;
import com.ixdavik.contact.Harness.Answer;
import com.ixdavik.contact.Harness.Provider;
import com.ixdavik.contact.Harness.Server;
import com.ixdavik.contact.MainActivity;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PhotoPickerTest {
    /**
     * Bytes written as both the photo and the cropped image, and expected verbatim in the upload
     * body; ISO-8859-1 maps each char to one byte and back.
     */
    private static final byte[] JPEG = "\u00ff\u00d8\u00ff\u00e0 photo \u00ff\u00d9".getBytes(StandardCharsets.ISO_8859_1);

    /**
     * Waits up to 200 tries of 50 ms for the next activity started for result; gives null if none
     * appears.
     */
    private static IntentForResult nextStarted(MainActivity activity) throws InterruptedException {
        IntentForResult started = null;
        for (int i = 0; i < 200 && started == null; i++) {
            Thread.sleep(50);
            started = shadowOf(activity).getNextStartedActivityForResult();
        }
        return started;
    }

    /** Takes the crop screen's intent, writes its output as the crop screen would and hands back resultCode. */
    private static void crop(MainActivity activity, Uri source, int resultCode) throws Exception {
        IntentForResult crop = nextStarted(activity);
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(source, crop.intent.getData());
        // The output uri is a file uri, so its path is written to directly.
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(output.getPath()).toPath(), JPEG);
        activity.onActivityResult(crop.requestCode, resultCode, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
    }

    @Test
    public void takePhotoAndUploadCropsThePhotoAndUploadsIt() throws Exception {
        try (Server server = new Server()) {
            // On success the upload reply is passed back unchanged as info.
            server.answer(200, "{\"url\":\"/u1.jpg\"}");
            Robolectric.setupContentProvider(Provider.class, MediaStore.AUTHORITY);
            final MainActivity activity = Harness.start();
            final PhotoPicker picker = Harness.module(activity, PhotoPicker.class);
            final Answer answer = new Answer();
            new Thread(() -> picker.takePhotoAndUpload(server.url("/upload"), "u1", 2, answer)).start();
            IntentForResult camera = nextStarted(activity);
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
            Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            Files.write(new File(photo.getPath()).toPath(), JPEG);
            // The camera returns no data intent; the photo is found at the EXTRA_OUTPUT uri it was
            // given, which must then be the crop source.
            activity.onActivityResult(camera.requestCode, Activity.RESULT_OK, null);
            crop(activity, photo, Activity.RESULT_OK);

            Map<?, ?> result = (Map<?, ?>) answer.await()[0];
            assertEquals(0, result.get("status"));
            assertEquals("{\"url\":\"/u1.jpg\"}", result.get("info"));
            String upload = server.request();
            // The body must hold the userid and type fields and the cropped bytes as an image/jpeg
            // part.
            assertTrue(upload, upload.startsWith("POST /upload\n")
                    && upload.contains("name=\"userid\"\r\n\r\nu1\r\n") && upload.contains("name=\"type\"\r\n\r\n2\r\n")
                    && upload.contains("Content-Type: image/jpeg\r\n\r\n" + new String(JPEG, StandardCharsets.ISO_8859_1)));
        }
    }

    @Test
    public void aPickedImageWhoseCropIsCancelledEndsWithANegativeStatus() throws Exception {
        final MainActivity activity = Harness.start();
        final PhotoPicker picker = Harness.module(activity, PhotoPicker.class);
        final Answer answer = new Answer();
        new Thread(() -> picker.pickPhotoAndUpload("http://127.0.0.1:9/upload", "u1", 2, answer)).start();
        IntentForResult gallery = nextStarted(activity);
        // The picked file is never created; only its uri is passed on to the crop screen.
        Uri picked = Uri.fromFile(new File(activity.getCacheDir(), "picked.jpg"));
        activity.onActivityResult(gallery.requestCode, Activity.RESULT_OK, new Intent().setData(picked));
        // The test expects a negative status from the cancelled crop alone, without any upload.
        crop(activity, picked, Activity.RESULT_CANCELED);
        assertTrue((Integer) ((Map<?, ?>) answer.await()[0]).get("status") < 0);
    }

    @Test
    public void withNoCameraOrGalleryTheyAnswerMinusFiveOrMinusSix() throws Exception {
        MainActivity activity = Harness.start();
        // With checkActivities(true), starting an intent that no activity resolves throws, so
        // neither camera nor gallery can open.
        shadowOf(activity.getApplication()).checkActivities(true);
        Answer answer = new Answer();
        Harness.module(activity, PhotoPicker.class).pickPhotoAndUpload("http://127.0.0.1:9/upload", "u1", 2, answer);
        // No gallery gives -6 and no camera gives -5; these calls run on the test thread because
        // no screen needs answering.
        assertEquals(-6, ((Map<?, ?>) answer.await()[0]).get("status"));
        Answer camera = new Answer();
        Harness.module(activity, PhotoPicker.class).takePhotoAndUpload("http://127.0.0.1:9/upload", "u1", 2, camera);
        assertEquals(-5, ((Map<?, ?>) camera.await()[0]).get("status"));
    }
}
