/*
 * Lists the four build variants as constant tables holding an id, a build name, feature flags, a
 * store URL, whether the variant may fall back to FREE, and a theme resource.
 * getCurrentVariantEnum picks the active constant by build name, and VariantsHelper combines that
 * constant's can-be-free flag with a stored preference.
 */
package com.selletra.pro.monetization.variants;

import android.util.Log;

import com.selletra.pro.R;

public enum Variants {
    /**
     * Arguments after the name follow the constructor order: ads, records, comby, full economy,
     * overlay, lite economy. Traced this way, FREE enables only ads and lite economy.
     */
    FREE(1, "free",
            true, false, false, false, false, true,
            "https://play.google.com/store/apps/details?id=com.galtania.obdcardoctor",
            false,
            0),

    PAID(2, "paid",
            false, true, true, true, true, false,
            "https://play.google.com/store/apps/details?id=com.selletra.pro",
            false,
            0),

    /**
     * HAYNES and CARDR set isCanBeFree, which lets VariantsHelper replace them with FREE, and a
     * theme id of 0 means the variant has no style of its own.
     */
    HAYNES(3, "haynes",
            true, false, false, false, false, false,
            "",
            true,
            0),

    CARDR(4, "cardr",
            false, true, true, true, true, false,
            "",
            true,
            R.style.LightCarDR);

    private int id;
    private String buildName;
    private String playMarketUrl;
    private boolean isAds;
    private boolean isHaveRecords;
    private boolean isHaveComby;
    private boolean isFullEconomy;
    private boolean isLiteEconomy;
    private boolean isHaveOverlay;
    private boolean isCanBeFree;
    private int themeId;


    /**
     * The boolean parameters come in a different order from the field declarations (overlay before
     * lite economy), so a new constant must follow the constructor order.
     */
    Variants(int id, String buildName, boolean isAds, boolean isHaveRecords,
             boolean isHaveComby, boolean isFullEconomy, boolean isHaveOverlay,
             boolean isLiteEconomy, String playMarketUrl, boolean isCanBeFree, int themeId) {
        this.id = id;
        this.buildName = buildName;
        this.isAds = isAds;
        this.isHaveRecords = isHaveRecords;
        this.isHaveComby = isHaveComby;
        this.isFullEconomy = isFullEconomy;
        this.isHaveOverlay = isHaveOverlay;
        this.isLiteEconomy = isLiteEconomy;
        this.playMarketUrl = playMarketUrl;
        this.isCanBeFree = isCanBeFree;
        this.themeId = themeId;
    }


    /**
     * Scans values() in declaration order for build name "paid" and returns the first match, which
     * is PAID, and it falls back to FREE only when no constant has that name.
     */
    public static Variants getCurrentVariantEnum() {
        for (Variants variant : values()) {
            if (variant.buildName.equals("paid")) {
                Log.d("CurVar", "Flavor: paid Variant: "+ variant);
                return variant;
            }
        }
        return FREE;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return playMarketUrl;
    }

    public boolean getIsAds() {
        return isAds;
    }

    public boolean getIsHaveRecords() {
        return isHaveRecords;
    }

    public boolean getIsHaveComby() {
        return isHaveComby;
    }

    public boolean getIsFullEconomy() {
        return isFullEconomy;
    }

    public boolean getIsHaveOverlay() {
        return isHaveOverlay;
    }

    public boolean getIsLiteEconomy() {
        return isLiteEconomy;
    }

    public boolean getIsCanBeFree() {
        return isCanBeFree;
    }

    public int getThemeId() {
        return themeId;
    }
}
