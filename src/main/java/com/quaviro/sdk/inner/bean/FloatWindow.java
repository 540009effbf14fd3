/*
 * Data for one floating-window entry: name, type, H5 link, normal and active icons, unread count
 * and selected state. Only setName, setType and setH5Url return this for chaining. The other
 * setters return void, so a chain must end before any of them.
 */
package com.quaviro.sdk.inner.bean;

/**
 * 悬浮窗实体
 */
public class FloatWindow {
    /**
     * 活动名字
     */
    private String name;
    /**
     * Holds 0 until setType is called.
     */
    private int type;

    /**
     * 点击跳转的h5地址
     */
    private String h5Url;
    private String icon;
    private String activeIcon;//选中状态的icon
    /**
     * A plain int with no range check; any value that is set, including a negative one, is
     * returned unchanged.
     */
    private int unreadMsgCount; // 新消息数量
    private boolean selected;   // 是否选中

    public String getActiveIcon() {
        return activeIcon;
    }

    public String getH5Url() {
        return h5Url;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getUnreadMsgCount() {
        return unreadMsgCount;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setActiveIcon(String activeIcon) {
        this.activeIcon = activeIcon;
    }

    public FloatWindow setH5Url(String h5Url) {
        this.h5Url = h5Url;
        return this;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public FloatWindow setName(String name) {
        this.name = name;
        return this;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public FloatWindow setType(int type) {
        this.type = type;
        return this;
    }

    public void setUnreadMsgCount(int unreadMsgCount) {
        this.unreadMsgCount = unreadMsgCount;
    }

    @Override
    public String toString() {
        // The unreadMsgCount and selected fields are left out of the printed form.
        return "FloatWindow{" +
                "name='" + name + '\'' +
                ", type=" + type +
                ", h5Url='" + h5Url + '\'' +
                ", icon='" + icon + '\'' +
                ", activeIcon='" + activeIcon + '\'' +
                '}';
    }
}
