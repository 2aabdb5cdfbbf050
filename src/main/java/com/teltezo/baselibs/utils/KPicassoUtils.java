/*
 * Singleton wrapper around one Picasso instance that loads images into ImageViews with shared
 * placeholder and error drawables and downloads images through RxJava chains. init must run once
 * before any method that uses picasso, since that field is only built there. The String display
 * methods check for an empty uri with urlError before building a request with placeImage. The
 * download path maps a URL to a file name, fetches the Bitmap on the io scheduler, and can then
 * write it into a directory and the system album.
 */
package com.teltezo.baselibs.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.teltezo.baselibs.KCommon;
import com.teltezo.baselibs.R;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.apache.commons.io.FilenameUtils;

import rx.Observable;
import rx.Subscription;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * description：Picasso图片加载工具类
 */
public class KPicassoUtils {
    /**
     * Created on the first get() call; the null check has no locking, so the first access should
     * happen on a single thread.
     */
    private static KPicassoUtils INSTANCE;
    private final String TAG = KPicassoUtils.class.getSimpleName();
    /**
     * Shared by every placeholder and error helper below; setDefaultImage replaces them, but
     * requests already built keep the ids they read at build time.
     */
    public int default_error = R.drawable.teltezo_image_error,
               default_image_loading = R.drawable.teltezo_image_loading,
               default_user_avatar = R.drawable.teltezo_user_logo;
    /**
     * Set by init and handed to OkHttpDownloader as its disk cache directory; clearCacheDir
     * empties it.
     */
    private File CACHE_DIR;
    private Picasso picasso;

    private KPicassoUtils(){
    }

    public static KPicassoUtils get() {
        if (INSTANCE == null) {
            INSTANCE = new KPicassoUtils();
        }
        return INSTANCE;
    }

    /**
     * Unlike the String overloads, there is no empty check here, so the File goes to Picasso as
     * given.
     */
    public void displayImage(File file, ImageView imageView) {
        addPlaceImage(picasso.load(file)).into(imageView);
    }

    public void displayImage(String uri, ImageView imageView) {
        displayImage(uri, imageView, null);
    }

    public void displayImage(String uri, ImageView imageView, int targetWidth, int targetHeight) {
        displayImage(uri, imageView, targetWidth, targetHeight, null);
    }

    /**
     * Loads only when urlError returns true, meaning the uri is non-empty; for an empty uri the
     * view gets the error drawable and listener is never called.
     */
    public void displayImage(String uri, ImageView imageView, int targetWidth, int targetHeight, Callback listener) {
        if (urlError(uri, imageView)) {
            placeImage(uri).resize(targetWidth, targetHeight).into(imageView, listener);
        }
    }

    public void displayImage(String uri, ImageView imageView, Callback listener) {
        if (urlError(uri, imageView)) {
            placeImage(uri).into(imageView, listener);
        }
    }

    public boolean urlError(String uri, ImageView imageView) {
        return urlError(uri, imageView, default_error);
    }

    /**
     * Returns true for a usable uri and false after setting the given error drawable; "" or null
     * gives false, while " " gives true because TextUtils.isEmpty does not trim.
     */
    public boolean urlError(String uri, ImageView imageView, int default_error) {
        boolean success = true;
        if (TextUtils.isEmpty(uri)) {
            success = false;
            imageView.setImageResource(default_error);
        }
        return success;
    }

    public void displayAvatarImage(String url, ImageView avatar) {
        if (TextUtils.isEmpty(url)) {
            avatar.setImageResource(default_user_avatar);
        } else {
            Uri uri;
            // URLs accepted by KUtils.isHtmlUrl are parsed as they are; any other string is
            // treated as a local file path.
            if (KUtils.isHtmlUrl(url)) {
                uri = Uri.parse(url);
            } else {
                uri = Uri.fromFile(new File(url));
            }
            // Resized to 100x100 with centre crop, passed through KCompressTransformation(300) and
            // KRoundedTransformation, with the avatar drawable as both placeholder and error
            // image.
            picasso.load(uri).resize(100, 100).transform(new KCompressTransformation
                    (300)).transform(new KRoundedTransformation()).placeholder(default_user_avatar).error(default_user_avatar).centerCrop().into(avatar);
        }
    }

    public void displayVideoFile(String uri, ImageView imageView) {
        if (urlError(uri, imageView)) {
            placeImage(uri).into(imageView);
        }
    }

