/*
 * Receives the list of output file paths when a batch of images has been watermarked.
 */
package com.lorvitor.uniplugin.wmarkcamera.callback;

import java.util.List;

public interface AddWatermarkCallback {
    public void onResult(List<String> paths);
}
