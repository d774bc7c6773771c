/*
 * One queued download: its source url, temp path, final path and name.
 */
package com.selmeria.popkorn.playgroup.model;

public class DownloadModel {
    public String tempPath;
    public String localPath;
    public String url;
    public String name;
}
