package com.gallerex.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import com.galberio.eventapp.BuildConfig;
import com.gallerex.android.api.RetroService;
import com.gallerex.android.download.DownloadsActivity;
import com.gallerex.android.util.BusProvider;
import com.gallerex.android.util.Constants;
import com.gallerex.android.util.FileUtils;
import com.gallerex.android.util.PrefUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.Okio;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import timber.log.Timber;

public class DownloadService extends Service {

  private static final String NAME = DownloadService.class.getSimpleName();

  private ServiceHandler mServiceHandler;

  private Looper mServiceLooper;

  /**
   * Shared by all downloads of this service instance and built once in onCreate from the token
   * read at that moment.
   */
  private OkHttpClient okHttpClient;

  private final class ServiceHandler extends Handler {
    public ServiceHandler(Looper looper) {
      super(looper);
    }

    @Override
    public void handleMessage(Message msg) {

      super.handleMessage(msg);

      // Reads the same three extras as the pool task in onStartCommand; a missing directory index
      // reads as 0.
      String url = msg.getData().getString("current_download_url");
      String eventId = msg.getData().getString("current_event_id");
      int index = msg.getData().getInt("current_directory_index");

      if (url != null && !TextUtils.isEmpty(url)) {
        startOkHttpDownload(url, eventId, index);
      }
    }
  }

  @Override public void onCreate() {
    super.onCreate();
    // Background priority keeps this thread's work from competing with the UI thread.
    HandlerThread thread = new HandlerThread(NAME, Process.THREAD_PRIORITY_BACKGROUND);
    thread.start();
    mServiceLooper = thread.getLooper();
    mServiceHandler = new ServiceHandler(mServiceLooper);

    String prefBearerToken = PrefUtils.getPrefBearerToken(this);

    okHttpClient = RetroService.createOkHttpClientV2(prefBearerToken);
  }

  /**
   * Created lazily on the first start command and reused for every later one while this service
   * instance lives.
   */
  private ThreadPoolExecutor threadPoolExecutor;

