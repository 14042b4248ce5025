// Stand-in for Fetch2's com.tonyodev.fetch2.Request (tonyofrancis/Fetch): a url to download to a
// file. Its id is known at once (from url and file), so callers can record it before enqueueing.
package com.tonyodev.fetch2;

import android.net.Uri;

import com.tonyodev.fetch2core.Extras;
import com.tonyodev.fetch2core.MutableExtras;

import java.io.File;

/**
 * Unlike Fetch2's Request, which also carries headers set through addHeader, this stub keeps only
 * url, file, priority, network, group, tag and extras.
 */
public class Request {

    private final String url;
    private final String file;
    private final int id;
    private Priority priority = Priority.NORMAL;
    private NetworkType networkType = NetworkType.ALL;
    private int groupId = 0;
    private String tag = null;
    private Extras extras = new MutableExtras();

    public Request(String url, String file) {
        this.url = url;
        this.file = file;
        this.id = url.hashCode() * 31 + file.hashCode();
    }

    public int getId() { return id; }
    public String getUrl() { return url; }
    public String getFile() { return file; }
    public Uri getFileUri() { return Uri.fromFile(new File(file)); }
    public Priority getPriority() { return priority; }
    public void setPriority(Priority priority) { this.priority = priority; }
    public NetworkType getNetworkType() { return networkType; }
    public void setNetworkType(NetworkType networkType) { this.networkType = networkType; }
    public int getGroupId() { return groupId; }
    public void setGroupId(int groupId) { this.groupId = groupId; }
    public String getTag() { return tag; }
    public void setTag(String tag) { this.tag = tag; }
    public Extras getExtras() { return extras; }
    public void setExtras(Extras extras) { this.extras = extras; }
}
