package com.mbridge.msdk.videocommon.template;

import java.io.File;

/**
 * What a template preload produced: the template's URL, its cache file and its content.
 */
public class TemplateDownloadTask {
   private final String url;
   private final File file;
   private final String content;

   public TemplateDownloadTask(String url, File file, String content) {
      this.url = url;
      this.file = file;
      this.content = content;
   }

   public String getContent() {
      return this.content;
   }
}
