/*
 * Resolves the host names used for the main API, APM and monitoring traffic. On class load the
 * static block reads the bundled raw JSON resource once through the app context, and a non-blank
 * "instabug-domain" or "apm-domain" value is stored in a static field. Each getter returns that
 * field or falls back to its built-in host. A missing context or resource, or an unparsable file,
 * leaves both fields null, so only the defaults are served; the monitoring host is fixed.
 */
package network;

import app.device.AppContextProvider;

import android.content.Context;
import android.content.res.Resources;

import com.instabug.library.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.stream.Collectors;

import org.json.JSONObject;

public final class DomainConfig {
  private static String apmDomain;
  private static String instabugDomain;
  /**
   * INSTANCE is declared before the static block, so it is already built when that block calls
   * loadConfigJson on it.
   */
  public static final DomainConfig INSTANCE = new DomainConfig();

  // Optional domain overrides come from the bundled instabug_config raw resource.
  static {
    try {
      JSONObject configJson = INSTANCE.loadConfigJson();
      String str = null;
      // Whitespace-only values count as absent, so "  " keeps the default host instead of storing
      // an empty domain.
      String string = configJson != null && configJson.has("instabug-domain") ? configJson.getString("instabug-domain") : null;
      if (string == null) {
        string = null;
      } else if (string.trim().isEmpty()) {
        string = null;
      }
      if (string != null) {
        instabugDomain = string;
      }
      String string2 = configJson != null && configJson.has("apm-domain") ? configJson.getString("apm-domain") : null;
      if (string2 != null && !string2.trim().isEmpty()) {
        str = string2;
      }
      if (str != null) {
        apmDomain = str;
      }
    } catch (Throwable th) {
      // Anything thrown here propagates unchecked out of class initialization.
      throw sneakyThrow(th);
    }
  }

  private DomainConfig() {
  }

  private final JSONObject loadConfigJson() {
    Object obj;
    Object parsed = null;
    try {
      Context context = AppContextProvider.getContext();
      Resources resources = context != null ? context.getResources() : null;
      InputStream stream = resources != null ? resources.openRawResource(R.raw.instabug_config) : null;
      if (stream != null) {
        String content;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, Charset.forName("UTF-8")))) {
          // Lines are joined with no separator, so line breaks vanish; JSON tolerates this between
          // tokens.
          content = reader.lines().collect(Collectors.joining(""));
        }
        if (content != null) {
          parsed = INSTANCE.parseJson(content);
        }
      }
      obj = parsed;
    } catch (Throwable th) {
      obj = th;
    }
    // On any throwable the result is whatever parsed held, which is null unless parsing had
    // finished.
    return (JSONObject) (obj instanceof Throwable ? parsed : obj);
  }

  private final JSONObject parseJson(String str) {
    Object obj;
    try {
      obj = new JSONObject(str);
    } catch (Throwable th) {
      obj = th;
    }
    if (obj instanceof Throwable) {
      return null;
    }
    return (JSONObject) obj;
  }

  public static final String getApmDomain() {
    String str = apmDomain;
    return str == null ? "api-apm.instabug.com" : str;
  }

  public static final String getInstabugDomain() {
    String str = instabugDomain;
    return str == null ? "api.instabug.com" : str;
  }

  public static final String getMonitoringDomain() {
    return "monitoring.instabug.com";
  }

  // Rethrows the given throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