  @Override public int onStartCommand(Intent intent, int flags, int startId) {

    int CORE_COUNT = Runtime.getRuntime().availableProcessors();

    if (threadPoolExecutor == null) {
      // Core and maximum sizes are both twice the processor count, so 4 cores give a fixed 8
      // threads. With the unbounded LinkedBlockingQueue, extra tasks wait instead of being
      // rejected, and the 60-second keep-alive never applies because no thread exceeds the core
      // size.
      threadPoolExecutor = new ThreadPoolExecutor(CORE_COUNT * 2, CORE_COUNT * 2, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
    }

    Message msg = mServiceHandler.obtainMessage();

    // An intent without extras starts no download.
    if (intent != null && intent.getExtras() != null) {

      Bundle args = intent.getExtras();

      msg.arg1 = startId;
      msg.setData(args);

      // The task only builds and enqueues the request; the transfer and file writing happen later
      // on OkHttp's dispatcher threads, so the pool thread is free as soon as the call is queued.
      threadPoolExecutor.execute(() -> {

        String url = msg.getData().getString("current_download_url");
        String eventId = msg.getData().getString("current_event_id");
        int index = msg.getData().getInt("current_directory_index");

        if (url != null && !TextUtils.isEmpty(url)) {
          startOkHttpDownload(url, eventId, index);
        }
      });
    }

    // If the process is killed, the system does not restart the service to redeliver pending
    // downloads.
    return START_NOT_STICKY;
  }

  // binding is not supported
  @Override public IBinder onBind(Intent intent) {
    throw null;
  }

  @Override public void onDestroy() {

    mServiceLooper.quit();

    stopForeground(true);

    // Queued calls are cancelled as well as running ones so none starts after the service is gone;
    // OkHttp reports each cancelled call to onFailure with the message "Canceled", which the
    // failure branch checks.
    for (Call call : okHttpClient.dispatcher().queuedCalls()) {
      call.cancel();
    }

    for (Call call : okHttpClient.dispatcher().runningCalls()) {
      call.cancel();
    }

    super.onDestroy();
  }

  /**
   * Both paths go through getCanonicalPath, so ".." segments and symbolic links are resolved
   * before the prefix test. The trailing separator keeps a sibling such as .../filesX from
   * matching .../files, and an I/O error counts as outside.
   */
  private boolean isInsideFilesDir(File file) {
    try {
      String basePath = getFilesDir().getCanonicalPath() + File.separator;
      return file.getCanonicalPath().startsWith(basePath);
    } catch (IOException e) {
      return false;
    }
  }

  private void startOkHttpDownload(String url, String eventId, int index) {

    PrefUtils.getPrefBearerToken(this);

    // Directory and file name are derived from the URL and event id before the request is sent;
    // the file name later decides whether the body is treated as PDF, HTML or raw bytes.
    final String directoriesCreatedPath = FileUtils.getPathDirectoriesCreatedFromUrl(this, url, eventId);

    final String fileName = FileUtils.getFileNameFromPath(url, eventId);

    try {

      if (url.contains("/./")) {
        url = url.replace("/./", "/");
      }

      Request request = new Request.Builder().url(url).build();

      okHttpClient.newCall(request).enqueue(new Callback() {
        @Override public void onFailure(Call call, IOException e) {

          Timber.d(e);

          // Initial downloads set no error flag. For refresh and reset, a cancellation such as one
          // caused by onDestroy also leaves the flag unset.
          if (DownloadsActivity.getDownloadType() != Constants.DOWNLOAD_INITIAL) {
            if (DownloadsActivity.getDownloadType() == Constants.DOWNLOAD_REFRESH && !"Canceled".equals(e.getLocalizedMessage())) {
              DownloadsActivity.displayRefreshFilesError = true;
            } else if (DownloadsActivity.getDownloadType() == Constants.DOWNLOAD_RESET && !"Canceled".equals(e.getLocalizedMessage())) {
              DownloadsActivity.displayResetFilesError = true;
            }
          }

          BusProvider.getInstance().post(new DownloadsEvent(DownloadsEvent.DOWNLOAD_SUCCESS, index));
        }

        @Override public void onResponse(Call call, Response response) {

          if (response.isSuccessful()) {

            String fileNameFormatted = fileName;

            // A name carrying this query is stored under the fixed name notifications-list.html.
            if (fileNameFormatted.contains("notifications-list?api_auth_token")) {
              fileNameFormatted = "notifications-list.html";
            }

            File file = new File(directoriesCreatedPath, fileNameFormatted);

            // No file is written when the derived path resolves outside getFilesDir(); the
            // response is closed and DOWNLOAD_ERROR is posted for this index.
            if (!isInsideFilesDir(file)) {
              response.close();

              BusProvider.getInstance().post(new DownloadsEvent(DownloadsEvent.DOWNLOAD_ERROR, index));
              return;
            }

            file.setReadable(true, false);

            BufferedSink bufferedSink;

            try {

              // Opening the sink creates or truncates the file before any body is read, so a
              // failure later in this block can leave a partial file behind.
              bufferedSink = Okio.buffer(Okio.sink(file));

              ResponseBody responseBody = response.body();

              //if pdf write file bytes
              if (responseBody != null && fileName.contains(".pdf")) {

                // PDF bytes are streamed from the body to the file without holding the whole
                // document in memory.
                InputStream pdfInputStream = responseBody.byteStream();

                if (bufferedSink.isOpen()) {
                  bufferedSink.writeAll(Okio.source(pdfInputStream));
                }
              }

              //change path to load htmls offline
              if (fileName.contains(".html")) {

                // If reading the body fails, the catch below reports DOWNLOAD_ERROR for this index.
                String htmlStringContents = response.body().string();

                Document doc = Jsoup.parse(htmlStringContents, "UTF-8");

                //add js to hide header on download
                if (Constants.enableWebViewNativeHeader) {
                  // When the flag is on, the saved page gets a script that hides the .top-nav
                  // element once loaded.
                  doc.head().append("<script>var style = document.createElement('style'); style.innerHTML = '.top-nav { visibility: hidden;}'; document.head.appendChild(style);</script>");
                }

                Elements elements = doc.getAllElements();
                for (Element element : elements) {
                  for (Attribute attribute : element.attributes()) {

                    String attributeKey = attribute.getKey();

                    // These attributes keep their remote values, so form actions, the manifest and
                    // data-load-url still point at the server.
                    if (attributeKey.equals("action") || attributeKey.equals("manifest") || attributeKey.equals("data-load-url")) {
                      continue;
                    }

                    String attributeValue = attribute.getValue()
                        .replaceAll(BuildConfig.BASE_URL + File.separator, "file://" + getFilesDir().getAbsolutePath() + File.separator)
                        .replaceAll(BuildConfig.HTTPS_URL + File.separator, "file://" + getFilesDir().getAbsolutePath() + File.separator)
                        .replaceAll(BuildConfig.HTTPS_ASSETS_URL_ALT + File.separator, "file://" + getFilesDir().getAbsolutePath() + File.separator)
                        .replaceAll(BuildConfig.HTTP_ASSETS_URL + File.separator, "file://" + getFilesDir().getAbsolutePath() + File.separator)
                        .replaceAll(BuildConfig.HTTPS_ASSETS_URL + File.separator, "file://" + getFilesDir().getAbsolutePath() + File.separator)
                        .replaceAll(BuildConfig.HTTP_ASSETS_URL_ALT + File.separator, "file://" + getFilesDir().getAbsolutePath() + File.separator)
                        .replaceAll(BuildConfig.HTTPS_ASSETS_PRIVATE_URL + File.separator, "file://" + getFilesDir().getAbsolutePath() + File.separator)
                        .replaceAll(BuildConfig.HTTPS_ASSETS_PRIVATE_URL_ALT + File.separator, "file://" + getFilesDir().getAbsolutePath() + File.separator)
                        .replaceAll(BuildConfig.GCP_URL + File.separator, "file://" + getFilesDir().getAbsolutePath() + File.separator)
                        .replaceAll("http://app.mtgarchitect.com" + File.separator, "file://" + getFilesDir().getAbsolutePath() + File.separator)
                        .replaceAll("https://app.mtgarchitect.com" + File.separator, "file://" + getFilesDir().getAbsolutePath() + File.separator);

                    // make root-relative asset paths point to the local files dir
                    if (attributeKey.equalsIgnoreCase("href") || attributeKey.equalsIgnoreCase("src")) {

                      if ((attributeValue.startsWith("/css/") || attributeValue.startsWith("/js/") || attributeValue.startsWith("/events/")) && !attributeValue.contains("file://" + getFilesDir().getAbsolutePath())) {
                        attributeValue = "file://" + getFilesDir().getAbsolutePath() + attributeValue;
                      }
                    }

                    // An attribute whose rewritten value mentions user_avatars keeps its original
                    // value unchanged.
                    if (!attributeValue.contains("user_avatars")) {
                      attribute.setValue(attributeValue);
                    }
                  }
                }

                if (bufferedSink != null) {
                  // The modified document, not the raw body, is written as UTF-8.
                  bufferedSink.writeUtf8(doc.toString());
                }
              } else {

                // Files that are not HTML are copied byte for byte from the body source.
                if (bufferedSink != null && response.body() != null && bufferedSink.isOpen()) {
                  bufferedSink.writeAll(response.body().source());
                }
              }

              // Closing flushes the sink's buffer; without it the tail of the file may never reach
              // disk.
              if (bufferedSink.isOpen()) {
                bufferedSink.close();
              }

              if (response.body() != null) {
                response.body().close();
              }

              BusProvider.getInstance().post(new DownloadsEvent(DownloadsEvent.DOWNLOAD_SUCCESS, index));
            } catch (Exception e) {
              Timber.e(e);

              BusProvider.getInstance().post(new DownloadsEvent(DownloadsEvent.DOWNLOAD_ERROR, index));
            }
          } else {

            BusProvider.getInstance().post(new DownloadsEvent(DownloadsEvent.DOWNLOAD_SUCCESS, index));
          }
        }
      });
    } catch (Exception e) {
      // Request.Builder.url throws here for a malformed URL.
      BusProvider.getInstance().post(new DownloadsEvent(DownloadsEvent.DOWNLOAD_ERROR, index));
    }
  }
}
