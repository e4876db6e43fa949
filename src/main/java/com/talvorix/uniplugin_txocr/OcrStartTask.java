/*
 * Carries the display options and callback captured by OCRModule.ocr until the permission request
 * answers. On a grant it builds the scanner UI through UiConfigBuilder and starts the SDK scan.
 * The scan gets an OcrResultListener bound to this task, and the listener later reads module and
 * callback from it. On a denial it replies with code -2, and every reply is written into the
 * module's shared result object.
 */
package com.talvorix.uniplugin_txocr;

import android.app.Activity;

import com.talvorix.uniplugin_txocr.config.UiConfigBuilder;
import com.tencent.ocr.sdk.common.OcrSDKKit;
import com.tencent.ocr.sdk.common.OcrType;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

class OcrStartTask implements PermissionCallback {

    final OCRModule module;
    final Activity activity;
    final OcrType ocrType;
    final String themeColor, dialogConfirmColor, cardSuccessColor,hintTextSuccessColor,navTitle,autoTimeOutHintText,statusBarColor,showTipsText,dialogTextColor,dialogCancelColor,dialogCancelText,dialogConfirmText;
    /**
     * Boxed because OCRModule reads them with getBoolean, so each is null when the page omitted
     * the key.
     */
    final Boolean showTitleBar,showTips,showStatusBar,showDialogTitle,flashEnable,showTipsIcon,showTipsBackground;
    /**
     * Primitive because OCRModule reads them with getBooleanValue, so an omitted key arrives as
     * false.
     */
    final boolean albumEnable,isHorizontal;
    final UniJSCallback callback;

    OcrStartTask(OCRModule module, Activity activity,
                 final OcrType ocrType,final String themeColor,
                 final String dialogConfirmColor,final String cardSuccessColor,
                 final String hintTextSuccessColor,final String navTitle,final String autoTimeOutHintText,
                 final boolean albumEnable, final boolean isHorizontal,final String statusBarColor,
                 final Boolean showTitleBar,final Boolean showTips, final String showTipsText, final Boolean showStatusBar,
                 final String dialogTextColor,final Boolean showDialogTitle,final String dialogCancelColor,final String dialogCancelText,
                 final String dialogConfirmText, final Boolean flashEnable,final Boolean showTipsIcon,final Boolean showTipsBackground, final UniJSCallback callback) {
        this.module = module;
        this.activity = activity;
        this.ocrType = ocrType;
        this.themeColor =themeColor;
        this.dialogConfirmColor = dialogConfirmColor;
        this.cardSuccessColor = cardSuccessColor;
        this.hintTextSuccessColor = hintTextSuccessColor;
        this.navTitle = navTitle;
        this.autoTimeOutHintText = autoTimeOutHintText;
        this.albumEnable = albumEnable;
        this.isHorizontal = isHorizontal;
        this.statusBarColor = statusBarColor;
        this.showTitleBar = showTitleBar;
        this.showTips = showTips;
        this.showTipsText = showTipsText;
        this.showStatusBar = showStatusBar;
        this.dialogTextColor = dialogTextColor;
        this.showDialogTitle = showDialogTitle;
        this.dialogCancelText = dialogCancelText;
        this.dialogCancelColor = dialogCancelColor;
        this.dialogConfirmText = dialogConfirmText;
        this.flashEnable = flashEnable;
        this.showTipsIcon = showTipsIcon;
        this.showTipsBackground = showTipsBackground;
        this.callback = callback;
    }

    /**
     * Called from OCRModule.requestPermissions, where result is true only after a full grant; the
     * SDK has already been initialised by ocr before the request was made.
     */
    @Override
    public void onPermissionResult(boolean result, boolean never) {
        if (result) {
            try {
                // The listener keeps a reference to this task, so module and callback stay
                // reachable until the SDK answers.
                OcrSDKKit.getInstance().startProcessOcr(activity, ocrType, UiConfigBuilder.getInstance().configure(
                                themeColor,
                                dialogConfirmColor,
                                cardSuccessColor,
                                hintTextSuccessColor,
                                navTitle,
                                autoTimeOutHintText,
                                albumEnable,
                                isHorizontal,
                                statusBarColor,
                                showTitleBar,
                                showTips,
                                showTipsText,
                                showStatusBar,
                                dialogTextColor,
                                showDialogTitle,
                                dialogCancelColor,
                                dialogCancelText,
                                dialogConfirmText,
                                flashEnable,
                                showTipsIcon,
                                showTipsBackground
                        ).getConfigUi(),
                        new OcrResultListener(this));
            } catch (IllegalArgumentException e) {
                // A malformed colour option is answered like ocr's other invalid arguments.
                module.result.put("code",-1);
                module.result.put("msg","非法参数，请检查您配置的属性数据类型是否正确！");
                if (callback != null) {
                    callback.invokeAndKeepAlive(module.result);
                }
            }
        } else {
            // never is forwarded from XXPermissions' onDenied and returned to the page alongside
            // code -2.
            module.result.put("code",-2);
            module.result.put("msg","权限申请被拒绝");
            module.result.put("never",never);
            callback.invokeAndKeepAlive(module.result);
        }
    }
}
