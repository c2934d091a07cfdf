/*
 * Uploads a file on an AsyncTask, reporting progress and a result code to the listener on the UI
 * thread. The file's md5 names it remotely: a HEAD request first checks whether the host already
 * has it, and only if not is the file posted as multipart form data with key and filename fields.
 * Starting a new upload cancels any unfinished earlier one held in uploadTask. Result code 2 means
 * uploaded or already present, -1 means failure.
 */
package com.zenronex.ikk.stat;

import android.os.AsyncTask;

import com.zenronex.ikk.utils.FileUtil;
import com.zenronex.ikk.utils.Logger;
import com.zenronex.ikk.utils.Md5Util;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class FileUploader {

    /**
     * Remembers the latest task so the next upload call can cancel it while it still runs.
     */
    private AsyncTask uploadTask = null;

    /**
     * Carries the outcome from doInBackground to onPostExecute: code 2 for success, -1 for
     * failure, plus a message for the listener.
     */
    class UploadResult {
        int code;
        String message;

        public UploadResult(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }

    public interface UploadListener {

        /**
         * Receives 0 to 100 percentages from the upload loop.
         */
        void onProgress(int progress);

        void onComplete(int result, String message);
    }

    public void upload(File mFile, final UploadListener listener) {
        // A missing file is reported at once on the calling thread with -1, and no task starts.
        if (mFile == null || !mFile.exists()) {
            if (listener != null) {
                listener.onComplete(-1, "文件不存在");
            }
            return;
        }

        // 取消上一个未完成的上传任务
        if (uploadTask != null
                && uploadTask.getStatus() != AsyncTask.Status.FINISHED) {
            // AsyncTask runs onCancelled instead of onPostExecute for a cancelled task, so its
            // listener gets no completion call.
            uploadTask.cancel(true);
            uploadTask = null;
        }

        uploadTask = new AsyncTask<File, Integer, UploadResult>() {

            // One success object is returned both when the file already exists remotely and after
            // a good post.
            UploadResult result = new UploadResult(2, "上传成功");

            @Override
            protected UploadResult doInBackground(File... params) {
                // Runs on the background thread; the listener is only reached through
                // publishProgress and the post-execute result.
                return uploadInBackground(params);
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                reportProgress(values);
            }

            @Override
            protected void onPostExecute(UploadResult result) {
                reportResult(result);
            }

            protected UploadResult uploadInBackground(File... params) {
                File file = params[0];
                // The md5 serves as the remote file name and also sets the existence-check path.
                String key = FileUtil.computeMd5(file);


                // A file already on the host skips the post entirely, so no progress is reported
                // before completion.
                boolean isExist = remoteExists(key);
                Logger.debug("ChatFileUpload", "是否存在相同文件：" + isExist);
                if (isExist) {
                    return result;
                }


                // The key field is the md5 of the file md5 joined to a fixed salt; the filename
                // field is the file md5 itself.
                String secretkey = Md5Util.md5Hex(key + "YOUR_AUTH_SALT");


                Map<String, String> postParams = new HashMap<String, String>();
                postParams.put("key", secretkey);
                postParams.put("filename", key);

                try {
                    // The inner listener forwards each percentage through publishProgress, which
                    // delivers it to reportProgress on the UI thread.
                    String postData = postMultipart(
                            "https://upload.example/cf.php", postParams, "upfile",
                            file, new UploadListener() {

                                @Override
                                public void onProgress(int progress) {
                                    publishProgress(progress);
                                }

                                @Override
                                public void onComplete(int result,
                                                       String message) {

                                }
                            });

                    // After trimming, any body containing the character 0 counts as success, for
                    // example "0\n"; otherwise the raw body becomes the failure message.
                    if (!postData.trim().contains("0")) {
                        return new UploadResult(-1,
                                "服务器返回：" + postData);
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    return new UploadResult(-1, "创建链接失败：URL异常");
                } catch (ProtocolException e) {
                    e.printStackTrace();
                    return new UploadResult(-1, "创建链接失败：参数异常");
                } catch (IOException e) {
                    e.printStackTrace();
                    return new UploadResult(-1, "上传失败，传输失败");
                }

                return result;
            }

            protected void reportProgress(Integer... values) {
                if (listener != null) {
                    listener.onProgress(values[0]);
                }
            }

            protected void reportResult(UploadResult result) {
                if (listener != null) {
                    listener.onComplete(result.code, result.message);
                }
            }

        }.execute(mFile);
    }


    /**
     * Builds the path from the first five characters of the md5: "abcdef0123..." becomes
     * /a/bc/de/abcdef0123.... Only status 200 yields true; any other code or exception yields
     * false, which leads to an upload.
     */
    private boolean remoteExists(String key) {
        boolean result = false;


        HttpURLConnection urlConn = null;
        try {
            urlConn = (HttpURLConnection) new URL(
                    "https://img.example/" + key.charAt(0) + "/"
                            + key.charAt(1) + key.charAt(2) + "/" + key.charAt(3)
                            + key.charAt(4) + "/" + key).openConnection();

            /**
             * 设置URL请求的环境参数
             */
            /**
             * 设置连接主机超时时间
             */
            urlConn.setConnectTimeout(1000 * 5);
            /**
             * 设置从主机读取数据超时,和connectTimeout不同的是，
             * readTimeout是网络已经通的情况下，读取数据的超时时间，
             * 而connectTimeout是表示网络不通时的超时时间
             */
            urlConn.setReadTimeout(1000 * 30);

            urlConn.setDoOutput(false);
            // A HEAD request has no body to send or read, so both directions are turned off.
            urlConn.setDoInput(false);
            urlConn.setUseCaches(false);

            urlConn.setRequestMethod("HEAD");

            urlConn.setRequestProperty("Connection", "close");

            // Asking for the response code is what actually sends the request.
            int code = urlConn.getResponseCode();
            if (code == 200) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConn != null) {
                urlConn.disconnect();
            }
        }

        return result;
    }


    /**
     * Parts are separated by lines of "--" plus BOUNDARY; END_DATA adds the trailing "--" that
     * closes the body.
     */
    private static final String BOUNDARY = "---------------------------123821742118716"; // 数据分隔线

    private static final String END_DATA = BOUNDARY + "--";

    /**
     * 上传文件
     *
     * @param postUrl    请求的URL地址
     * @param postFields 请求的表单参数
     * @param fileField  接收参数的key
     * @param mFile      将发送到服务器的File对象
     * @param listener   上传进度回调
     * @return 服务器返回的内容
     * @throws java.io.IOException
     */
    private String postMultipart(String postUrl, Map<String, String> postFields,
                                 String fileField, File mFile, UploadListener listener) throws IOException {
        // Writes the body in order: each non-null field as its own part, then the file part
        // header, the raw file bytes, and the closing delimiter. The reply text is returned, and
        // I/O failures propagate to the caller, which maps them to messages.
        HttpURLConnection urlConn = null;

        DataOutputStream dos = null;
        DataInputStream dis = null;

        try {
            urlConn = (HttpURLConnection) new URL(postUrl).openConnection();

            /**
             * 设置URL请求的环境参数
             */
            /**
             * 设置连接主机超时时间
             */
            urlConn.setConnectTimeout(1000 * 5);
            /**
             * 设置从主机读取数据超时,和connectTimeout不同的是，
             * readTimeout是网络已经通的情况下，读取数据的超时时间，
             * 而connectTimeout是表示网络不通时的超时时间
             */
            urlConn.setReadTimeout(1000 * 5);
            /**
             * 设置是否使用缓存
             */
            urlConn.setDoOutput(true);
            urlConn.setDoInput(true);
            urlConn.setUseCaches(false);

            urlConn.setRequestMethod("POST");

            urlConn.setRequestProperty("Connection", "Keep-Alive");

            /**
             * 设置请求头参数
             */
            urlConn.setRequestProperty(
                    "Content-Type",
                    "multipart/form-data; boundary="
                            + BOUNDARY);

            dos = new DataOutputStream(urlConn.getOutputStream());
            /**
             * 写入请求的参数
             */
            StringBuffer sbInner = null;

            // A null map writes no field parts; null values inside it are skipped.
            if (postFields != null) {//请求中有其它参数
                sbInner = new StringBuffer();
                for (Map.Entry<String, String> entry : postFields.entrySet()) {
                    // 对参数进行分装
                    String name = entry.getKey();
                    String value = entry.getValue();
                    if (value == null) {
                        continue;
                    }

                    // Each part opens with CRLF before its delimiter, which also ends the previous
                    // part's data; the body therefore starts with an empty line before the first
                    // delimiter.
                    sbInner.append("\r\n");
                    sbInner.append("--");
                    sbInner.append(BOUNDARY);
                    sbInner.append("\r\n");
                    {
                        // append 'Content-Disposition'
                        sbInner.append("Content-Disposition: form-data; ");
                        sbInner.append("name=\"" + name + "\"");
                    }
                    sbInner.append("\r\n");
                    sbInner.append("\r\n");
                    {
                        sbInner.append(value); // 把真正的数据部分添加StringBuffer
                    }
                }
                /**
                 * 提交参数
                 */
                dos.write(sbInner.toString().getBytes());
            }


            /**
             * Start Multipart
             */
            {
                sbInner = new StringBuffer();
                sbInner.append("\r\n");
                sbInner.append("--");
                sbInner.append(BOUNDARY);

                sbInner.append("\r\n");
                {
                    // append 'Content-Disposition'
                    sbInner.append("Content-Disposition: form-data; ");
                    // Field and file names go into the header as given, without quoting or
                    // escaping.
                    sbInner.append("name=\"" + fileField + "\"; "); //name=HTML input type=file/name
                    sbInner.append("filename=\"" + mFile.getName() + "\"");
                }
                sbInner.append("\r\n");
                {
                    sbInner.append("Content-Type:" + "application/octet-stream");
                }
                sbInner.append("\r\n");
                sbInner.append("\r\n");

                dos.write(sbInner.toString().getBytes());
            }

            /**
             * 读取文件的二进制数据
             */
            long total = mFile.length();
            long sendTotal = 0;
            dis = new DataInputStream(new FileInputStream(mFile));
            int bytes = 0;
            byte[] bufferOut = new byte[1024];
            // Progress is sent after every 1024-byte chunk: a 3000-byte file reports 34, 68, then
            // 100. An empty file reads -1 at once, so the loop never divides by its zero length.
            while ((bytes = dis.read(bufferOut)) != -1) {
                sendTotal += bytes;
                dos.write(bufferOut, 0, bytes);
                if (listener != null) {
                    listener.onProgress((int) (sendTotal * 100 / total));
                }
            }

            {
                /**
                 * End Multipart
                 */
                sbInner = new StringBuffer();
                sbInner.append("\r\n");
                sbInner.append("--");
                sbInner.append(END_DATA);
                sbInner.append("\r\n");

                dos.write(sbInner.toString().getBytes());
            }
            // Flushing before reading the response makes sure the whole body has gone out. An
            // error status makes getInputStream throw IOException, which reaches the caller's
            // transfer-failure branch.
            dos.flush();

            /**
             * 从服务器获得回答的内容
             */
            String strBuffer = readResponse(urlConn.getInputStream());

            return strBuffer;

        } finally {
            // The file stream, output stream and connection are released whether the upload
            // succeeded or threw.
            closeQuietly(dis);
            closeQuietly(dos);
            if (urlConn != null) urlConn.disconnect();
        }
    }

    private String readResponse(InputStream is) throws IOException {
        BufferedReader br = null;
        String line;
        StringBuffer strBuffer;
        try {
            strBuffer = new StringBuffer();
            br = new BufferedReader(new InputStreamReader(is));
            while ((line = br.readLine()) != null) {
                // Every line gets a "\n" appended, so a one-line "0" comes back as "0\n"; the
                // caller trims before checking.
                strBuffer.append(line).append("\n");
            }
            return strBuffer.toString();
        } finally {
            closeQuietly(br);
        }
    }

    /**
     * Null is ignored, and close errors are printed rather than thrown, so cleanup in a finally
     * block never hides the original exception.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
