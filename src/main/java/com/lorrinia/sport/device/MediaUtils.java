/*
 * Collects static helpers for the media screens: toasts, the app's version name, lists of image
 * and video names in a directory, a date number from a file name's prefix, scaled bitmaps and
 * video thumbnails, and Base64 round trips of PhotoItem lists through Java serialization.
 * buildPhotoItems joins several of them. For each name under mediaDir it tries a video thumbnail,
 * falls back to a scaled image, parses the date and appends a PhotoItem to the caller's list.
 */
package com.lorrinia.sport.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.lorrinia.sport.model.PhotoItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MediaUtils {
    static public int TYPE_PHOTO = 0 ;//图片FILE_TYPE
    static public int TYPE_VIDEO = 1 ;//视频FILE_TYPE
    static public int TYPE_OTHER = 2 ;//其他FILE_TYPE
    /**
     * Computed once when the class loads, from the external storage directory at that time.
     */
    static public String mediaDir = Environment.getExternalStorageDirectory() + "/ActionDV//media"; // 文件路径
    /**
     * 显示toast
     * @param context 上下文
     * @param message message
     */
    public static void showToast(Context context , String message){
        Toast.makeText(context,message,Toast.LENGTH_SHORT).show();
    }

    /**
     * 获取版本号
     * @return 当前应用的版本号
     */
    public static String getVersionName(Context context) {
        String versionname = "";
        try {
            PackageManager manager = context.getPackageManager();
            // Flag 0 asks only for basic package info, which already holds versionName.
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionname = info.versionName;

        } catch (Exception e) {
            e.printStackTrace();

        }
        return versionname;
    }

    /**
     * 获取目录下所有图片
     * @param picPath
     * @return List
     */
    public  static List<String> listPhotos(String picPath) {
        List<String> picList = new ArrayList<String>();
        File f = new File(picPath);
        // Returns bare file names, not full paths; a path that does not exist yields an empty
        // list.
        if (f.exists() && f.length() > 0) {//判断文件是否存在
            File[] files = f.listFiles();
            if (files.length > 0) {//判断是否为空目录
                for (int i = 0; i < files.length; i++) {//循环得到该目录下一级文件
                    String filename = files[i].getName();//得到文件名
                    if (files[i].isDirectory()) {//判断是否为目录
                        listPhotos(files[i].toString().toLowerCase() + "/");//如果是，递归调用
                    } else if (files[i].isFile()& filename.endsWith(".jpg")
                            || filename.endsWith(".png")
                            || filename.endsWith(".bmp")
                            || filename.endsWith(".gif")
                            || filename.endsWith(".jpeg")) { //如果是图片文件，则得到该文件名字符串
                        picList.add(files[i].getName());
                    }
                }
            }
        }
        return picList;//返回该目录下的所有图片文件名列表
    }

    /**
     * 获取目录下所有视频
     * @param dirPath
     * @return List
     */
    public  static List<String> listVideos(String dirPath) {
        List<String> videoList = new ArrayList<String>();
        File f = new File(dirPath);
        // Same shape as listPhotos: bare names are returned, and a missing path gives an empty
        // list.
        if (f.exists() && f.length() > 0) {//判断文件是否存在
            File[] files = f.listFiles();
            for (int i = 0; i < files.length; i++) {//循环得到该目录下一级文件
                String filename = files[i].getName();//得到文件名
                if (files[i].isDirectory()) {//判断是否为目录
                    listVideos(files[i].toString().toLowerCase() + "/");//如果是，递归调用
                } else if (files[i].isFile()& filename.endsWith(".avi")
                        || filename.endsWith(".rm")
                        || filename.endsWith(".flash")
                        || filename.endsWith(".wma")
                        || filename.endsWith(".rmvb")
                        || filename.endsWith(".mp4")
                        || filename.endsWith(".3GP")) {//如果是视频文件，则得到该文件名字符串
                    videoList.add(files[i].getName());
                }
            }
        }
        return videoList;//返回该目录下的所有视频文件名列表
    }

    /**
     * 获取图片(视频)日期
     * @param name 文件名称
     * @return 日期 Integer值
     */
    public static  int parseFileDate (String name){
        int date;
        // Takes the text before the first underscore: for "20001_clip.mp4" the prefix is "20001"
        // and the result 20001; a prefix that is not a number makes parseInt throw
        // NumberFormatException.
        String prefix = name.split("_")[0];
        date = Integer.parseInt(prefix);
        return date;
    }

    /**
     * 获取当前Date Integer值
     * @return date int
     */
    public static int getTodayDate(){
        // Formats today as yyyyMMdd and parses it, so the result compares directly with
        // parseFileDate on names that use the same prefix format.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        return Integer.parseInt(formatter.format(new Date()));
    }


    /**
     * 方法1：<br>
     * loadScaledBitmap(获取缩放图片)<br>
     * @param filename 文件地址
     * @param width 缩放宽度
     * @param height 缩放高度
     * @return bitmap
     */
    public static Bitmap loadScaledBitmap(String filename, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, the first decode only fills outWidth and outHeight and
        // allocates no pixels.
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        BitmapFactory.decodeFile(filename, options);
        int sourceWidth = options.outWidth;
        int sourceHeight = options.outHeight;

        // Only scale if the source is big enough. This code is just trying
        // to fill the canvas with the resized image.
        float widthDiff = 0;
        float heightDiff = 0;
        // Example: a 4000 x 3000 source with a 500 x 300 target gives ratios 8.0 and 10.0, so
        // inSampleSize is 10; a source within both bounds keeps 0, which the decoder treats as 1.
        if (sourceWidth > width || sourceHeight > height) {
            widthDiff = (float) sourceWidth / (float) width;
            heightDiff = (float) sourceHeight / (float) height;
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = (int) Math.max(widthDiff, heightDiff);

        WeakReference<Bitmap> scaledBitmapReference =
                new WeakReference<>(BitmapFactory.decodeFile(filename, options));
        Bitmap bitmap = scaledBitmapReference.get();
        // The result is stretched to exactly width x height, so the aspect ratio is not kept. A file
        // that cannot be decoded, or a bitmap already collected, gives null.
        if (bitmap != null) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        return bitmap;
    }

    /**
     *
     * 方法2：<br>
     * loadSampledBitmap(获取缩放图片)<br>
     *
     * @param filename 文件地址
     * @param maxWidth 最大宽度
     * @param maxHeight 最大高度
     * @return bitmap
     */
    public static Bitmap loadSampledBitmap(String filename,float maxWidth, float maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // RGB_565 uses two bytes per pixel, half of ARGB_8888.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap scaledBitmap = BitmapFactory.decodeFile(filename, options);

        options.inJustDecodeBounds = false;
        int sourceWidth = options.outWidth;
        int sourceHeight = options.outHeight;

        //如果 宽 > 高
        int scale = 1;
        // Only the longer side is checked: 3000 x 2000 with maxWidth 1000 gives scale 3, while a
        // square source matches neither branch and keeps scale 1.
        if (sourceWidth>sourceHeight&&sourceWidth>maxWidth) {
            scale = (int) (options.outWidth / maxWidth);
            //如果 高 > 宽
        } else if (sourceWidth<sourceHeight&&sourceHeight>maxHeight) {
            scale = (int) (options.outHeight / maxHeight);

        }
        options.inSampleSize = scale > 0 ? scale : 1;
        // The second decode applies the sample size and returns null if the file cannot be
        // decoded.
        scaledBitmap = BitmapFactory.decodeFile(filename, options);
        return scaledBitmap;
    }


    /**
     * 获取缩略图（待优化）
     * kind参数一个写入需要什么类型的图片：
     * MINI_KIND: 512 x 384,
     * MICRO_KIND: 96 x 96,
     * FULL_SCREEN_KIND和MICRO_KIND 不推荐使用,因为尺寸将取决于宽高比，如果文件是纵向拍摄的，他们就会很小，。
     *
     * @param filePath 文件地址
     * @param width 宽
     * @param height 高
     * @param kind MINI_KIND/MICRO_KIND
     * @return bitmap
     */
    public static Bitmap createVideoThumbnail (String filePath, int width, int height,int kind) {
        // 获取视频的缩略图
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath, kind);
        if (bitmap != null) {
            System.out.println("w" + bitmap.getWidth());
            System.out.println("h" + bitmap.getHeight());
        }
        if (bitmap != null) {
            // extractThumbnail scales and centre-crops to exactly width x height;
            // OPTIONS_RECYCLE_INPUT frees the frame bitmap, which is why the result replaces it.
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return bitmap;
    }


    /**
     * 将拿到的mediaDir下的图片生成itemList
     * @return 构建所有图片对应PhotoItem列表
     */
    public static List<PhotoItem> buildPhotoItems(List<String> names, List<PhotoItem> filesPhotoItem){

        Bitmap photoBitmap = null;

        // Today's number is read once, so every item in one call is compared against the same day.
        int todayDate = getTodayDate();
        int date = 0;
        if (names != null && names.size() > 0){
            for (int i = 0; i < names.size(); i++)
            {
                Log.e("medai1", "filesPhotoNames=:" + names.get(i));
                String photoName = names.get(i);
                String photoFullPath = mediaDir + "/" + photoName;
                photoBitmap = createVideoThumbnail(photoFullPath,500,300,MediaStore.Video.Thumbnails.MICRO_KIND);
                // The video extractor reads no image file, so an image is scaled from the file itself.
                if (photoBitmap == null) {
                    photoBitmap = loadScaledBitmap(photoFullPath,500,300);
                }
                // A name without a numeric prefix gets date 0 and is still listed.
                try {
                    date = parseFileDate(photoName);
                } catch (NumberFormatException e) {
                    date = 0;
                }
                //判断是否是今天
                if (date == todayDate ){
                    filesPhotoItem.add(new PhotoItem(photoFullPath ,date,TYPE_PHOTO,photoName,photoBitmap));
                } else if (date == todayDate - 1){//判断是否是昨天
                    filesPhotoItem.add(new PhotoItem(photoFullPath ,date,TYPE_PHOTO,photoName,photoBitmap));
                } else{//判断是否是其他日期
                    filesPhotoItem.add(new PhotoItem(photoFullPath ,date,TYPE_PHOTO,photoName,photoBitmap));
                }
            }
        }
        // Returns the same list object that was passed in, with one item appended per name; a null
        // or empty names list leaves it unchanged.
        return filesPhotoItem;
    }


    //Encode，list to String
    public static String encodeItemList(List<PhotoItem> photoItemList) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // writeObject needs the list, each PhotoItem and its fields to be serializable; otherwise
        // it throws NotSerializableException.
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(photoItemList);
        // Base64.DEFAULT inserts line breaks, and decodeItemList accepts them because it uses the
        // same flag.
        String itemListStr = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
        oos.close();
        baos.close();
        return itemListStr;
    }

    //Decode，String to List
    public static List<PhotoItem> decodeItemList(String itemListStr)
            throws StreamCorruptedException, IOException, ClassNotFoundException {
        // Reverses encodeItemList; the cast is unchecked, so a stream that holds another type
        // fails only later, where the elements are used.
        byte[] base64Bytes = Base64.decode(itemListStr.getBytes(), Base64.DEFAULT);
        ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
        ObjectInputStream ois = new ObjectInputStream(bais);
        List<PhotoItem> photoItemList = (List<PhotoItem>) ois.readObject();
        ois.close();
        bais.close();
        return photoItemList;
    }

}
