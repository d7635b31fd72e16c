/*
 * Drives RewardMVVideoAdapter end to end under Robolectric: a loopback HTTP server serves endcards
 * and templates, the loader's pool downloads them into the app cache, and work for the main looper
 * runs when a test idles it. Each test builds campaigns, starts one load, polls until the listener
 * or the log shows the outcome, then asserts exactly one success or one failure, including the
 * timeout path, reached by advancing the looper clock.
 */
package com.mbridge.msdk.reward.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.foundation.error.ErrorInfo;
import com.mbridge.msdk.foundation.same.report.metrics.ReportMetrics;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Each job through RewardMVVideoAdapter.load. Resources come from an HTTP server on 127.0.0.1:
 * paths with "missing" answer 404, "empty" an empty body, "slow" answer after a delay.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardMVVideoAdapterTest {
   /**
    * Started fresh for each test on a free port, so URLs are built from its actual address.
    */
   private HttpServer server;

   /**
    * One load and what its listener heard.
    */
   static final class Load implements RewardMVVideoAdapter.VideoLoadListener {
      /**
       * A new adapter per load, so its flags and request id start clean.
       */
      final RewardMVVideoAdapter adapter = new RewardMVVideoAdapter(RuntimeEnvironment.getApplication(), "template-unit", "ad-unit");
      /**
       * Thread-safe lists, since entries may be added on threads other than the one polling them.
       */
      final List<String> successes = new CopyOnWriteArrayList<>();
      final List<ErrorInfo> failures = new CopyOnWriteArrayList<>();

      @Override
      public void onVideoLoadSuccess(String id, ReportMetrics report) {
         this.successes.add(id);
      }

      @Override
      public void onVideoLoadFail(String id, ErrorInfo error, ReportMetrics report) {
         this.failures.add(error);
      }

      /**
       * Reason of the first failure; throws if none was reported, so call it only after checking
       * failures.
       */
      String reason() {
         return this.failures.get(0).getReason();
      }
   }

   @Before
   public void startServer() throws Exception {
      this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      this.server.createContext("/", exchange -> {
         // The full request URI with its query, so "missing?cmpt=1" still matches "missing".
         String path = exchange.getRequestURI().toString();
         if (path.contains("slow")) {
            try {
               // Delays this response so the other resource of the same load finishes first, which
               // fixes the order the big-template test needs.
               Thread.sleep(500);
            } catch (InterruptedException e) {
               Thread.currentThread().interrupt();
            }
         }

         // Non-empty bodies echo the path inside html tags, giving each URL its own non-blank
         // content.
         byte[] body = path.contains("empty") ? new byte[0] : ("<html>" + path + "</html>").getBytes(StandardCharsets.UTF_8);
         // A length of -1 tells HttpServer there is no body; a 404 makes URL.openStream throw,
         // which the loader turns into a RESOURCE_FAILED error.
         exchange.sendResponseHeaders(path.contains("missing") ? 404 : 200, body.length == 0 ? -1 : body.length);
         try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
         }
      });
      // A pool lets slow and fast requests be served at once instead of one after another.
      this.server.setExecutor(Executors.newCachedThreadPool());
      this.server.start();
   }

   @After
   public void stopServer() {
      this.server.stop(0);
   }

   private String url(String path) {
      return path == null ? null : "http://127.0.0.1:" + this.server.getAddress().getPort() + "/" + path;
   }

   private CampaignEx campaign(String endcard, String template, String cmptEntry, Integer... ignoreRules) {
      CampaignEx campaign = new CampaignEx();
      // Every campaign shares one request id, so checkRequestState counts all of them as part of
      // the request.
      campaign.setLocalRequestId("request-1");
      campaign.setendcard_url(this.url(endcard));
      campaign.setRewardTemplateMode(new CampaignEx.RewardTemplateMode());
      campaign.getRewardTemplateMode().setTemplateUrl(this.url(template));
      campaign.setCMPTEntryUrl(this.url(cmptEntry));
      // With no varargs the list is empty, so no failure is ignored.
      campaign.setRsIgnoreCheckRule(Arrays.asList(ignoreRules));
      return campaign;
   }

   private static Load load(boolean isBigTemplate, int loadType, CampaignEx... campaigns) {
      Load load = new Load();
      // The listener is set before load() so no early callback is missed.
      load.adapter.setVideoLoadListener(load);
      load.adapter.load("campaign-1", "ad-info", new CopyOnWriteArrayList<>(campaigns), isBigTemplate, loadType);
      return load;
   }

   /**
    * Waits for the background work, running what it posts to the main looper when idleMain.
    */
   private static void await(boolean idleMain, BooleanSupplier done) throws InterruptedException {
      // At most 500 rounds of 10 ms, about five seconds; when done never holds it returns without
      // failing and the assertions catch it.
      for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
         if (idleMain) {
            shadowOf(Looper.getMainLooper()).idle();
         }

         Thread.sleep(10);
      }

      // One more idle runs anything posted just as done became true, so assertions see the
      // finished state.
      if (idleMain) {
         shadowOf(Looper.getMainLooper()).idle();
      }
   }

   private static long logged(String text) {
      // ShadowLog keeps what LogUtil sends to android.util.Log, so tests can count messages under
      // the adapter's tag.
      return ShadowLog.getLogsForTag(RewardMVVideoAdapter.TAG).stream().filter(item -> item.msg.contains(text)).count();
   }

   private static void advanceToTimeout() {
      // Moves the looper clock by the full 60000 ms, so a what-5 message still queued fires.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(RewardMVVideoAdapter.LOAD_TIMEOUT_MS));
   }

   @Test
   public void playTemplatePreloadedThenOneSuccessAndNoTimeout() throws Exception {
      Load load = load(false, 0, this.campaign("endcard", "template", null));
      await(true, () -> !load.successes.isEmpty());
      advanceToTimeout();
      // The success id is the request id, not the campaign id passed to load.
      assertEquals(Arrays.asList("request-1"), load.successes);
      // Advancing past the timeout checks that no failure follows a reported success.
      assertTrue(load.failures.isEmpty());
   }

   @Test
   public void nothingToPreloadChecksReadinessOnce() throws Exception {
      // An endcard but no template or CMPT entry: only the campaign load runs, so success comes
      // from the readiness check.
      Load ready = load(false, 0, this.campaign("endcard", null, null));
      await(true, () -> !ready.successes.isEmpty());
      assertEquals(1, ready.successes.size());

      // two campaigns without an endcard fail the check twice; the listener hears one 3503
      Load notReady = load(false, 0, this.campaign(null, null, null), this.campaign(null, null, null));
      // Waits on the log, not the listener, so the count is read only after both checks have run.
      await(true, () -> logged("load failure") == 2);
      assertEquals(1, notReady.failures.size());
      // The code 3503 is in the message text, not in getCode.
      assertTrue(notReady.failures.get(0).getMessage().contains("3503"));
      assertTrue(notReady.successes.isEmpty());
   }

   @Test
   public void bigTemplatePreloadedOnceWhicheverFinishesLast() throws Exception {
      // campaigns last: TemplatePreloadCallbackTwo; template last: TemplateDownloadSuccessRunnable
      for (CampaignEx campaign : Arrays.asList(this.campaign("slow-endcard", null, "big"), this.campaign("endcard", null, "slow-big"))) {
         Load load = load(true, 0, campaign);
         await(true, () -> !load.successes.isEmpty());
         assertEquals(1, load.successes.size());
         // hasPosted shows the big-template preload was posted once, whichever of campaigns and
         // template finished last.
         assertTrue(load.adapter.hasPosted);
         assertTrue(load.failures.isEmpty());
      }
   }

   @Test
   public void templateDownloadFailureGivesItsReason() throws Exception {
      Load play = load(false, 0, this.campaign("endcard", "missing?cmpt=1", null));
      await(true, () -> !play.failures.isEmpty());
      assertEquals(1, play.failures.size());
      // 3202 is the reason for a failed play template; 3203, below, the reason for a failed big
      // template.
      assertTrue(play.reason().contains("3202"));

      // No play template URL, so only the CMPT entry download runs, and it gets a 404.
      Load big = load(true, 0, this.campaign("endcard", null, "missing-big"));
      await(true, () -> !big.failures.isEmpty());
      assertEquals(1, big.failures.size());
      assertTrue(big.reason().contains("3203"));
   }

   @Test
   public void endcardThatCannotBeDownloadedFailsOnce() throws Exception {
      // The loader stops at the first failing endcard, so the second is never fetched and one
      // failure is heard.
      Load load = load(false, 0, this.campaign("missing-endcard", null, null), this.campaign("missing-endcard-2", null, null));
      await(true, () -> !load.failures.isEmpty());
      assertEquals(1, load.failures.size());
      // The loader's code reaches the listener unchanged, not a 35xx readiness code.
      assertEquals(RewardResourceLoader.RESOURCE_FAILED, load.failures.get(0).getCode());
      assertTrue(load.successes.isEmpty());
   }

   @Test
   public void emptyTemplateFailsThePreload() throws Exception {
      // The template downloads, but its empty body makes preloadTemplate throw, so only the
      // preload fails.
      Load load = load(false, 0, this.campaign("endcard", "empty", null));
      await(true, () -> !load.failures.isEmpty());
      assertEquals(1, load.failures.size());
      // The error that reaches the listener carries a his_reason extra.
      assertNotNull(load.failures.get(0).getExtra("his_reason"));
      assertTrue(load.successes.isEmpty());
   }

   @Test
   public void ignoredFailureLeavesTheTimeoutToReport() throws Exception {
      // rule 1: both the template download and the preload fail and are ignored
      Load load = load(false, 0, this.campaign("endcard", "missing-template", null, 1));
      // Two ignored failures are logged and none reported, so the load stays open.
      await(true, () -> logged("hit ignoreCheckRule") == 2);
      assertTrue(load.failures.isEmpty());

      advanceToTimeout();
      // With every failure ignored, only the what-5 message ends the load, with LOAD_TIMEOUT.
      assertEquals(1, load.failures.size());
      assertEquals(RewardMVVideoAdapter.LOAD_TIMEOUT, load.failures.get(0).getCode());
   }

   @Test
   public void bigTemplateIgnoreRulesAndLoadTypeOne() throws Exception {
      Load rule3 = load(true, 0, this.campaign("endcard", null, "missing-big", 3));
      // The await also stops on a failure, so a wrong outcome ends the wait early.
      await(true, () -> logged("tpl download fail but hit ignoreCheckRule") == 1 || !rule3.failures.isEmpty());
      assertTrue(rule3.failures.isEmpty());

      // the endcard fails too, but that failure is posted: the main looper is not run here
      Load rule2 = load(true, 0, this.campaign("missing-same", null, "missing-same", 2));
      await(false, () -> logged("at 3203") == 1 || !rule2.failures.isEmpty());
      assertTrue(rule2.failures.isEmpty());

      // loadType 1 reports a failed play template under a big template
      Load loadType1 = load(true, 1, this.campaign("endcard", "missing-template", "big"));
      await(true, () -> !loadType1.failures.isEmpty());
      assertEquals(1, loadType1.failures.size());
      // The reason says 3203, as TemplateDownloadFailRunnableTwo sets it, although the file that
      // failed is the play template.
      assertTrue(loadType1.reason().contains("3203"));
   }
}
