/*
 * Holds the update data that UpdateDialog reads from the session: a version string, release notes,
 * a force flag, a download URL and a two-part title. Every field is set and read only through its
 * plain getter and setter.
 */
package com.norterix.update;

public class VersionInfo {
    /**
     * UpdateDialog compares it part by part as dot-separated numbers; a null value compares as 0.
     */
    private String version;
    /**
     * A "$" in the text becomes a line break when the dialog shows it.
     */
    private String content;
    private boolean forceUpdate;
    private String downloadUrl;
    //标题中以红色显示的部分
    private String titleHighlight;
    //标题其余部分
    private String titleSuffix;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public String getTitleHighlight() {
        return titleHighlight;
    }

    public void setTitleHighlight(String titleHighlight) {
        this.titleHighlight = titleHighlight;
    }

    public String getTitleSuffix() {
        return titleSuffix;
    }

    public void setTitleSuffix(String titleSuffix) {
        this.titleSuffix = titleSuffix;
    }
}
