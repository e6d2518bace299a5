package com.selrero.yuanxinkit.bean;

/**
 * The share popup's Layout settings; Gson fills the fields from the same-named JSON keys.
 */
public class SharePattern {

    /**
     * The capitalised names, including the spelling MaxColume, are the JSON keys. A missing or
     * differently spelled key leaves that field at 0.
     */
    private int MaxLine;
    private int MaxColume;
    private int ScrollDirection;
    private int ContentModel;
    private int CornerRadius;
    private int TheLengthToSide;

    public int getMaxLine() {
        return MaxLine;
    }

    public int getMaxColume() {
        return MaxColume;
    }

    public int getScrollDirection() {
        return ScrollDirection;
    }

    public int getContentModel() {
        return ContentModel;
    }

    public int getCornerRadius() {
        return CornerRadius;
    }

    public int getTheLengthToSide() {
        return TheLengthToSide;
    }
}
