package com.fentero.bean;

/**
 * One video of a list; the keys are those of the components' "data" JSON.
 */
public class VideoConfigBean {
    private String url;
    private boolean isLive;
    private boolean disableFullScreen;
    private String errorMsg;
    private String title;
    private boolean hideTitle;
    private String thumb;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean getIsLive() {
        return isLive;
    }

    public void setIsLive(boolean isLive) {
        this.isLive = isLive;
    }

    public boolean getDisableFullScreen() {
        return disableFullScreen;
    }

    public void setDisableFullScreen(boolean disableFullScreen) {
        this.disableFullScreen = disableFullScreen;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean getHideTitle() {
        return hideTitle;
    }

    public void setHideTitle(boolean hideTitle) {
        this.hideTitle = hideTitle;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }
}
