/*
 * Receives the OCR SDK's outcome for one scan started by OcrStartTask and writes it into the
 * owning module's shared result object. It then replies through the task's callback with
 * invokeAndKeepAlive. Both handlers clear the shared object first and send nothing when the
 * callback is null.
 */
package com.talvorix.uniplugin_txocr;

import com.tencent.ocr.sdk.common.ISDKKitResultListener;
import com.tencent.ocr.sdk.entity.OcrProcessResult;

class OcrResultListener implements ISDKKitResultListener{
    final OcrStartTask task;
    OcrResultListener(OcrStartTask task){
        this.task = task;
    }

    @Override
    public void onProcessFailed(String code, String msg, OcrProcessResult ocrProcessResult) {
        if (task.module.result.size() > 0) task.module.result.clear();
        if (task.callback != null){
            // The SDK's own code string is passed through, so a failure carries that value instead
            // of the -1 or -2 used elsewhere.
            task.module.result.put("code",code);
            task.module.result.put("msg",msg);
            task.module.result.put("ocrRequestId",ocrProcessResult.getRequestId());
            task.callback.invokeAndKeepAlive(task.module.result);
        }
    }

    @Override
    public void onProcessSucceed(String response, OcrProcessResult ocrProcessResult) {
        if (task.module.result.size() > 0) task.module.result.clear();
        if (task.callback != null){
            task.module.result.put("code",1);
            task.module.result.put("msg","识别成功");
            // response is passed through unparsed as the recognition data.
            task.module.result.put("data",response);
            task.module.result.put("base64Image",ocrProcessResult.getImageBase64Str());
            task.module.result.put("ocrRequestId",ocrProcessResult.getRequestId());
            task.callback.invokeAndKeepAlive(task.module.result);
        }
    }
}
