/*
 * Makes blocking HTTP calls over HttpURLConnection for GET, form POST, multipart upload and file
 * download. httpGet, httpPost and upload only shape the URL, headers and body bytes, then share
 * connect. connect applies the request's timeouts and headers, writes any body and turns the
 * outcome into an HttpResponse; download opens its own connection. Each method blocks on the
 * network, so Android requires callers to run them off the main thread. I/O failures come back as
 * a -1 code, not as exceptions.
 */
package com.rennonix.reactnative.baselib.httputils;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;

public class HttpUtil {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * parasStr 作为表单内容提交
     */
    public static HttpResponse httpPost(HttpRequest request) {
        // A null parasStr posts an empty body instead of failing on getBytes.
        String paras = request.getParasStr() == null ? "" : request.getParasStr();
        // The form type is set only when the caller has no Content-Type, so a caller's own type is
        // kept. This writes into the caller's request object.
        if (request.getRequestProperty("Content-Type") == null) {
            request.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        }
        return connect(request, "POST", request.getUrl(), paras.getBytes(UTF_8));
    }

    /**
     * parasStr 作为查询串拼在 url 后面
     */
    public static HttpResponse httpGet(HttpRequest request) {
        String url = request.getUrl();
        if (!TextUtils.isEmpty(request.getParasStr())) {
            // If the URL already has a query, the parameters are joined with &: "/a?x=1" plus
            // "y=2" gives "/a?x=1&y=2", otherwise "/a?y=2". parasStr is not encoded here.
            url += (url.contains("?") ? "&" : "?") + request.getParasStr();
        }
        return connect(request, "GET", url, null);
    }

    /**
     * multipart/form-data 上传：fields 的各项和文件 file（字段名 file）
     */
    public static HttpResponse upload(String url, Map<String, String> fields, File file) {
        // The boundary is taken from the clock at call time and reused in every part delimiter and
        // in the Content-Type header below.
        String boundary = "----" + System.currentTimeMillis();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            for (Map.Entry<String, String> entry : fields.entrySet()) {
                // Each text field becomes one part: a --boundary line, its Content-Disposition, a
                // blank line, then the value and CRLF.
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                        + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes(UTF_8));
            }
            // The file part always goes under the field name file and is declared image/jpeg,
            // whatever the file holds.
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + file.getName()
                    + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes(UTF_8));
            // The whole file is read into memory before anything is sent, so the body is the file
            // size plus the part headers.
            body.write(read(new FileInputStream(file)));
            // The closing delimiter is the boundary followed by --, which ends the multipart body.
            body.write(("\r\n--" + boundary + "--\r\n").getBytes(UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
            return new HttpResponse(-1, e.getMessage());
        }
        // A fresh request is used, so timeouts and other settings are whatever HttpRequest(url)
        // starts with; only the multipart Content-Type is added.
        HttpRequest request = new HttpRequest(url);
        request.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        return connect(request, "POST", url, body.toByteArray());
    }

    private static HttpResponse connect(HttpRequest request, String method, String url, byte[] body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            // -1 表示没有设置超时
            if (request.getConnectTimeout() >= 0) conn.setConnectTimeout(request.getConnectTimeout());
            if (request.getReadTimeout() >= 0) conn.setReadTimeout(request.getReadTimeout());
            Map<String, String> properties = request.getRequestProperties();
            for (Map.Entry<String, String> entry : properties.entrySet()) {
                conn.setRequestProperty(entry.getKey(), entry.getValue());
            }
            if (body != null) {
                // setDoOutput has to come before getOutputStream; the request is completed when
                // the response code is read below.
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = conn.getResponseCode();
            // For statuses of 400 and above, the body is on the error stream, because
            // getInputStream throws for them. getErrorStream can be null when there is no body,
            // which is why the null check follows.
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            return new HttpResponse(code, in == null ? null : new String(read(in), UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
            return new HttpResponse(-1, e.getMessage());
        } finally {
            // Runs on success and failure alike; by this point the body has already been read
            // fully into memory.
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * 下载 url 到 file，成功返回 0。file 没有扩展名时按 Content-Type 补上，补的扩展名追加到 suffix，文件也随之改名
     */
    public static int download(String url, File file, StringBuilder suffix) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            int code = conn.getResponseCode();
            // Any status other than 200 is returned as is and no file is written. So 0 means
            // success, a positive value is an HTTP status, and -1 is an I/O error.
            if (code != 200) return code;
            // The body is buffered in memory and then written, replacing any existing file.
            FileOutputStream out = new FileOutputStream(file);
            out.write(read(conn.getInputStream()));
            out.close();
            String type = conn.getContentType();
            // Only a name with no dot gets an extension. The parameters after ; are dropped:
            // "image/png; charset=x" looks up image/png and yields png.
            if (!file.getName().contains(".") && type != null) {
                String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type.split(";")[0].trim());
                // suffix grows only if the rename succeeds; if the rename fails, the bytes stay
                // under the old name and suffix is unchanged.
                if (extension != null && file.renameTo(new File(file.getPath() + "." + extension))) {
                    suffix.append(".").append(extension);
                }
            }
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * Drains the stream in 8 KB chunks and then closes it, which also closes the FileInputStream
     * opened in upload and the connection streams.
     */
    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        return out.toByteArray();
    }
}
