package com.selrero.chooseimage.imagechoosemodule.bean;

import java.io.Serializable;

/**
 * A chosen picture; Gson writes the fields under their own names.
 */
public class Image implements Serializable {

    public String filePath;
    public int width;
    public int height;
    /** 0 for a picture. */
    public int type;

    public Image(String filePath, int width, int height) {
        this.filePath = filePath;
        this.width = width;
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /** Pictures are the same when their files are. */
    @Override
    public boolean equals(Object o) {
        // Only filePath is compared, so contains and remove in the grid match a picture whatever
        // its size or type.
        return o instanceof Image && ((Image) o).filePath.equals(filePath);
    }

    @Override
    public int hashCode() {
        // Hashes the same field equals compares, keeping hash-based collections consistent.
        return filePath.hashCode();
    }
}
