/*
 * Gives a messaging screen quick content and reply suggestions. Giphy searches, trending lists and
 * categories come back through a GifResultCallback as media ids or previews. Sticker pack zips are
 * downloaded with Fetch, unpacked with zip4j, and reported to an H_2 callback. Smart replies are
 * an Observable backed by ML Kit, which falls back to fixed replies when the model is skipped or
 * fails. The Context given at construction is shared by every path, for strings, storage,
 * preferences and library setup.
 */
package app.messaging;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposables;
import net.lingala.zip4j.ZipFile;


import com.giphy.sdk.core.models.Category;
import com.giphy.sdk.core.models.Media;
import com.giphy.sdk.core.models.enums.MediaType;
import com.giphy.sdk.core.models.enums.RatingType;
import com.giphy.sdk.core.network.api.GPHApiClient;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Error;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.NetworkType;
import com.tonyodev.fetch2.Priority;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2core.DownloadBlock;

import android.content.Context;
import android.os.Build;

import com.prirara.chat.sms.R;

import com.giphy.sdk.core.network.response.ListCategoryResponse;
import com.giphy.sdk.core.network.response.ListMediaResponse;
import com.google.firebase.FirebaseApp;
import com.google.mlkit.common.MlKit;
import com.google.mlkit.common.sdkinternal.MlKitContext;
import com.google.mlkit.nl.smartreply.SmartReply;
import com.google.mlkit.nl.smartreply.SmartReplyGenerator;
import com.google.mlkit.nl.smartreply.SmartReplySuggestion;
import com.google.mlkit.nl.smartreply.SmartReplySuggestionResult;
import com.google.mlkit.nl.smartreply.TextMessage;
import com.vanniktech.emoji.H_2;

import java.util.function.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.giphy.api.GifResultCallback;
import app.core.AssetUrls;
import app.core.AppConstants;
import app.core.Utils;

import app.language.LanguageDetector;

import app.giphy.GifPreview;

import app.util.AiServiceLauncher;

import app.utils.ColorUtils;
import app.utils.Logger;

import net.lingala.zip4j.exception.ZipException;

public class FastAnswerRepository {

  /**
   * Held for the repository's lifetime; used for resource strings, the private sticker directory,
   * preferences, and Firebase and ML Kit setup.
   */
  private Context context;
  /**
   * Filled lazily by getLanguageIdentifier, so it stays null until the first smart-reply request
   * for a message over 140 characters.
   */
  private LanguageDetector languageIdentifier;
  /**
   * Compared by exact string match against normalizeText output, so entries must be lowercase,
   * single-spaced and free of punctuation to ever match.
   */
  private final ArrayList<String> informalGreetings = new ArrayList<String>() {{
    add("yo");
    add("yo man");
    add("yo dude");
    add("yo bro");
    add("yo bruh");
    add("wassup");
    add("whatsup man");
    add("whatsup dude");
    add("whatsup bro");
    add("whatsup bruh");
    add("wassup man");
    add("wassup dude");
    add("wassup bro");
    add("wassup bruh");
    add("bro wassup");
    add("bruh wassup");
    add("dude wassup");
    add("bro whatsup");
    add("bruh whatsup");
    add("dude whatsup");
  }};

  public FastAnswerRepository(Context context) {
    this.context = context;
  }


  /**
   * Asks for up to 100 g-rated results for the query; deliverSearchIds reduces the response to a
   * list of media ids. Each call builds a fresh client.
   */
  public void searchGifs(String query, GifResultCallback callback) {
    GPHApiClient apiClient = new GPHApiClient("YOUR_GIPHY_API_KEY");
    apiClient.search(query,
        null,
        100,
        null,
        RatingType.g,
        null,
        (response, t) -> deliverSearchIds(callback, (ListMediaResponse) response, t));
  }

  /**
   * The client's category response is turned into GifPreview entries by deliverCategories.
   */
  public void loadCategories(GifResultCallback callback) {
    GPHApiClient apiClient = new GPHApiClient("YOUR_GIPHY_API_KEY");
    apiClient.categoriesForGifs(null, null, null,
        (response, t) -> deliverCategories(callback, (ListCategoryResponse) response, t));
  }

