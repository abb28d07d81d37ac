package com.luck.picture.lib.viewer;

/**
 * One image of {@link ImageViewer}: its source (handed to the {@link ImageLoader}) and the screen
 * rectangle of the thumbnail it opens from. Fields for the property form, chaining setters for the
 * call form.
 */
public class ViewData {
    public Object imageSrc;
    public int targetX;
    public int targetY;
    public int targetWidth;
    public int targetHeight;

    public ViewData setImageSrc(Object imageSrc) {
        this.imageSrc = imageSrc;
        return this;
    }

    public ViewData setTargetX(int targetX) {
        this.targetX = targetX;
        return this;
    }

    public ViewData setTargetY(int targetY) {
        this.targetY = targetY;
        return this;
    }

    public ViewData setTargetWidth(int targetWidth) {
        this.targetWidth = targetWidth;
        return this;
    }

    public ViewData setTargetHeight(int targetHeight) {
        this.targetHeight = targetHeight;
        return this;
    }
}
