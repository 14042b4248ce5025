// Stand-in for Fetch2's com.tonyodev.fetch2.Error (tonyofrancis/Fetch): why a download failed;
// NONE when it did not.
package com.tonyodev.fetch2;

public enum Error {
    NONE(0), UNKNOWN_IO_ERROR(1), HTTP_NOT_FOUND(2), REQUEST_NOT_SUCCESSFUL(3), FILE_NOT_CREATED(4);

    private final int value;

    Error(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
