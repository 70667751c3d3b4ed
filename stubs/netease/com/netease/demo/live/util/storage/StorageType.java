// Stand-in for the live demo module's StorageType (com.netease.demo.live.util.storage): the kinds of
// folders StorageUtil keeps, each a sub-folder of the storage root.
package com.netease.demo.live.util.storage;

public enum StorageType {
    TYPE_LOG("log/");

    private final String path;

    StorageType(String path) {
        this.path = path;
    }

    public String getStoragePath() {
        return path;
    }
}
