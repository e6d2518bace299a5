/*
 * Settings for one float toast. Every field starts at a default, a setter replaces only the value
 * the caller passes, and getters hand the values to the code that draws the toast. The title and
 * the description each have their own alignment, colour, size and weight. Colours are hex strings,
 * sizes are floats, and alignments are ints on the same 0 to 2 scale.
 */
package com.selrero.yuanxinkit.bean;

/**
 * What a float toast shows; keys the caller leaves out keep these defaults.
 */
public class SelreRoToastBean {

    /** Title alignment: 0 left, 1 centre, 2 right. */
    private int textAlignment = 0;
    /**
     * Colours are stored exactly as given, such as #FFFFFF; nothing in this class checks the
     * format.
     */
    private String textColor = "#FFFFFF";
    /**
     * Title text defaults to 16 and description text to 14, so the title is larger unless the
     * caller changes one of them.
     */
    private float titleFontSize = 16f;
    /**
     * Weights are words: bold for the title and normal for the description by default.
     */
    private String titleFontWeight = "bold";
    /**
     * Uses the same 0, 1, 2 scale as textAlignment, but applies only to the description line.
     */
    private int desTextAlignment = 0;
    private String desTextColor = "#FFFFFF";
    private float desFontSize = 14f;
    private String desFontWeight = "normal";
    /** How long the toast stays, in milliseconds. */
    private int timeInterval = 3000;
    /**
     * Defaults to 10; this class fixes no unit for it.
     */
    private int padding = 10;
    private boolean forceUserInteraction = false;
    /**
     * Dark grey by default, behind the white default text colours.
     */
    private String backgroundColor = "#323232";
    /**
     * Title and description start as empty strings, not null, so readers can call string methods
     * on them even when the caller set neither.
     */
    private String title = "";
    private String description = "";
    /** Success, Info, Error or Warning; null shows the image URL, if any. */
    private String style = null;
    private boolean showActivityIndicator = false;
    private int imageAlignment = 0;
    /**
     * imageUrl and tagID start as null, unlike title and description, so anything reading them has
     * to check for null.
     */
    private String imageUrl = null;
    private String tagID = null;
    /**
     * Defaults to 0, like the other alignments.
     */
    private int activityIndicatorAlignment = 0;

    public int getTextAlignment() {
        return textAlignment;
    }

    public void setTextAlignment(int textAlignment) {
        this.textAlignment = textAlignment;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public float getTitleFontSize() {
        return titleFontSize;
    }

    public void setTitleFontSize(float titleFontSize) {
        this.titleFontSize = titleFontSize;
    }

    public void setTitleFontWeight(String titleFontWeight) {
        this.titleFontWeight = titleFontWeight;
    }

    public int getDesTextAlignment() {
        return desTextAlignment;
    }

    public void setDesTextAlignment(int desTextAlignment) {
        this.desTextAlignment = desTextAlignment;
    }

    public String getDesTextColor() {
        return desTextColor;
    }

    public void setDesTextColor(String desTextColor) {
        this.desTextColor = desTextColor;
    }

    public float getDesFontSize() {
        return desFontSize;
    }

    public void setDesFontSize(float desFontSize) {
        this.desFontSize = desFontSize;
    }

    public void setDesFontWeight(String desFontWeight) {
        this.desFontWeight = desFontWeight;
    }

    public int getTimeInterval() {
        return timeInterval;
    }

    /**
     * No bound is enforced, so 0 or a negative value is stored as given.
     */
    public void setTimeInterval(int timeInterval) {
        this.timeInterval = timeInterval;
    }

    public int getPadding() {
        return padding;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public boolean getForceUserInteraction() {
        return forceUserInteraction;
    }

    public void setForceUserInteraction(boolean forceUserInteraction) {
        this.forceUserInteraction = forceUserInteraction;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStyle() {
        return style;
    }

    /**
     * Any string is accepted; values other than the four named styles are not rejected here.
     */
    public void setStyle(String style) {
        this.style = style;
    }

    public boolean getShowActivityIndicator() {
        return showActivityIndicator;
    }

    public void setShowActivityIndicator(boolean showActivityIndicator) {
        this.showActivityIndicator = showActivityIndicator;
    }

    public int getImageAlignment() {
        return imageAlignment;
    }

    public void setImageAlignment(int imageAlignment) {
        this.imageAlignment = imageAlignment;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setTagID(String tagID) {
        this.tagID = tagID;
    }

    public int getActivityIndicatorAlignment() {
        return activityIndicatorAlignment;
    }

    public void setActivityIndicatorAlignment(int activityIndicatorAlignment) {
        this.activityIndicatorAlignment = activityIndicatorAlignment;
    }
}
