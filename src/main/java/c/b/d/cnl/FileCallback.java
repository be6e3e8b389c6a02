package c.b.d.cnl;

import com.anchorfree.hydrasdk.cnl.RemoteConfigProvider;

import d.d0;
import d.e_2;
import d.f_2;

import java.io.IOException;

/**
 * Saves a successful response under the url for this handler's type; a failure only records the
 * error.
 */
public class FileCallback implements f_2 {

    public final RemoteConfigProvider.FilesObject filesObject;
    public final FileHandler handler;

    public FileCallback(FileHandler handler, RemoteConfigProvider.FilesObject filesObject) {
        this.handler = handler;
        this.filesObject = filesObject;
    }

    @Override
    public void a(e_2 call, d0 response) {
        handler.saveResponse(response, handler.getFileUrl(filesObject));
    }

    @Override
    public void a(e_2 call, IOException e) {
        handler.recordError(e);
    }
}
