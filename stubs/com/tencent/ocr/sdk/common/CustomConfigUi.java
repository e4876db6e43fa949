// Stand-in for the Tencent OCR SDK's capture-screen UI options; it only holds the values, as the
// stand-in SDK has no capture screen to dress.
package com.tencent.ocr.sdk.common;

/**
 * Each setter just stores its value, so a color left unset stays null in its Integer field while
 * an unset drawable id stays 0.
 */
public class CustomConfigUi {
    public String titleBarText, remindDialogText, remindDialogCancelText, remindDialogConfirmText, showTipsText;
    public boolean showTitleBar, remindDialogShowTitle, showTipsIcon, showTipsBackground, removeAlbum,
            removeFlash, landscape, showTips, showStatusBar;
    public Integer titleColor, remindDialogTextColor, remindDialogCancelColor, remindDialogConfirmColor,
            cardFrameColor, successRemindTextColor, statusBarColor;
    public int lightImageOffResId, lightImageOnResId, takePicturesResId, imageSelectResId;

    public void setTitleBarText(String v) { titleBarText = v; }
    public void setShowTitleBar(boolean v) { showTitleBar = v; }
    public void setTitleColor(int v) { titleColor = v; }
    public void setRemindDialogText(String v) { remindDialogText = v; }
    public void setRemindDialogTextColor(int v) { remindDialogTextColor = v; }
    public void setRemindDialogShowTitle(boolean v) { remindDialogShowTitle = v; }
    public void setRemindDialogCancelText(String v) { remindDialogCancelText = v; }
    public void setRemindDialogCancelColor(int v) { remindDialogCancelColor = v; }
    public void setRemindDialogConfirmText(String v) { remindDialogConfirmText = v; }
    public void setRemindDialogConfirmColor(int v) { remindDialogConfirmColor = v; }
    public void setCardFrameColor(int v) { cardFrameColor = v; }
    public void setSuccessRemindTextColor(int v) { successRemindTextColor = v; }
    public void setShowTipsIcon(boolean v) { showTipsIcon = v; }
    public void setShowTipsBackground(boolean v) { showTipsBackground = v; }
    public void setRemoveAlbum(boolean v) { removeAlbum = v; }
    public void setRemoveFlash(boolean v) { removeFlash = v; }
    public void setLandscape(boolean v) { landscape = v; }
    public void setStatusBarColor(int v) { statusBarColor = v; }
    public void setLightImageOffResId(int v) { lightImageOffResId = v; }
    public void setLightImageOnResId(int v) { lightImageOnResId = v; }
    public void setTakePicturesResId(int v) { takePicturesResId = v; }
    public void setImageSelectResId(int v) { imageSelectResId = v; }
    public void setShowTips(boolean v) { showTips = v; }
    public void setShowTipsText(String v) { showTipsText = v; }
    public void setShowStatusBar(boolean v) { showStatusBar = v; }
}
