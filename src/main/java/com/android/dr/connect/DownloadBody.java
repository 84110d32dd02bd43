/*
 * Holds one APK download's progress as public fields for fastjson. The constructor sets name, URL,
 * state and path; speed stays null and both lengths stay zero until they are updated.
 */
package com.android.dr.connect;

/**
 * APK下载状态
 */
public class DownloadBody {
    public String fileName;
    public String url;
    public int state;
    public String speed;
    public long currentOffset;
    public long totalLength;
    public String filePath;

    public DownloadBody(String fileName, String url, int state, String filePath) {
        this.fileName = fileName;
        this.url = url;
        this.state = state;
        this.filePath = filePath;
    }
}
