// Stand-in for the Mintegral SDK (not on any registry): a campaign with its video and image sizes.
// The stand-in's campaigns are images: no video URL or resolution.
package com.mbridge.msdk.foundation.entity;

import com.mbridge.msdk.out.Campaign;

public class CampaignEx extends Campaign {
    private final String imageSize;

    public CampaignEx(String appName, String appDesc, String adCall, double rating, String numberRating,
                      String iconUrl, String imageUrl, String imageSize) {
        super(appName, appDesc, adCall, rating, numberRating, iconUrl, imageUrl);
        this.imageSize = imageSize;
    }

    public String getVideoUrlEncode() {
        return "";
    }

    public String getVideoResolution() {
        return null;
    }

    /** "WIDTHxHEIGHT" of the image. */
    public String getImageSize() {
        return imageSize;
    }
}
