/*
 * Hosts the app's two tab fragments and keeps device prerequisites in check around them. On every
 * resume it prompts for location and Bluetooth, and it starts DataService once Bluetooth is on; a
 * settings observer also starts that service when GPS turns on. onCreate starts BluetoothService
 * and registers the GPS observer, initView registers the push receiver and the EventBus subscriber
 * and builds both fragments, and onDestroy undoes all three registrations. initDate runs a
 * forced-update check. A positive result either installs an APK that was already downloaded or
 * downloads one into the Download folder and launches the installer, with one shared MyDialog
 * showing progress and retrying the install from its OK button.
 */
package com.solribex.app.Activity;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.Toast;

import com.mob.pushsdk.MobPush;
import com.mob.pushsdk.MobPushCustomMessage;
import com.mob.pushsdk.MobPushNotifyMessage;
import com.mob.pushsdk.MobPushReceiver;
import com.solribex.app.Base.BaseActivity;
import com.solribex.app.Base.LoginOut;
import com.solribex.app.Dialog.DialogUtil;
import com.solribex.app.Dialog.MyDialog;
import com.solribex.app.Dialog.NotificationSetingDialog;
import com.solribex.app.Fragment.FirstFragemt;
import com.solribex.app.Fragment.HomeFragment;
import com.solribex.app.Fragment.MeFragment;
import com.solribex.app.NetWork.okhttp.API;
import com.solribex.app.NetWork.okhttp.OkHttpUtils;
import com.solribex.app.R;
import com.solribex.app.Service.BluetoothService;
import com.solribex.app.Service.DataService;
import com.solribex.app.Utils.NotificationSetUtil;
import com.solribex.app.bean.APPUp;
import com.solribex.app.bluetooth.HolloBluetooth;
import com.solribex.app.core.AsyncDownload;
import com.solribex.app.core.DownloadConfiguration;
import com.solribex.app.core.DownloadListener;
import com.solribex.app.core.DownloadParams;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.homePage)
    RadioButton homePage;
    @ViewInject(R.id.mePage)
    RadioButton mePage;

    FragmentManager supportFragmentManager;
    FirstFragemt homeFragment;
    MeFragment meFragment;
    /**
     * Time in ms of the last exit toast; finish() compares the current time against it using a
     * 2000 ms window.
     */
    long exitTime;
    /**
     * Set only after a successful download; while it is null, confirming the update starts a
     * download instead of installing.
     */
    File mFile;
    /**
     * Created lazily by showdialog and then reused, so later calls only change its text and
     * buttons.
     */
    MyDialog myDialog;
    /**
     * Created on the first push notification, reused for later ones, and released in onDestroy.
     */
    MediaPlayer player;
    MobPushReceiver mobPushReceiver;
    /**
     * Gates the Bluetooth prompt. Answering the prompt clears it, and the next resume with
     * Bluetooth still off only sets it again. Returning from the system enable request therefore
     * does not re-prompt at once.
     */
    boolean lanyabt = true;
    /**
     * Throttles the location prompt. Showing the prompt adds 1 and answering it adds 1. Each later
     * resume with location still off adds 1 and wraps to 0 at 3. For example: 0, prompt shown, 1,
     * answered, 2, next resume, 3 becomes 0, so the resume after that prompts again.
     */
    int dingweibt = 0;
    private LocationManager mLocationManager;

    /**
     * Fires on any change to the allowed location providers but starts DataService only if GPS is
     * now enabled; turning GPS off or changing only network location starts nothing.
     */
    private final ContentObserver mGpsMonitor = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            boolean enabled = mLocationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);

            if (enabled) {
                Intent intent = new Intent(MainActivity.this, DataService.class);
                intent.setAction("android.intent.action.MySevice");
                startService(intent);
            }

            Log.e("gps----", "" + enabled);

            System.out.println("gps enabled? " + enabled);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Lets this window appear over the lock screen and turns the screen on when it is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        super.onCreate(savedInstanceState);

        // From Android O the service has to be started with startForegroundService, which expects
        // it to call startForeground soon after.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(new Intent(this, BluetoothService.class));
        } else {
            startService(new Intent(this, BluetoothService.class));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // When notifications are disabled, a dialog is built whose handler opens the system
            // notification settings for this app.
            if (!NotificationSetUtil.isNotificationEnabled(this)) {
                NotificationSetingDialog dialog = new NotificationSetingDialog(this,
                        new NotificationSetingDialog.ResultHandler() {
                            @Override
                            public void handle() {
                                NotificationSetUtil.gotoSet(MainActivity.this);
                            }
                        });
            }
        }

        // Must be assigned before the observer is registered on the next line, because onChange
        // dereferences it.
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // With notifyForDescendants false, only this exact setting URI triggers the observer; it
        // is unregistered in onDestroy.
        getContentResolver().registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED), false, mGpsMonitor);


    }

    @Override
    protected void onResume() {
        // Runs the location prompt first and then the Bluetooth checks; the early return below
        // means DataService is not started from here on devices without usable BLE.
        super.onResume();

        boolean dingwei = isLocServiceEnable(this);
        if (dingwei == false) {
            if (dingweibt == 0) {
                DialogUtil.showConfirmDialog(this, Html.fromHtml("打开定位服务才能使用蓝牙扫描功能"), new DialogUtil.MessageDialogListener() {
                    @Override
                    public void onCancel(Dialog dialog) {
                        dialog.dismiss();
                        dingweibt++;
                    }

                    @Override
                    public void onConfirm(Dialog dialog) {
                        dialog.dismiss();
                        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                        dingweibt++;
                    }
                }, false, "打开", "取消").show();
                // Counts the showing itself, so the counter is 1 while the dialog is up and 2 once
                // it has been answered.
                dingweibt++;
            } else {
                dingweibt++;
                if (dingweibt >= 3) {
                    dingweibt = 0;
                }
            }

        }

        HolloBluetooth bluetoothUtil = HolloBluetooth.getInstance(getApplicationContext());
        // connectLocalDevice is called only when BLE is supported, because the || short-circuits;
        // either failure ends onResume after the toast.
        if(bluetoothUtil.isBleSupported()==false||bluetoothUtil.connectLocalDevice()==false){
            Toast.makeText(getApplicationContext(), "此设备不支持蓝牙功能", Toast.LENGTH_SHORT).show();
            return;
        }
        if (bluetoothUtil.isOpened() == false) {
            if (lanyabt) {
                DialogUtil.showConfirmDialog(this, Html.fromHtml("打开蓝牙才能使用设备功能"), new DialogUtil.MessageDialogListener() {
                    @Override
                    public void onCancel(Dialog dialog) {
                        dialog.dismiss();
                        lanyabt = false;
                    }

                    @Override
                    public void onConfirm(Dialog dialog) {
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        // Request code 110 is matched in onActivityResult, which starts
                        // DataService only if the user accepts.
                        startActivityForResult(enableBtIntent, 110);
                        dialog.dismiss();
                        lanyabt = false;
                    }
                }, false, "打开", "取消").show();
            } else {
                // Re-arms the prompt after a skipped round so the following resume with Bluetooth
                // still off asks again.
                lanyabt = true;
            }
        } else {
            // Bluetooth is already on, so DataService is started on every resume; repeated
            // startService calls reach the running service's onStartCommand rather than creating a
            // second instance.
            Intent intent = new Intent(this, DataService.class);
            intent.setAction("android.intent.action.MySevice");
            startService(intent);
        }
    }

    /**
     * True when the GPS provider or the network provider is enabled; it is static and needs only a
     * Context.
     */
    public static boolean isLocServiceEnable(Context context) {
        boolean gps = false;
        boolean network = false;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (gps || network) {
            return true;
        } else {
            return false;
        }

    }

    @Override
    public void initView() {
        // Every callback logs its event, and only a notification message also does something: it
        // plays the bundled sound.
        mobPushReceiver = new MobPushReceiver() {
            @Override
            public void onCustomMessageReceive(Context context, MobPushCustomMessage message) {
                Log.e("mobbbbb", "接收自定义消息" + message.toString());
            }

            @Override
            public void onNotifyMessageReceive(Context context, MobPushNotifyMessage message) {
                Log.e("mobbbbb", "接收通知消息" + message.toString());
                playSound();
            }

            @Override
            public void onNotifyMessageOpenedReceive(Context context, MobPushNotifyMessage message) {
                Log.e("mobbbbb", "接收通知消息被点击事件" + message.toString());
            }

            @Override
            public void onTagsCallback(Context context, String[] tags, int operation, int errorCode) {
                Log.e("mobbbbb", "接收tags的增改删查操作");
            }

            @Override
            public void onAliasCallback(Context context, String alias, int operation, int errorCode) {
                Log.e("mobbbbb", "接收alias的增改删查操作");
            }
        };
        // Removed in onDestroy using this same instance.
        MobPush.addPushReceiver(mobPushReceiver);


        EventBus.getDefault().register(this);//注册事件

        supportFragmentManager = getSupportFragmentManager();
        homeFragment = new FirstFragemt();
        meFragment = new MeFragment();
        // Both fragments are added once to the same container and afterwards only toggled with
        // hide and show, so each keeps its state across tab switches; the home fragment starts out
        // visible.
        supportFragmentManager.beginTransaction()
                .add(R.id.fragment, meFragment)
                .add(R.id.fragment, homeFragment)
                .hide(meFragment)
                .show(homeFragment)
                .commit();

        homePage.setOnClickListener(this);
        mePage.setOnClickListener(this);


    }

    @Override
    public void initDate() {
        // The result arrives asynchronously in the callback set up by getApkUp.
        getApkUp();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);//解注册事件
        MobPush.removePushReceiver(mobPushReceiver);
        getContentResolver().unregisterContentObserver(mGpsMonitor);
        // The player exists only if a push notification ever arrived.
        if (player != null) {
            player.release();
        }

    }

    @Override
    public void onClick(View v) {
        // Tabs switch the visibility of the two instances created in initView; nothing is replaced
        // or re-created here.
        switch (v.getId()) {
            case R.id.homePage:
                supportFragmentManager.beginTransaction()
                        .hide(meFragment)
                        .show(homeFragment)
                        .commit();
                break;
            case R.id.mePage:
                supportFragmentManager.beginTransaction()
                        .hide(homeFragment)
                        .show(meFragment)
                        .commit();
                break;
        }
    }

    /**
     * A LoginOut event, which the settings screen posts on logout, closes this activity for real
     * through super.finish, bypassing the double-press override below.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginOut event) {
        super.finish();
    }

    @Override
    public void finish() {//连按两次才退出
        // A first press, or any press more than 2000 ms after the last toast, only shows the toast
        // and records the time. A press within 2000 ms sends the whole task to the background
        // instead of finishing. For example, presses at t=0 and t=1500 background the app, while
        // presses at t=0 and t=2500 just show the toast twice.
        if (System.currentTimeMillis() - exitTime > 2000) {
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            moveTaskToBack(true);
        }
    }

    /**
     * Calls the inherited finish directly, skipping the double-press logic.
     */
    public void myfinis() {
        super.finish();
    }

    void playSound() {
        // Created once on first use; any exception thrown by start is caught and ignored.
        if(player == null) player = MediaPlayer.create(this, R.raw.song2);
        try {
            player.start();
        } catch (Exception e) {

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 110 is the Bluetooth enable request from onResume, and only RESULT_OK starts
        // DataService.
        if (110 == requestCode) {
            switch (resultCode) {
                case RESULT_OK://当选择确定时
                    Intent intent = new Intent(this, DataService.class);
                    intent.setAction("android.intent.action.MySevice");
                    startService(intent);
                    break;
            }
        }
        // Every result, including 110, is then passed on by hand to each attached fragment that is
        // a HomeFragment or a FirstFragemt.
        for (Fragment fragment : supportFragmentManager.getFragments()) {
            if (fragment instanceof HomeFragment) {
                Log.e("ooooooo", fragment.getClass().getName() + requestCode + "---" + resultCode);
                fragment.onActivityResult(requestCode, resultCode, data);
            } else if (fragment instanceof FirstFragemt) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    private void getApkUp() {
        // Compares the installed versionCode with the server's force version. For example,
        // installed 5 against forceVersion 6 shows the dialog, while equal or higher shows
        // nothing. A request failure is ignored.
        OkHttpUtils.get2(API.updownloadAPK, new OkHttpUtils.ResultCallback<APPUp>() {
            @Override
            public void onSuccess(final APPUp appUp) {

                try {
                    PackageInfo versionI = getPackageManager().getPackageInfo(getPackageName(), 0);
                    String versionName = versionI.versionName;
                    if (versionI.versionCode < appUp.getForceVersion()) {
                        Spanned spanned = Html.fromHtml("<b>亲，有新版本，安装包已为您准备好，请更新使用</b><br/>");
                        // Cancel exits the activity outright; confirm installs the file that is
                        // already downloaded, or starts the download if mFile is still null.
                        DialogUtil.showConfirmDialog(MainActivity.this, spanned, new DialogUtil.MessageDialogListener() {
                            @Override
                            public void onCancel(Dialog dialog) {
                                dialog.dismiss();
                                MainActivity.super.finish();
                            }

                            @Override
                            public void onConfirm(Dialog dialog) {
                                if (mFile != null) {
                                    installIntent(mFile);
                                } else {
                                    initDownLoad(appUp.getDownloadUrl());
                                }
                                dialog.dismiss();
                            }
                        }, false).show();

                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    private void initDownLoad(String downloadUrl) {
        DownloadConfiguration configuration = new DownloadConfiguration.Builder()
                .setFixedThreadPool(5)
                .setSingleThreadExecutor()
                .setCachedThreadPool()
                .setConnectionTimeout(10000)
                .setSocketTimeout(60000)
                .build();
        AsyncDownload.getInstance().init(configuration);

        AsyncDownload.getInstance().init(new DownloadConfiguration.Builder()
                .setSingleThreadExecutor()
                .build());
        // Saves into a Download folder at the root of external storage and creates it if it is
        // missing.
        String dirName = Environment.getExternalStorageDirectory().getPath() + "/Download";
        File file = new File(dirName);
        if (!file.exists()) {
            file.mkdirs();
            Log.d("创建保存文件夹", "dddd");
        }
        downloadApk(dirName, downloadUrl);
    }

    private void downloadApk(final String dirName, String downloadPath) {
        showdialog("正在下载", false);
        // Every download targets this same pass.apk path.
        final String savePath = dirName + "/pass.apk";
        DownloadParams downloadParam = new DownloadParams(downloadPath, savePath);
        AsyncDownload.getInstance().download(downloadParam, new DownloadListener() {
            @Override
            public void onSuccess() {
                Toast.makeText(MainActivity.this, "安装包下载成功", Toast.LENGTH_SHORT).show();
                myDialog.dismiss();
                // Setting mFile here lets a later confirm or the dialog's OK button install the
                // file instead of downloading it again.
                mFile = new File(savePath);

                // savePath always ends in .apk, so installation starts right away.
                if (mFile.getName().endsWith(".apk")) {
                    installIntent(mFile);
                }
            }

            @Override
            public void onFailure(String s) {
                Toast.makeText(MainActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
                // mFile stays null, so the next confirm downloads again.
                myDialog.dismiss();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onProgressUpdate(int percent) {
                // Each progress update reuses the shared dialog, replacing its text and passing
                // false for the OK-button flag.
                showdialog("正在下载 " + percent + "%", false, false);
            }
        });

    }

    private void installIntent(File apkPath) {


        // From Android N a file URI cannot be handed to another app, so the APK is shared through
        // the FileProvider authority with read permission granted. From O, if the app may not yet
        // request installs, the dialog shows its OK button and the unknown-sources settings page
        // opens. The install then waits until OK is tapped, which calls installIntent again with
        // mFile.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because the intent is started from the Application context at the end of this
        // method.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //如果SDK版本>=24，即：Build.VERSION.SDK_INT >= 24,使用FileProvider兼容安装apk
            Uri apkUri = FileProvider.getUriForFile(MainActivity.this, "com.solribex.app.fileprovider", apkPath);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (!getPackageManager().canRequestPackageInstalls()) {
                    showdialog("安装包下载成功", false, true);
                    startInstallPermissionSettingActivity(this);
                    return;
                }
            }
        } else {
            intent.setDataAndType(Uri.fromFile(apkPath), "application/vnd.android.package-archive");
        }
        getApplication().startActivity(intent);//不要忘记在清单文件当中注册provider

    }

    public void showdialog(String picContent, Boolean is_close_Activity, boolean isshow) {
        // Creates or updates the shared dialog first, so myDialog is non-null when the OK button's
        // visibility is set.
        showdialog(picContent, is_close_Activity);
        myDialog.setOKbutenIsshow(isshow);

    }

    public void showdialog(String picContent, final Boolean is_close_Activity) {

        // The OK handler is replaced on every call. It dismisses the dialog, retries installation
        // if a downloaded APK exists, and finishes the activity only when is_close_Activity is
        // true; the cancel button is always hidden.
        if (myDialog == null) {
            myDialog = new MyDialog(this, 2);
        }
        myDialog.setContentText(picContent);
        myDialog.setOkOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                if (mFile != null && mFile.getName().endsWith(".apk")) {
                    installIntent(mFile);
                }

                if (is_close_Activity) {
                    myfinish();
                }


            }
        }).setcancelbutenIsshow(false).show();

    }

    private static void startInstallPermissionSettingActivity(Context context) {
        // Opens the per-app unknown-sources settings page for this package; NEW_TASK lets it start
        // from any Context.
        Uri packageURI = Uri.parse("package:" + context.getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void myfinish() {
        // Same as myfinis: finishes without the double-press logic.
        super.finish();
    }


}
