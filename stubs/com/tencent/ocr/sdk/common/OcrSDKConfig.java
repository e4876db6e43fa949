// Stand-in for the Tencent OCR SDK's config and its builder; it holds the values it is given.
package com.tencent.ocr.sdk.common;

import android.graphics.Point;

/**
 * The builder fills this one config object, and build hands back that same object each time, so a
 * later setter call changes a config already built. The three compress getters return fixed values
 * that nothing in the builder can set.
 */
public class OcrSDKConfig {
    public String secretId, secretKey, tempToken;
    public OcrType ocrType;
    public LanguageStyle languageStyle;
    public OcrModeType modeType;
    public boolean cropIdCard, cropPortrait, copyWarn, borderCheckWarn, reshootWarn, detectPsWarn, tempIdWarn,
            invalidDateWarn, quality, reflectWarn, multiCardDetect;
    public int autoTimeout;

    public static Builder newBuilder(String secretId, String secretKey, String tempToken) {
        Builder builder = new Builder();
        builder.config.secretId = secretId;
        builder.config.secretKey = secretKey;
        builder.config.tempToken = tempToken;
        return builder;
    }

    public int getCompressLevel() {
        return 0;
    }

    public Point getMinCompressSize() {
        return null;
    }

    public int getMinCompressUpperLimitKb() {
        return 1024;
    }

    public static class Builder {
        final OcrSDKConfig config = new OcrSDKConfig();

        public Builder setOcrType(OcrType v) { config.ocrType = v; return this; }
        public Builder setLanguageStyle(LanguageStyle v) { config.languageStyle = v; return this; }
        public Builder setCropIdCard(boolean v) { config.cropIdCard = v; return this; }
        public Builder setCropPortrait(boolean v) { config.cropPortrait = v; return this; }
        public Builder setCopyWarn(boolean v) { config.copyWarn = v; return this; }
        public Builder setBorderCheckWarn(boolean v) { config.borderCheckWarn = v; return this; }
        public Builder setReshootWarn(boolean v) { config.reshootWarn = v; return this; }
        public Builder setDetectPsWarn(boolean v) { config.detectPsWarn = v; return this; }
        public Builder setTempIdWarn(boolean v) { config.tempIdWarn = v; return this; }
        public Builder setInvalidDateWarn(boolean v) { config.invalidDateWarn = v; return this; }
        public Builder setQuality(boolean v) { config.quality = v; return this; }
        public Builder setReflectWarn(boolean v) { config.reflectWarn = v; return this; }
        public Builder setAutoTimeout(int v) { config.autoTimeout = v; return this; }
        public Builder setMultiCardDetect(boolean v) { config.multiCardDetect = v; return this; }
        public Builder setModeType(OcrModeType v) { config.modeType = v; return this; }

        public OcrSDKConfig build() {
            return config;
        }
    }
}
