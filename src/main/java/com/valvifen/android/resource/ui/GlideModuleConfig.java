/*
 * Configures Glide's disk cache: it reads a vendor name from the app's manifest meta-data and
 * places a 500 MB LRU image cache in a vendor-named folder under the storage root.
 * registerComponents is left empty, so only the cache options change.
 */
package com.valvifen.android.resource.ui;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import cc.zuv.android.fileio.StorageUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.GlideModule;

public class GlideModuleConfig implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // The "zuv" default is kept only when getApplicationInfo throws NameNotFoundException;
        // otherwise the meta-data value replaces it, even when that value is null.
        String ZUV_VENDOR = "zuv";
        try {
            String packageName = context.getPackageName();
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            ZUV_VENDOR = applicationInfo.metaData.getString("ZUV_APP_VENDOR");
        } catch (PackageManager.NameNotFoundException e) {
        }
        String ZUV_GLIDE_CACHE_PATH = StorageUtil.getAvaRoot() + "/" + ZUV_VENDOR + "/cache/images";
        // 500 * 1024 * 1024 = 524,288,000 bytes, which still fits in an int.
        int ZUV_GLIDE_CACHE_SIZE = 500 * 1024 * 1024 ;
        builder.setDiskCache(new DiskLruCacheFactory(ZUV_GLIDE_CACHE_PATH, ZUV_GLIDE_CACHE_SIZE));
    }

    @Override
    public void registerComponents(Context context, Glide glide) {

    }
}
