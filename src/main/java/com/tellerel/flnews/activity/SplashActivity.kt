/*
 * Launch screen that shows its layout and, two seconds later, opens AdvertiseActivity without
 * animation and finishes itself. It also handles permission results for request code 1001. If
 * every result is a grant, the same delayed hand-off is scheduled. Any denial shows a
 * non-cancelable dialog that either opens this app's system settings page or closes the screen.
 * The dialog instance is cached in a field, so one dialog is reused rather than stacked.
 */
package com.tellerel.flnews.activity

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.KeyEvent
import androidx.appcompat.app.AppCompatActivity
import com.tellerel.flnews.R

class SplashActivity : AppCompatActivity() {
    /**
     * Results carrying any other request code are passed to super and otherwise ignored.
     */
    private val PERMISSION_REQUEST_CODE = 1001;
    
    private var permission: Array<String> = arrayOf<String>(
        Manifest.permission.READ_EXTERNAL_STORAGE, 
        Manifest.permission.WRITE_EXTERNAL_STORAGE, 
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.CAMERA)
    
    /**
     * Created on the first denial and reused afterwards; show is skipped while it is already
     * visible.
     */
    internal var openAppDetDialog: AlertDialog? = null

    private fun goMain() {
        val intent = Intent()
        intent.setClass(this, AdvertiseActivity::class.java)
        startActivity(intent)
        // Zero for both animation resources turns off the transition between the two screens.
        overridePendingTransition(0, 0)
        // Removing the splash from the back stack means Back on the next screen does not return
        // here.
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_launch)
        // Posting on the decor view runs goMain on the UI thread 2000 ms later.
        this.window.decorView.postDelayed({goMain()}, 2000)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Only the key-down half of Back is handled; System.exit then ends the whole process, not
        // just this screen.
        if (KeyEvent.KEYCODE_BACK == keyCode && event.action == KeyEvent.ACTION_DOWN) {
            finish()
            System.exit(0)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun showPermissionDialog() {
        val builder1 = AlertDialog.Builder(this)
        builder1.setMessage("${getString(R.string.app_name)}需要访问以上这些权限,否则会影响app的使用, 请到 \"应用信息 -> 权限\" 中设置！")
        builder1.setPositiveButton(
            "去设置",
            object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    val intent = Intent()
                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    intent.addCategory(Intent.CATEGORY_DEFAULT)
                    // A package: URI points the settings screen at this app's own details page.
                    val uri = Uri.parse("package:$packageName")
                    intent.data = uri
                    // These flags open settings in its own task, keep it out of history and leave
                    // it out of recents.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                    startActivity(intent)
                }
            }
        )
        // Without cancelling, Back or an outside tap can't dismiss it; one of the two buttons must
        // be pressed.
        builder1.setCancelable(false)
        builder1.setNegativeButton(
            "暂不设置",
            object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    // Declining closes the splash without calling goMain.
                    finish()
                }
            }
        )
        if (openAppDetDialog == null) {
            openAppDetDialog = builder1.create()
        }
        if (openAppDetDialog != null) {
            if (openAppDetDialog!!.isShowing == false) {
                openAppDetDialog!!.show()
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // all returns true on an empty array, so a result with no grant entries counts as
            // granted.
            val result: Boolean = grantResults.all { ret -> ret == PackageManager.PERMISSION_GRANTED } 
            if (result) {
                this.window.decorView.postDelayed({goMain()}, 2000)
            } else {
                showPermissionDialog()
            }
        } 
    }
}
