package com.mbridge.msdk.reward.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.foundation.error.ErrorFactory;
import com.mbridge.msdk.foundation.error.ErrorInfo;
import com.mbridge.msdk.videocommon.template.TemplateDownloadTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the resources of a reward video into a cache under the context's cache dir. Each task
 * runs on a thread of a pool, so a campaign load and a template download run at the same time;
 * listeners are called on that thread.
 */
final class RewardResourceLoader {
   static final int RESOURCE_FAILED = 880003;

   interface CampaignLoadListener {
      void onCampaignsLoaded(String unitId, String tplId, String cmptId, CopyOnWriteArrayList<CampaignEx> campaigns);

      void onCampaignsLoadFail(CopyOnWriteArrayList<CampaignEx> campaigns, ErrorInfo error);
   }

   interface TemplateDownloadListener {
      void onTemplateDownloadSuccess(String endCardUrl, String cacheTplId, String tplUrl, String tplId);

      void onTemplateDownloadFail(String cacheTplId, String tplUrl, ErrorInfo error);
   }

   interface TemplatePreloadListener {
      void onPreloadSuccess(String endCardUrl, String cacheTplId, String tplUrl, String unitId, String tplId, TemplateDownloadTask downLoadTemplate);

      void onPreloadFail(String endCardUrl, String cacheTplId, String tplUrl, TemplateDownloadTask downLoadTemplate, ErrorInfo error);
   }

   private final ExecutorService executor = Executors.newCachedThreadPool();
   private final File cacheDir;

   RewardResourceLoader(Context context) {
      this.cacheDir = new File(context.getCacheDir(), "reward_resources");
   }

   /**
    * Downloads the endcard of each campaign that has one; the first that fails ends the load.
    */
   void loadCampaigns(String unitId, String tplId, String cmptId, CopyOnWriteArrayList<CampaignEx> campaigns, CampaignLoadListener listener) {
      this.executor.execute(() -> {
         for (CampaignEx campaign : campaigns) {
            if (!TextUtils.isEmpty(campaign.getendcard_url())) {
               try {
                  this.download(campaign.getendcard_url());
               } catch (IOException e) {
                  listener.onCampaignsLoadFail(campaigns, error(campaign.getendcard_url(), e));
                  return;
               }
            }
         }

         listener.onCampaignsLoaded(unitId, tplId, cmptId, campaigns);
      });
   }

   void downloadTemplate(String tplUrl, String endCardUrl, String cacheTplId, String tplId, TemplateDownloadListener listener) {
      this.executor.execute(() -> {
         try {
            this.download(tplUrl);
         } catch (IOException e) {
            listener.onTemplateDownloadFail(cacheTplId, tplUrl, error(tplUrl, e));
            return;
         }

         listener.onTemplateDownloadSuccess(endCardUrl, cacheTplId, tplUrl, tplId);
      });
   }

   /**
    * Reads the template, downloading it first when it is not cached yet; an empty one fails.
    */
   void preloadTemplate(String tplUrl, String endCardUrl, String cacheTplId, String unitId, String tplId, TemplatePreloadListener listener) {
      this.executor.execute(() -> {
         TemplateDownloadTask task = null;
         try {
            File file = this.download(tplUrl);
            task = new TemplateDownloadTask(tplUrl, file, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            if (task.getContent().trim().isEmpty()) {
               throw new IOException("template is empty");
            }
         } catch (IOException e) {
            listener.onPreloadFail(endCardUrl, cacheTplId, tplUrl, task, error(tplUrl, e));
            return;
         }

         listener.onPreloadSuccess(endCardUrl, cacheTplId, tplUrl, unitId, tplId, task);
      });
   }

   boolean isCached(String url) {
      return !TextUtils.isEmpty(url) && this.cacheFile(url).exists();
   }

   private File cacheFile(String url) {
      return new File(this.cacheDir, UUID.nameUUIDFromBytes(url.getBytes(StandardCharsets.UTF_8)).toString());
   }

   /**
    * Returns the cache file of the URL. A download goes to a temporary file that is renamed when
    * complete, so two loads of one URL at once never leave a partial file.
    */
   private File download(String url) throws IOException {
      URL source = new URL(url);
      File file = this.cacheFile(url);
      if (file.exists()) {
         return file;
      }

      this.cacheDir.mkdirs();
      File temp = File.createTempFile(file.getName(), ".tmp", this.cacheDir);
      try (InputStream in = source.openStream()) {
         Files.copy(in, temp.toPath(), StandardCopyOption.REPLACE_EXISTING);
         Files.move(temp.toPath(), file.toPath(), StandardCopyOption.ATOMIC_MOVE);
      } finally {
         temp.delete();
      }

      return file;
   }

   private static ErrorInfo error(String url, IOException e) {
      return ErrorFactory.create(RESOURCE_FAILED, "resource load failed: " + url + ": " + e);
   }
}
