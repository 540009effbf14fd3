/*
 * Holds five strings and an int version as one bundle: title, content, two message strings and a
 * deny text. Nothing is computed; each field has a plain getter and a void setter, so values are
 * set one statement at a time.
 */
package com.quaviro.sdk.inner.bean;

public class Privacy {
    private String title;
    private String content;
    /**
     * Stays 0 until setVersion is called, so an object that was never filled in reports version 0.
     */
    private int version;
    private String positiveMsg;
    private String negativeMsg;
    /**
     * Kept apart from content, so the two texts can differ and are set and read independently.
     */
    private String denyContent;

    public String getContent() {
        return content;
    }

    public String getDenyContent() {
        return denyContent;
    }

    public String getNegativeMsg() {
        return negativeMsg;
    }

    public String getPositiveMsg() {
        return positiveMsg;
    }

    public String getTitle() {
        return title;
    }

    public int getVersion() {
        return version;
    }

    /**
     * Stores the reference as given; null is accepted and later printed as 'null' by toString.
     */
    public void setContent(String content) {
        this.content = content;
    }

    public void setDenyContent(String denyContent) {
        this.denyContent = denyContent;
    }

    public void setNegativeMsg(String negativeMsg) {
        this.negativeMsg = negativeMsg;
    }

    public void setPositiveMsg(String positiveMsg) {
        this.positiveMsg = positiveMsg;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // String fields are quoted while version is not, e.g. title='T', version=3.
        return "Privacy{" +
                "title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", version=" + version +
                ", positiveMsg='" + positiveMsg + '\'' +
                ", negativeMsg='" + negativeMsg + '\'' +
                ", denyContent='" + denyContent + '\'' +
                '}';
    }
}
