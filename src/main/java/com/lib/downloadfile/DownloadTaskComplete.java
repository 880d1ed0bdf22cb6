package com.lib.downloadfile;

public interface DownloadTaskComplete {
    // state: 1 - all files downloaded, 2 - download failed
    void download_process_finish(int state);
}
