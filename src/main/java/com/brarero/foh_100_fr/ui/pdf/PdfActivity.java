/*
 * Shows a report page from an HTML file in a WebView, fills it with data passed as JSON intent
 * extras, and sends it to the system print service. onCreate configures the WebView, loads the
 * page, decodes each optional extra into a PDFDataModel and installs a WebChromeClient. When a
 * load reaches 100% progress after the first, that client pushes the verdict, filler text, image
 * flags, the current date and up to four tables into the page as javascript: URLs that call the
 * page's own functions. The button prints whatever the WebView currently shows as an A4 colour
 * job.
 */
package com.brarero.foh_100_fr.ui.pdf;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.brarero.foh_100.R;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

public class PdfActivity extends AppCompatActivity {

    WebView webview;
    Button button;
    /**
     * Assigned inside the chrome client just before use, then passed unchanged to the three
     * addString calls.
     */
    String fillerText;

    /**
     * Each model stays null when its intent extra was absent, and the matching page section is
     * then not filled; table2 feeds addTable1, table3 feeds addTable2, OLT feeds addTopTable1 and
     * ONU feeds addTopTable2.
     */
    PDFDataModel table2PDF;
    PDFDataModel table3PDF;
    PDFDataModel imagePDF;
    PDFDataModel oltPDF;
    PDFDataModel onuPDF;
    /**
     * Raw result extra: exactly "PASS" selects the pass verdict, any other non-null value selects
     * the fail verdict, and null sends no verdict.
     */
    String resultStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);// 左上角的返回按钮
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        //WebView 以及 Button
        webview = findViewById(R.id.webview);
        button = findViewById(R.id.button);

        // The page loaded below must already exist at pdf/pdf.html under the app's external files
        // directory; nothing here creates it.
        WebSettings settings_Web = webview.getSettings();

        //允许混合内容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Allows secure-origin pages to load insecure subresources; the setter exists only
            // from Lollipop on, hence the version guard.
            webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        //加载外部存储中的html文件
        webview.loadUrl("file://" + getExternalFilesDir("") + "/pdf/pdf.html");

        //打开js支持
        settings_Web.setJavaScriptEnabled(true);
        // Page script can reach this activity as the JavaScript object named android.
        webview.addJavascriptInterface(this, "android");//添加js监听 这样html就能调用客户端

        //允许本地文件访问
        settings_Web.setAllowUniversalAccessFromFileURLs(false);
        settings_Web.setAllowFileAccess(true);
        settings_Web.setAllowFileAccessFromFileURLs(false);

        //设置WebView的显示模式
        settings_Web.setUseWideViewPort(true);
        // Together with the wide viewport, overview mode fits the page width to the screen.
        settings_Web.setLoadWithOverviewMode(true);
        settings_Web.setSupportZoom(true);
        settings_Web.setBuiltInZoomControls(true); //支持缩放
        settings_Web.setDisplayZoomControls(false);//将屏幕缩放控件隐藏起来

        //获取从Activity中传过来的参数
        Intent intent = getIntent();
        // Every extra is optional; a missing one stays null and its section is skipped below.
        String table2 = intent.getStringExtra("table2");
        String table3 = intent.getStringExtra("table3");
        String imageArr = intent.getStringExtra("imageArr");
        resultStr = intent.getStringExtra("result");
        String olt = intent.getStringExtra("OLT");
        String onu = intent.getStringExtra("ONU");

        // Each present extra must be a JSON object whose title, keyStr and valStr fields map onto
        // PDFDataModel; malformed JSON makes fromJson throw and onCreate fails.
        if(table2 != null) {
            table2PDF = new Gson().fromJson(table2, PDFDataModel.class);
        }
        if(table3 != null) {
            table3PDF = new Gson().fromJson(table3, PDFDataModel.class);
        }
        if(imageArr != null) {
            imagePDF = new Gson().fromJson(imageArr, PDFDataModel.class);
        }
        if(olt != null) {
            oltPDF = new Gson().fromJson(olt, PDFDataModel.class);
        }
        if(onu != null) {
            onuPDF = new Gson().fromJson(onu, PDFDataModel.class);
        }

        //页面加载完成后向html填充数据
        webview.setWebChromeClient(new WebChromeClient() {

            // Lives as long as this client, so the skip happens once per activity instance, not
            // once per page load.
            private AtomicBoolean mIsLoadFinish = new AtomicBoolean(false);

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view , newProgress);
                // Each qualifying report reruns the whole sequence below, so the page's functions
                // are called again every time.
                if(newProgress == 100) {
                    // 第一次加载完成时跳过，之后每次加载完成都填充
                    if (!mIsLoadFinish.compareAndSet(false, true)) {
                        fillerText = "aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa";

                        Log.i("aaa", "aaaaaaa");

                        if(resultStr != null) {
                            // The first argument is the text 'true' or 'false', the second the
                            // localized pass or fail label from resources.
                            if("PASS".equals(resultStr)) {
                                webview.loadUrl("javascript:judge('true', '"+getResources().getString(R.string.pass)+"')");
                            } else {
                                webview.loadUrl("javascript:judge('false', '"+getResources().getString(R.string.fail)+"')");
                            }
                        }

                        // fillerText is inserted raw between single quotes, unlike the table data
                        // below, which passes through jsString.
                        webview.loadUrl("javascript:addString1('" + fillerText + "')");
                        webview.loadUrl("javascript:addString2('" + fillerText + "')");
                        webview.loadUrl("javascript:addString3('" + fillerText + "')");

                        // valStr needs at least three entries, one per image slot; a null or empty
                        // slot skips its addimg call, and the calls carry no arguments, so only
                        // whether a slot is filled reaches the page.
                        if(imagePDF !=null && imagePDF.valStr != null) {
                            if (imagePDF.valStr[0] != null && imagePDF.valStr[0].length() > 0) {
                                webview.loadUrl("javascript:addimg1()");
                            }
                            if (imagePDF.valStr[1] != null && imagePDF.valStr[1].length() > 0) {
                                webview.loadUrl("javascript:addimg2()");
                            }
                            if (imagePDF.valStr[2] != null && imagePDF.valStr[2].length() > 0) {
                                webview.loadUrl("javascript:addimg3()");
                            }
                        }

                        // Date.toString formats the current time in the device's default time
                        // zone, using its fixed English pattern.
                        webview.loadUrl("javascript:setDate('" + new Date(new Date().getTime()).toString() + "')");

                        // Title must be non-null whenever the model exists, since it is
                        // upper-cased. The key and value arrays first become JSON array text and
                        // then a quoted JS string, so the page receives text to parse, not an
                        // array: keyStr {"a","b"} arrives as the string ["a","b"].
                        if(table2PDF != null) {
                            webview.loadUrl("javascript:addTable1(" + jsString(table2PDF.title.toUpperCase()) + "," + jsString(new Gson().toJson(table2PDF.keyStr)) + "," + jsString(new Gson().toJson(table2PDF.valStr)) + ")");
                        }

                        if(table3PDF != null) {
                            webview.loadUrl("javascript:addTable2(" + jsString(table3PDF.title.toUpperCase()) + "," + jsString(new Gson().toJson(table3PDF.keyStr)) + "," + jsString(new Gson().toJson(table3PDF.valStr)) + ")");
                        }

                        // The OLT and ONU tables use the same encoding but go to the top-table
                        // functions.
                        if(oltPDF != null) {
                            webview.loadUrl("javascript:addTopTable1(" + jsString(oltPDF.title.toUpperCase()) + "," + jsString(new Gson().toJson(oltPDF.keyStr)) + "," + jsString(new Gson().toJson(oltPDF.valStr)) + ")");
                        }

                        if(onuPDF != null) {
                            webview.loadUrl("javascript:addTopTable2(" + jsString(onuPDF.title.toUpperCase()) + "," + jsString(new Gson().toJson(onuPDF.keyStr)) + "," + jsString(new Gson().toJson(onuPDF.valStr)) + ")");
                        }

                    }
                }
            }

        });

        // Prints the WebView's current content, so tapping before the fill has run prints the
        // unfilled page.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requested attributes: A4 paper, 200 by 200 dpi, colour, no minimum margins.
                PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
                //设置一个PrintDocumentAdapter
                PrintDocumentAdapter printAdapter = webview.createPrintDocumentAdapter();
                String jobName = getString(R.string.app_name) + " Document";
                //jobName：打印job的名字，
                //printAdapter：用来给打印机提供内容，
                // printAttributes：指定一些打印属性，如纸张大小，dpi，颜色等
                printManager.print(jobName, printAdapter,
                        new PrintAttributes.Builder()
                                .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                                .setResolution(new PrintAttributes.Resolution("id", Context.PRINT_SERVICE, 200, 200))
                                .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                                .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                                .build());
            }
        });

    }


    // 将文本转换为 JavaScript 字符串字面量
    private static String jsString(String s) {
        return new Gson().toJson(s).replace("%", "\\u0025");
    }

    //重写onOptionsItemSelected方法以后在点击activity里面的图标的时候直接关闭该activity
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home/up arrow is handled; super still runs for every item, including home after
        // finish().
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
