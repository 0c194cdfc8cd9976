// Stand-in for Google Mobile Ads (not on Maven Central): QueryInfo, the bidding signal of a format
// for a request. The query is a JSON text of the format and what the request tells Google.
package com.google.android.gms.ads.query;

import android.content.Context;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.internal.Delivery;

import org.json.JSONException;
import org.json.JSONObject;

public final class QueryInfo {
    private final String query;

    private QueryInfo(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }

    /** Answers [callback] on the main thread; a null context fails it. */
    public static void generate(Context context, AdFormat format, AdRequest request, QueryInfoGenerationCallback callback) {
        if (context == null) {
            Delivery.post(() -> callback.onFailure("Context is null"));
            return;
        }
        try {
            // A readable JSON text here, whereas Google's query is an opaque signal string.
            JSONObject query = new JSONObject().put("format", format.name()).put("package", context.getPackageName());
            if (request.getRequestAgent() != null) query.put("request_agent", request.getRequestAgent());
            Bundle extras = request.getNetworkExtrasBundle(AdMobAdapter.class);
            if (extras != null) {
                JSONObject json = new JSONObject();
                for (String key : extras.keySet()) json.put(key, String.valueOf(extras.get(key)));
                query.put("extras", json);
            }
            QueryInfo info = new QueryInfo(query.toString());
            Delivery.post(() -> callback.onSuccess(info));
        } catch (JSONException e) {
            Delivery.post(() -> callback.onFailure(e.getMessage()));
        }
    }
}
