/*
 * Uploads a list of image files plus string parameters as one multipart/form-data POST on a new
 * background thread, reporting through a listener. uploadFile first checks every file for
 * existence and the per-file size limit, stopping at the first bad one with its error code. It
 * then passes the byte total to initUpload and hands over to post, which streams the parameters,
 * then the files, reporting progress and the final result. The listener lives in one shared field
 * of the singleton and is read once per uploadFile call, so setOnUploadProcessListener must come
 * first.
 */
package org.fenvomex.newhtloginsdk.upload;

import com.renredex.imagepicker.bean.ImageItem;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 说明：以multipart表单上传参数和图片，在子线程中执行，通过OnUploadProcessListener回调结果
 */
public class UploadUtil {

    /** 上传成功 */
    public static final int UPLOAD_SUCCESS_CODE = 1;
    /** 文件不存在 */
    public static final int UPLOAD_FILE_NOT_EXISTS_CODE = 2;
    /** 服务器出错或连接失败 */
    public static final int UPLOAD_SERVER_ERROR_CODE = 3;
    /** 文件超过大小限制 */
    public static final int UPLOAD_FILE_TOO_LARGE_CODE = 4;
    /** 单个文件的大小限制 */
    public static final long MAX_FILE_SIZE = 5 * 1024 * 1024;

    /**
     * Multipart lines are separated by CRLF, as the form-data format requires.
     */
    private static final String LINE_END = "\r\n";
    private static final UploadUtil instance = new UploadUtil();
    private OnUploadProcessListener onUploadProcessListener;

    private UploadUtil() {
    }

    public static UploadUtil getInstance() {
        return instance;
    }

    public void setOnUploadProcessListener(OnUploadProcessListener onUploadProcessListener) {
        this.onUploadProcessListener = onUploadProcessListener;
    }

    public void uploadFile(final List<ImageItem> images, final String url, final Map<String, String> params) {
        // Captured into a local, so replacing the listener later does not redirect an upload
        // already running.
        final OnUploadProcessListener listener = onUploadProcessListener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Running byte total of all files: two files of 1000 and 2500 bytes give
                // initUpload(3500).
                int size = 0;
                for (ImageItem image : images) {
                    File file = new File(image.path);
                    // All checks run before any network work, so one missing or oversize file
                    // means nothing is sent.
                    if (!file.exists()) {
                        listener.onUploadDone(UPLOAD_FILE_NOT_EXISTS_CODE, "file not exists: " + image.path);
                        return;
                    }
                    // The limit is inclusive: a file of exactly MAX_FILE_SIZE bytes (5,242,880)
                    // passes, and one byte more fails.
                    if (file.length() > MAX_FILE_SIZE) {
                        listener.onUploadDone(UPLOAD_FILE_TOO_LARGE_CODE, "file too large: " + image.path);
                        return;
                    }
                    size += file.length();
                }
                listener.initUpload(size);
                try {
                    post(images, url, params, listener);
                } catch (IOException e) {
                    listener.onUploadDone(UPLOAD_SERVER_ERROR_CODE, "upload error: " + e.getMessage());
                }
            }
        }).start();
    }

    private void post(List<ImageItem> images, String url, Map<String, String> params, OnUploadProcessListener listener) throws IOException {
        String boundary = UUID.randomUUID().toString();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        DataOutputStream out = new DataOutputStream(conn.getOutputStream());
        // Each parameter becomes its own part with its value written as UTF-8 bytes;
        // String.valueOf turns a null value into the text "null".
        for (Map.Entry<String, String> param : params.entrySet()) {
            out.writeBytes("--" + boundary + LINE_END);
            out.writeBytes("Content-Disposition: form-data; name=\"" + param.getKey() + "\"" + LINE_END + LINE_END);
            out.write(String.valueOf(param.getValue()).getBytes("UTF-8"));
            out.writeBytes(LINE_END);
        }
        int uploaded = 0;
        byte[] buffer = new byte[8192];
        // Every file goes into a part named "file", so the server receives them all under one
        // field name, in list order.
        for (ImageItem image : images) {
            File file = new File(image.path);
            out.writeBytes("--" + boundary + LINE_END);
            out.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END);
            out.writeBytes("Content-Type: application/octet-stream" + LINE_END + LINE_END);
            InputStream in = new FileInputStream(file);
            for (int len; (len = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, len);
                // uploaded counts bytes across all files, so progress rises toward the total given
                // to initUpload rather than restarting for each file.
                uploaded += len;
                listener.onUploadProcess(uploaded);
            }
            in.close();
            out.writeBytes(LINE_END);
        }
        out.writeBytes("--" + boundary + "--" + LINE_END);
        out.flush();
        out.close();
        int code = conn.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            listener.onUploadDone(UPLOAD_SERVER_ERROR_CODE, "server error: " + code);
            return;
        }
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        // The response body is collected whole and handed to onUploadDone as UTF-8 text with code
        // 1.
        for (int len; (len = in.read(buffer)) != -1; ) {
            result.write(buffer, 0, len);
        }
        in.close();
        conn.disconnect();
        listener.onUploadDone(UPLOAD_SUCCESS_CODE, result.toString("UTF-8"));
    }

    public interface OnUploadProcessListener {
        /** 上传完成，responseCode为1成功，2文件不存在，3服务器出错，4文件过大 */
        void onUploadDone(int responseCode, String message);

        /** 已上传的字节数 */
        void onUploadProcess(int uploadSize);

        /** 准备上传，fileSize为文件总大小 */
        void initUpload(int fileSize);
    }
}
