/*
 * Makes every content layout pan for the soft keyboard and offers one reusable progress dialog and
 * one alert builder, both titled with the tip string. Show calls are skipped while the activity is
 * finishing.
 */
package com.brarero.otdr;

import android.app.ProgressDialog;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {

    private ProgressDialog progressDialog;

    private AlertDialog.Builder builder;
    private AlertDialog alertDialog;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Applied after every setContentView, so subclasses get pan behavior without repeating it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    public void showProgressDialog(String title){
        // The dialog is created lazily and reused, so settings from earlier calls persist.
        if(progressDialog == null){
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setTitle(getString(R.string.tip));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(title);
        // Skipped while finishing, because the activity window is being torn down.
        if(!this.isFinishing()) {
            progressDialog.show();
        }
    }

    /**
     * Only this overload sets cancelability. Because the dialog is reused, a later call to the
     * one-argument version keeps whatever was set here.
     */
    public void showProgressDialog(String title, boolean cancelable){
        if(progressDialog == null){
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setTitle(getString(R.string.tip));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(title);
        progressDialog.setCancelable(cancelable);
        if(!this.isFinishing()) {
            progressDialog.show();
        }
    }

    public void dissProgressDialog(){
        if(progressDialog != null){
            progressDialog.dismiss();
        }
    }

    public void showAlertDialog(String tip){
        if(builder == null){
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle(getString(R.string.tip));
        builder.setMessage(tip);
        if(!this.isFinishing()){
            // Each call creates a new dialog from the shared builder; only the latest is kept, so
            // dissAlertDialog dismisses only that one.
            alertDialog = builder.show();
        }
    }

    public void dissAlertDialog(){
        if(alertDialog != null && alertDialog.isShowing()){
            alertDialog.dismiss();
        }
    }

}
