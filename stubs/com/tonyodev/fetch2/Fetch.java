// Stand-in for Fetch2's com.tonyodev.fetch2.Fetch (tonyofrancis/Fetch, served by no registry here):
// a download manager. Each request's url is fetched through the OkHttp downloader on a background
// thread (as many at once as the configuration allows, higher priority first) and written to the
// request's file. Downloads are kept per namespace with their status, group, tag and extras (in a
// small JSON file under the app's files dir, so they outlive the process; unfinished ones start
// again), and every Fetch of the same namespace sees them. Listeners and the Func callbacks are
// called on the main thread.
package com.tonyodev.fetch2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.tonyodev.fetch2core.DownloadBlock;
import com.tonyodev.fetch2core.Func;
import com.tonyodev.fetch2core.MutableExtras;
import com.tonyodev.fetch2okhttp.OkHttpDownloader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import kotlin.Pair;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class Fetch {

    /** Fetch.Impl.getInstance, the form the library's Java callers use. */
    public static final class Impl {
        private Impl() {
        }

        public static Fetch getInstance(FetchConfiguration configuration) {
            return Fetch.getInstance(configuration);
        }
    }

    public static Fetch getInstance(FetchConfiguration configuration) {
        return new Fetch(Store.of(configuration));
    }

    private final Store store;

    private Fetch(Store store) {
        this.store = store;
    }

    public Fetch addListener(FetchListener listener) {
        if (!store.listeners.contains(listener)) store.listeners.add(listener);
        return this;
    }

    public Fetch removeListener(FetchListener listener) {
        store.listeners.remove(listener);
        return this;
    }

    /** Adds the requests (replacing a download with the same id) and starts them. */
    public Fetch enqueue(List<Request> requests, Func<List<Pair<Request, Error>>> func) {
        List<Pair<Request, Error>> result = new ArrayList<>();
        List<Download> added = new ArrayList<>();
        synchronized (store) {
            for (Request request : requests) {
                Download download = new Download(request);
                store.downloads.put(download.id, download);
                added.add(download);
                result.add(new Pair<>(request, Error.NONE));
            }
            store.save();
        }
        for (Download download : added) {
            store.notify(download, Event.ADDED);
            store.queue(download);
        }
        if (func != null) store.main.post(() -> func.call(result));
        return this;
    }

    public Fetch getDownloadsInGroup(int group, Func<List<Download>> func) {
        List<Download> list = new ArrayList<>();
        synchronized (store) {
            for (Download d : store.downloads.values()) if (d.group == group) list.add(d.copy());
        }
        store.main.post(() -> func.call(list));
        return this;
    }

    public Fetch getDownloadsWithStatus(List<Status> statuses, Func<List<Download>> func) {
        List<Download> list = new ArrayList<>();
        synchronized (store) {
            for (Download d : store.downloads.values()) if (statuses.contains(d.status)) list.add(d.copy());
        }
        store.main.post(() -> func.call(list));
        return this;
    }

    /** Forgets the download and deletes its file. */
    public Fetch delete(int id) {
        Download download;
        synchronized (store) {
            download = store.downloads.remove(id);
            if (download == null) return this;
            store.save();
        }
        new File(download.file).delete();
        store.notify(download, Event.DELETED);
        return this;
    }

    private enum Event { ADDED, QUEUED, STARTED, PROGRESS, COMPLETED, ERROR, DELETED }

    /** The downloads of one namespace, shared by every Fetch of that namespace. */
    private static final class Store {
        private static final Map<String, Store> STORES = new HashMap<>();
        private static final AtomicLong SEQUENCE = new AtomicLong();

        final Map<Integer, Download> downloads = new LinkedHashMap<>();
        final List<FetchListener> listeners = new CopyOnWriteArrayList<>();
        final Handler main = new Handler(Looper.getMainLooper());
        private final File saveFile;
        private final ThreadPoolExecutor executor;
        private volatile OkHttpDownloader downloader;

        static synchronized Store of(FetchConfiguration configuration) {
            File file = new File(new File(configuration.appContext.getFilesDir(), "fetch2"),
                    configuration.namespace + ".json");
            Store store = STORES.get(file.getAbsolutePath());
            if (store == null) {
                store = new Store(file, configuration.concurrentLimit);
                STORES.put(file.getAbsolutePath(), store);
                store.downloader = configuration.downloader;
                store.load();
            } else if (configuration.downloader != null) {
                store.downloader = configuration.downloader;
            }
            return store;
        }

        private Store(File saveFile, int concurrentLimit) {
            this.saveFile = saveFile;
            executor = new ThreadPoolExecutor(concurrentLimit, concurrentLimit, 30, TimeUnit.SECONDS,
                    new PriorityBlockingQueue<>(), r -> {
                        Thread t = new Thread(r, "fetch2-" + saveFile.getName());
                        t.setDaemon(true);
                        return t;
                    });
            executor.allowCoreThreadTimeOut(true);
        }

        void queue(Download download) {
            synchronized (this) {
                if (downloads.get(download.id) != download) return;
                download.status = Status.QUEUED;
                save();
            }
            notify(download, Event.QUEUED);
            executor.execute(new Task(download, SEQUENCE.incrementAndGet()));
        }

        /** Calls the listeners on the main thread with a snapshot taken now. */
        void notify(Download download, Event event, Object... args) {
            Download snapshot;
            synchronized (this) {
                snapshot = download.copy();
            }
            main.post(() -> {
                for (FetchListener l : listeners) {
                    switch (event) {
                        case ADDED: l.onAdded(snapshot); break;
                        // waitingOnNetwork is always false because this stub never waits for a
                        // network, whereas Fetch holds a download until the configured network
                        // type is available.
                        case QUEUED: l.onQueued(snapshot, false); break;
                        // Fetch passes the download's real blocks and their count here; this stub
                        // always reports no blocks, with a count of one.
                        case STARTED: l.onStarted(snapshot, Collections.<DownloadBlock>emptyList(), 1); break;
                        case PROGRESS: l.onProgress(snapshot, (Long) args[0], (Long) args[1]); break;
                        case COMPLETED: l.onCompleted(snapshot); break;
                        case ERROR: l.onError(snapshot, snapshot.error, (Throwable) args[0]); break;
                        case DELETED: l.onDeleted(snapshot); break;
                    }
                }
            });
        }

        private void download(Download download) {
            synchronized (this) {
                if (downloads.get(download.id) != download || download.status != Status.QUEUED) return;
                download.status = Status.DOWNLOADING;
                save();
            }
            notify(download, Event.STARTED);
            OkHttpDownloader client = downloader != null ? downloader : new OkHttpDownloader();
            File out = new File(download.file);
            try (Response response = client.execute(download.url)) {
                if (!response.isSuccessful()) {
                    fail(download, response.code() == 404 ? Error.HTTP_NOT_FOUND : Error.REQUEST_NOT_SUCCESSFUL,
                            new IOException("HTTP " + response.code() + " for " + download.url));
                    return;
                }
                ResponseBody body = response.body();
                synchronized (this) {
                    download.total = body.contentLength();
                }
                File parent = out.getParentFile();
                if (parent != null) parent.mkdirs();
                long start = SystemClock.elapsedRealtime();
                long lastReport = start;
                try (InputStream in = body.byteStream(); OutputStream os = new FileOutputStream(out)) {
                    byte[] buffer = new byte[16 * 1024];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        if (!isCurrent(download)) break;
                        os.write(buffer, 0, n);
                        synchronized (this) {
                            download.downloaded += n;
                        }
                        long now = SystemClock.elapsedRealtime();
                        // Progress goes out at most every 500 ms here; Fetch uses the
                        // configuration's progress reporting interval instead.
                        if (now - lastReport >= 500) {
                            lastReport = now;
                            long perSecond = download.downloaded * 1000 / Math.max(1, now - start);
                            long eta = download.total > 0 && perSecond > 0
                                    ? (download.total - download.downloaded) * 1000 / perSecond : -1;
                            notify(download, Event.PROGRESS, eta, perSecond);
                        }
                    }
                }
            } catch (FileNotFoundException e) {
                fail(download, Error.FILE_NOT_CREATED, e);
                return;
            } catch (IOException e) {
                fail(download, Error.UNKNOWN_IO_ERROR, e);
                return;
            }
            synchronized (this) {
                if (downloads.get(download.id) != download) {
                    // Deleted or replaced while it was being fetched.
                    if (!downloads.containsKey(download.id)) out.delete();
                    return;
                }
                download.status = Status.COMPLETED;
                download.total = download.downloaded;
                save();
            }
            notify(download, Event.COMPLETED);
        }

        private void fail(Download download, Error error, Throwable throwable) {
            Log.w("Fetch", "download failed: " + download.url, throwable);
            synchronized (this) {
                if (downloads.get(download.id) != download) return;
                download.status = Status.FAILED;
                download.error = error;
                save();
            }
            notify(download, Event.ERROR, throwable);
        }

        synchronized boolean isCurrent(Download download) {
            return downloads.get(download.id) == download;
        }

        synchronized void save() {
            try {
                JSONArray array = new JSONArray();
                for (Download d : downloads.values()) {
                    JSONObject o = new JSONObject();
                    o.put("id", d.id);
                    o.put("url", d.url);
                    o.put("file", d.file);
                    o.put("group", d.group);
                    o.put("priority", d.priority.name());
                    o.put("tag", d.tag);
                    o.put("extras", new JSONObject(d.extras.getMap()));
                    o.put("status", d.status.name());
                    o.put("error", d.error.name());
                    o.put("downloaded", d.downloaded);
                    o.put("total", d.total);
                    array.put(o);
                }
                saveFile.getParentFile().mkdirs();
                Files.write(saveFile.toPath(), array.toString().getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                Log.w("Fetch", "could not save downloads", e);
            }
        }

        private void load() {
            if (!saveFile.exists()) return;
            List<Download> unfinished = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(new String(Files.readAllBytes(saveFile.toPath()), StandardCharsets.UTF_8));
                synchronized (this) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject o = array.getJSONObject(i);
                        MutableExtras extras = new MutableExtras();
                        JSONObject e = o.getJSONObject("extras");
                        for (Iterator<String> keys = e.keys(); keys.hasNext(); ) {
                            String key = keys.next();
                            extras.putString(key, e.getString(key));
                        }
                        Download d = new Download(o.getInt("id"), o.getString("url"), o.getString("file"),
                                o.getInt("group"), Priority.valueOf(o.getString("priority")),
                                o.isNull("tag") ? null : o.getString("tag"), extras,
                                Status.valueOf(o.getString("status")));
                        d.error = Error.valueOf(o.getString("error"));
                        d.downloaded = o.getLong("downloaded");
                        d.total = o.getLong("total");
                        downloads.put(d.id, d);
                        if (d.status == Status.ADDED || d.status == Status.QUEUED || d.status == Status.DOWNLOADING) {
                            d.status = Status.ADDED;
                            // Unfinished downloads start over from byte zero here; Fetch resumes a
                            // partial file with range requests when the server supports them.
                            d.downloaded = 0;
                            unfinished.add(d);
                        }
                    }
                }
            } catch (Exception e) {
                Log.w("Fetch", "could not read saved downloads", e);
            }
            for (Download d : unfinished) queue(d);
        }

        /** Runs downloads by priority (higher first), then in the order they were queued. */
        private final class Task implements Runnable, Comparable<Task> {
            final Download download;
            final long sequence;

            Task(Download download, long sequence) {
                this.download = download;
                this.sequence = sequence;
            }

            @Override
            public void run() {
                download(download);
            }

            @Override
            public int compareTo(Task other) {
                int byPriority = Integer.compare(other.download.priority.getValue(), download.priority.getValue());
                return byPriority != 0 ? byPriority : Long.compare(sequence, other.sequence);
            }
        }
    }
}
