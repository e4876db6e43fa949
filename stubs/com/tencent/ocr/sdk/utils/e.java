// Stand-in for the Tencent OCR SDK's background executor, used by the clip screen.
package com.tencent.ocr.sdk.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class e {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public void a(Runnable runnable) {
        executor.execute(runnable);
    }

    public static final class a {
        public static final e a = new e();
    }
}
