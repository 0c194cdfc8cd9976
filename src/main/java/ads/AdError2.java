package ads;

import androidx.annotation.NonNull;

/**
 * An error of an ad request, of a show or of initialization: a code and a message.
 * Codes: 0 internal, 1 not ready, 2 rejected, 3 no fill, 7 not initialized, 8 timeout,
 * 9 no connection, 10 configuration, 11 reached cap, 12 another ad is shown, 13 no activity.
 */
public class AdError2 {
    /**
     * Code -1 is outside every code that describe knows, so NO_ERROR carries its own text instead
     * of the "Internal error" fallback.
     */
    public static final AdError2 NO_ERROR = new AdError2(-1, "No error");
    public static final AdError2 INTERNAL_ERROR = new AdError2(0);
    public static final AdError2 UNKNOWN = new AdError2(0, "Unknown error");
    public static final AdError2 NOT_READY = new AdError2(1);
    /**
     * HANDLED is the same instance as NOT_READY, so a reference comparison cannot tell the two
     * apart.
     */
    public static final AdError2 HANDLED = NOT_READY;
    public static final AdError2 EXPIRED = new AdError2(1, "Ad expired");
    public static final AdError2 NO_FILL = new AdError2(3);
    public static final AdError2 NOT_INITIALIZED = new AdError2(7);
    public static final AdError2 TIMEOUT = new AdError2(8);
    public static final AdError2 NO_CONNECTION = new AdError2(9);
    public static final AdError2 NETWORK_ERROR = new AdError2(9, "Network error");
    public static final AdError2 NetworkError = NETWORK_ERROR;
    public static final AdError2 CONFIGURATION_ERROR = new AdError2(10);
    public static final AdError2 REACHED_CAP = new AdError2(11);

    private final int code;
    private final String message;

    public AdError2(int code, String message) {
        this.code = code;
        // A null message falls back to the code's text; for example, new AdError2(9, null) reads
        // "No internet connection".
        this.message = message != null ? message : describe(code);
    }

    public AdError2(int code) {
        this(code, describe(code));
    }

    public AdError2(String message) {
        // A message-only error has code 0, and code 0 has priority 0, so an error with any other
        // code outranks it.
        this(0, message);
    }

    public int getCode() {
        return code;
    }

    @NonNull
    public String getMessage() {
        return message;
    }

    /** Which error is reported when every unit of a load failed: the highest wins. */
    public int priority() {
        // When units fail with 3 (no fill) and 8 (timeout), the timeout is reported, since 3 beats
        // 2. Unlisted codes, such as 1 or 11, rank 1, which is still above 0.
        switch (code) {
            case 9: return 5;
            case 10: return 4;
            case 8: return 3;
            case 3: return 2;
            case 0: return 0;
            default: return 1;
        }
    }

    @NonNull
    @Override
    public String toString() {
        // For example, "No fill (3)".
        return message + " (" + code + ")";
    }

    private static String describe(int code) {
        switch (code) {
            case 1: return "Ad not ready";
            case 2: return "Ad rejected";
            case 3: return "No fill";
            case 7: return "Not initialized";
            case 8: return "Timeout";
            case 9: return "No internet connection";
            case 10: return "Invalid configuration";
            case 11: return "Reached cap";
            case 12: return "Another ad is already displayed";
            case 13: return "Activity not found";
            // Codes without their own text, such as -1, 0 or 4, read "Internal error".
            default: return "Internal error";
        }
    }
}
