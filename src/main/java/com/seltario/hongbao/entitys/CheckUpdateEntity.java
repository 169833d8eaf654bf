/*
 * Carries the result of an app version check: version name and code, change text, download
 * location, compatibility info and the forced and needed update flags. Each field is a String with
 * a plain getter and setter and no validation. An unset value reads back as null, and any numeric
 * or yes/no meaning must be parsed or compared by the caller.
 */
package com.seltario.hongbao.entitys;

public class CheckUpdateEntity {
    private String versionName; // 版本名称
    private String versionCode; //版本号
    private String updateContent; //更新内容
    private String versionUrl; //版本下载路径
    private String isForce; //是否强制更新
    private String compatibleVersion; // 兼容版本
    private String sysType; //兼容系统
    private String isNeedUpdate;// 是否需要更新

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    /**
     * The code is kept as text, so comparing two codes with String.compareTo puts "10" before "9";
     * convert both to numbers before deciding which is newer.
     */
    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }

    public String getVersionUrl() {
        return versionUrl;
    }

    public void setVersionUrl(String versionUrl) {
        this.versionUrl = versionUrl;
    }

    public String getIsForce() {
        return isForce;
    }

    public void setIsForce(String isForce) {
        this.isForce = isForce;
    }

    public String getCompatibleVersion() {
        return compatibleVersion;
    }

    public void setCompatibleVersion(String compatibleVersion) {
        this.compatibleVersion = compatibleVersion;
    }

    public String getSysType() {
        return sysType;
    }

    public void setSysType(String sysType) {
        this.sysType = sysType;
    }

    public String getIsNeedUpdate() {
        return isNeedUpdate;
    }

    public void setIsNeedUpdate(String isNeedUpdate) {
        this.isNeedUpdate = isNeedUpdate;
    }
}
