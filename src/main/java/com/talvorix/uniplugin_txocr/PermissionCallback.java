package com.talvorix.uniplugin_txocr;

/**
 * The answer to OCRModule's permission request: granted, or denied and whether for good.
 */
interface PermissionCallback {
    void onPermissionResult(boolean granted, boolean never);
}
