/*
 * Downloads and stores the bpl file kind, taking its URL from the files object's bpl field. It can
 * also rewrite a session config so that its DNS rules come from the stored file. applyBplRules
 * depends on an earlier successful saveResponse having stored a path; until then the config passes
 * through unchanged.
 */
package c.b.d.cnl;

import com.anchorfree.hydrasdk.SessionConfig;
import com.anchorfree.hydrasdk.cnl.RemoteConfigProvider;
import com.anchorfree.hydrasdk.dns.DnsRule;

import app.vpn.client.logging.Logger;
import app.vpn.client.storage.LocalStorage;

import java.io.File;

public class BplHandler extends FileHandler {

    @Override
    public String getFileType() {
        return "bpl";
    }

    public BplHandler(LocalStorage preferences, String suffix, FileListener listener) {
        super(preferences, suffix, listener);
    }

    @Override
    public String getFileUrl(RemoteConfigProvider.FilesObject filesObject) {
        return filesObject.getBpl();
    }

    public SessionConfig applyBplRules(SessionConfig sessionConfig) {
        Logger.printer.d(LOG.tag, "updateRules");

        // The stored path is empty when nothing has been downloaded, and an existing but empty
        // file is treated the same as no file.
        File file = new File(getStoredPath());
        if (file.exists() && file.length() > 0) {
            Logger.printer.d(LOG.tag, "patch rules with bpl file");
            // Works on the builder from edit() and returns the built result. For example, a config
            // with three DNS rules comes back with one bypass rule pointing at the stored path.
            SessionConfig.Builder builder = sessionConfig.edit();

            // existing rules are replaced by a single bypass rule read from the file
            builder.dnsRules.clear();
            DnsRule dnsRule = DnsRule.Builder.bypass()
                    .fromFile(file.getAbsolutePath());

            builder.dnsRules.add(dnsRule);
            return builder.build();
        } else {
            Logger.printer.d(LOG.tag, "not patch rules with bpl file");
        }
        // With no usable file, the same config object that was passed in is returned.
        return sessionConfig;
    }

}
