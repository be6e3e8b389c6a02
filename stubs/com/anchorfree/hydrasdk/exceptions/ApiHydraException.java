// Stand-in for the vendor VPN SDK's exception type (not served); written from its callers.
package com.anchorfree.hydrasdk.exceptions;

/**
 * An HTTP error from the backend: the status code and the body's "result" value.
 */
public class ApiHydraException extends HydraException {
    public final int code;
    public final String content;

    public ApiHydraException(int code, String content) {
        super(code + ": " + content);
        this.code = code;
        this.content = content;
    }

    public int getCode() {
        return code;
    }

    public String getContent() {
        return content;
    }
}
