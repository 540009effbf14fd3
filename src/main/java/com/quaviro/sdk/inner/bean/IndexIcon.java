/*
 * Holds the floating icon image, its scale ratio and a flag that allows scaling.
 */
package com.quaviro.sdk.inner.bean;

/**
 * 首页悬浮图标
 */
public class IndexIcon {
    private String icon;//悬浮图标
    /**
     * 缩放比例
     */
    private float scaleRatio;
    private boolean enableScale;//是否允许缩放

    public String getIcon() {
        return icon;
    }

    // 缩放比例限制在0.5到5之间
    public float getScaleRatio() {
        // The raw value is stored and only clamped when read. For example, 0.2 gives 0.5, 3 gives
        // 3, 8 gives 5, and an unset 0 gives 0.5. NaN fails the test against 0.5 and Math.min
        // returns NaN, so NaN is returned unchanged.
        return scaleRatio < 0.5 ? 0.5f : Math.min(scaleRatio, 5F);
    }

    public boolean isEnableScale() {
        return enableScale;
    }

    public void setEnableScale(boolean enableScale) {
        this.enableScale = enableScale;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setScaleRatio(float scaleRatio) {
        this.scaleRatio = scaleRatio;
    }

    @Override
    public String toString() {
        return "IndexIcon{" +
                "icon='" + icon + '\'' +
                ", scaleRatio=" + scaleRatio +
                ", enableScale=" + enableScale +
                '}';
    }
}
