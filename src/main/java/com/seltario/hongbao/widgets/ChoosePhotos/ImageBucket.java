/*
 * Plain holder for one named folder of images, with a count and its image list.
 */
package com.seltario.hongbao.widgets.ChoosePhotos;

import java.util.List;

/**
 * 一組照片的实体类
 */
public class ImageBucket {
    public int count = 0;
    public String bucketName;//文件夹名字
    public List<ImageItem> imageList;//文件夹对应的list图片
}
