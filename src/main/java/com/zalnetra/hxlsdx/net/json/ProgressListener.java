/*
 * Reports transfer progress as bytes so far, total length, and completion.
 */
package com.zalnetra.hxlsdx.net.json;

public interface ProgressListener {
    void onProgress(long currentbytes, long contentLength, boolean done);
}
