// Stand-in for the vendor VPN SDK's exception type (not served); written from its callers.
package com.anchorfree.hydrasdk.exceptions;

/**
 * A failed backend call: an HTTP error (code and the body's "result") or a transport failure
 * (the cause, code 0).
 */
public class ApiException extends Exception {
    public final int code;
    public final String content;

    public ApiException(int code, String content) {
        super(code + ": " + content);
        this.code = code;
        this.content = content;
    }

    public ApiException(Throwable cause) {
        super(cause);
        this.code = 0;
        this.content = String.valueOf(cause.getMessage());
    }

    public int getCode() {
        return code;
    }

    public String getContent() {
        return content;
    }
}
