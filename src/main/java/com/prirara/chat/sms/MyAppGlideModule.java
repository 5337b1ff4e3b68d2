/*
 * Glide module that swaps the network loader for an OkHttp client with 60-second read and connect
 * timeouts. Its network interceptor wraps each response body so that bytes read are reported as
 * GLIDE_UPDATE_PROGRESS events carrying the URL and a fraction. applyOptions sets the log level
 * and sizes the disk cache from the device's total internal storage, unless Espresso is on the
 * classpath.
 */
package com.prirara.chat.sms;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;
import com.prirara.chat.sms.domain.entities.GlideProgress;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.core.Utils;

import app.utils.Logger;

import event.AppEvent;
import event.AppEvent.AppEventType;

import imageloading.ProgressListener;
import imageloading.ProgressResponseBody;

@GlideModule
public class MyAppGlideModule extends AppGlideModule {
   private static String logTag = "MyAppGlideModule";

   private long getTotalStorageBytes() {
      StatFs stats = new StatFs(Environment.getDataDirectory().getPath());
      return this.getTotalBytes(stats);
   }

   private long getTotalBytes(StatFs stats) {
      return stats.getTotalBytes();
   }

   /**
    * When the Espresso class can be loaded, the storage-based disk cache setup is skipped.
    */
   private static boolean isEspressoPresent() {
      try {
         Class.forName("android.support.test.espresso.Espresso");
         return true;
      } catch (ClassNotFoundException e) {
         return false;
      }
   }

   private static void reportGlideProgress(HttpUrl url, long bytesRead, long contentLength) {
      // For example, 512 of 2048 bytes gives 0.25. The value is not clamped, so an unknown length
      // of -1 gives a negative fraction and a length of 0 gives infinity or NaN.
      double progress = (double)bytesRead / (double)contentLength;

      try {
         Utils.postEvent(new AppEvent(new GlideProgress(url.toString(), progress), AppEventType.GLIDE_UPDATE_PROGRESS));
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   private static Response createGlideInterceptor(Interceptor.Chain chain) throws IOException {
      Request request = chain.request();
      Response response = chain.proceed(request);
      // A network interceptor only sees responses that come from the network, so cached loads
      // report no progress.
      ProgressListener progressListener = (url, bytesRead, contentLength) -> reportGlideProgress(url, bytesRead, contentLength);
      return response.newBuilder().body(new ProgressResponseBody(request.url(), response.body(), progressListener)).build();
   }

   @Override
   public void registerComponents(Context context, Glide glide, Registry registry) {
      super.registerComponents(context, glide, registry);
      OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
      TimeUnit unit = TimeUnit.SECONDS;
      OkHttpClient client = clientBuilder.readTimeout(60L, unit).connectTimeout(60L, unit).addNetworkInterceptor(chain -> createGlideInterceptor(chain)).build();
      OkHttpUrlLoader.Factory loaderFactory = new OkHttpUrlLoader.Factory(client);
      // replace removes Glide's default GlideUrl loaders, so every URL load goes through this
      // client.
      registry.replace(GlideUrl.class, InputStream.class, loaderFactory);
   }

   @Override
   public void applyOptions(Context context, GlideBuilder builder) {
      // 6 is android.util.Log.ERROR, so Glide logs only errors.
      builder.setLogLevel(6);
      if (!isEspressoPresent()) {
         // Bytes divided by 1024 three times. For example, 3221225472 bytes is 3.0 GiB, which
         // picks the 50 MiB cache.
         double storageGib = (double)this.getTotalStorageBytes() / 1024.0 / 1024.0 / 1024.0;
         Logger.logDebug(logTag, String.format(Locale.US, "Internal Storage Size: %.1fGiB", storageGib));
         // 52428800 is 50 MiB and 104857600 is 100 MiB. At 8 GiB or more, no disk cache is set and
         // Glide's default stays in place.
         if (storageGib < 4.0) {
            builder.setDiskCache(new InternalCacheDiskCacheFactory(context, 52428800L));
         } else if (storageGib < 8.0) {
            builder.setDiskCache(new InternalCacheDiskCacheFactory(context, 104857600L));
         }
      }

   }
}
