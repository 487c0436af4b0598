/*
 * Wraps GET and POST calls from OkHttpManager with a database-backed cache. Each successful
 * response string is stored under an MD5 key built from the URL plus its query parameters or JSON
 * body. When a later call fails with NetErrorThrowable or IOException, the stored copy is emitted
 * instead, and any other error passes through unchanged. The single instance is created on first
 * use and, while being created, drops cache rows older than seven days. GET and POST entries share
 * one table and one digest helper, so only the key text tells them apart.
 */
package com.brivaren.spark.http;

import android.app.AlarmManager;

import com.brivaren.common.util.GsonUtil;
import com.brivaren.db.DbManager;
import com.brivaren.db.dao.NetCacheDao;
import com.brivaren.db.model.NetCacheModel;
import com.brivaren.db.model.NetCacheModelDao;
import com.brivaren.spark.exception.NetErrorThrowable;

import io.reactivex.rxjava3.core.Observable;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Set;

/**
 * 网络缓存管理类
 */
public class CacheManager {
    private static CacheManager ins;

    /**
     * Returns the shared instance, building it on the first call; building it opens the cache DAO
     * and prunes old rows once.
     */
    public static CacheManager ins() {
        if (ins == null) {
            ins = new CacheManager();
        }
        return ins;
    }

    NetCacheDao netCacheDao;

    private CacheManager() {
        netCacheDao = DbManager.getInstance().getNetCacheDao();
        clean7DayCache();
    }

    public Observable<String> get(String url, Map<String, String> params) {
        // The key is computed once, before the request, so the save on success and the lookup on
        // failure use the same value; e.g. url "a" with {x=1} hashes the text "a?x=1&".
        String key = md5Key(url, params);
        // Each emitted response is written to the cache before it reaches the subscriber. Only
        // NetErrorThrowable and IOException switch to the cached copy, so other errors still reach
        // the subscriber.
        return OkHttpManager.get().get(url, params).doOnNext(d -> saveToDb(key, d)).onErrorResumeNext(throwable -> {
            if (throwable instanceof NetErrorThrowable || throwable instanceof IOException) {
                return fromDB(key);
            }
            return Observable.error(throwable);
        });
    }

    public Observable<String> post(String url, Object model) {
        // The key covers the JSON form of the model, so two posts to the same URL with different
        // bodies are cached separately; a null model hashes the bare URL.
        String key = md5Key2(url, model);
        return OkHttpManager.get().post(url, model).doOnNext(d -> saveToDb(key, d)).onErrorResumeNext(throwable -> {
            if (throwable instanceof NetErrorThrowable || throwable instanceof IOException) {
                return fromDB(key);
            }
            return Observable.error(throwable);
        });
    }

    private Observable<String> fromDB(String key) {
        // Emits the cached string and completes; with no row for the key it signals an error with
        // a load-failure message, so the subscriber sees an error, not an empty stream.
        return Observable.create(emitter -> {
            String data = dataByKey(key);
            if (data != null) {
                emitter.onNext(data);
            } else {
                emitter.onError(new Throwable("加载数据失败"));
            }
            emitter.onComplete();
        });
    }

    /**
     * Appends every entry as key=value& after a '?', keeping the trailing '&'. Order follows the
     * map's iteration order, so the same pairs iterated differently give a different key; a null
     * or empty map hashes the bare URL.
     */
    private String md5Key(String url, Map<String, String> map) {
        StringBuilder stringBuilder = new StringBuilder(url);
        if (map != null && !map.isEmpty()) {
            stringBuilder.append('?');
            Set<Map.Entry<String, String>> entrySet = map.entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
                stringBuilder.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
        }
        return getMD5Str(stringBuilder.toString());
    }

    private String md5Key2(String url, Object model) {
        StringBuilder stringBuilder = new StringBuilder(url);
        if (model != null) {
            stringBuilder.append('?');
            stringBuilder.append(GsonUtil.obj2Json(model));
        }
        return getMD5Str(stringBuilder.toString());
    }

    /**
     * Passes the DAO a cutoff of now minus seven days; INTERVAL_DAY is one day in milliseconds, so
     * the cutoff lies 7 × 86,400,000 = 604,800,000 ms in the past.
     */
    public void clean7DayCache() {
        long time = System.currentTimeMillis() - 7 * AlarmManager.INTERVAL_DAY;
        netCacheDao.deleteByTime(time);
    }

    private String dataByKey(String key) {
        // unique() expects at most one row per key; saveToDb keeps it that way by updating the
        // existing row rather than adding another.
        NetCacheModel model = netCacheDao.queryBuilder().where(NetCacheModelDao.Properties.Key.eq(key)).build().unique();
        if (model != null) {
            return model.getData();
        }
        return null;
    }

    /**
     * Returns the lowercase hex MD5 of the string's UTF-8 bytes, 32 characters for the 16-byte
     * digest.
     */
    private String getMD5Str(String str) {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(str.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            System.out.println("NoSuchAlgorithmException caught!");
            System.exit(-1);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        byte[] byteArray = messageDigest.digest();

        StringBuffer md5StrBuff = new StringBuffer();

        for (int i = 0; i < byteArray.length; i++) {
            // toHexString drops leading zeros, so byte 0x0A gives "a" and is padded to "0a".
            // Masking with 0xFF turns a negative byte such as -1 into 255, giving "ff".
            if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
                md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
            else
                md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
        }
        return md5StrBuff.toString();
    }

    /**
     * Reuses the row already stored for the key, so insertOrReplace updates it in place. Its
     * creation time is refreshed, which restarts its seven-day window.
     */
    private void saveToDb(String key, String data) {
        NetCacheModel model = netCacheDao.queryBuilder().where(NetCacheModelDao.Properties.Key.eq(key)).build().unique();
        if (model == null) {
            model = new NetCacheModel();
        }
        model.setCreateTime(System.currentTimeMillis());
        model.setKey(key);
        model.setData(data);
        netCacheDao.insertOrReplace(model);
    }
}
