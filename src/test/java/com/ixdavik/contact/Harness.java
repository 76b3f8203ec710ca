/*
 * Static entry points build or reach the running app, and the nested classes replace what the code
 * under test talks to. Answer turns one asynchronous reply into something a test can wait on.
 * Server records each request into a queue that request drains in arrival order. Provider records
 * inserts and deletes in public lists for later checks. Each test should make its own Answer and
 * Server, because an Answer counts down only once and a Server holds its port until it is closed.
 */
package com.ixdavik.contact;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * What the tests share: the app started as Android starts it, its modules as the React host made
 * them, an answer that stands for a JavaScript promise or callback, an HTTP server on 127.0.0.1 and
 * a content provider.
 */
public class Harness {

    /**
     * setupActivity runs MainActivity through create, start and resume; afterwards the host's
     * current React context is expected to exist, which module relies on.
     */
    public static MainActivity start() {
        return Robolectric.setupActivity(MainActivity.class);
    }

    /**
     * Looks the module up by class in the current React context. getCurrentReactContext is null
     * before the host has created one, so call this only after start.
     */
    public static <T extends NativeModule> T module(Activity activity, Class<T> type) {
        return ((ReactApplication) activity.getApplication()).getReactNativeHost().getReactInstanceManager()
                .getCurrentReactContext().getNativeModule(type);
    }

    /** The module once the app's only screen has closed, so that no activity is current. */
    public static <T extends NativeModule> T moduleWithNoScreen(Class<T> type) {
        // The module is fetched while the screen is alive, then the screen is paused, stopped and
        // destroyed, so later calls find no current activity.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        T module = module(screen.get(), type);
        screen.pause().stop().destroy();
        return module;
    }

    /** Records each answer: a callback's arguments, or {"resolve", value} / {"reject", code, message}. */
    public static class Answer implements Promise, Callback {
        /**
         * A thread-safe list, because modules may answer from worker threads while the test thread
         * reads.
         */
        public final List<Object[]> calls = new CopyOnWriteArrayList<>();
        /**
         * With a count of one, await returns after the first answer; later answers are still added
         * to calls but don't change what await returns.
         */
        private final CountDownLatch latch = new CountDownLatch(1);

        @Override
        public void invoke(Object... args) {
            calls.add(args);
            latch.countDown();
        }

        @Override
        public void resolve(Object value) {
            invoke("resolve", value);
        }

        @Override
        public void reject(String code, String message) {
            invoke("reject", code, message);
        }

        public Object[] await() throws InterruptedException {
            // Fails with "no answer" if nothing arrives within 20 seconds, so the test doesn't
            // hang.
            assertTrue("no answer", latch.await(20, TimeUnit.SECONDS));
            // Returns the first recorded answer, even if more arrived.
            return calls.get(0);
        }
    }

    /** Answers every request with status, contentType and body, and keeps "METHOD uri\nbody" of each. */
    public static class Server implements AutoCloseable {
        /**
         * These fields are volatile because the server's thread reads them while the test thread
         * changes them.
         */
        public volatile int status = 200;
        public volatile String contentType = "application/json";
        public volatile byte[] body = new byte[0];
        public final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
        private final HttpServer server;

        public Server() throws IOException {
            // Port 0 lets the system pick a free port, which url reads back; a backlog of 0 means
            // the system default.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                // The body is decoded as ISO-8859-1, which maps each byte to one char, so binary
                // uploads survive intact; UTF-8 text appears as its bytes, so 会 becomes three
                // characters.
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + "\n"
                        + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
                exchange.getResponseHeaders().add("Content-Type", contentType);
                // The length is the body's byte count. For an empty body, 0 selects chunked
                // transfer, and closing the stream with nothing written ends an empty reply.
                exchange.sendResponseHeaders(status, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            server.start();
        }

        /**
         * Sets the status and body but leaves contentType unchanged; the next request gets the new
         * values.
         */
        public void answer(int status, String body) {
            this.status = status;
            this.body = body.getBytes(StandardCharsets.UTF_8);
        }

        public String url(String path) {
            return "http://127.0.0.1:" + server.getAddress().getPort() + path;
        }

        public String request() throws InterruptedException {
            // Waits up to 20 seconds for the next recorded request, taken in arrival order.
            String request = requests.poll(20, TimeUnit.SECONDS);
            assertTrue("no request", request != null);
            return request;
        }

        @Override
        public void close() {
            // A delay of 0 stops the server at once, without waiting for open exchanges.
            server.stop(0);
        }
    }

    /**
     * Stands for the contacts provider (keeps each insert, answers a query with raw contacts 7 and 9)
     * and for the media provider, which the platform asks to scan a camera's file:// output.
     */
    public static class Provider extends ContentProvider {
        public final List<ContentValues> inserted = new ArrayList<>();
        public final List<Uri> deleted = new ArrayList<>();
        public String[] queried;
        public boolean fail;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Only the selection arguments of the last query are kept. Each row holds one value,
            // so the projection must ask for exactly one column, or MatrixCursor rejects the row.
            queried = selectionArgs;
            MatrixCursor cursor = new MatrixCursor(projection);
            // The rows are always 7 then 9, whatever the selection asks for.
            cursor.addRow(new Object[]{7});
            cursor.addRow(new Object[]{9});
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // With fail set, insert returns null and stores nothing, which lets a test drive the
            // path where the provider accepts nothing.
            if (fail) return null;
            inserted.add(values);
            // The returned ids count up from 1 with each stored insert, so the third insert
            // returns the URI with /3 appended.
            return ContentUris.withAppendedId(uri, inserted.size());
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            deleted.add(uri);
            // Always reports one row deleted, whatever the selection.
            return 1;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Any call is answered, whatever the method name, with a file URI built from arg under
            // EXTRA_STREAM.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
    }
}
