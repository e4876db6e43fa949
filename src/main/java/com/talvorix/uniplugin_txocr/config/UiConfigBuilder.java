/*
 * Keeps one lazily created builder for the whole process: configure builds a fresh CustomConfigUi
 * from string and Boolean options, and getConfigUi returns whatever the latest configure built.
 * Empty strings and null Booleans fall back to defaults. Colour strings go through
 * Color.parseColor, so they must be in a form it accepts. Each configure call replaces the
 * previous config rather than merging into it.
 */
package com.talvorix.uniplugin_txocr.config;

import android.graphics.Color;
import android.text.TextUtils;

import com.talvorix.uniplugin_txocr.R;
import com.tencent.ocr.sdk.common.CustomConfigUi;

/**
 * UI设置
 */
public class UiConfigBuilder {


    /**
     * Null until configure is first called; every later configure call overwrites it.
     */
    private CustomConfigUi configUi;

    /**
     * With the holder idiom, the JVM initialises INSTANCE only when getInstance first touches
     * Holder, and class initialisation makes that creation happen once even across threads.
     */
    private static final class Holder{
        private static final UiConfigBuilder INSTANCE = new UiConfigBuilder();
    }

    public static UiConfigBuilder getInstance() {
        return UiConfigBuilder.Holder.INSTANCE;
    }

    /**
     * An empty text option gets a fixed default string, while an empty colour option leaves that
     * colour setter uncalled. The primitive showSelection and horizontal have no default and are
     * applied as passed.
     */
    public UiConfigBuilder configure(
            String backgroundColor, String btnYesColor, String frameColour, String buttonTxtColor,
            String title, String txtInfo, boolean showSelection, boolean horizontal, String statusBarColor,
            Boolean showTitle, Boolean showTips, String strTips, Boolean showStatusBar,
            String txtInfoColor,Boolean showTxtInfo,String buttonColor,String btnNoText, String btnYesText,
            Boolean showFlashLamp,Boolean showTipsIcon,Boolean showTipsBackground
    ) {
        /**参数说明： 1、主色调
         * 2、背景、按钮颜色
         * 3、是否显示相册按钮
         * 4、是否横向显示
         * 5、显示文字信息、tip的提示
         * 6、状态栏颜色
         *
         */
        configUi = new CustomConfigUi();

        //topbar 区域
        if (TextUtils.isEmpty(title)){
            configUi.setTitleBarText("身份证识别");
        }else{
            configUi.setTitleBarText(title);
        }
        // A null showTitle shows the title bar, so only Boolean.FALSE hides it.
        if (showTitle == null){
            configUi.setShowTitleBar(true);
        }else{
            configUi.setShowTitleBar(showTitle);
        }

        //toolbar的背景颜色
        if (!TextUtils.isEmpty(backgroundColor)) {
            // parseColor throws IllegalArgumentException on a malformed string such as "red1";
            // nothing here catches it, so it leaves configure and no config is returned.
            int color = Color.parseColor(backgroundColor);
            configUi.setTitleColor(color);
        }
        //提醒弹窗的文字
        if (TextUtils.isEmpty(txtInfo)){
            configUi.setRemindDialogText("识别超时，是否切换为手动拍照识别模式");
        }else{
            configUi.setRemindDialogText(txtInfo);
        }
        //提醒弹窗的文字颜色
        if (!TextUtils.isEmpty(txtInfoColor)) {
            int color = Color.parseColor(txtInfoColor);
            configUi.setRemindDialogTextColor(color);
        }

        // The same null-to-true fallback is used below for showTipsIcon, showTipsBackground,
        // showFlashLamp, showTips and showStatusBar.
        if (showTxtInfo == null){
            showTxtInfo = true;
        }
        configUi.setRemindDialogShowTitle(showTxtInfo);

        if (!TextUtils.isEmpty(btnNoText)) {
            configUi.setRemindDialogCancelText(btnNoText);
        }else{
            configUi.setRemindDialogCancelText("取消");
        }

        if (!TextUtils.isEmpty(buttonColor)) {
            int color = Color.parseColor(buttonColor);
            configUi.setRemindDialogCancelColor(color);
        }

        if (!TextUtils.isEmpty(btnYesText)) {
            configUi.setRemindDialogConfirmText(btnYesText);
        }else{
            configUi.setRemindDialogConfirmText("切换模式");
        }

        if (!TextUtils.isEmpty(btnYesColor)) {
            int color = Color.parseColor(btnYesColor);
            configUi.setRemindDialogConfirmColor(color);
        }

        if (!TextUtils.isEmpty(frameColour)) {
            int color = Color.parseColor(frameColour);
            configUi.setCardFrameColor(color);
        }

        if (!TextUtils.isEmpty(buttonTxtColor)) {
            int color = Color.parseColor(buttonTxtColor);
            configUi.setSuccessRemindTextColor(color);
        }


        if (showTipsIcon == null) {
            showTipsIcon = true;
        }
        configUi.setShowTipsIcon(showTipsIcon);
        if (showTipsBackground == null) {
            showTipsBackground = true;
        }
        configUi.setShowTipsBackground(showTipsBackground);

        /**
         * setRemoveAlbum: 代表是否显示相册，true表示不显示，false 表示显示。
         * setRemoveFlash: 代表是否显示闪光灯，true表示不显示，false 表示显示。
         */
        configUi.setRemoveAlbum(!showSelection);

        // Inverted because the setter means "remove": a true or null showFlashLamp gives
        // setRemoveFlash(false), which keeps the flash button.
        if (showFlashLamp == null) {
            showFlashLamp = true;
        }
        configUi.setRemoveFlash(!showFlashLamp);

        configUi.setLandscape(horizontal);


        if (!TextUtils.isEmpty(statusBarColor)) {
            configUi.setStatusBarColor(Color.parseColor(statusBarColor));
        }

        // These icon resources are fixed, ignore every option, and are set again on each call.
        configUi.setLightImageOffResId(R.mipmap.lyh_ocr_light_off);
        configUi.setLightImageOnResId(R.mipmap.lyh_ocr_light_on);
        configUi.setTakePicturesResId(R.mipmap.lyh_ocr_take_pictures);
        configUi.setImageSelectResId(R.mipmap.lyh_ocr_photo_album);

        if (showTips == null ) {
            showTips = true;
        }
        configUi.setShowTips(showTips);
        // Unlike the title and dialog texts, an empty strTips gets no default and the tips text is
        // left unset.
        if (!TextUtils.isEmpty(strTips)){
            configUi.setShowTipsText(strTips);
        }

        if (showStatusBar == null) {
            showStatusBar = true;
        }
        configUi.setShowStatusBar(showStatusBar);
        // Returns this so a caller can chain getConfigUi() straight after configure.
        return this;
    }

    /**
     * Private so that the Holder instance is the only one.
     */
    private UiConfigBuilder() {
    }

    /**
     * 获取SDK的Ui界面
     * @return  返回UI界面配置
     */
    public CustomConfigUi getConfigUi() {
        return configUi;
    }

}
