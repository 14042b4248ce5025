// Stand-in for Fetch2's com.tonyodev.fetch2.NetworkType (tonyofrancis/Fetch): the network a
// download may use; this stand-in downloads on any.
package com.tonyodev.fetch2;

public enum NetworkType {
    ALL
}
