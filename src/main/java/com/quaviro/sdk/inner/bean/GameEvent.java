/*
 * Plain holder for an activity config: a popup flag, a showType number and a URL. Its setters
 * return void and do no checks.
 */
package com.quaviro.sdk.inner.bean;

/**
 * 游戏活动配置
 */
public class GameEvent {

    private boolean popup;

    private int showType;
    private String url;

    public int getShowType() {
        return showType;
    }

    public String getUrl() {
        return url;
    }

    public boolean isPopup() {
        return popup;
    }

    public void setPopup(boolean popup) {
        this.popup = popup;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // The printed label is "GameActivity", not the class name, so a search through logs must
        // use that text.
        return "GameActivity{" +
                "popup=" + popup +
                ", showType=" + showType +
                ", url='" + url + '\'' +
                '}';
    }
}
