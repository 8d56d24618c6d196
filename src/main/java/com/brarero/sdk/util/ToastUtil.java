package com.brarero.sdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts from any thread: each one is posted to the main looper. Nothing is shown before the
 * application context is set.
 */
public class ToastUtil {
    private static final ToastUtil instance = new ToastUtil();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;

    public static ToastUtil getInstance() {
        return instance;
    }

    public void setApplicatonContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public void toastShowS(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public void toastShowL(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    private void show(final String msg, final int duration) {
        if (context == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, duration).show();
            }
        });
    }
}
