package com.lorvera.rhsdk;

import com.lorvera.rhsdk.oss.share.SharePlatform;

/**
 * The game's share request, parsed from the Unity JSON: the target platform (a SharePlatform
 * name), the title, text and link, and a local image path or an image url.
 */
public class MNWShareParams {
    private SharePlatform platform;
    private String title;
    private String text;
    private String url;
    private String imagePath;
    private String imgUrl;

    public SharePlatform getPlatform() {
        return platform;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
