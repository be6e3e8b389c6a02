/*
 * Final OkHttp callback for one file download. A response is saved by the handler under the URL it
 * picks from the files object, and a failure that outlasts the retries is stored by recordError.
 */
package c.b.d.cnl;

import com.anchorfree.hydrasdk.cnl.RemoteConfigProvider;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

public class FileCallback implements Callback {

    public final RemoteConfigProvider.FilesObject filesObject;
    public final FileHandler handler;

    public FileCallback(FileHandler handler, RemoteConfigProvider.FilesObject filesObject) {
        this.handler = handler;
        this.filesObject = filesObject;
    }

    @Override
    public void onResponse(Call call, Response response) {
        // The URL is looked up again from filesObject here, so the saved URL is the one the
        // subclass selects.
        handler.saveResponse(response, handler.getFileUrl(filesObject));
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Reached only after RetryCallback has used up its attempts.
        handler.recordError(e);
    }
}
