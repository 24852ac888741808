/*
 * Builds request URLs from a base URL, a per-request query and common parameters, all held in
 * fields. A single shared instance lives in AppRegistry.requestParams, so callers set its state in
 * order: withCommonParams, then query and any addParam, then buildUrl.
 */
package unnamed;

public final class UrlBuilder {
   public String baseUrl;
   private String platform = "android";
   public String query = "";
   private String commonParams = "";

   /**
    * Joins the query and common parameters with '&', encodes the result with AppUtils.encodeQuery
    * and appends it to baseUrl as the single v parameter. For query "m=pattern", the encoded text
    * is "m=pattern&ver=...&region=...".
    */
   public final String buildUrl(boolean encoded) {
      StringBuilder builder = new StringBuilder(String.valueOf(this.query));
      String text = "&" + this.commonParams;
      text = builder.append(text).toString();
      return new StringBuilder(String.valueOf(this.baseUrl)).append("v=").append(AppUtils.encodeQuery(text)).toString();
   }

   /**
    * Replaces commonParams from AppRegistry.appConfig each call, e.g.
    * "ver=2&market=m&lang=en&os=android&region=us"; earlier addParam values are lost.
    */
   public final UrlBuilder withCommonParams() {
      StringBuilder builder = new StringBuilder("ver=");
      builder = builder.append(AppRegistry.appConfig.versionName).append("&").append("market");

      builder = builder.append("=");
      builder = builder.append(AppRegistry.appConfig.channelId).append("&");

      builder = builder.append("lang");

      builder = builder.append("=");
      builder = builder.append(AppRegistry.appConfig.language).append("&");

      builder = builder.append("os");

      builder = builder.append("=");
      builder = builder.append(this.platform).append("&");

      builder = builder.append("region");

      builder = builder.append("=");
      builder = builder.append(AppRegistry.appConfig.country);
      this.commonParams = builder.toString();
      return this;
   }

   /**
    * Appends "&key=value" to the common parameters without encoding; buildUrl encodes the whole
    * string later.
    */
   public final UrlBuilder addParam(String key, String value) {
      StringBuilder builder = new StringBuilder(String.valueOf(this.commonParams));
      value = "&" + key + "=" + value;
      builder = builder.append(value);
      this.commonParams = builder.toString();
      return this;
   }
}
