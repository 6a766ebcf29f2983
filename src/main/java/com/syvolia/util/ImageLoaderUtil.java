/*
 * Shows remote images in ImageViews and caches ad pictures on disk. On API level 5 and above,
 * loadImageAsync hands the request to the Universal Image Loader singleton, which initImageLoader
 * must configure first. Below that level, an ImageAsyncTask fetches the URL itself and keeps
 * bitmaps in a shared soft-reference map. downloadPics starts one ImageDownload per ad item, which
 * calls getImagePath and downloadImg to save the picture in the app's own cache directory under
 * the item id plus the URL's extension. deletePic rebuilds those same names and marks files no
 * longer listed for removal.
 */
package com.syvolia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.ImageView;

import com.syvolia.app.Constants;
import com.syvolia.model.jsonentity.ADItem;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ImageLoaderUtil {
    /**
     * Fallback-path cache keyed by URL. Soft references let the VM reclaim bitmaps under memory
     * pressure, so a hit can still come back null and must be reloaded. The map is read and
     * written from background tasks, so it is synchronized.
     */
    private static Map<String, SoftReference<Bitmap>> mImageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

    /**
     * On older platforms the options and listener are dropped and defImg is the only fallback, so
     * listener callbacks come only from the ImageLoader path.
     */
    public static void loadImageAsync(ImageView imageview, String url, Drawable defImg, DisplayImageOptions options,
                                      ImageLoadingListener listener) {
        if (android.os.Build.VERSION.SDK_INT >= 5) {
            ImageLoader.getInstance().displayImage(url, imageview, options, listener);
        } else {
            loadImageOnlyNet(imageview, url, defImg);
        }
    }
    public static String getDrawableUrl(int resId) {
        return "drawable://" + resId;
    }
    public static void loadImageAsync(ImageView imageview, String url, Drawable defImg, DisplayImageOptions options) {
        if (android.os.Build.VERSION.SDK_INT >= 5) {
            ImageLoader.getInstance().displayImage(url, imageview, options);
        } else {
            loadImageOnlyNet(imageview, url, defImg);
        }
    }

    private static void loadImageOnlyNet(ImageView imageview, String url, Drawable defImg) {
        // A null view, or a null, blank or literal "null" url, starts no task; the default
        // drawable is set only when both the view and defImg are non-null.
        if (imageview == null || url == null || url.trim().length() <= 0 || "null".equals(url)) {
            if(imageview != null && defImg != null){
                imageview.setImageDrawable(defImg);
            }
            return;
        }

        // The argument order is fixed: doInBackground casts params by position as view, url, then
        // default drawable.
        new ImageAsyncTask().execute(imageview, url, defImg);
    }

    /**
     * 图片异步加载 AsyncTask
     */
    public static class ImageAsyncTask extends AsyncTask<Object, Object, Bitmap> {
        /**
         * These fields are filled on the worker thread in doInBackground and read in onPostExecute
         * on the UI thread; AsyncTask runs the two in that order, and a task instance executes
         * only once.
         */
        private ImageView imageView = null;
        private String url = null;
        private Drawable defaultImage = null;

        @Override
        protected Bitmap doInBackground(Object... params) {
            imageView = (ImageView) params[0];
            if (params.length > 1)
                url = (String) params[1];
            if (params.length > 2)
                defaultImage = (Drawable) params[2];

            Bitmap bmp = null;
            // 查找缓存中是否存在该bitmap
            SoftReference<Bitmap> reference = mImageCache.get(url);
            // A soft reference the VM has already cleared returns null here, which is treated like
            // a miss.
            if (reference != null) {
                bmp = reference.get();
            }

            // 缓存中没有或已被回收，则从网络加载
            if (bmp == null) {
                try {
                    // A connection or read failure is logged and leaves bmp null, as does a body
                    // decodeStream cannot decode; null results are not cached, so the next request
                    // tries the network again.
                    bmp = BitmapFactory.decodeStream(new URL(url).openStream());
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (bmp != null) {
                    // 加入到缓存中
                    mImageCache.put(url, new SoftReference<Bitmap>(bmp));
                }
            }
            return bmp;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (result != null) {
                imageView.setImageBitmap(result);
            } else {
                if (defaultImage != null) {
                    imageView.setImageDrawable(defaultImage);
                }
            }
        }
    }

    /**
     * Each item's URL is the base joined to its picture path by plain concatenation, e.g. base
     * "img/" and picture "a.png" give "img/a.png", so the base must carry any separator.
     */
    public static void downloadPics(Context context, ADItem[] items, String url) {
        // This is the same directory deletePic scans, so the names getImagePath writes line up
        // with its cleanup.
        File picDir = StorageUtils.getOwnCacheDirectory(context, Constants.IMAGE_CACHE);
        for (ADItem item : items) {
            new ImageDownload().execute(item.getId(), url+item.getChPic(), picDir);
        }
    }

    public static class ImageDownload extends AsyncTask<Object, Object, String> {
        @Override
        protected String doInBackground(Object... params) {
            String id = (String)params[0];
            String url = (String)params[1];
            File dir = (File) params[2];
            try {
                // Any exception from naming or downloading is caught and the task result becomes
                // null; otherwise the URL is returned.
                getImagePath(id, url, dir);
            } catch (Exception e) {
                e.printStackTrace();
                url = null;
            }
            return url;
        }
    }

    /**
     * 下载图片
     * @param path
     * @param targetfile
     * @return
     * @throws MalformedURLException
     * @throws IOException
     * @throws ProtocolException
     * @throws FileNotFoundException
     */
    public static File downloadImg(String path, File targetfile) throws MalformedURLException, IOException, ProtocolException, FileNotFoundException {
        // Only an HTTP 200 response writes targetfile; any other code returns null and leaves the
        // file untouched.
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection)url.openConnection();
        conn.setConnectTimeout(5 * 1000);
        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){//response = 200 纪律可以得到服务器传递过来的数据
            InputStream instream = conn.getInputStream(); //获取服务器返回过来的流对象
            FileOutputStream outstream = new FileOutputStream(targetfile);//创建输出流对象
            byte[] buffer = new byte[1024];//开辟缓冲区
            int len =0;
            // A copy that fails midway removes the partial file, so the next call downloads again.
            try {
                // read returns the count actually read, so only len bytes of the 1024-byte buffer
                // are written on each pass.
                while( (len=instream.read(buffer)) !=-1){//循环从输入流中读取数据
                    outstream.write(buffer, 0, len);
                }
            } catch (IOException e) {
                targetfile.delete();
                throw e;
            } finally {
                instream.close();//关闭流
                outstream.close();//关闭流
                conn.disconnect();
            }
            LogUtils.v("download success:"+targetfile.getName());
            return targetfile;
        }
        LogUtils.v("download failed:"+conn.getResponseCode());
        return null;
    }

    /**
     * 根据URL从服务器下载图片保存到本地缓存中
     * @param id
     * @param url
     * @param picDir
     * @return
     * @throws Exception
     */
    public static String getImagePath(String id, String url, File picDir) throws Exception {
        // The local name is the id plus everything from the URL's last dot, e.g. id "7" and
        // ".../pic.jpg" give "7.jpg"; a URL with no dot makes substring(-1) throw
        // StringIndexOutOfBoundsException.
        String name = id+url.substring(url.lastIndexOf("."));
        File file = new File(picDir, name); //创建目标文件
        // An existing file is never re-downloaded, even if the picture behind the URL changed.
        if(!file.exists()){ //文件不存在，则下载到文件
            downloadImg(url, file); //下载图片并保存到目标文件
        }
        // The path is returned whenever downloadImg returns normally, and also for a file that
        // already existed.
        return file.getPath(); //返回目标文件的路径
    }

    /**
     * 删除缓存文件夹中无用的图片
     * @param imgs
     */
    public static void deletePic(Context context, ADItem[] imgs) {
        File cache = StorageUtils.getOwnCacheDirectory(context, Constants.IMAGE_CACHE);
        String[] local = new String[imgs.length];
        for(int i=0; i<imgs.length; i++){
            ADItem item = imgs[i];
            String name = item.getChPic();
            local[i] = item.getId()+name.substring(name.lastIndexOf("."));
        }

        // list() gives null when the directory cannot be read, which the check below guards.
        String[] pics = cache.list();
        if(pics != null && pics.length > 0) {
            for(int j=0; j<pics.length; j++){
                if(search(local, pics[j]) < 0){
                    File pic = new File(cache, pics[j]);
                    // deleteOnExit only marks the file; it is removed when the VM terminates
                    // normally, so it stays readable until then.
                    pic.deleteOnExit();
                }
            }
        }
    }

    /**
     * Linear, case-sensitive lookup returning the first matching index or -1.
     */
    private static int search(String[] strs, String target) {
        for(int i=0; i<strs.length; i++){
            if(target.equals(strs[i])){
                return i;
            }
        }
        return -1;
    }

    /**
     * Must run once, before the ImageLoader branch of loadImageAsync. Three loader threads run
     * below normal priority. Bitmaps in memory are capped at 480x800, held weakly, and kept at one
     * size per image. Files go to an unlimited disk cache under hash-code names. LIFO order loads
     * the most recently requested image first.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .memoryCache(new WeakMemoryCache())
                .memoryCacheExtraOptions(480, 800) // 图片缓存到内存中时时的长款
                .denyCacheImageMultipleSizesInMemory()
                .diskCache(new UnlimitedDiscCache(StorageUtils.getCacheDirectory(context))) // 可以自定义缓存路径
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator()) // 设置缓存文件的名字
                .diskCacheSize(10 * 1024 * 1024) // 缓存的最大容量
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }
}
