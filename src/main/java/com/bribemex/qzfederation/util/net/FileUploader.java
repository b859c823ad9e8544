/*
 * Sends one file, plus optional text fields, to a URL as a multipart/form-data POST, and blocks
 * the calling thread until the response is read. upload builds the text parts and the file-part
 * header in memory. It then declares the exact body length, so the connection can stream the file
 * in 8 KB chunks and report progress after each chunk. The call ends with onFinish: with the
 * status, the UTF-8 body and the headers after a completed exchange, or with -1 and the exception
 * message after an IOException.
 */
package com.bribemex.qzfederation.util.net;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * multipart/form-data 文件上传, 在调用线程中执行
 */
public class FileUploader {

    /**
     * Multipart framing needs CRLF line breaks, so every header line and boundary here uses this
     * constant and not the platform line separator.
     */
    private static final String LINE_END = "\r\n";

    /**
     * Both callbacks run on whichever thread called upload, not on a UI thread.
     */
    public interface FileUploadListener {
        /**
         * @param pro     已发送的文件字节数
         * @param percent 已发送比例, 0~1
         */
        void onProgress(long pro, double percent);

        /**
         * code is -1 when an IOException ended the upload; res is then the exception message and
         * headers is an empty map.
         */
        void onFinish(int code, String res, Map<String, List<String>> headers);
    }

    public static void upload(String url, File file, Map<String, String> params, FileUploadListener listener) {
        // The millisecond timestamp suffix makes the boundary differ from one call to the next.
        String boundary = "----QZFormBoundary" + System.currentTimeMillis();
        HttpURLConnection conn = null;
        try {
            //文本字段
            StringBuilder sb = new StringBuilder();
            // With null params the body holds only the file part.
            if (params != null) {
                Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, String> entry = it.next();
                    // Each field is its own part: delimiter line, disposition naming the field, a
                    // text/plain header, a blank line, then the value and CRLF.
                    sb.append("--").append(boundary).append(LINE_END);
                    sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"").append(LINE_END);
                    sb.append("Content-Type: text/plain; charset=UTF-8").append(LINE_END).append(LINE_END);
                    sb.append(entry.getValue()).append(LINE_END);
                }
            }
            //文件字段头
            sb.append("--").append(boundary).append(LINE_END);
            // The file part is always named "file". Its bytes are not put in sb; they are streamed
            // later, between head and tail.
            sb.append("Content-Disposition: form-data; name=\"file\"; filename=\"").append(file.getName()).append("\"").append(LINE_END);
            sb.append("Content-Type: application/octet-stream").append(LINE_END).append(LINE_END);
            // Head and tail are encoded before the length is declared because Content-Length
            // counts bytes, and non-ASCII names or values take more bytes than chars.
            byte[] head = sb.toString().getBytes("UTF-8");
            // The leading CRLF ends the file content, and the trailing "--" marks the last part.
            byte[] tail = (LINE_END + "--" + boundary + "--" + LINE_END).getBytes("UTF-8");
            // For a missing file this is 0, and the FileInputStream below then throws, which is
            // reported through onFinish(-1, ...).
            long fileLength = file.length();

            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(20 * 1000);
            conn.setReadTimeout(60 * 1000);
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            //固定长度流模式, 数据直接写出, 进度才真实
            conn.setFixedLengthStreamingMode(head.length + fileLength + tail.length);

            OutputStream out = conn.getOutputStream();
            out.write(head);
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long sent = 0;
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    sent += len;
                    // The fraction counts file bytes only, not the framing. For example, a
                    // 20000-byte file reports 0.41, 0.82 and then 1.0. An empty file reads no
                    // chunk, so it gets no progress call.
                    listener.onProgress(sent, fileLength > 0 ? (double) sent / fileLength : 1);
                }
            } finally {
                // Closing in finally releases the file handle even when a network write fails.
                in.close();
            }
            out.write(tail);
            out.flush();
            out.close();

            int code = conn.getResponseCode();
            // getInputStream throws for status 400 and above, so the error stream is read instead.
            // It can be null, which leaves the body empty.
            InputStream resIn = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            if (resIn != null) {
                byte[] buf = new byte[4096];
                int n;
                while ((n = resIn.read(buf)) != -1) {
                    bos.write(buf, 0, n);
                }
                resIn.close();
            }
            listener.onFinish(code, new String(bos.toByteArray(), "UTF-8"), conn.getHeaderFields());
        } catch (IOException e) {
            e.printStackTrace();
            // String.valueOf turns a null message into the text "null", so res is never null.
            listener.onFinish(-1, String.valueOf(e.getMessage()), new HashMap<String, List<String>>());
        } finally {
            if (conn != null) {
                // This runs on both the success and the failure path.
                conn.disconnect();
            }
        }
    }
}
