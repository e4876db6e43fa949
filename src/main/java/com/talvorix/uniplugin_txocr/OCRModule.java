/*
 * Exposes three JavaScript-callable methods to a uni-app page. base64ToFile and
 * compressBase64Image each hand a base64 string to Base64Utils and reply once. ocr reads a large
 * option object and initialises the OCR SDK singleton with the recognition settings. It then asks
 * XXPermissions for storage and camera access and hands the display options to an OcrStartTask.
 * That task and OcrResultListener reply later through the same callback. Every reply, including
 * those from the task and listener, is written into the one shared result object.
 */
package com.talvorix.uniplugin_txocr;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.talvorix.uniplugin_txocr.model.CompressResult;
import com.talvorix.uniplugin_txocr.config.Base64Utils;
import com.taobao.weex.WXSDKInstance;
import com.tencent.ocr.sdk.common.LanguageStyle;
import com.tencent.ocr.sdk.common.OcrModeType;
import com.tencent.ocr.sdk.common.OcrSDKConfig;
import com.tencent.ocr.sdk.common.OcrSDKKit;
import com.tencent.ocr.sdk.common.OcrType;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OCRModule extends UniModule {

    /**
     * Set from the Weex instance by base64ToFile and ocr but not by compressBase64Image; when the
     * instance is null it keeps whatever value an earlier call stored.
     */
    private Context mContext = null;
    /**
     * One reply object shared by all three methods, and by OcrStartTask and OcrResultListener
     * through module.result; each module method clears it before building its reply.
     */
    final JSONObject result = new JSONObject();
    /**
     * Requested together in a single XXPermissions call before the scanner starts.
     */
    private final String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };

    /**
     * Adapts the XXPermissions answer to PermissionCallback: onGranted forwards true only when all
     * requested permissions were granted, so a partial grant produces no call from it, while
     * onDenied forwards false with the library's never flag.
     */
    private void requestPermissions(Activity activity, PermissionCallback permissionCallback){
        XXPermissions.with(activity).permission(PERMISSIONS).request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                if (all){
                    permissionCallback.onPermissionResult(true,false);
                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                permissionCallback.onPermissionResult(false,never);
            }
        });
    }

    /**
     * Replies once through invoke: code -1 when config is null or its base64 field is null or
     * empty, otherwise code 1 with the path returned by Base64Utils.saveToFile under result.
     */
    @UniJSMethod(uiThread = false)
    public void base64ToFile(JSONObject config, UniJSCallback callback){
        // Drops keys left by an earlier reply, since result is shared across calls and callbacks.
        if (result.size() > 0) result.clear();
        // The context is refreshed here because Base64Utils.saveToFile receives it.
        if (mWXSDKInstance != null) mContext = mWXSDKInstance.getContext();
        if (config == null) {
            result.put("code",-1);
            result.put("msg","请配置需转换的base64数据源");
            callback.invoke(result);
            return;
        }
        String base64 = config.getString("base64");
        if (TextUtils.isEmpty(base64)){
            result.put("code",-1);
            result.put("msg","请配置需转换的base64数据源");
            callback.invoke(result);
            return;
        }
        String path = Base64Utils.saveToFile(mContext,base64);
        result.put("code",1);
        result.put("result",path);
        result.put("msg","转换成功");
        callback.invoke(result);
    }

    /**
     * Replies once through invoke, with code -1 for a missing config or base64 value, otherwise
     * code 1 and a map built from the CompressResult.
     */
    @UniJSMethod(uiThread = false)
    public void compressBase64Image(JSONObject config, UniJSCallback callback){
        if (result.size() > 0) result.clear();
        if (config == null) {
            result.put("code",-1);
            result.put("msg","请配置需压缩的base64数据源");
            callback.invoke(result);
            return;
        }
        String base64 = config.getString("base64");
        // getIntValue yields 0 when compressSize is absent, so the next line turns an omitted
        // value, 0, or e.g. -20 into 150, while 300 passes through unchanged.
        int compressSize = config.getIntValue("compressSize");
        if (compressSize <= 0) compressSize = 150;
        if (TextUtils.isEmpty(base64)){
            result.put("code",-1);
            result.put("msg","请配置需压缩的base64数据源");
            callback.invoke(result);
            return;
        }
        CompressResult compressResult = Base64Utils.compress(base64, compressSize);
        // Both sizes are turned into strings with String.valueOf, so the map under result holds
        // only strings.
        Map<String,String> map = new HashMap<>();
        map.put("base64",compressResult.getBase64());
        map.put("originalSize",String.valueOf(compressResult.getOriginalSize()));
        map.put("compressedSize",String.valueOf(compressResult.getCompressedSize()));
        result.put("code",1);
        result.put("result",map);
        result.put("msg","压缩成功");
        callback.invoke(result);
    }

    /**
     * Every reply here uses invokeAndKeepAlive, so the same callback stays usable for the later
     * replies from OcrStartTask and OcrResultListener; the early checks end with code -1 before
     * the SDK is touched.
     */
    @UniJSMethod(uiThread = false)
    public void ocr(JSONObject config,  UniJSCallback callback) {
        if (result.size() > 0) result.clear();
        if (config == null) {
            result.put("code",-1);
            result.put("msg","请填写参数配置，参数类型为Object");
            if (callback != null) {
                callback.invokeAndKeepAlive(result);
            }
            return;
        }
        // The context must be read before the checks below, because both initWithConfig and the
        // Activity cast use it.
        if (mWXSDKInstance != null) mContext = mWXSDKInstance.getContext();
        if (mContext == null) {
            if (callback != null) {
                result.put("code",-1);
                result.put("msg","获取上下文失败，插件初始化失败！");
                callback.invokeAndKeepAlive(result);
            }
            return;
        }
        try {
            //secretId
            String secretId = config.getString("secretId");
            //secretKey
            String secretKey = config.getString("secretKey");
            if (TextUtils.isEmpty(secretId) || TextUtils.isEmpty(secretKey)){
                if (callback != null) {
                    result.put("code",-1);
                    result.put("msg","请配置您的secretId和secretKey");
                    callback.invokeAndKeepAlive(result);
                }
                return;
            }
            // modeType
            int modeType = config.getIntValue("modeType");
            //接口类型
            String ocrTypeKey = config.getString("ocrType");
            // A null, empty or unknown key still yields a valid OcrType; see getOCRType.
            OcrType ocrType = getOCRType(ocrTypeKey);
            String themeColor =  config.getString("themeColor");
            String dialogConfirmColor =  config.getString("dialogConfirmColor");
            String cardSuccessColor =  config.getString("cardSuccessColor");
            String hintTextSuccessColor =  config.getString("hintTextSuccessColor");
            String navTitle =  config.getString("navTitle");
            // getBooleanValue returns false for an absent key, so every primitive flag read this
            // way defaults to off.
            boolean albumEnable =  config.getBooleanValue("albumEnable");
            String autoTimeOutHintText =  config.getString("autoTimeOutHintText");

            // 超时秒数：0 取 10，限制在 5~180 之间，再换算为毫秒
            int autoTimeOut = config.getIntValue("autoTimeOut");
            // Worked values: absent or 0 becomes 10 (10000 ms), 3 or -8 become 5 (5000 ms), 200
            // becomes 180 (180000 ms), and 30 stays 30 (30000 ms).
            if (autoTimeOut == 0) {
                autoTimeOut = 10;
            } else if (autoTimeOut < 5) {
                autoTimeOut = 5;
            } else if (autoTimeOut > 180) {
                autoTimeOut = 180;
            }
            autoTimeOut = autoTimeOut * 1000;

            boolean cropIdCard = config.getBooleanValue("cropIdCard");
            boolean cropPortrait = config.getBooleanValue("cropPortrait");
            boolean copyWarn = config.getBooleanValue("copyWarn");
            boolean borderCheckWarn =config.getBooleanValue("borderCheckWarn");
            boolean reshootWarn = config.getBooleanValue("reshootWarn");
            boolean detectPsWarn = config.getBooleanValue("detectPsWarn");
            boolean tempIdWarn = config.getBooleanValue("tempIdWarn");
            boolean invalidDateWarn = config.getBooleanValue("invalidDateWarn");
            boolean quality = config.getBooleanValue("quality");
            boolean reflectWarn = config.getBooleanValue("reflectWarn");
            boolean multiCardDetect = config.getBooleanValue("multiCardDetect");
            boolean isHorizontal = config.getBooleanValue("isHorizontal");
            String statusBarColor = config.getString("statusBarColor");
            // getBoolean leaves these boxed values null when the key is absent, unlike the
            // getBooleanValue reads above, so omitted UI switches reach OcrStartTask as null.
            Boolean showTitleBar = config.getBoolean("showTitleBar");
            Boolean showTips = config.getBoolean("showTips");
            String showTipsText = config.getString("showTipsText");
            Boolean showStatusBar = config.getBoolean("showStatusBar");
            // Mapped in the builder: 0 selects simplified Chinese, 1 selects automatic, and any
            // other value, e.g. 2 or -1, selects English.
            int language = config.getIntValue("language");
            String dialogTextColor = config.getString("dialogTextColor");
            Boolean showDialogTitle = config.getBoolean("showDialogTitle");
            String dialogCancelText = config.getString("dialogCancelText");
            String dialogCancelColor = config.getString("dialogCancelColor");
            String dialogConfirmText = config.getString("dialogConfirmText");
            Boolean flashEnable = config.getBoolean("flashEnable");
            Boolean showTipsIcon = config.getBoolean("showTipsIcon");
            Boolean showTipsBackground = config.getBoolean("showTipsBackground");
            // Only recognition settings go into the SDK config; the display options read above
            // travel separately in OcrStartTask to UiConfigBuilder. For modeType, 0 selects
            // automatic plus manual detection and any other value selects manual only.
            OcrSDKConfig ocrSDKConfig = OcrSDKConfig.newBuilder(secretId, secretKey,null)
                    //接口类型
                    .setOcrType(ocrType)
                    //语言环境
                    .setLanguageStyle(language == 0 ? LanguageStyle.SIMPLIFIED_CHINESE : language == 1 ? LanguageStyle.AUTO : LanguageStyle.ENGLISH)
                    //身份证人像面是否裁剪
                    .setCropIdCard(cropIdCard)
                    //是否裁减人像照片
                    .setCropPortrait(cropPortrait)
                    //身份证翻拍、复印件检查警示
                    .setCopyWarn(copyWarn)
                    //身份证边框不完整警示
                    .setBorderCheckWarn(borderCheckWarn)
                    //身份证copy、击屏、翻拍检查警示
                    .setReshootWarn(reshootWarn)
                    //身份证ps检查警示
                    .setDetectPsWarn(detectPsWarn)
                    //身份证临时身份证警示
                    .setTempIdWarn(tempIdWarn)
                    //身份证过期或其他有问题时警示
                    .setInvalidDateWarn(invalidDateWarn)
                    //是否使用高质量裁剪图
                    .setQuality(quality)
                    //是否检查反光
                    .setReflectWarn(reflectWarn)
                    //超时时间
                    .setAutoTimeout(autoTimeOut)
                    //是否启用多卡检测
                    .setMultiCardDetect(multiCardDetect)
                    //检测模式：自动+手动 或 仅手动
                    .setModeType(modeType == 0 ? OcrModeType.OCR_DETECT_AUTO_MANUAL : OcrModeType.OCR_DETECT_MANUAL)
                    .build();
            // The SDK is initialised on every ocr call and before the permission request, so the
            // startProcessOcr call in OcrStartTask runs with this call's config.
            OcrSDKKit.getInstance().initWithConfig(mContext, ocrSDKConfig);
            // XXPermissions.with takes an Activity, so a context of any other type ends the call
            // with code -1.
            if (mContext instanceof Activity) {
                Activity activity = (Activity) mContext;
                // The permission answer arrives through a callback, so the display options and the
                // JS callback are captured in the task, which starts the scanner only after a
                // grant.
                requestPermissions(activity,new OcrStartTask(this,
                        activity,
                        ocrType,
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
                        showTipsBackground,
                        callback
                ));
            } else {
                if (callback != null) {
                    result.put("code",-1);
                    result.put("msg","上下文类型转换错误，插件初始化失败！");
                    callback.invokeAndKeepAlive(result);
                }
            }
        } catch (Exception e) {
            // Any exception thrown while reading or converting options, building the config or
            // initialising the SDK gets the same invalid-parameter reply with code -1.
            if (callback != null) {
                result.put("code",-1);
                result.put("msg","非法参数，请检查您配置的属性数据类型是否正确！");
                callback.invokeAndKeepAlive(result);
            }
        }
    }

    /**
     * Maps the JS key to an OcrType. A null or empty key is replaced by idCardFront first, which
     * also keeps the string switch from receiving null. An unknown key such as "passport" matches
     * no case and keeps the IDCardOCR_FRONT default.
     */
    private OcrType getOCRType(String ocrTypeKey){
        if (TextUtils.isEmpty(ocrTypeKey)) ocrTypeKey = "idCardFront";
        OcrType ocrType = OcrType.IDCardOCR_FRONT;
        switch (ocrTypeKey) {
            case "idCardFront" : //身份证人像面(正面)
                ocrType = OcrType.IDCardOCR_FRONT;
                break;
            case "idCardBack" : //身份证国徽面(反面)
                ocrType= OcrType.IDCardOCR_BACK;
                break;
            case "bankCard" : //银行卡
                ocrType = OcrType.BankCardOCR;
                break;
            case "driverCardFront" : //驾驶证主页
                ocrType = OcrType.DriverLicenseOCR_FRONT;
                break;
            case "driverCardBack" : //驾驶证副页
                ocrType = OcrType.DriverLicenseOCR_BACK;
                break;
            case "vehicleCardFront" : //行驶证主页
                ocrType = OcrType.VehicleLicenseOCR_FRONT;
                break;
            case "vehicleCardBack" : //行驶证副页
                ocrType = OcrType.VehicleLicenseOCR_BACK;
                break;
            case "idCardHK18" :
                ocrType = OcrType.IDCardOCR_HK18;
                break;
            case "idCardHK03" :
                ocrType = OcrType.IDCardOCR_HK03;
                break;
            case "businessCard" : //名片
                ocrType = OcrType.BusinessCardOCR;
                break;
            case "vin" : //车架识别
                ocrType = OcrType.VinOCR;
                break;
            case "carIdCard" : //车牌号识别
                ocrType = OcrType.LicensePlateOCR;
                break;
            case "takeVin" : //拍摄车架快速识别
                ocrType = OcrType.GENERAL_VIN;
                break;
            case "exitEntryHKMacaoCard" : //港澳通行证
                ocrType = OcrType.Exit_Entry_HK_Macao_Card;
                break;
            case "mlidPassport" :
                ocrType = OcrType.MLID_PASSPORT;
                break;
        }
        return ocrType;
    }

    /**
     * Releases the SDK singleton when the hosting activity is destroyed; a later ocr call
     * initialises it again through initWithConfig.
     */
    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        OcrSDKKit.getInstance().release();
    }
}
