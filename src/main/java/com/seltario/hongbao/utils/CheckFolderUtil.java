/*
 * Builds the app's images folder path under external storage and makes sure the directory exists,
 * handing back the path or null.
 */
package com.seltario.hongbao.utils;

import android.os.Environment;

import java.io.File;

public class CheckFolderUtil {
    private static final String cameraFolderName = "xitai";
    /**
     * Computed once when the class loads, from the external storage root at that moment.
     */
    public static final String PATH = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/com.xitai.red_envelopere/";

    public static final String getSDPath() {
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);// 判断sd卡是否存在
        if (sdCardExist) {
            return checkFolder(PATH + "images/");
        } else {
            return checkFolder(PATH + "images/");
        }
    }

    /**
     * 检查相应的文件夹是否存在，返回改文件夹路径，若没有，则创建该文件夹
     *
     * @param filePath 文件夹路径
     * @return 成功创建或已存在返回文件夹路径，否则返回null
     */
    private static String checkFolder(String filePath) {
        // Stays null when mkdirs fails or throws; mkdirs also creates missing parent folders, so
        // the whole PATH chain is made in one call.
        String re = null;
        try {
            File myFilePath = new File(filePath);
            if (!myFilePath.exists()) {
                boolean flag = myFilePath.mkdirs();
                if (flag) {
                    re = filePath;
                }
            } else {
                re = filePath;
            }
        } catch (Exception e) {
            System.out.println("新建目录操作出错");
            e.printStackTrace();
        }
        return re;
    }
}