  /**
   * Requests up to 100 g-rated trending GIFs; only their ids reach the callback through
   * deliverTrendingIds.
   */
  public void loadTrendingGifs(GifResultCallback callback) {
    GPHApiClient apiClient = new GPHApiClient("YOUR_GIPHY_API_KEY");
    apiClient.trending(MediaType.gif,
        100,
        null,
        RatingType.g,
        (response, e) -> deliverTrendingIds(callback, (ListMediaResponse) response, e));
  }

  /**
   * Forwards the text, message id and command to AiServiceLauncher, tagged as the smart-reply
   * feature, with the fixed value -2 passed through as is.
   */
  public void reportEvent(String text, long messageId, String command) {
    AiServiceLauncher.dispatchMessage(context,
        AppConstants.SmartFeature.SMART_REPLY,
        text,
        messageId,
        -2,
        command);
  }

  /**
   * A null response counts as failure: the throwable's message is preferred, else the localized
   * generic error. A non-null response with null data yields an empty id list rather than an
   * error.
   */
  private void deliverSearchIds(GifResultCallback callback, ListMediaResponse response, Throwable t) {
    if (response == null) {
      if (t != null) {
        callback.onError(t.getLocalizedMessage());
      } else {
        callback.onError(context.getString(R.string.giphy_unknown_error));
      }
    } else {
      ArrayList<String> ids = new ArrayList<>();
      if (response.getData() != null) {
        for (Media media : response.getData()) {
          ids.add(media.getId());
        }
      }
      callback.onResult(ids);
    }
  }

  /**
   * Same handling as deliverSearchIds: null response means error, null data means an empty list.
   */
  private void deliverTrendingIds(GifResultCallback callback, ListMediaResponse response, Throwable t) {
    if (response == null) {
      if (t != null) {
        callback.onError(t.getLocalizedMessage());
      } else {
        callback.onError(context.getString(R.string.giphy_unknown_error));
      }
    } else {
      ArrayList<String> ids = new ArrayList<>();
      if (response.getData() != null) {
        for (Media media : response.getData()) {
          ids.add(media.getId());
        }
      }
      callback.onResult(ids);
    }
  }

  /**
   * Unlike the media handlers, this one tolerates a null callback. The list always starts with a
   * fixed "trending" preview; categories lacking a name or gif are dropped, so three categories
   * with one missing its gif give a list of three.
   */
  private void deliverCategories(GifResultCallback callback, ListCategoryResponse l, Throwable throwable) {
    if (l == null) {
      if (callback != null) {
        if (throwable != null) {
          callback.onError(throwable.getLocalizedMessage());
        } else {
          callback.onError(context.getString(R.string.giphy_unknown_error));
        }
      }
    } else {
      ArrayList<GifPreview> categories = new ArrayList<>();

      categories.add(new GifPreview("trending", "2YnutB6bmlLaX7eG89"));

      if (l.getData() != null) {
        for (Category category : l.getData()) {
          if (category.getName() != null && category.getGif() != null) {
            GifPreview preview = new GifPreview(category.getName(), category.getGif().getId());
            categories.add(preview);
          }
        }
      }

      if (callback != null) {
        callback.onResult(categories);
      }
    }
  }

  /**
   * The mediaType string is sent as the search query, while the type filter is fixed to stickers;
   * ids come back through deliverStickerIds.
   */
  public void searchMedia(String mediaType, GifResultCallback callback) {
    GPHApiClient apiClient = new GPHApiClient("YOUR_GIPHY_API_KEY");
    apiClient.search(mediaType, MediaType.sticker,
        100,
        null,
        RatingType.g,
        null,
        (response, t) -> deliverStickerIds(callback, (ListMediaResponse) response, t));
  }

  /**
   * Same error and empty-data rules as the other media handlers.
   */
  private void deliverStickerIds(GifResultCallback callback, ListMediaResponse response, Throwable throwable) {
    if (response == null) {
      if (throwable != null) {
        callback.onError(throwable.getLocalizedMessage());
      } else {
        callback.onError(context.getString(R.string.giphy_unknown_error));
      }
    } else {
      ArrayList<String> ids = new ArrayList<>();
      if (response.getData() != null) {
        for (Media media : response.getData()) {
          ids.add(media.getId());
        }
      }
      callback.onResult(ids);
    }
  }

