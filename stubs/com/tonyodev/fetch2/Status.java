// Stand-in for Fetch2's com.tonyodev.fetch2.Status (tonyofrancis/Fetch): the state of a download.
package com.tonyodev.fetch2;

public enum Status {
    ADDED, QUEUED, DOWNLOADING, PAUSED, COMPLETED, FAILED
}
