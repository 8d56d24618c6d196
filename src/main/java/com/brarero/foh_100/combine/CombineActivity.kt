/*
 * Serves as a hub screen that links a Bluetooth device connection to four feature screens and
 * shows the device's model and mode in the toolbar. onCreate starts the SDK service and registers
 * handler with ServiceEngine, so connection and reply messages arrive in handleMessage. A connect
 * message sets isConnected and asks for system info, and the GetCardInfoReply that follows picks
 * deviceModel and rewrites the title. onResume reads isConnected to hide or show the connect
 * panel, and onDestroy reverses the registration, disconnects and stops the service.
 */
package com.brarero.foh_100.combine

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.brarero.foh_100_fr.DataUtil
import com.brarero.foh_100.R
import com.brarero.foh_100.mvp.bluetooth.ConnectBluetoothActivity
import com.brarero.foh_100.mvp.otdr.NewOTDRActivity
import com.brarero.foh_100.mvp.system.SystemActivity
import com.brarero.sdk.ApplicationEngine
import com.brarero.sdk.data.CardInfo
import com.brarero.sdk.service.FunctionEnum
import com.brarero.sdk.service.ServiceEngine
import com.brarero.sdk.service.command.reply.GetCardInfoReply
import com.brarero.sdk.service.serviceread.FunctionReadMsg
import com.brarero.sdk.service.serviceread.IServiceReadMsg
import com.brarero.sdk.service.servicesend.ConnectSuccessSendMsg
import com.brarero.sdk.service.servicesend.DisConnectSendMsg
import com.brarero.sdk.util.ToastUtil

import java.io.Serializable

class CombineActivity : AppCompatActivity() {
    /**
     * Time in ms of the last back press that showed the exit toast; 0 means none yet, so the first
     * press always shows the toast.
     */
    private var firstTime: Long = 0
    var isConnected: Boolean = false
    /**
     * Keeps its last value when a later voaVersion is 0, above 300 or not a number.
     */
    var deviceModel: String = "FPON-100"

    /**
     * Built on the main thread as the activity is constructed, so messages are handled there and
     * may touch the action bar; messages are told apart only by the type of msg.obj, and other
     * types are ignored.
     */
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.obj is ConnectSuccessSendMsg) {
                //连接蓝牙成功，改变UI
                supportActionBar!!.setTitle(R.string.app_name)
                isConnected = true
                //获取系统信息
                ServiceEngine.getServiceEngine()
                    .sendDataToService(FunctionReadMsg(FunctionEnum.system) as IServiceReadMsg)
            } else if (msg.obj is DisConnectSendMsg) {
                isConnected = false
            } else if (msg.obj is GetCardInfoReply) {
                //ui显示 系统信息
                val response = msg.obj as GetCardInfoReply
                // A non-numeric voaVersion throws here and is caught, so the title update below
                // still runs with the previous deviceModel.
                try {
                    val voaVersion = response.voaVersion
                    // A null or empty voaVersion returns before the title is set, so the title
                    // stays as it was.
                    if (voaVersion == null || voaVersion.isEmpty()) {
                        return
                    }
                    // Worked values: "150" gives FPON-100, "250" and "300" give FPON-100Pro, while
                    // "0" or "350" leave deviceModel unchanged.
                    val parseInt = response.voaVersion.toInt()
                    if (parseInt != 0) {
                        if (parseInt < 200) {
                            deviceModel = "FPON-100"
                        } else if (parseInt >= 200 && parseInt <= 300) {
                            deviceModel = "FPON-100Pro"
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // For example, FPON-100Pro_GPON when gponMode is 0; any other gponMode shows EPON.
                supportActionBar!!.setTitle(
                    "${deviceModel}_${if (response.gponMode == 0) "GPON" else "EPON"}"
                )

            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_combine)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        // The service is started and handler registered once per creation; onDestroy reverses
        // both.
        ApplicationEngine.getInstance().startService(applicationContext)
        ServiceEngine.getServiceEngine().addHandler(handler)
        checkPermission()

        findViewById<Button>(R.id.btn_connect).setOnClickListener {
            startActivity(
                Intent(
                    this@CombineActivity,
                    ConnectBluetoothActivity::class.java
                )
            )
        }

        // ll_check and ll_install open two different classes, both named MainActivity, that differ
        // only by package.
        findViewById<LinearLayout>(R.id.ll_check).setOnClickListener {
            startActivity(
                Intent(
                    this@CombineActivity,
                    com.brarero.foh_100.ui.MainActivity::class.java
                )
            )
        }

        findViewById<LinearLayout>(R.id.ll_otdr).setOnClickListener {
            startActivity(
                Intent(
                    this@CombineActivity,
                    NewOTDRActivity::class.java
                )
            )
        }

        findViewById<LinearLayout>(R.id.ll_install).setOnClickListener {
            startActivity(
                Intent(
                    this@CombineActivity,
                    com.brarero.foh_100_fr.ui.MainActivity::class.java
                )
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // The panel is hidden after a connect message only when this activity next resumes,
        // because isConnected is read only here.
        findViewById<LinearLayout>(R.id.ll_connect).visibility = if (isConnected) View.GONE else View.VISIBLE
    }

    private val REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 12
    /**
     * Collects each listed permission that is not yet granted and asks for all of them in one
     * request with code 12. Returns false when a request was made, and true when all are granted
     * or a check threw, because the exception is swallowed.
     */
    private fun checkPermission(): Boolean {
        try {
            val listPermissionsNeeded: MutableList<String> = ArrayList()
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE)
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION)
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION)
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE)
            }
            if (listPermissionsNeeded.size > 0) {
                ActivityCompat.requestPermissions(
                    this,
                    listPermissionsNeeded.toTypedArray(),
                    REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS
                )
                return false
            }
        } catch (e: Exception) {
        }
        return true
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_combine, menu)
        return true
    }

    /**
     * Every branch falls through to the super call, so the return value is whatever
     * AppCompatActivity returns.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.connect_blue -> {
                startActivity(
                    Intent(
                        this@CombineActivity,
                        ConnectBluetoothActivity::class.java
                    )
                )
            }

            R.id.disconnect_blue -> {
                ApplicationEngine.getInstance().disConnectBluetooth()
            }

            R.id.system_info -> {
                val intent = Intent(this@CombineActivity, SystemActivity::class.java)
                // Puts a null extra under CardInfo's class name, so SystemActivity gets the key
                // with no card info.
                intent.putExtra(CardInfo::class.java.name, null as Serializable?)
                startActivity(intent)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        val secondTime = System.currentTimeMillis()
        // A second press within 2000 ms finishes the activity. With a press at t, a press at
        // t+1500 finishes, while one at t+2500 shows the toast again and restarts the window.
        if (secondTime - firstTime > 2000) {
            ToastUtil.getInstance()
                .toastShowS(this@CombineActivity.getString(R.string.tip_exit_application))
            firstTime = secondTime
        } else {
            this@CombineActivity.finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Queued messages are dropped and the handler is detached first, so queued messages are
        // not handled after destroy. Then the connection, the service and DataUtil's data are torn
        // down in that order.
        handler.removeCallbacksAndMessages(null)
        ServiceEngine.getServiceEngine().removeHandler(handler)
        ApplicationEngine.getInstance().disConnectBluetooth()
        ApplicationEngine.getInstance().stopService(getApplicationContext())
        DataUtil.getInstance().clear()
    }
}
