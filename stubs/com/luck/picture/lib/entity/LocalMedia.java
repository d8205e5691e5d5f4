// Stand-in for PictureSelector 2.x's LocalMedia: one taken or picked picture, as a readable local
// file (path) and, when compression was asked for, the file to upload (compressPath).
package com.luck.picture.lib.entity;

public class LocalMedia {

    private String path;
    private String compressPath;

    public LocalMedia() {
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }
}
