/*
 * Hosts the main screen, holds the goods-publishing draft used by other screens, and runs a
 * one-shot location upload. onCreate sets a light status bar, checks the location and storage
 * permissions and logs analytics events. When both permissions are already held, or when a grant
 * arrives later, initMap starts a single location client. For a logged-in user, its first fix is
 * saved locally, sent to the server and announced on LiveDataBus. A permanent denial shows a
 * reusable dialog that opens the app's system settings page. Either resetNewGoodsPub overload
 * creates the draft, currGoodsPub reads it and clearGoodsPub drops it.
 */
package com.obbelix.guest

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.amap.api.location.AMapLocationClient
import com.umeng.analytics.MobclickAgent
import pub.devrel.easypermissions.EasyPermissions
import rex.ibaselibrary.curr_pro_unique.bean.GoodsDetail
import rex.ibaselibrary.curr_pro_unique.bean.GoodsPub
import rex.ibaselibrary.curr_pro_unique.bean.PostLocation
import rex.ibaselibrary.curr_pro_unique.common.Constants
import rex.ibaselibrary.curr_pro_unique.common.EventConstants
import rex.ibaselibrary.http.APIHelper
import rex.ibaselibrary.http.APIService
import rex.ibaselibrary.utils.AccountUtils
import rex.ibaselibrary.utils.LiveDataBus
import rex.ibaselibrary.utils.LogUtils

class MainActivity : AppCompatActivity(), EasyPermissions.PermissionCallbacks {

    private var mGoodsPub: GoodsPub? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Relies on XGApplication.onCreate having already stored the instance, since instance()
        // asserts it is non-null.
        XGApplication.instance().initOther()//初始化未初始化的插件
        setContentView(R.layout.activity_main)
        LogUtils.log(javaClass, "onCreate:" + intent?.flags)
        // The extra is set to true only by XGApplication.startApp; every other launch logs the
        // false default.
        LogUtils.log(javaClass, "onCreate:" + intent?.getBooleanExtra("is_tim_notification", false))//是否是通知栏消息
        //状态栏使用深色图标
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Assigning replaces any other system UI visibility flags; the light-status-bar flag
            // needs API 23, hence the version check.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        // Runs before initView, so when permissions are already granted the location request
        // starts during onCreate.
        checkPermissions()

        initView()

