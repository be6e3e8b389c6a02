/*
 * Base for downloading one kind of remote file for one suffix and remembering where it lives.
 * enqueueRequest fetches a URL through OkHttp wrapped in a RetryCallback. The final callback calls
 * saveResponse, which copies the body to a temp file, records URL, path and timestamp in
 * LocalStorage, then notifies the listener. Failures go to recordError, which stores the stack
 * trace under the error key. Subclasses supply the file kind and choose the URL from a files
 * object, and the kind and suffix together name every storage key.
 */
package c.b.d.cnl;

import com.anchorfree.hydrasdk.cnl.RemoteConfigProvider;

import app.vpn.client.logging.Logger;
import app.vpn.client.storage.LocalStorage;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class FileHandler {

    public final static Logger LOG = new Logger("FileHandler");

    public LocalStorage preferences;
    public String suffix;
    public final OkHttpClient httpClient;
    /**
     * Single-thread scheduler used by RetryCallback to delay retries.
     */
    public final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    /**
     * May be null; saveResponse then skips the notification.
     */
    public final FileListener listener;


    public FileHandler(LocalStorage preferences, String suffix, FileListener listener) {
        this.preferences = preferences;
        this.suffix = suffix;
        this.listener = listener;
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
        // Both timeouts are 10 seconds. OkHttp's own connection-failure retry is separate from
        // RetryCallback's attempt count.
        okHttpBuilder.retryOnConnectionFailure(true);
        okHttpBuilder.connectTimeout(10, TimeUnit.SECONDS);
        okHttpBuilder.readTimeout(10, TimeUnit.SECONDS);

        httpClient = okHttpBuilder.build();
    }

    public abstract String getFileUrl(RemoteConfigProvider.FilesObject filesObject);

    public abstract String getFileType();

    /**
     * Keeps the full stack trace text of the last failure; saveFileInfo removes it on the next
     * successful save.
     */
    public void recordError(Throwable e) {
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        LocalStorage.Editor editor = preferences.edit();
        editor.changes.put(errorKey(), sw.toString());
        editor.apply();
        LOG.error(e);
    }

    public void saveResponse(Response response, String url) {
        Logger.printer.d(LOG.tag, "Request call success");

        // try-with-resources closes the body stream even when copying fails. Any Throwable,
        // including one from a missing body, is recorded rather than thrown back to OkHttp's
        // thread.
        try (InputStream inputStream = response.body().byteStream()) {
            // Each download gets a new temp file; this code does not delete earlier files, it only
            // moves the stored path to the newest one.
            File tmpFile = File.createTempFile("fireshield", "bpl");
            try (FileOutputStream fileOutputStream = new FileOutputStream(tmpFile)) {
                byte[] buffer = new byte[10 * 1024];
                int bytesRead;
                // Copies in 10 KB chunks until read returns no more bytes.
                while ((bytesRead = inputStream.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, bytesRead);
                }
            }
            long ts = System.currentTimeMillis();

            LOG.info("save data %s: %s path: %s ts: %d", getFileType(), url, tmpFile.getAbsolutePath(), ts);

            // Storage is updated only after the copy has finished, so the stored path changes only
            // to a completely written file.
            saveFileInfo(tmpFile, url);

            if (listener != null) {
                listener.onFile(suffix);
            }
        } catch (Throwable e) {
            recordError(e);
        }
    }

    /**
     * RetryCallback retries while attempt is below 3, so a first call with attempt 0 allows up to
     * four requests in total.
     */
    public void enqueueRequest(final String url, final int attempt, final Callback callback) {

        RetryCallback retryCallback = new RetryCallback(this, attempt, url, callback);

        Request.Builder okRequest = new Request.Builder();
        okRequest.url(url);

        Request request = okRequest.build();
        httpClient.newCall(request).enqueue(retryCallback);
    }

    /**
     * The URL is stored under hashKey. The timestamp key follows the same pattern but is built
     * inline, and the error key is removed in the same apply.
     */
    public void saveFileInfo(File file, String url) {
        LocalStorage.Editor editor = preferences.edit();
        editor.changes.put(hashKey(), url);
        editor.changes.put(pathKey(), file.getAbsolutePath());
        editor.putLong(String.format("pref:remote:file:ts:%s:%s", getFileType(), suffix), System.currentTimeMillis());
        editor.removals.add(errorKey());
        editor.apply();
    }

    /**
     * Keys have the form pref:remote:file:<field>:<type>:<suffix>; for example, type cnl and
     * suffix alpha give pref:remote:file:path:cnl:alpha from pathKey.
     */
    public String hashKey() {
        return String.format("pref:remote:file:hash:%s:%s", getFileType(), suffix);
    }


    public String pathKey() {
        return String.format("pref:remote:file:path:%s:%s", getFileType(), suffix);
    }

    public String errorKey() {
        return String.format("pref:remote:file:error:%s:%s", getFileType(), suffix);
    }

    public String getStoredPath() {
        // Returns an empty string when no download has been saved for this type and suffix.
        return preferences.getString(pathKey(), "");
    }

    public interface FileListener {
        void onFile(String item);
    }
}
