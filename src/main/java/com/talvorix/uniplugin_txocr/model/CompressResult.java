package com.talvorix.uniplugin_txocr.model;

/**
 * A compressed image as base64, with its size before and after, in KB.
 */
public class CompressResult {
    private final String base64;
    private final long originalSize;
    private final long compressedSize;

    public CompressResult(String base64, long originalSize, long compressedSize) {
        this.base64 = base64;
        this.originalSize = originalSize;
        this.compressedSize = compressedSize;
    }

    public String getBase64() {
        return base64;
    }

    public long getOriginalSize() {
        return originalSize;
    }

    public long getCompressedSize() {
        return compressedSize;
    }
}
