// Stand-in for Fast Android Networking's UploadProgressListener: bytes of the request body sent so far.
package com.androidnetworking.interfaces;

public interface UploadProgressListener {
    void onProgress(long bytesUploaded, long totalBytes);
}
