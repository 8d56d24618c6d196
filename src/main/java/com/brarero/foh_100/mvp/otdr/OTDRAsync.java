/*
 * Reads a fixed-name text file under the app's file root on a background thread and passes its
 * whole contents to an optional listener on the UI thread. onPostExecute reads the listener only
 * once, so it must be set before the task finishes.
 */
package com.brarero.foh_100.mvp.otdr;

import android.os.AsyncTask;

import com.brarero.sdk.util.FileManagerUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class OTDRAsync extends AsyncTask<Void, Void, String> {

    /**
     * Null until setOtdrAsyncListener is called; with no listener the result is dropped.
     */
    private OTDRAsyncListener otdrAsyncListener;

    @Override
    protected String doInBackground(Void... voids) {

        FileInputStream fis = null;// FileInputStream 读取
        StringBuilder sb = new StringBuilder();
        // The path is the FileManagerUtils root joined with a fixed name; if the file cannot be
        // opened, the catch leaves sb empty and an empty string is returned.
        String mLogFileName =FileManagerUtils.getOurFileRootPath()+ File.separator  + "123";
        try {
            fis = new FileInputStream(mLogFileName);
            int len = 0;
            char[] buf = new char[1024];// 1024字符做单位
            InputStreamReader reader = new InputStreamReader(fis);
            // Each pass reads up to 1024 chars and appends only the len chars actually filled, so
            // a short last read adds no stale characters.
            while ((len = reader.read(buf)) > 0) {
                sb.append(buf, 0, len);// 添加到 stringbuilder再变成string
            }
            fis.close();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // Runs on the UI thread after doInBackground, so the listener may update views.
        if (otdrAsyncListener != null)
            otdrAsyncListener.onFinished(result);
    }

    public interface OTDRAsyncListener {

        void onFinished(String data);
    }

    public void setOtdrAsyncListener(OTDRAsyncListener otdrAsyncListener) {
        this.otdrAsyncListener = otdrAsyncListener;
    }
}