    /**
     * The Target shows the bitmap and reports onPreExecute, then onPostExecute, then onSuccess or
     * onError(null), then onFinish; the caller must pass it to into().
     */
    public Target getDisplayImage(final ImageView imageView, final KCallback<Bitmap> listener) {
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                imageView.setImageBitmap(bitmap);
                listener.onPostExecute();
                listener.onSuccess(bitmap);
                listener.onFinish();
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                listener.onPostExecute();
                listener.onError(null);
                listener.onFinish();
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                listener.onPreExecute();
            }
        };
        // Picasso holds Targets only weakly, so storing it as the view tag keeps it alive until
        // the load ends.
        imageView.setTag(target);
        return target;
    }

    public Observable<NameValue<String, String>> getUrlFileName(Observable<String> subject) {
        return subject.observeOn(Schedulers.io()).map(new Func1<String, NameValue<String,
                                                                                         String>>() {
            @Override
            public NameValue<String, String> call(String url) {
                try {
                    String extension = FilenameUtils.getExtension(url);
                    if (!TextUtils.isEmpty(extension)) {
                        return new NameValue<>(url, FilenameUtils.getName(url));
                    } else {
                        String disposition = KOkHttpUtils.get().headSync(url).header
                                ("Content-Disposition");
                        // Example: the header attachment; filename="x.png" splits on "=" into two
                        // parts, and f[1] without quotes gives x.png; a missing header or one
                        // without "=" falls through to the UUID name.
                        String[] f = disposition == null ? new String[0] : disposition.split("=");
                        String fileName = null;
                        if (f.length >= 2) {
                            // getName drops any directory part, so ../x.png becomes x.png; a bare
                            // "." or ".." is rejected below.
                            fileName = FilenameUtils.getName(f[1].replaceAll("\"", ""));
                        }
                        if (TextUtils.isEmpty(fileName) || ".".equals(fileName) || "..".equals(fileName)) {
                            fileName = UUID.randomUUID().toString() + ".jpg";
                        }
                        return new NameValue<>(url,fileName);
                    }
                } catch (KNetException e) {
                    // Func1.call cannot throw checked exceptions, so the failure is wrapped and Rx
                    // delivers it to onError.
                    throw new KSystemRuntimeException(e);
                }
            }
        });
    }

    public Observable<NameValue<Bitmap, String>> downloadImage(Observable<NameValue<String, String>> subject) {
        // Picasso's get() loads synchronously and may not run on the main thread, hence the io
        // scheduler; the pair's name is the URL and its value the file name.
        return subject.observeOn(Schedulers.io()).map(new Func1<NameValue<String, String>, NameValue<Bitmap, String>>() {
            @Override
            public NameValue<Bitmap, String> call(NameValue<String, String> urlAndName) {
                try {
                    Bitmap bitmap = KPicassoUtils.get().getPicasso().load(urlAndName.getName()).get();
                    return new NameValue<>(bitmap, urlAndName.getValue());
                } catch (IOException e) {
                    throw new KSystemRuntimeException(e);
                }
            }
        });
    }

    /**
     * 下载图片
     *
     * @param url      统一资源地址
     * @param cacheDir 缓存图片文件目录
     * @param callback 回调
     */
    public Subscription downloadImage(String url, final Context context, final File cacheDir, final KCallback<NameValue<Bitmap, String>> callback) {
        // Stages run getUrlFileName then downloadImage, with the callback wired in by addPre at
        // the start and addPost at the end; the returned Subscription lets the caller cancel.
        Observable<String> subject = KOkHttpUtils.get().addPre(Observable.just(url), callback);
        Observable<NameValue<String, String>> observable = getUrlFileName(subject);
        Observable<NameValue<Bitmap, String>> bitmapObservable = downloadImage(observable);
        return KOkHttpUtils.get().addPost(bitmapObservable, callback);
    }

    /**
     * 下载到文件目录
     */
    public Subscription downloadImageToFile(String url, final Context context, final File dir, final  KCallback<String> callback) {
        Observable<String> subject = KOkHttpUtils.get().addPre(Observable.just(url), callback);
        Observable<NameValue<String, String>> observable = getUrlFileName(subject);
        Observable<NameValue<Bitmap, String>> bitmapObservable = downloadImage(observable);
        // Writes each bitmap to dir under the file name carried in value, picks the compress
        // format from that name's extension, adds the file to the system album and emits its
        // absolute path; any failure becomes KSystemRuntimeException.
        Observable<String> pathObservable = bitmapObservable.map(new Func1<NameValue<Bitmap, String>, String>() {
            @Override
            public String call(NameValue<Bitmap, String> fileName) {
                try {
                    File file = KFileUtils.createFile(dir, fileName.getValue());
                    Bitmap.CompressFormat format = KBitmapUtils.getImageExtension(fileName.getValue());
                    KBitmapUtils.insertImage(fileName.getName(), format, file);
                    //保持系统相册
                    KBitmapUtils.saveImageToSystemPhoto(context, file);
                    return file.getAbsolutePath();
                } catch (Exception e) {
                    throw new KSystemRuntimeException(e);
                }
            }
        });
        return KOkHttpUtils.get().addPost(pathObservable, callback);
    }

    /**
     * 无缓存加载图片
     */
    public RequestCreator noCacheImage(String url) {
        // NO_CACHE skips reading the memory cache and NO_STORE skips writing to it, so each load
        // decodes again; the disk cache is not affected by memoryPolicy.
        return picasso.load(url).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
    }

    public RequestCreator noCacheImage(File file) {
        return picasso.load(file).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
    }

    /**
     * 无缓存加载图片
     */
    public RequestCreator noCachePlaceImage(String url) {
        return noCacheImage(url).placeholder(default_image_loading).error(default_error);
    }


    /**
     * 图片压缩加图片载
     */
    public RequestCreator placeImageCompress(String url) {
        // Same as placeImage, plus KCompressTransformation(800) applied to the decoded bitmap.
        return picasso.load(url).placeholder(default_image_loading).error(default_error).transform(new KCompressTransformation(800));
    }

    /**
     * 加载图片
     */
    public RequestCreator placeImage(String url) {
        return picasso.load(url).placeholder(default_image_loading).error(default_error);
    }

    public RequestCreator placeImage(Uri uri) {
        return picasso.load(uri).placeholder(default_image_loading).error(default_error);
    }

    /**
     * 加载图片 没有等待显示
     */
    public RequestCreator noPlaceImage(String url) {
        // Without a placeholder the view keeps its current drawable until the load finishes.
        return picasso.load(url).error(default_error);
    }

    /**
     * 加载图片
     */
    public RequestCreator addPlaceImage(RequestCreator creator) {
        // Used by displayImage(File) to add the shared placeholder and error drawable to any
        // request.
        return creator.placeholder(default_image_loading).error(default_error);
    }

    /**
     * 设置读取视频文件缩略图
     */
    public void setVideoThumbnail(String filePath, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        // The thumbnail is built synchronously on the calling thread; a null result shows
        // default_error instead.
        Bitmap viewBitmap = KBitmapUtils.createVideoThumbnail(filePath);
        if (viewBitmap == null) {
            imageView.setImageResource(default_error);
        } else {
            imageView.setImageBitmap(viewBitmap);
        }
    }

    /**
     * 清楚缓存文件
     */
    public void clearCacheDir() {
        // CACHE_DIR is set only by init, so call this after init.
        KFileUtils.cleanPath(CACHE_DIR);
    }

    public void init(Context context) throws KSystemException {
        // A second call throws rather than replacing the instance, so one Picasso is built per
        // process.
        if (picasso != null) {
            throw new IllegalStateException("already initialization Picasso");
        }
        CACHE_DIR = KFileUtils.createCacheSDAndroidDirectory("imgCache");
        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, halving bitmap memory but
        // dropping alpha.
        Picasso.Builder builder = new Picasso.Builder(context).downloader(new OkHttpDownloader(CACHE_DIR)).defaultBitmapConfig(Bitmap.Config.RGB_565);
        // In debug builds Picasso logs requests and draws coloured corner markers showing whether
        // each image came from memory, disk or network.
        if (KCommon.isDebug()) {
            builder.loggingEnabled(true);
            builder.indicatorsEnabled(true);
        }
        picasso = builder.build();
    }

    /**
     * 设置默认图片资源文件
     */
    public void setDefaultImage(@DrawableRes int default_error, @DrawableRes int default_image_loading, @DrawableRes int default_user_avatar) {
        this.default_error = default_error;
        this.default_image_loading = default_image_loading;
        this.default_user_avatar = default_user_avatar;
    }

    /**
     * Leaves default_user_avatar unchanged.
     */
    public void setDefaultImage(@DrawableRes int default_error, @DrawableRes int default_image_loading) {
        this.default_error = default_error;
        this.default_image_loading = default_image_loading;
    }

    public Picasso getPicasso() {
        return picasso;
    }

}
