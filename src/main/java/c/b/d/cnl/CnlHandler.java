/*
 * File handler for the cnl kind. Its URL is the files object's cnl field, and NetworkChangeHandler
 * later reads the stored file as the JSON list of network rules for the carrier named by suffix.
 */
package c.b.d.cnl;

import com.anchorfree.hydrasdk.cnl.RemoteConfigProvider;

import app.vpn.client.storage.LocalStorage;

public class CnlHandler extends FileHandler {

    @Override
    public String getFileType() {
        return "cnl";
    }

    public CnlHandler(LocalStorage preferences, String suffix, FileListener listener) {
        super(preferences, suffix, listener);
    }

    @Override
    public String getFileUrl(RemoteConfigProvider.FilesObject filesObject) {
        return filesObject.getCnl();
    }

}
