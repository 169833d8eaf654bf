/*
 * Wraps one splash picture; PicData is an inner, non-static class, so building one needs an
 * enclosing SplashEntity instance.
 */
package com.seltario.hongbao.entitys;

/**
 * 启动广告图
 */
public class SplashEntity {

    private PicData picData;//广告图

    public PicData getPicData() {
        return picData;
    }

    /**
     * 广告图
     */
    public class PicData {
        private String picPath;//图片相对路径
        private String picUrl;//点击打开的网址

        public String getPicPath() {
            return picPath;
        }

        public String getPicUrl() {
            return picUrl;
        }
    }
}
