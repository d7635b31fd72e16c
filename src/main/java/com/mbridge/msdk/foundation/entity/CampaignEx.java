package com.mbridge.msdk.foundation.entity;

import java.util.List;

/**
 * One campaign of an ad response: the resources a reward video needs before it can play.
 */
public class CampaignEx {
   private String localRequestId;
   private RewardTemplateMode rewardTemplateMode;
   private List<Integer> rsIgnoreCheckRule;
   private String cmptEntryUrl;
   private String endcard_url;

   public String getLocalRequestId() {
      return this.localRequestId;
   }

   public void setLocalRequestId(String localRequestId) {
      this.localRequestId = localRequestId;
   }

   public RewardTemplateMode getRewardTemplateMode() {
      return this.rewardTemplateMode;
   }

   public void setRewardTemplateMode(RewardTemplateMode rewardTemplateMode) {
      this.rewardTemplateMode = rewardTemplateMode;
   }

   /**
    * Numbers of the readiness failures that are ignored for this campaign (1, 2, 3).
    */
   public List<Integer> getRsIgnoreCheckRule() {
      return this.rsIgnoreCheckRule;
   }

   public void setRsIgnoreCheckRule(List<Integer> rsIgnoreCheckRule) {
      this.rsIgnoreCheckRule = rsIgnoreCheckRule;
   }

   /**
    * URL of the big template.
    */
   public String getCMPTEntryUrl() {
      return this.cmptEntryUrl;
   }

   public void setCMPTEntryUrl(String cmptEntryUrl) {
      this.cmptEntryUrl = cmptEntryUrl;
   }

   public String getendcard_url() {
      return this.endcard_url;
   }

   public void setendcard_url(String endcard_url) {
      this.endcard_url = endcard_url;
   }

   /**
    * The play template of a campaign.
    */
   public static class RewardTemplateMode {
      private String templateUrl;

      public String getTemplateUrl() {
         return this.templateUrl;
      }

      public void setTemplateUrl(String templateUrl) {
         this.templateUrl = templateUrl;
      }
   }
}
