/*
 * Drives one rewarded-video load inside Robolectric and prints what the listener hears. It builds
 * a CampaignEx whose endcard and template URLs come from system properties, or else from small
 * HTML files written to a temp directory. The big flag decides where the template URL is stored
 * and is also passed to load. After load, the test pumps the main looper until a listener callback
 * bumps the shared counter or the loop runs out.
 */
package com.mbridge.msdk.reward.adapter;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.foundation.error.ErrorInfo;
import com.mbridge.msdk.foundation.same.report.metrics.ReportMetrics;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the host's part: loads one campaign through the adapter and prints what the listener
 * hears. Run with: mvn -q test -Dtest=RewardVideoLoadExample [-Dendcard=URL] [-Dtemplate=URL]
 * [-Dbig=true]
 */
@RunWith(RobolectricTestRunner.class)
public class RewardVideoLoadExample {
   @Test
   public void load() throws Exception {
      // Sends Android log output to stdout, so adapter logging appears between the printed
      // results.
      ShadowLog.stream = System.out;
      File dir = Files.createTempDirectory("reward-example").toFile();
      CampaignEx campaign = new CampaignEx();
      campaign.setLocalRequestId("example-request");
      // The getProperty default is evaluated first, so the temp file is written even when
      // -Dendcard is supplied.
      campaign.setendcard_url(System.getProperty("endcard", write(dir, "endcard.html", "<html>endcard</html>")));
      String template = System.getProperty("template", write(dir, "template.html", "<html>template</html>"));
      // Boolean.getBoolean reads the system property "big" and is true only when its value is
      // "true", ignoring case.
      boolean big = Boolean.getBoolean("big");
      if (big) {
         campaign.setCMPTEntryUrl(template);
      } else {
         campaign.setRewardTemplateMode(new CampaignEx.RewardTemplateMode());
         campaign.getRewardTemplateMode().setTemplateUrl(template);
      }

      // Shared with both callbacks; any nonzero value ends the polling loop below.
      AtomicInteger answers = new AtomicInteger();
      RewardMVVideoAdapter adapter = new RewardMVVideoAdapter(RuntimeEnvironment.getApplication(), "example-template-unit", "example-ad-unit");
      adapter.setVideoLoadListener(new RewardMVVideoAdapter.VideoLoadListener() {
         @Override
         public void onVideoLoadSuccess(String id, ReportMetrics report) {
            answers.incrementAndGet();
            System.out.println("success: id " + id + ", request " + (report == null ? null : report.getRequestId()));
         }

         @Override
         public void onVideoLoadFail(String id, ErrorInfo error, ReportMetrics report) {
            answers.incrementAndGet();
            System.out.println("failure: id " + id + ", code " + error.getCode() + ", message " + error.getMessage() + ", reason " + error.getReason() + ", request " + report.getRequestId());
         }
      });
      adapter.load("example-campaign", "example-ad-info", new CopyOnWriteArrayList<>(new CampaignEx[] {campaign}), big, 0);
      // At most 1000 rounds of idle plus a 10 ms sleep, about 10 seconds; idling is needed because
      // the paused Robolectric main looper runs posted work only when told to.
      for (int i = 0; i < 1000 && answers.get() == 0; i++) {
         shadowOf(Looper.getMainLooper()).idle();
         Thread.sleep(10);
      }

      System.out.println(answers.get() == 0 ? "no answer within 10 s" : "the listener answered " + answers.get() + " time(s)");
   }

   private static String write(File dir, String name, String content) throws Exception {
      File file = new File(dir, name);
      Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
      // Returns a file: URI string, the form the campaign's URL setters receive here.
      return file.toURI().toString();
   }
}
