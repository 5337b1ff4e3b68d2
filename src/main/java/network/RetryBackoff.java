/*
 * Tracks per-endpoint retry counts for requests and turns them into backoff delays. One static
 * map, shared by every caller, holds a counter per URL pattern, each starting at zero. A request's
 * URL is matched against the patterns as regular expressions, and shouldRetry, getBackoffDelay,
 * incrementRetry and resetRetry all act on the counter of the first matching pattern. Requests
 * whose URL matches no pattern are never retried, and they leave the map unchanged.
 */
package network;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.text.Regex;

import util.UrlUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class RetryBackoff {
  // Retry counts keyed by endpoint URL pattern.
  private static final Map retryCounts;
  public static final RetryBackoff INSTANCE = new RetryBackoff();

  static {
    String url = "https://" + Endpoints.PRIMARY_HOST;
    Integer initialCount = 0;
    retryCounts = MapsKt.mutableMapOf(TuplesKt.to(UrlUtils.buildUrl(url + "/bugs", null), initialCount), TuplesKt.to(UrlUtils.buildUrl(url + "/bugs/:bug_token/state_logs", ":bug_token"), initialCount), TuplesKt.to(UrlUtils.buildUrl(url + "/bugs/:bug_token/attachments", ":bug_token"), initialCount));
  }

  private RetryBackoff() {
  }

  // Exponential backoff: e^(retries + 1).
  public static final long getBackoffDelay(Request request) {
    // The double is truncated: 0 retries gives e^1 ≈ 2.718 → 2, and 5 retries gives e^6 ≈ 403.4 →
    // 403.
    return (long) Math.pow(Math.E, RetryBackoff.INSTANCE.getRetryCount(request) + 1);
  }

  public static final void incrementRetry(Request request) {
    String key = RetryBackoff.INSTANCE.findMatchingKey(request);
    if (key != null) {
      Map map = retryCounts;
      map.put(key, Integer.valueOf(((Number) MapsKt.getValue(map, key)).intValue() + 1));
    }
  }

  public static final void resetRetry(Request request) {
    String key = RetryBackoff.INSTANCE.findMatchingKey(request);
    if (key != null) {
      retryCounts.put(key, 0);
    }
  }

  public static final boolean shouldRetry(Request request) {
    RetryBackoff retryBackoff = RetryBackoff.INSTANCE;
    // True only while the matched counter is below 6, so counts 0 through 5 allow another attempt.
    return retryBackoff.hasMatchingKey(request) && retryBackoff.getRetryCount(request) < 6;
  }

  public final int getRetryCount(Request request) {
    String key = findMatchingKey(request);
    if (key != null) {
      return ((Number) MapsKt.getValue(retryCounts, key)).intValue();
    }
    return 0;
  }

  public final String findMatchingKey(Request request) {
    String url = request.getUrl();
    Iterator<String> it = ((Set<String>) retryCounts.keySet()).iterator();
    while (it.hasNext()) {
      String next = it.next();
      // Regex.matches needs the whole URL to match; keys are tried in the map's insertion order,
      // and the first match wins.
      if (new Regex(next).matches(url)) {
        return next;
      }
    }
    return null;
  }

  public final boolean hasMatchingKey(Request request) {
    return findMatchingKey(request) != null;
  }
}
