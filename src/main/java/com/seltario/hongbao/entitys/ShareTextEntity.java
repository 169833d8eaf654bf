/*
 * Share text, link and image fields, all Strings with getters only; isAward is a text flag, so
 * compare it as a String rather than parsing it.
 */
package com.seltario.hongbao.entitys;

/**
 * 分享文案
 */
public class ShareTextEntity {

    private String shareCode;//分享编码
    private String shareTitle;//标题
    private String shareContent;//内容
    private String shareIntroduction;//简介
    private String shareUrl;//分享网址
    private String shareImg;//分享图片相对路径
    private String isAward;//是否有奖励：0否

    public String getShareCode() {
        return shareCode;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareContent() {
        return shareContent;
    }

    public String getShareIntroduction() {
        return shareIntroduction;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getShareImg() {
        return shareImg;
    }

    public String getIsAward() {
        return isAward;
    }
}