        //友盟统计
        val params = HashMap<String, Any>()
        params["type"] = "临时测试"
        MobclickAgent.onEventObject(this, "test_just1", params)
        MobclickAgent.onEvent(this, "test_just1", "临时测试2")
        MobclickAgent.onEvent(this, "test_just2")

    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Only logs; the new intent is not passed to setIntent, so the intent property still
        // returns the launching one.
        LogUtils.log(javaClass, "onNewIntent:" + intent?.extras?.toString())
    }

    private fun initMap() {
        //TODO 判断是否需要开始定位
        // A later grant (a fragment's request shares the code) replaces a client still pending.
        locationClientSingle?.run {
            stopLocation()
            onDestroy()
        }
        locationClientSingle = AMapLocationClient(applicationContext)
        locationClientSingle?.run {
            setLocationListener {
                // With no user logged in, the callback returns before stopping, so the client
                // stays held in locationClientSingle until it is replaced or onDestroy runs.
                if (!AccountUtils.isLogin()) return@setLocationListener
                // 只定位一次
                stopLocation()
                onDestroy()
                // Clearing the field lets onDestroy and the next initMap skip a client that is
                // already torn down.
                locationClientSingle = null
                // Any non-zero errorCode counts as failure: it is only logged, and nothing is
                // saved or uploaded.
                if (it.errorCode != 0) {
                    //定位失败
                    LogUtils.log(javaClass, "单次定位错误", it.errorInfo)
                } else {
                    // Coordinates are sent as strings, longitude first; for example 116.4 and 39.9
                    // become "116.4" and "39.9".
                    val postLocation = PostLocation("${it.longitude}", "${it.latitude}", it.address)
                    val requestBody = APIHelper.getRequestBody(postLocation)
                    // The location is saved locally before the upload, so it is kept even if the
                    // body is null or the request fails.
                    AccountUtils.savePostLocation(postLocation)
                    requestBody?.run {
                        APIService.get().saveUserInfo(this)
                                .ok {
                                    LogUtils.log(javaClass, "定位上传成功")
                                    // The payload is an empty string, so the event serves only as
                                    // a signal to its observers.
                                    LiveDataBus.get().with(EventConstants.EVENT_TYPE_NEW_POSTLOCATION).value = ""
                                }
                                .fail {
                                    LogUtils.log(javaClass, "定位上传失败", it)
                                }
                                .error {
                                    LogUtils.log(javaClass, "定位上传失败", it)
                                }
                                .enqueue(this@MainActivity)
                    }
                }
            }
            // The listener is attached before starting, so the first result reaches it.
            startLocation()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops and releases a client still waiting for its first fix, for example when the
        // activity closes before a location arrives or while no user is logged in.
        locationClientSingle?.let {
            it.stopLocation()
            it.onDestroy()
            locationClientSingle = null
        }
    }

    /**
     * 重置单据
     */
    fun resetNewGoodsPub(token: String): GoodsPub {
        // Replaces any existing draft; phoneAllow is set to 1, and the same object is returned so
        // the caller can fill it.
        mGoodsPub = GoodsPub()
        mGoodsPub?.phoneAllow = 1
        mGoodsPub?.token = token
        return mGoodsPub!!
    }

    /**
     * 重置单据
     */
    fun resetNewGoodsPub(token: String, data: GoodsDetail) {
        // Builds a fresh draft from an existing goods detail; unlike the other overload,
        // phoneAllow is left at GoodsPub's default.
        mGoodsPub = GoodsPub()
        mGoodsPub?.token = token//token
        mGoodsPub?.let {
            //复制来的字段
            it.categoryName = data.categoryName
            it.packType = data.packType
            it.boxType = data.boxType
            // Weight and size bounds are converted to Float and joint to Int to fit GoodsPub's
            // fields.
            it.weightMin = data.weightMin.toFloat()
            it.weightMax = data.weightMax.toFloat()
            it.sizeMin = data.sizeMin.toFloat()
            it.sizeMax = data.sizeMax.toFloat()
            it.expectPrice = data.expectPrice
            it.priceUnit = data.priceUnit
            it.serviceTag = data.serviceTag
            it.joint = data.joint.toInt()
            it.unloadTime = data.unloadTime
            // The detail's addresses are appended to the new draft's own lists, so later additions
            // or removals on the draft do not change data's lists.
            it.loadAddressList.addAll(data.loadAddressList)
            it.unloadAddressList.addAll(data.unloadAddressList)
        }
    }


    fun clearGoodsPub() {
        mGoodsPub = null
    }

    /**
     * Read-only access to the draft; it is null before any reset and after clearGoodsPub.
     */
    val currGoodsPub get() = this.mGoodsPub

    private fun initView() {
    }

    /**
     * Holds at most one client: initMap tears down any earlier one, and the listener or onDestroy
     * sets it back to null.
     */
    var locationClientSingle: AMapLocationClient? = null

    //检查权限
    private fun checkPermissions() {
        /**
         * 需要申请的 , 必须声明在 AndroidManifest 中
         */
        val perms = mutableListOf(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // 判断是否获取权限
        if (EasyPermissions.hasPermissions(this, *arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE))) { // 用户已经同意该权限
            // With both permissions already held, location starts at once and no permission
            // callbacks follow.
            initMap()
        } else { // 没有申请过权限，现在去申请
            // Uses request code 1; the results come back through onRequestPermissionsResult into
            // the EasyPermissions callbacks below.
            EasyPermissions.requestPermissions(this,
                    "为了您完整的体验，需要获取定位,存储权限",
                    1, Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)// 请求码
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passing this lets EasyPermissions call onPermissionsGranted and onPermissionsDenied with
        // the granted and denied subsets.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        LogUtils.log(javaClass, perms.toString(), requestCode.toString(), "onPermissionsDenied")
        // The settings dialog appears only after a don't-ask-again denial; an ordinary denial is
        // just logged and is asked again on the next onCreate.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            showPermissionDialog()
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        // Posted for any request code with the granted list, so observers also learn of grants
        // from other requests.
        LiveDataBus.get().with(EventConstants.ON_PERMISSIONS_GRANTED).value = perms
        LogUtils.log(javaClass, perms.toString(), requestCode.toString(), "onPermissionsGranted")
        // Runs on every grant callback; initMap's teardown means each grant restarts location with
        // a new client.
        initMap()
    }

    var mPermissionDialog: AlertDialog? = null

    private fun showPermissionDialog() {
        // Built only once; later calls reuse the same dialog, because cancelling it does not clear
        // mPermissionDialog.
        mPermissionDialog ?: let {
            mPermissionDialog = AlertDialog.Builder(this)
                    .setMessage("使用该功能，需要开启权限定位，鉴于您禁用相关权限，请手动设置开启权限")
                    .setPositiveButton("设置", object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            cancelPermissionDialog()
                            // Opens the app details page in system settings for
                            // Constants.PACKAGE_NAME_GUEST rather than the runtime package name.
                            val packageURI = Uri.parse("package:" + Constants.PACKAGE_NAME_GUEST)
                            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI)
                            startActivity(intent)
                        }
                    })
                    .setNegativeButton("取消", object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            cancelPermissionDialog()
                        }
                    })
                    .create()
        }
        mPermissionDialog?.let {
            it.show()
        }
    }

    private fun cancelPermissionDialog() {
        mPermissionDialog?.cancel()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only logs; no result is handled here.
        LogUtils.log(javaClass, "requestCode:" + requestCode)
    }

}
