// Stand-in for the Tencent OCR SDK's logger: writes to the platform log.
package com.tencent.could.component.common.ai.log;

import android.util.Log;

public class AiLog {
    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
