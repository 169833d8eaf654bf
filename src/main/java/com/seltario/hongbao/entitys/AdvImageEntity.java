/*
 * Holds the banner images and scrolling notices. The class has getters only, so nothing here fills
 * the fields. AdvList and NoticeList are inner, non-static classes, so creating either one needs
 * an enclosing AdvImageEntity instance.
 */
package com.seltario.hongbao.entitys;

import java.util.List;

/**
 * 首页广告图和滚动公告
 */
public class AdvImageEntity {

    private List<AdvList> advList;//广告图
    private List<NoticeList> noticeList;//公告

    public List<AdvList> getAdvList() {
        return advList;
    }

    public List<NoticeList> getNoticeList() {
        return noticeList;
    }

    /**
     * 广告图
     */
    public class AdvList {
        private String picPath;//图片相对路径
        private String picUrl;//点击打开的网址

        public String getPicPath() {
            return picPath;
        }

        public String getPicUrl() {
            return picUrl;
        }
    }

    /**
     * 滚动公告
     */
    public class NoticeList {
        private String content;//公告内容
        private String url;//公告网址

        public String getContent() {
            return content;
        }

        public String getUrl() {
            return url;
        }
    }
}
