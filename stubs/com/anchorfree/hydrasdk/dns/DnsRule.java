// Stand-in for the vendor VPN SDK's DNS rule (not served); written from its callers.
package com.anchorfree.hydrasdk.dns;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * An action ("bypass") for a list of domains.
 */
public class DnsRule {
    public final String action;
    public final List<String> domains;

    public DnsRule(String action, List<String> domains) {
        this.action = action;
        this.domains = domains;
    }

    public String getAction() {
        return action;
    }

    public List<String> getDomains() {
        return domains;
    }

    public static class Builder {
        public final String action;

        public Builder(String action) {
            this.action = action;
        }

        public static Builder bypass() {
            return new Builder("bypass");
        }

        /**
         * A rule for the domains in the file, one a line; blank lines are skipped, and an
         * unreadable file gives no domains.
         */
        public DnsRule fromFile(String path) {
            List<String> domains = new ArrayList<>();
            try {
                for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
                    if (!line.trim().isEmpty()) {
                        domains.add(line.trim());
                    }
                }
            } catch (IOException ignored) {
            }
            return new DnsRule(action, domains);
        }
    }
}
