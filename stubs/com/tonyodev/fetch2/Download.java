// Stand-in for Fetch2's com.tonyodev.fetch2.Download (tonyofrancis/Fetch): what Fetch knows of one
// download. Listeners and queries receive snapshots; Fetch keeps the live record.
package com.tonyodev.fetch2;

import android.net.Uri;

import com.tonyodev.fetch2core.Extras;

import java.io.File;

public class Download {

    final int id;
    final String url;
    final String file;
    final int group;
    final Priority priority;
    final String tag;
    final Extras extras;
    Status status;
    Error error = Error.NONE;
    long downloaded;
    long total = -1;

    Download(Request request) {
        this(request.getId(), request.getUrl(), request.getFile(), request.getGroupId(),
                request.getPriority(), request.getTag(), request.getExtras(), Status.ADDED);
    }

    Download(int id, String url, String file, int group, Priority priority, String tag,
             Extras extras, Status status) {
        this.id = id;
        this.url = url;
        this.file = file;
        this.group = group;
        this.priority = priority;
        this.tag = tag;
        this.extras = extras;
        this.status = status;
    }

    Download copy() {
        Download d = new Download(id, url, file, group, priority, tag, extras, status);
        d.error = error;
        d.downloaded = downloaded;
        d.total = total;
        return d;
    }

    public int getId() { return id; }
    public String getUrl() { return url; }
    public String getFile() { return file; }
    public Uri getFileUri() { return Uri.fromFile(new File(file)); }
    public int getGroup() { return group; }
    public Priority getPriority() { return priority; }
    public String getTag() { return tag; }
    public Extras getExtras() { return extras; }
    public Status getStatus() { return status; }
    public Error getError() { return error; }
    public long getDownloaded() { return downloaded; }
    public long getTotal() { return total; }

    /** Percent done, or -1 while the size is unknown. */
    public int getProgress() {
        if (status == Status.COMPLETED) return 100;
        if (total <= 0) return -1;
        return (int) (downloaded * 100 / total);
    }

    @Override
    public String toString() {
        return "Download(id=" + id + ", url=" + url + ", file=" + file + ", group=" + group
                + ", tag=" + tag + ", status=" + status + ", error=" + error + ", progress="
                + getProgress() + ")";
    }
}
