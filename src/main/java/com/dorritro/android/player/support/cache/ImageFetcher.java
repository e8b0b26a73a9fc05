/*
 * Thumbnail loader: for an ImageData key it pulls metadata and a thumbnail through RetrieverUtils,
 * stores the thumbnail as a PNG in a cache directory under the hashed key, and saves the metadata
 * through DBUtils. getBitmapFromDiskCache reads those files back, so both must build the file path
 * the same way. Constructors set the target size and create the cache directory before any load.
 * The static helpers decode a file downsampled toward a requested size.
 */
package com.dorritro.android.player.support.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dorritro.android.player.support.bean.VideoInfos;
import com.dorritro.android.player.support.common.Log;
import com.dorritro.android.player.support.mediaRetrieverEngine.RetrieverUtils;
import com.dorritro.android.player.support.storage.DBUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A subclass of {@link ImageWorker} that extracts thumbnails from media files and caches them on disk.
 */
public class ImageFetcher extends ImageWorker {
    private static final String TAG = "<ImageFetcher>";
    private static final int DEFAULT_IMAGE_WIDTH = 480;
    private static final int DEFAULT_IMAGE_HEIGHT = 270;

    private static final String IMAGE_CACHE_DIR = "imagecache";

    private File mCacheDir;
    // 缓存大小5M
    private static final int IMAGE_CACHE_SIZE = 1024 * 1024 * 5;

    public static final int IO_BUFFER_SIZE_BYTES = 1024 * 4;

    protected int mImageWidth;
    protected int mImageHeight;

    /**
     * Static, so every instance uses the context of the most recently constructed fetcher for the
     * DBUtils update.
     */
    public static Context mContext;

    /**
     * Initialize providing a target image width and height.
     * 
     * @param context
     * @param imageWidth
     * @param imageHeight
     */
    public ImageFetcher(Context context, int imageWidth, int imageHeight) {
        super(context);
        mContext = context;
        init(context, imageWidth, imageHeight);

    }

    /**
     * Initialize with the default target image size.
     * 
     * @param context
     */
    public ImageFetcher(Context context) {
        super(context);
        mContext = context;
        init(context, DEFAULT_IMAGE_WIDTH, DEFAULT_IMAGE_HEIGHT);
    }

    private void init(Context context, int imageWidth, int imageHeight) {
        mImageWidth = imageWidth;
        mImageHeight = imageHeight;
        mCacheDir = ImageCache.getDiskCacheDir(context, IMAGE_CACHE_DIR);
        if (!mCacheDir.exists()) {
            mCacheDir.mkdirs();
        }
        Log.i(TAG, "ImageCacheDir:" + mCacheDir.getAbsolutePath());
        ImageCache.getUsableSpace(mCacheDir);
    }

    /**
     * Set the target image width and height.
     */
    public void setImageSize(int width, int height) {
        mImageWidth = width;
        mImageHeight = height;
    }

    /**
     * Set the target image size (width and height will be the same).
     */
    public void setImageSize(int size) {
        setImageSize(size, size);
    }

    private Bitmap processBitmap(String uri) {
        Log.i(TAG, "processBitmap - " + uri);
        return processFileBitmap(uri);
    }

    /**
     * Casts to ImageData, so any other argument type throws ClassCastException.
     */
    @Override
    protected Bitmap processBitmap(Object data) {
        ImageData imageData = (ImageData) data;
        return processBitmap(imageData.mKey);
    }

    /**
     * 处理外部文件媒体,并缓存到本地;
     * 
     * @param uri
     * @return
     */
    private Bitmap processFileBitmap(String uri) {
        Bitmap bitmap = null;
        FileOutputStream fos = null;
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
        // 根据url获取本地缓存
        String key = ImageCache.hashKeyForDisk(uri);
        // Without a hash no cache file name can be built, so nothing is extracted.
        if (key == null) {
            return null;
        }
        String file = mCacheDir.getAbsolutePath() + File.separator + key;
        Log.i(TAG, "cache:" + file);
        try {
            // 读取文件获取video信息;
            VideoInfos videoInfo = RetrieverUtils.loadMediaModelFFMpeg(uri, RetrieverUtils.MODE_GET_ALL);
            // The cache file is written only when a thumbnail was produced; otherwise later disk
            // lookups miss and extraction runs again.
            if (videoInfo != null && videoInfo.getBitmap() != null) {
                File fl = new File(file);
                // 使用png格式保存本地缓存文件;
                fos = new FileOutputStream(fl);
                dos = new DataOutputStream(fos);
                baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 100 does not change the output.
                videoInfo.getBitmap().compress(Bitmap.CompressFormat.PNG, 100,
                        baos);
                byte data[] = baos.toByteArray();
                // With empty output nothing is written, yet the opened file already exists with
                // zero length, and decodeFile then returns null for it.
                if (data.length > 0) {
                    dos.write(data);
                }
            }
            // If videoInfo is null, videoInfo.getBitmap() on the next line throws; the catch below
            // logs it and the method returns null.
            DBUtils.updateVideoInfo(mContext, videoInfo, true, true);
            bitmap = videoInfo.getBitmap();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            bitmap = null;
        } finally {
            // Streams are closed whether or not extraction succeeded; errors while closing are
            // ignored.
            try {
                if (fos != null) {
                    fos.close();
                }
                if (baos != null) {
                    baos.close();
                }
                if (dos != null) {
                    dos.close();
                }
            } catch (IOException e) {
            }
        }
        return bitmap;
    }

    /**
     * Two-pass decode: the first pass with inJustDecodeBounds only fills outWidth and outHeight,
     * and the second decodes the pixels at the computed sample size.
     */
    public static Bitmap decodeSampledBitmapFromFile(String filename,
            int reqWidth, int reqHeight) {

        // 一个BitmapFactory.Options对象用来获取Bitmap元数据信息
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, options);

        // 计算inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth,
                reqHeight);

        // 使用新配的参数来解码Bitmap
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filename, options);
    }

    /**
     * The starting factor is the rounded ratio of the shorter side, raised until the sampled pixel
     * count is at most twice the requested area. For 1920x1080 against 480x270: round(1080/270)=4,
     * and 2073600/16=129600 is within 259200, so the result is 4. For 4000x100 the ratio rounds to
     * 0; the float division then yields Infinity, so the loop steps to 1, then 2
     * (400000/4=100000), and returns 2.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
            int reqWidth, int reqHeight) {
        // 获取原始图片长宽
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // 取实际长宽与请求长宽的比值(四舍五入)参考值
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }

            // 原长宽乘积
            final float totalPixels = width * height;

            // 请求长宽乘积的两倍
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;

            // 调整inSimpleSize(解码取样后的Bitmap)，使其结果不会大于请求的长宽
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    @Override
    protected Bitmap getBitmapFromDiskCache(String data) {
        // Builds the same hashed path as processFileBitmap and decodes at full size with no
        // sampling; a null key or missing file returns null.
        Bitmap bitmap = null;
        String key = ImageCache.hashKeyForDisk(data);
        Log.i(TAG, "getBitmapFromDiskCache...data=" + data + " key=" + key);
        if(key != null) {
            String file = mCacheDir.getAbsolutePath() + File.separator + key;
            File fl = new File(file);
            if (fl != null && fl.exists() == true) {
                bitmap = BitmapFactory.decodeFile(file);
                Log.i(TAG, "getBitmapFromDiskCache Disk cache hit:" + file);
            }
        }

        return bitmap;
    }
}
