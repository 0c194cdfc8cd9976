// Stand-in for the Vungle (Liftoff) Ads SDK (com.vungle.ads, not on any registry): VungleBannerView,
// the view that loads and shows one banner of a placement, or of a bid's markup, at its size.
package com.vungle.ads;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * This stub never calls onAdFailedToPlay or onAdLeftApplication, which the SDK calls when a banner
 * fails to play or sends the user out of the app.
 */
public final class VungleBannerView extends FrameLayout implements BaseAd {
    private static final AtomicInteger creativeCounter = new AtomicInteger();

    private final String placementId;
    private final VungleAdSize adSize;
    private BannerAdListener adListener;
    private String creativeId;
    private boolean started;
    private boolean finished;

    public VungleBannerView(Context context, String placementId, VungleAdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public BannerAdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(BannerAdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public String getCreativeId() {
        return creativeId;
    }

    /**
     * Loads the placement's banner, or the banner of the bid's markup when one is given, and posts
     * the answer on the main looper: onAdFailedToLoad with SDK_NOT_INITIALIZED before
     * initialization, INVALID_PLACEMENT_ID for a placement reference id that is empty or holds
     * other characters than upper-case letters, digits, '-' and '_', AD_MARKUP_INVALID for a blank
     * markup; otherwise the banner fills the view and onAdLoaded is called. Once loaded and in a
     * window, the banner starts: onAdStart and onAdImpression. A finished view answers nothing.
     */
    public void load(final String adMarkup) {
        final VungleError error = !VungleAds.isInitialized()
                ? new VungleError(VungleError.SDK_NOT_INITIALIZED, "Vungle SDK is not initialized")
                : placementId == null || !placementId.matches("[A-Z0-9_-]+")
                ? new VungleError(VungleError.INVALID_PLACEMENT_ID, "Invalid placement id: " + placementId)
                : adMarkup != null && adMarkup.trim().isEmpty()
                ? new VungleError(VungleError.AD_MARKUP_INVALID, "Ad markup is empty") : null;
        VungleAds.post(() -> {
            BannerAdListener listener = adListener;
            if (finished || listener == null) return;
            if (error != null) {
                listener.onAdFailedToLoad(this, error);
                return;
            }
            creativeId = (adMarkup == null ? placementId : "bid") + "-" + creativeCounter.incrementAndGet();
            TextView text = new TextView(getContext());
            text.setText("Vungle stand-in banner");
            text.setGravity(Gravity.CENTER);
            removeAllViews();
            addView(text, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            setOnClickListener(v -> {
                BannerAdListener target = adListener;
                if (!finished && target != null) target.onAdClicked(this);
            });
            listener.onAdLoaded(this);
            if (isAttachedToWindow()) start();
        });
    }

    /** Ends the banner: it is emptied, answers no more and tells onAdEnd. */
    public void finishAd() {
        if (finished) return;
        finished = true;
        removeAllViews();
        setOnClickListener(null);
        BannerAdListener listener = adListener;
        if (listener != null) listener.onAdEnd(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (creativeId != null) start();
    }

    private void start() {
        if (started || finished) return;
        started = true;
        VungleAds.post(() -> {
            BannerAdListener listener = adListener;
            if (finished || listener == null) return;
            listener.onAdStart(this);
            listener.onAdImpression(this);
        });
    }

    /** The view takes the banner's size in dp where its parent leaves it free. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(resolveSize(Math.round(adSize.getWidth() * density), widthMeasureSpec), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(resolveSize(Math.round(adSize.getHeight() * density), heightMeasureSpec), MeasureSpec.EXACTLY));
    }
}
