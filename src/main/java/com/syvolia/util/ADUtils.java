/*
 * Rotates through ad items loaded from the database, returning one image per call and writing show
 * and click counts back to the database. One instance is cached per Context; asking with a
 * different Context builds a new one, which reloads the list and restarts the rotation at position
 * 0. getShowImage picks an item and then advances mPosition, so onADClick, which reads index
 * mPosition - 1, acts on the ad most recently shown; getShowImage must run before onADClick.
 * startADService is static and separate from the rotation: it packs screen size and a timestamp
 * for the ad service.
 */
package com.syvolia.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.syvolia.app.Constants;
import com.syvolia.model.jsonentity.ADIDItem;
import com.syvolia.model.jsonentity.ADItem;
import com.syvolia.model.jsonentity.UserData;
import com.syvolia.service.ADService;
import com.syvolia.token.R;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ADUtils {

    /**
     * Type strings stored in each ADIDItem so that show and click counts are recorded apart.
     */
    public static final String TYPE_SHOW = "show";
    public static final String TYPE_CLICK = "click";

    private static ADUtils instance;

    private Context context;
    private List<ADItem> ads;
    private File cache;
    private SimpleDateFormat formatter;
    /**
     * Number of images served by this instance; taken modulo ads.size(), it wraps around the list.
     */
    private int mPosition;

    /**
     * Reads the ad list once, so items added to the database later are only seen after a new
     * instance is built.
     */
    private ADUtils(Context context) {
        this.context = context;

        cache = StorageUtils.getOwnCacheDirectory(context, Constants.IMAGE_CACHE);

        ads = DatabaseUtils.readADList2DB(context, true);

        formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    }

    public static ADUtils getInstance(Context context) {
        // Contexts are compared by identity, so any other Context object replaces the instance and
        // loses the rotation position.
        if (instance == null || instance.getContext() != context) {
            instance = null;
            instance = new ADUtils(context);
        }

        return instance;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Sends screen width, height, a fixed URL-encoded string and the current time in whole seconds
     * (12345 ms becomes "12") to ADService; if encoding throws, the service is not started.
     */
    public static void startADService(Activity act, String deviceId) {
        DisplayMetrics dm = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        try {
            UserData user = new UserData(deviceId, Constants.APP_TYPE, width + "",
                    height + "", URLEncoder.encode("上海", "UTF-8"), (System.currentTimeMillis() / 1000) + "");
            Bundle b = new Bundle();
            b.putSerializable("user_data", user);
            Intent intentAD = new Intent(act, ADService.class);
            intentAD.putExtras(b);

            act.startService(intentAD);
        } catch (UnsupportedEncodingException e) {
        }
    }

    public void onADClick() {
		/*
		 * click statistics
		 */
        if (ads.size() > 0) {
            // Example: with 3 ads, getShowImage at mPosition 3 shows index 0 and moves to 4; here
            // (4 - 1) % 3 = 0 picks that same ad. Nothing is recorded or opened when its content
            // is empty, whitespace or "null".
            ADItem curr = ads.get((mPosition - 1) % ads.size());
            if (!CryptUtils.isEmpty(curr.getChContent())) {
                ADIDItem adid = new ADIDItem(curr.getId(), TYPE_CLICK, "1");
                DatabaseUtils.updateADShow2DB(context, adid);

                PhoneUtils.openBrowser(context, curr.getChContent());
            }
        }
    }

    public Bitmap getShowImage() {
        Bitmap bmp = null;
        // With no ads the bundled default image is returned and mPosition does not move.
        if (ads.size() <= 0) {
            bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ad_default);
        } else {
            ADItem next = ads.get(mPosition % ads.size());
            mPosition++;
            // The show time is set on the in-memory item before loading, so it is kept even if
            // loading then fails.
            next.setLastTime(formatter.format(new Date()));

            LogUtils.v("show:" + next.getId() + " time:" + next.getLastTime());
            try {
                String path = ImageLoaderUtil.getImagePath(next.getId(), next.getChPic(), cache);
                LogUtils.v(path);
                BitmapFactory.Options opt = new BitmapFactory.Options();
                // A sample size of 2 decodes at half width and half height, a quarter of the
                // pixels.
                opt.inSampleSize = 2;
                bmp = BitmapFactory.decodeFile(path, opt);

                // The show count and item update are written only after decoding returns without
                // throwing; any exception skips both and falls back to the default image.
                ADIDItem adid = new ADIDItem(next.getId(), TYPE_SHOW, "1");
                DatabaseUtils.updateADShow2DB(context, adid);

                DatabaseUtils.updataADItemDB(context, next);
            } catch (Exception e) {
                e.printStackTrace();
                bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ad_default);
            }

        }

        return bmp;
    }

    public int getShowTime() {
        // The stored interval is in seconds and is returned in milliseconds, e.g. 5 becomes 5000.
        return DatabaseUtils.readADInterval(context) * 1000;
    }
}
