/*
 * Drives the NetRequest, PollRequest and DownloadFilesManager modules against a local
 * Harness.Server under Robolectric, and checks what each module passes to its callback or promise
 * Answer. Each test queues a reply with server.answer before the call. It then blocks on
 * Answer.await and inspects server.request, which the assertions read as the method and path, a
 * newline, then the body. The answer helper builds the JSON envelope the modules parse. The
 * polling test wires ChatMsgService into the bind machinery by hand and reads the emitted event
 * from the ReactNativeJS log tag.
 */
package com.rennonix.reactnative.baselib.reactnative.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;
import android.webkit.MimeTypeMap;

import com.facebook.react.bridge.WritableNativeMap;
import com.ixdavik.contact.Harness;
import com.ixdavik.contact.Harness.Answer;
import com.ixdavik.contact.Harness.Server;
import com.ixdavik.contact.MainActivity;
import com.rennonix.reactnative.baselib.utils.ChatMsgService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HttpModulesTest {
    /**
     * Gives each test a fresh directory to download into; JUnit deletes it after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Builds the envelope by plain concatenation, so reason and result must not contain quotes or
     * backslashes; for example answer(7, "x", "") gives
     * {"status":{"status_code":7,"status_reason":"x"},"result":""}.
     */
    private static String answer(int code, String reason, String result) {
        return "{\"status\":{\"status_code\":" + code + ",\"status_reason\":\"" + reason + "\"},\"result\":\"" + result + "\"}";
    }

    @Test
    public void postCallsBackTheResultOrTheServersStatus() throws Exception {
        try (Server server = new Server()) {
            NetRequest net = Harness.module(Harness.start(), NetRequest.class);
            server.answer(200, answer(0, "", "r1"));
            Answer ok = new Answer();
            // With status_code 0, post calls back with 0 and the result string.
            net.post(server.url("/p"), "abc", ok);
            assertArrayEquals(new Object[]{0, "r1"}, ok.await());
            // The body is form-encoded, so it is decoded before the param and systemParam fields,
            // and the versionName inside systemParam, can be matched.
            String request = URLDecoder.decode(server.request(), "UTF-8");
            assertTrue(request, request.startsWith("POST /p\nparam=abc&systemParam={") && request.contains("\"versionName\":\"1.0\""));
            // A nonzero status_code makes post call back with that code and the status_reason
            // instead of the result.
            server.answer(200, answer(7, "余额不足", ""));
            Answer failed = new Answer();
            net.post(server.url("/p"), "abc", failed);
            assertArrayEquals(new Object[]{7, "余额不足"}, failed.await());
        }
    }

    @Test
    public void getResolvesTheResultOrRejectsBadAnswers() throws Exception {
        try (Server server = new Server()) {
            NetRequest net = Harness.module(Harness.start(), NetRequest.class);
            server.answer(200, answer(0, "", "r2"));
            Answer ok = new Answer();
            net.get(server.url("/g"), "abc", ok);
            // get settles a promise, so the first element Answer records is resolve or reject.
            assertArrayEquals(new Object[]{"resolve", "r2"}, ok.await());
            // Unlike post, get sends param and systemParam in the query string.
            assertTrue(server.request().startsWith("GET /g?param=abc&systemParam="));
            // A non-200 reply rejects with -1, while a 200 reply whose body is not the envelope
            // rejects with -2, which keeps the two failures apart.
            server.answer(500, "oops");
            Answer down = new Answer();
            net.get(server.url("/g"), "abc", down);
            assertArrayEquals(new Object[]{"reject", "-1", "网络连接异常"}, down.await());
            server.answer(200, "<html>");
            Answer garbled = new Answer();
            net.get(server.url("/g"), "abc", garbled);
            assertArrayEquals(new Object[]{"reject", "-2", "获取数据失败"}, garbled.await());
        }
    }

    @Test
    public void chatPollingEmitsEachAnswerUntilStopped() throws Exception {
        try (Server server = new Server()) {
            server.answer(200, answer(0, "", "新消息"));
            MainActivity activity = Harness.start();
            // The host's part of the binding: the service's binder goes to MainActivity when it binds,
            // and the service gets MainActivity's intent.
            ChatMsgService service = Robolectric.buildService(ChatMsgService.class).create().get();
            shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent(activity, ChatMsgService.class), new ComponentName(activity, ChatMsgService.class), service.new MyBind());
            PollRequest poll = Harness.module(activity, PollRequest.class);
            // The looper is idled so the work startMsgService posted to the main thread runs;
            // after that the shadow application holds the intent the service was started with.
            poll.startMsgService(server.url("/chat"), "room1", 100);
            shadowOf(Looper.getMainLooper()).idle();
            Intent bound = shadowOf(activity.getApplication()).getNextStartedService();
            // The binding shadow only hands the binder to the connection, so the test calls the
            // service's onBind itself with the started intent.
            service.onBind(bound);
            // Kept so the test can later check that stopMsgService unbinds this same connection.
            ServiceConnection connection = shadowOf(activity.getApplication()).getBoundServiceConnections().get(0);
            String request = null;
            // Polling happens off the main thread and may post back to it, so each round idles the
            // looper and then waits up to 100 ms for a request, for at most 100 rounds.
            for (int i = 0; i < 100 && request == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                request = server.requests.poll(100, TimeUnit.MILLISECONDS);
            }
            assertTrue(request, request.startsWith("POST /chat\nparam=room1&systemParam="));
            // The emit is logged asynchronously, so the test sleeps in 100 ms steps, up to about
            // ten seconds, until the ReactNativeJS tag has an entry.
            for (int i = 0; i < 100 && ShadowLog.getLogsForTag("ReactNativeJS").isEmpty(); i++) {
                Thread.sleep(100);
            }
            // A reply with status 0 and result 新消息 becomes a chatMsgData event whose map has data
            // and status keys.
            assertEquals("emit [chatMsgData, {data=新消息, status=0}]", ShadowLog.getLogsForTag("ReactNativeJS").get(0).msg);

            poll.stopMsgService();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(connection, shadowOf(activity.getApplication()).getUnboundServiceConnections().get(0));
            // onUnbind is called by hand, as onBind was above; after this the test expects no more
            // requests.
            service.onUnbind(bound);
            // The sleep lets a request already in flight arrive, and the clear drops it, so the
            // loop below sees only requests made after stopping.
            Thread.sleep(300);
            server.requests.clear();
            // Five rounds of idling plus a 100 ms wait must each find no request.
            for (int i = 0; i < 5; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                assertNull(server.requests.poll(100, TimeUnit.MILLISECONDS));
            }
        }
    }

    @Test
    public void requestFileSavesTheBodyUnderWooAndReportsItsPath() throws Exception {
        try (Server server = new Server()) {
            // requestFile saves into a WOO folder under options.path and calls back with a map
            // whose success entry holds filePath.
            DownloadFilesManager downloads = Harness.module(Harness.start(), DownloadFilesManager.class);
            server.answer(200, "hello");
            WritableNativeMap options = new WritableNativeMap();
            options.putString("path", folder.getRoot().getPath());
            options.putString("filename", "a.txt");
            Answer named = new Answer();
            downloads.requestFile(server.url("/a"), options, named);
            File file = new File(folder.getRoot(), "WOO/a.txt");
            assertEquals(file.getAbsolutePath(), success(named).get("filePath"));
            assertEquals("hello", new String(Files.readAllBytes(file.toPath()), "UTF-8"));

            // With no filename, the test expects the extension to come from the reply's
            // Content-Type through MimeTypeMap, which Robolectric has to be taught first.
            shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
            server.contentType = "image/png";
            options.remove("filename");
            Answer unnamed = new Answer();
            downloads.requestFile(server.url("/b"), options, unnamed);
            String path = (String) success(unnamed).get("filePath");
            assertTrue(path, path.endsWith(".png") && new File(path).isFile());
        }
    }

    @Test
    public void requestFileReportsEachErrorOnce() throws Exception {
        try (Server server = new Server()) {
            DownloadFilesManager downloads = Harness.module(Harness.start(), DownloadFilesManager.class);
            WritableNativeMap options = new WritableNativeMap();
            options.putString("path", folder.getRoot().getPath());
            // A name containing .. is expected to fail with 无法创建下载文件.
            options.putString("filename", "../x");
            Answer outside = new Answer();
            downloads.requestFile(server.url("/x"), options, outside);
            assertEquals("无法创建下载文件", error(outside).get("info"));

            options.putString("filename", "no/such/dir.jpg");
            Answer noDir = new Answer();
            downloads.requestFile(server.url("/x"), options, noDir);
            assertTrue(((String) error(noDir).get("info")).startsWith("无法创建下载文件"));
            // Neither failed case may reach the server; a second with no request confirms it.
            assertNull(server.requests.poll(1, TimeUnit.SECONDS));

            server.answer(404, "");
            options.putString("filename", "gone.jpg");
            Answer missing = new Answer();
            downloads.requestFile(server.url("/gone"), options, missing);
            // A 404 reply reports 文件下载出错 instead.
            assertEquals("文件下载出错", error(missing).get("info"));
        }
    }

    /**
     * Blocks until the Answer is called, then unwraps its first argument, a map, to the success
     * entry; error does the same for the error entry.
     */
    private static Map<?, ?> success(Answer answer) throws InterruptedException {
        return (Map<?, ?>) ((Map<?, ?>) answer.await()[0]).get("success");
    }

    private static Map<?, ?> error(Answer answer) throws InterruptedException {
        return (Map<?, ?>) ((Map<?, ?>) answer.await()[0]).get("error");
    }
}
