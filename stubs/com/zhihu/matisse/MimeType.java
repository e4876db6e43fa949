// Replacement for Matisse's MIME type set (the library is not served).
package com.zhihu.matisse;

public enum MimeType {
    JPEG("image/jpeg"),
    PNG("image/png");

    final String type;

    MimeType(String type) {
        this.type = type;
    }
}
