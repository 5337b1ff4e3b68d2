package network;

import Ti.n_2;

import Ui.F_2;

import util.UrlUtils;

import http.ApiEndpoints;

import http.Request;

import pj.f_2;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class RetryBackoff {
  // Retry counts keyed by endpoint URL pattern.
  private static final Map retryCounts;
  public static final RetryBackoff INSTANCE = new RetryBackoff();

  static {
    String url = ApiEndpoints.baseUrl;
    Integer initialCount = 0;
    // Only these three bug endpoints are tracked, each starting at 0; requests to any other URL
    // are never retried.
    retryCounts = F_2.j(n_2.a(UrlUtils.buildUrl(url + "/bugs", null), initialCount), n_2.a(UrlUtils.buildUrl(url + "/bugs/:bug_token/state_logs", ":bug_token"), initialCount), n_2.a(UrlUtils.buildUrl(url + "/bugs/:bug_token/attachments", ":bug_token"), initialCount));
  }

  private RetryBackoff() {
  }

  // Exponential backoff: e^(retries + 1).
  public static final long getBackoffDelay(Request request) {
    // Worked numbers: 0 retries gives e^1 = 2.718, truncated to 2; 5 retries gives e^6 = 403.4,
    // truncated to 403.
    return (long) Math.pow(Math.E, RetryBackoff.INSTANCE.getRetryCount(request) + 1);
  }

  public static final void incrementRetry(Request request) {
    String key = RetryBackoff.INSTANCE.findMatchingKey(request);
    if (key != null) {
      Map map = retryCounts;
      // Counts are shared per URL pattern, so every request matching the same endpoint adds to one
      // counter.
      map.put(key, Integer.valueOf(((Number) F_2.h(map, key)).intValue() + 1));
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
    // Counts 0 to 5 allow a retry, so a request is attempted again at most six times before reset.
    return retryBackoff.hasMatchingKey(request) && retryBackoff.getRetryCount(request) < 6;
  }

  public final int getRetryCount(Request request) {
    String key = findMatchingKey(request);
    if (key != null) {
      return ((Number) F_2.h(retryCounts, key)).intValue();
    }
    // Untracked URLs report 0 rather than failing.
    return 0;
  }

  public final String findMatchingKey(Request request) {
    String url = request.getUrl();
    Iterator<String> it = ((Set<String>) retryCounts.keySet()).iterator();
    while (it.hasNext()) {
      String next = it.next();
      // The first pattern in map iteration order that accepts the URL wins.
      if (new f_2(next).c(url)) {
        return next;
      }
    }
    return null;
  }

  public final boolean hasMatchingKey(Request request) {
    return findMatchingKey(request) != null;
  }
}
