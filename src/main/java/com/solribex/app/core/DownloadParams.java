package com.solribex.app.core;

/**
 * What to download and where to save it.
 */
public class DownloadParams {
    private final String url;
    private final String savePath;

    public DownloadParams(String url, String savePath) {
        this.url = url;
        this.savePath = savePath;
    }

    public String getUrl() {
        return url;
    }

    public String getSavePath() {
        return savePath;
    }
}
