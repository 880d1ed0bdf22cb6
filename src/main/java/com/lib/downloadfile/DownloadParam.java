/*
 * Holds the source URL and the destination folder path of one download; both are empty strings
 * until set.
 */
package com.lib.downloadfile;

public class DownloadParam {
    private String url = "";
    private String folder = "";

    public void set_url(String url) {
        this.url = url;
    }

    public String get_url() {
        return url;
    }

    public void set_folder(String folder) {
        this.folder = folder;
    }

    public String get_folder() {
        return folder;
    }
}
