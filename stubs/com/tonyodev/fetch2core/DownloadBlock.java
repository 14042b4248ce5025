// Stand-in for Fetch2's com.tonyodev.fetch2core.DownloadBlock (tonyofrancis/Fetch): one part of a
// download split into blocks. This stand-in downloads each file in one piece, so onStarted
// receives an empty list of blocks.
package com.tonyodev.fetch2core;

public interface DownloadBlock {
}
