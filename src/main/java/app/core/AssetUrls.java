/*
 * Builds asset download URLs by joining a fixed CDN base, a folder path, a name and an extension.
 * For example, assetUrl("pack") yields the base followed by "pack.zip".
 */
package app.core;

/**
 * Builds download URLs for remote assets.
 */
public abstract  class AssetUrls {

    private static final String CDN_BASE =
        "https://assets.app-cdn.example/zkidvu8evnyv2nivsrxfpw/";

    public static String assetUrl(String assetName) {
        return buildUrl("", assetName, ".zip");
    }

    private static String buildUrl(String path, String name, String extension) {
        return CDN_BASE + path + name + extension;
    }


    public static String wallpaperUrl(String fileName) {
        return buildUrl("wallpaper_feature/Wallpapers/", fileName, ".jpg");
    }
}