  /**
   * Downloads <private stickers dir>/<categoryId>.zip from AssetUrls.assetUrl(categoryId), then
   * unpacks it off the listener. Progress, start and error go to the callback's b, c and a, and
   * success to onComplete. Any exception during setup is only printed.
   */
  public void downloadStickerPack(String categoryId, H_2 callback) {

    try {
      Fetch.Impl holder = Fetch.Impl;
      // The default Fetch configuration is set once, capping concurrent downloads at three; later
      // calls reuse the default instance.
      if (holder.getDefaultFetchConfiguration() == null) {
        FetchConfiguration config = new FetchConfiguration.Builder(context.getApplicationContext())
            .setDownloadConcurrentLimit(3)
            .build();

        holder.setDefaultInstanceConfiguration(config);
      }
      Fetch instance = holder.getDefaultInstance();

      File stickerDir = context.getDir("stickers", Context.MODE_PRIVATE);
      if (!stickerDir.exists()) {
        stickerDir.mkdirs();
      }

      // This path is both the download target and the key the listener uses to pick out this
      // pack's events.
      final String fileUrl = stickerDir.getPath() + File.separator + categoryId + ".zip";
      final String url = AssetUrls.assetUrl(categoryId);
      Request request = new Request(url, fileUrl);

      request.setPriority(Priority.HIGH);
      request.setNetworkType(NetworkType.ALL);

      // Captured so onStarted can report this request's id through callback c.
      final int id = request.getId();
      instance.enqueue(request,
          started -> onDownloadStarted((Request) started),
          error -> onDownloadFailed((Error) error));
      // Listeners on the shared Fetch instance see every download's events, so each handler first
      // checks the file path. The listener removes itself on error or completion; other outcomes
      // leave it registered.
      instance.addListener(new FetchListener() {

        @Override
        public void onAdded(Download request) {

        }

        @Override
        public void onError(Download request, Error error, Throwable throwable) {
          if (!isDownloadFor(FastAnswerRepository.this, request, fileUrl)) {
            return;
          }
          instance.removeListener(this);

          if (callback != null) {
            callback.a(error.toString());
          }
        }

        @Override
        public void onCompleted(Download request) {
          if (!isDownloadFor(FastAnswerRepository.this, request, fileUrl)) {
            return;
          }
          instance.removeListener(this);

          try {
            // Extraction runs through Utils.subscribeCallable, and its boolean result becomes
            // onComplete or an error message in notifyPackResult.
            Utils.subscribeCallable(() -> extractStickerPack(fileUrl, stickerDir, categoryId),
                (Consumer<Boolean>) result -> notifyPackResult(callback, result));
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        @Override
        public void onProgress(Download request, long totalBytes, long downloadedBytes) {
          if (!isDownloadFor(FastAnswerRepository.this, request, fileUrl)) {
            return;
          }

          if (callback != null) {
            // Passes Fetch's own progress value for the download, not the raw byte counts given to
            // this method.
            callback.b(request.getProgress());
          }
        }

        @Override
        public void onPaused(Download download) {

        }

        @Override
        public void onResumed(Download download) {

        }

        @Override
        public void onDownloadBlockUpdated(Download download, DownloadBlock trackingDownload, int errRes) {

        }

        @Override
        public void onCancelled(Download download) {

        }

        @Override
        public void onRemoved(Download download) {

        }

        @Override
        public void onDeleted(Download download) {

        }

        @Override
        public void onQueued(Download download, boolean isResume) {

        }

        @Override
        public void onStarted(Download download, List headers, int currentStatus) {
          if (!isDownloadFor(FastAnswerRepository.this, download, fileUrl)) {
            return;
          }

          if (callback != null) {
            callback.c(id);
          }
        }

      });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private static void onDownloadStarted(Request request) {
  }

  private static void onDownloadFailed(Error error) {
  }

  // Listener events arrive for every download, so only handle the one for this pack file.
  private static boolean isDownloadFor(FastAnswerRepository activity, Download request, String fileUrl) {

    return activity.hasFileUri(request, fileUrl);
  }
  /**
   * True calls onComplete and false reports "Could not find sticker pack" through a; a null
   * callback ignores the result.
   */
  private static void notifyPackResult(H_2 callback, Boolean result) {
    if (callback != null) {
      if (result == true) {
        callback.onComplete();
      } else {
        callback.a("Could not find sticker pack");
      }
    }
  }

  /**
   * Unzips the whole archive into the stickers directory and counts success only if a directory
   * named after the category then exists. Example: for "cats", stickers/cats.zip is extracted,
   * stickers/cats is checked, and the zip is deleted only if that folder exists. A missing zip
   * returns false.
   */
  private static Boolean extractStickerPack(String fileUrl, File stickerDir, String categoryId) throws ZipException {
    final File file = new File(fileUrl);
    boolean fileExist = false;
    if (file.exists()) {
      final ZipFile zipFile = new ZipFile(file);
      zipFile.extractAll(stickerDir.getPath());

      final String dirUrl = stickerDir.getPath() + File.separator + categoryId;
      final File dir = new File(dirUrl);
      fileExist = dir.exists();
      if (fileExist) {
        file.delete();
      }
    }
    return fileExist;
  }

  private boolean hasFileUri(Download request, String fileUrl) {
    // Both sides get the same prefix, so this is a plain equality of the download's file path and
    // the expected path.
    return ("file://" + request.getFile()).equals("file://" + fileUrl);
  }

  /**
   * A null message fails at once. The paperclip is stripped only from the text sent to the model;
   * the length, language, greeting and sentiment checks still use the original message. Defer runs
   * the work anew for each subscriber.
   */
  public Observable getSmartReplies(String message) {
    if (message == null) {
      return Observable.error(new Throwable("message is empty"));
    }
    final String text = message.replace("📎", "");
    return Observable.defer(() -> smartReplySource(message, text));
  }

  private ObservableSource smartReplySource(String message, String text) {
    return observer -> {
      // The disposable is empty, so disposing does not stop work already started; events may still
      // reach the observer.
      observer.onSubscribe(Disposables.empty());
      generateSmartReplies(message, text, observer);
    };
  }

  private void generateSmartReplies(String message, String text, Observer observer) {
    // When the preference disables fast reply, subscribers get an error and no library setup runs.
    if (SharedPreferenceManager.getInstance(context).isFastReplyDisabled()) {
      observer.onError(new Throwable("fast reply disabled"));
      return;
    }

    try {
      // Firebase is initialized only if no app exists yet, so repeated calls do not initialize it
      // again.
      if (FirebaseApp.getApps(context).isEmpty()) {
        FirebaseApp.initializeApp(context);
      }

      // Long messages skip the model. Only English text gets the fallback replies, and an
      // exception from the detector counts as not English.
      if (message.length() > 140) {
        ColorUtils.logInfo("FastAnswerRepository", "length > 140");
        final List<String> texts = new ArrayList<>();
        texts.add(message);
        boolean isSupported = false;
        try {
          isSupported = getLanguageIdentifier().isEnglish(texts);
        } catch (Exception e) {
        }
        if (isSupported) {
          emitFallbackReplies(observer, message);
        } else {
          observer.onError(new Throwable("language not supported, fallback responses skipped"));
        }
        return;
      }

      // Under low memory the model is skipped and the fixed fallback replies are used.
      if (!Utils.hasEnoughMemory(context)) {
        ColorUtils.logInfo("FastAnswerRepository", "Available ram is low");
        emitFallbackReplies(observer, message);
        return;
      }

      try {
        // Logs each supported ABI with a 1-based index; failures here are printed and do not stop
        // the reply flow.
        final String[] abis = Build.SUPPORTED_ABIS;
        int i = 1;
        for (final String abi : abis) {
          ColorUtils.logInfo("FastAnswerRepository", "ABI " + i + ":" + abi);
          i++;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

      try {
        // getInstance throwing is taken to mean ML Kit is not set up yet, which triggers
        // initialize.
        MlKitContext.getInstance();
      } catch (Exception e) {
        MlKit.initialize(context);
      }
      ColorUtils.logInfo("FastAnswerRepository", "getSmartReply");
      SmartReplyGenerator smartReply = SmartReply.getClient();

      final List<TextMessage> conversation = new ArrayList<>();
      ColorUtils.logInfo("FastAnswerRepository", "createForRemoteUser");
      // The conversation holds one message from a remote user stamped with the current time, so
      // suggestions answer that single message.
      conversation.add(TextMessage.createForRemoteUser(
          text,
          System.currentTimeMillis(),
          "sender"));

      ColorUtils.logInfo("FastAnswerRepository", "suggestReplies");
      // Results arrive later on the task listeners, which alone emit items or terminate the
      // observer on this path.
      smartReply.suggestReplies(conversation)
          .addOnSuccessListener(result -> handleSmartReplyResult(observer, message, (SmartReplySuggestionResult) result))
          .addOnFailureListener(exception -> handleSmartReplyFailure(observer, message, exception));
    } catch (Throwable e) {
      Logger.logDebug("FastAnswerRepository", e.getLocalizedMessage());
      observer.onError(new Throwable("fast reply exception"));
    }
  }

  private void handleSmartReplyResult(Observer observer, String message, SmartReplySuggestionResult result) {
    // On success each suggestion is emitted in order and the stream completes.
    if (result.getStatus() == SmartReplySuggestionResult.STATUS_SUCCESS) {
      ColorUtils.logInfo("FastAnswerRepository", "STATUS_SUCCESS");
      for (SmartReplySuggestion suggestion : result.getSuggestions()) {
        observer.onNext(suggestion.getText());
      }
      observer.onComplete();
      return;
    }

    // For any non-success status, a recognised informal greeting wins over the status. Example:
    // "Wassup, bro!!" normalizes to "wassup bro", matches, and gets the greeting replies even if
    // the language was unsupported.
    final String normalizedMessage = normalizeText(message);
    if (informalGreetings.contains(normalizedMessage)) {
      ColorUtils.logInfo("FastAnswerRepository", "Fallback to informal greeting responses");
      emitGreetingReplies(observer);
      return;
    }

    // An unsupported language ends in an error, while no reply falls back to the fixed replies.
    if (result.getStatus() == SmartReplySuggestionResult.STATUS_NOT_SUPPORTED_LANGUAGE) {
      ColorUtils.logInfo("FastAnswerRepository", "STATUS_NOT_SUPPORTED_LANGUAGE");
      observer.onError(new Throwable("language not supported, smart reply skipped"));
    } else if (result.getStatus() == SmartReplySuggestionResult.STATUS_NO_REPLY) {
      ColorUtils.logInfo("FastAnswerRepository", "STATUS_NO_REPLY");
      emitFallbackReplies(observer, message);
    }
  }

  /**
   * Any model failure is treated like having no reply and goes to the fallback replies, subject to
   * the sentiment check.
   */
  private void handleSmartReplyFailure(Observer observer, String message, Exception e) {
    ColorUtils.logInfo("FastAnswerRepository", "addOnFailureListener");
    emitFallbackReplies(observer, message);
  }

  private String normalizeText(String message) {
    // The class admits letters of either case, whitespace and . ! ? , ; and lowercasing happens
    // after matching. A match of "wassup, bro!!" becomes "wassup bro".
    final String regex = "([a-zA-Z\\s\\.!\\?,;]+)";
    // A null or blank match makes the method return an empty string, which never matches a
    // greeting.
    final String matchGroup = Utils.matchGroup(message, regex);
    if (!Utils.isNullOrBlank(matchGroup)) {
      return matchGroup
          .replaceAll("[\\.!\\?,;]+", " ")
          .replaceAll("\\s+", " ")
          .toLowerCase()
          .trim();
    }
    return "";
  }

  /**
   * A message judged negative ends the stream with an error instead of the upbeat defaults;
   * otherwise three fixed replies are emitted and the stream completes.
   */
  private void emitFallbackReplies(Observer observer, String message) {
    if (AppServices.getInstance().getMmsHelper(context).isNegative(message)) {
      observer.onError(new Throwable("negative sentiment, smart reply skipped"));
      return;
    }
    observer.onNext("Sounds good");
    observer.onNext("Really?");
    observer.onNext("I'm not sure");
    observer.onComplete();
  }

  /**
   * Emits three fixed casual replies and completes, with no sentiment check.
   */
  private void emitGreetingReplies(Observer observer) {
    observer.onNext("Yo");
    observer.onNext("Wassup");
    observer.onNext("All good");
    observer.onComplete();
  }

  /**
   * Fetched once from AppServices and cached in the field for later calls.
   */
  private LanguageDetector getLanguageIdentifier() {
    if (languageIdentifier == null) {
      languageIdentifier = AppServices.getInstance().getSmsSender();
    }
    return languageIdentifier;
  }
}
