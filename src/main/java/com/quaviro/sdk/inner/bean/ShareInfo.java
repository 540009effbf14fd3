package com.quaviro.sdk.inner.bean;

import android.text.TextUtils;

/**
 * What a web page asks to share, parsed from the JS bridge.
 */
public class ShareInfo {
    private String title;
    private String content;
    private String url;

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    /**
     * There is something to share when url or content is non-empty; the title is optional.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(url) || !TextUtils.isEmpty(content);
    }
}
