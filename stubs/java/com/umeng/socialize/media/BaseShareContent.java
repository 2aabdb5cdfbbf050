// Stand-in for the old Umeng social SDK (com.umeng.socialize.media.BaseShareContent): the common
// base of the per-platform share contents that UMSocialService.setShareMedia takes.
package com.umeng.socialize.media;

public abstract class BaseShareContent {

    private String mShareContent;
    private String mTitle;
    private String mTargetUrl;
    private UMImage mShareImage;

    public void setShareContent(String shareContent) {
        mShareContent = shareContent;
    }

    public String getShareContent() {
        return mShareContent;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTargetUrl(String targetUrl) {
        mTargetUrl = targetUrl;
    }

    public String getTargetUrl() {
        return mTargetUrl;
    }

    public void setShareImage(UMImage shareImage) {
        mShareImage = shareImage;
    }

    public UMImage getShareImage() {
        return mShareImage;
    }
}
