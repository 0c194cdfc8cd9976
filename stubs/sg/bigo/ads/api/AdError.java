// Stand-in for the Bigo Ads SDK (not on any registry): AdError, the error the SDK reports for
// failed loads, failed shows and failed initialization.
package sg.bigo.ads.api;

public class AdError {
    /**
     * Invalid request or parameter: empty or null slot id on load, empty app id or null context on
     * init. The project's toCASError maps 1001 to AdError2(10, message), a configuration error.
     */
    public static final int ERROR_CODE_INVALID_REQUEST = 1001;

    /**
     * A load started before BigoAdSdk.initialize succeeded. The project's toCASError maps 1002 to
     * AdError2(10, message), a configuration error.
     */
    public static final int ERROR_CODE_UNINITIALIZED = 1002;

    /**
     * show() on an ad that is destroyed or expired; the message tells which. The project's
     * toCASError maps 1004 to AdError2.INTERNAL_ERROR.
     */
    public static final int ERROR_CODE_INTERNAL_ERROR = 1004;

    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
