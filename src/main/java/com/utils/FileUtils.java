/*
 * Maps download URLs to local file paths. getVideoDirPath picks the app's own Movies directory on
 * Android 10 and later, or a shared folder on external storage otherwise, and creates it if
 * missing. The getPath variants append the lowercase hex MD5 of the URL plus the URL's file
 * suffix. Android version checks and suffix parsing support these.
 */
package com.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件工具类
 */
public class FileUtils {

    private static String dirName = "yl_downloader";
    public static String FILE_DOWNLOAD = Environment.getExternalStorageDirectory()+ "/" + dirName + "/download/";

    //获取目录
    public static String getVideoDirPath(Context context){
        if (FileUtils.isVersionGreaterThanQ()) {
            String path = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES) + "/";
            File downloadDir = new File(path);
            if (!downloadDir.exists()) {
                // mkdir creates only the last directory level, unlike the mkdirs call below.
                downloadDir.mkdir();
            }
            return path;
        }else {
            // 创建存放下载文件的文件夹
            File file = new File(FILE_DOWNLOAD);
            if (!file.exists()) {
                // mkdirs creates the yl_downloader and download levels together if both are
                // absent.
                file.mkdirs();
            }
            return FILE_DOWNLOAD;
        }
    }

    /**
     * 判断安卓版本 大于等于 安卓Q
     */
    public static boolean isVersionGreaterThanQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;//29
    }

    /**
     * 判断安卓版本 大于等于 安卓R
     */
    public static boolean isVersionGreaterThanR() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;//30
    }

    // 得到文件的后缀
    public static String getSuffix(String url) {
        // The suffix of the path's last segment keeps its dot, e.g. "http://h/a/b.mp4?v=1" gives
        // ".mp4"; a segment with no dot, or no path, gives "".
        String path = Uri.parse(url).getEncodedPath();
        // With no slash, lastIndexOf gives -1, so the whole path is kept.
        String name = path == null ? "" : path.substring(path.lastIndexOf("/") + 1);
        return name.contains(".") ? name.substring(name.lastIndexOf(".")) : "";
    }

    // 通过网络地址得到文件缓存的地址
    public static String getPath(Context context, String url) {
        // Case is ignored, so ".M3U8" also matches; the playlist is stored under an ".mp4" name.
        if (getSuffix(url).equalsIgnoreCase(".m3u8")){
            return getVideoDirPath(context) +MD5(url) + ".mp4";
        }
        return getVideoDirPath(context) + MD5(url) + getSuffix(url);
    }

    // 通过网络地址得到文件缓存的地址
    public static String getM3u8Path(Context context, String url) {
        return getVideoDirPath(context) + MD5(url) + ".mp4";
    }

    // 通过网络地址得到文件缓存的地址
    public static String getPath(Context context, String url, boolean isVideo) {
        // A video keeps its raw suffix, so an m3u8 URL keeps ".m3u8" here; non-videos get the m3u8
        // mapping.
        if (isVideo) {
            return getVideoDirPath(context) + MD5(url) + getSuffix(url);
        }
        return getPath(context, url);
    }

    // 计算字符串的MD5值（小写十六进制）
    public static String MD5(String string) {
        String result = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset.
            md.update(string.getBytes());
            byte[] bytes = md.digest();
            StringBuffer sb = new StringBuffer("");
            for (int i = 0; i < bytes.length; i++) {
                int c = bytes[i];
                // Java bytes are signed, so -1 becomes 255 here.
                if (c < 0) {
                    c += 256;
                }
                // Values below 16 are padded, e.g. 10 gives "0a", so the result has 32 characters.
                if (c < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(c));
            }
            result = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // On failure the empty result is returned.
            e.printStackTrace();
        }
        return result;

    }

}
