/*
 * Startup gate that runs before the React Native screen opens. When no version marker is stored
 * yet, it shows a chain of consent dialogs; agreeing leads to start(), which copies asset files
 * once, stores the marker 10000 and posts appId and device brand to the update endpoint. The
 * response picks one of three paths: a forced APK update dialog, downloading and unzipping a JS
 * bundle into the files bundle directory, or opening ReleaseActivity directly. Request failures
 * and download failures also end in ReleaseActivity. versionInfo is written in the network
 * callback before any of the update methods read it.
 */
package com.dorderix;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MainActivity extends Activity {

    String TAG = "MainActivity==============>";
    /**
     * Marker read from preferences. The default 0 means nothing is stored, which is treated as a
     * first install, and start() compares the value against 10000.
     */
    int versionCode;
    /**
     * The "response" object from the update endpoint. It is set on the OkHttp callback thread
     * right before parseApiVersionInfo and read by every update step after it.
     */
    JSONObject versionInfo;
    /**
     * Connection of the most recent bundle download, kept in a field so the finally block in
     * download can disconnect it.
     */
    private HttpURLConnection conn;
    //  需要动态申请的权限
    private static String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * The "VersionInfo" preferences file, which holds the versionCode key.
     */
    SharedPreferences sharedPreferences;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Creating the React context in the background now lets it load while the dialogs and the
        // update check run; the hasStarted check prevents a second creation when this activity is
        // recreated.
        ReactInstanceManager mReactInstanceManager = ((ReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager();
        if(!mReactInstanceManager.hasStartedCreatingInitialContext()){
            mReactInstanceManager.createReactContextInBackground();
        }
        sharedPreferences = getSharedPreferences("VersionInfo", MODE_PRIVATE);
        versionCode = sharedPreferences.getInt("versionCode",0) ;
        // Example: on a fresh install getInt returns the default 0, so the consent dialog appears;
        // once start() has written 10000, later launches go straight to start().
        if(versionCode == 0){
            Log.d(TAG, "第一次安装示例商城");
            showFirstAlert();
        }else{
            start();
        }

    }

    private void showFirstAlert() {

        // Content is null and the HTML is passed as spanned, so the body shows tappable links.
        // Agree calls start() and disagree moves to the second dialog; with setCancelable false,
        // back cannot close it, so a button must be chosen.
        PrivatePolicyDialog dialog = new PrivatePolicyDialog(this,"温馨提示",null,"同意","不同意", Html.fromHtml("亲爱的用户，感谢您下载示例商城!我们依据最新的监管要求更新了更新了示例商城<a href='http://www.shop.example/service/index.html'>《服务协议》</a>和<a href='http://www.shop.example/privacy/index.html'>《隐私政策》</a>，特向您说明如下<br>" +
                "1.为向您提供交易相关基本功能，我们会收集、使用必要的信息；<br>" +
                "2.我们会采取业界先进的安全措施保护您的信息安全；<br>" +
                "3.未经您同意，我们不会从第三方处获取、共享或向其提供您的信息；"));
        dialog.setCancelable(false);
        dialog.setOnDialogClickListener(new PrivatePolicyDialog.OnDialogClickListener() {
            @Override
            public void onOKClick() {
                start();
            }

            @Override
            public void onCancelClick() {
                showSecondAlert();
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    private void showSecondAlert()
    {
        // "View agreement" loops back to the first dialog and "still disagree" moves to the third.
        PrivatePolicyDialog dialog = new PrivatePolicyDialog(this,"您需要同意本隐私政策\n才能继续使用示例商城","若您不同意本隐私政策，很遗憾我们无法继续为您提供服务","查看协议","仍不同意",null);
        dialog.setCancelable(false);
        dialog.setOnDialogClickListener(new PrivatePolicyDialog.OnDialogClickListener() {
            @Override
            public void onOKClick() {
                showFirstAlert();
                dialog.dismiss();
            }

            @Override
            public void onCancelClick() {
                showThirdAlert();
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    private void showThirdAlert()
    {
        // This is the only way out without consent: cancel finishes the activity without storing a
        // marker, so the chain appears again on the next launch.
        PrivatePolicyDialog dialog = new PrivatePolicyDialog(this,"亲爱的用户，要不要再想想？",null,"查看协议","退出示例商城",null);
        dialog.setCancelable(false);
        dialog.setOnDialogClickListener(new PrivatePolicyDialog.OnDialogClickListener() {
            @Override
            public void onOKClick() {
                showFirstAlert();
                dialog.dismiss();
            }

            @Override
            public void onCancelClick() {
                finish();
            }
        });
        dialog.show();
    }
    private void start()
    {
        // The asset copy runs only while the marker is below 10000, and writing 10000 afterwards
        // skips it on later launches. commit() writes synchronously, so the marker is saved before
        // the request starts.
        if(10000 > versionCode)
        {
            FileUtils.copyAssetFile(this,"","",true);
            sharedPreferences.edit().putInt("versionCode",10000).commit();
        }
        else
        {
            Log.d(TAG, "不是第一次安装");
        }
        request();
    }

    public void request() {
        // The JSON body carries exactly two keys, appId and brand.
        Map map = new HashMap();
        map.put("appId",Constant.appId);
        map.put("brand",SystemUtil.getDeviceBrand());
        String json = JSON.toJSONString(map);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        Request  request = new Request
                .Builder()
                .url(Constant.uri)
                .post(body)
                .build();
        // A new client is built on each call, with 20-second connect and read timeouts. enqueue
        // runs the callback on an OkHttp worker thread, so the dialogs and toasts further down are
        // posted with runOnUiThread.
        OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();
        Log.d(TAG, "请求更新:request "+Constant.appId+" "+SystemUtil.getDeviceBrand());
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network error or timeout skips the update and opens the React screen.
                Log.e("MainActivity","请求更新 失败 " + e.getMessage() );
                noUpdate();
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int code = response.code();
                String message = response.message();
                // string() reads the whole body in one go; that text is both logged and parsed.
                String responseAllInfo = response.body().string();
                Log.d(TAG, "请求更新:response "+response.protocol() +" "+ code +" "+ message+" "+ responseAllInfo );
                if(code == 200)
                {
                    JSONObject json = JSON.parseObject(responseAllInfo);
                    // Only the business code "0000" counts as success. The response is kept both
                    // here and as a JSON string on MainApplication; any other code, or an HTTP
                    // status other than 200, opens the React screen instead.
                    if( json.getString("code").equals("0000") )
                    {
                        versionInfo = json.getJSONObject("response");
                        MainApplication.versionInfo = JSON.toJSONString(versionInfo);
                        parseApiVersionInfo();
                    }
                    else
                    {
                        noUpdate();
                    }
                }
                else {
                    noUpdate();
                }
            }
        });
    }
    private void parseApiVersionInfo()
    {
        // UpdateUtils.check returns a string code: "1" routes to the APK update, "2" to the bundle
        // download, and any other value opens the React screen.
        String version = UpdateUtils.check(this,versionInfo);
        if(version.equals("1"))
        {
            updateApk();
        }
        else if(version.equals("2"))
        {
            updateBundle();
        }
        else{
            noUpdate();
        }
    }

    /**
     * The transition is turned off, and finish() removes this activity so back does not return to
     * it.
     */
    private void openRNActivity()
    {
        Log.d(TAG,"打开RN页面");
        Intent intent = new Intent( MainActivity.this,ReleaseActivity.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }
    private void noUpdate()
    {
        Log.d(TAG,"不需要更新");
        openRNActivity();
    }
    /**
     * Example: versionName "2.1" with empty content leaves the title plain and sets the message to
     * "v2.1". With non-empty content, the title gets " v2.1" appended and the content becomes the
     * message.
     */
    private void updateApk() {
        Log.d(TAG,"更新apk");
        String isForce = versionInfo.getString("isForce");
        String content = versionInfo.getString("content");
        String versionName = "v"+ versionInfo.getString("versionName");
        String title = "";
        if(content != null && !content.equals("")) {
            title = " "+versionName;
        }
        else
        {
            content = versionName;
        }
        // Only "1" shows a non-cancelable dialog whose single button starts the APK download; this
        // path does not open ReleaseActivity. Any other value opens ReleaseActivity and leaves the
        // prompt to the React side.
        if( isForce.equals("1") )
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setIcon(R.mipmap.logo)
                    .setTitle("发现新版本" + title )
                    .setCancelable(false)
                    .setMessage(content)
                    .setPositiveButton("立即升级", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            downloadApk();
                        }
                    });
            // This method is reached from the OkHttp callback thread, so showing the dialog is
            // posted to the UI thread.
            runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    Log.d(TAG,"弹出强制更新提示框");
                    builder.create().show();
                }
            });
        }
        else
        {
            Log.d(TAG,"rn处理更新提示");
            openRNActivity();
        }
    }

    private void downloadApk(){
        UpdateUtils.updateApk(this,versionInfo);
    }


    private void updateBundle() {
        Log.d(TAG,"更新js  bundle");
        downloadBundle();
    }

    private void downloadBundle() {
        toast("正在更新资源");
        // The zip is saved as bundle.zip in the same directory that parseZip later unpacks it
        // into.
        download(versionInfo.getString("JSBundleUrl"), Constant.getFilesBundleDir(this),"bundle.zip");
    }
    private void download(final String uri, final String dir, final String filename) {
        // HttpURLConnection blocks, so the download runs on a new thread with 5-second connect and
        // read timeouts.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(uri);
                    conn = (HttpURLConnection) url.openConnection();//打开连接
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    InputStream inputStream = conn.getInputStream();
                    File file = new File(dir);
                    if (!file.exists()) {  // 如果文件夹不存在
                        file.mkdirs(); // 创建文件夹
                    }
                    File zipFile = new File(dir, filename);
                    FileOutputStream fileOutputStream = new FileOutputStream(zipFile); //文件输出流
                    BufferedInputStream bis = new BufferedInputStream(inputStream);
                    // Data is copied 1024 bytes at a time. The inner finally closes the file even
                    // if reading fails, so the zip is written and closed before parseZip opens it.
                    byte[] buffer = new byte[1024 ];
                    int len;
                    try {
                        while ((len = bis.read(buffer)) != -1) {
                            fileOutputStream.write(buffer, 0, len);      //将输入流写入文件输出流
                        }
                    } finally {
                        fileOutputStream.close();
                    }
                    // parseZip runs before the input streams are closed and ends with noUpdate, so
                    // on success ReleaseActivity is started from this background thread.
                    parseZip(zipFile);
                    bis.close();
                    inputStream.close();
                } catch (Exception e) {
                    toast("下载资源失败");
                    e.printStackTrace();
                    noUpdate();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                }
        }).start();
    }
    /**
     * Unpacks into the bundle directory and shows a result toast; success and failure both
     * continue to the React screen through noUpdate.
     */
    private void parseZip(File src )
    {
        try {
            FileUtils.unzipFile(src,Constant.getFilesBundleDir(this));
            toast( "更新资源完成" );
        }catch (Exception e){
            e.printStackTrace();
            toast( "解析资源失败" );
        }
        noUpdate();
    }

    private void openSetting()
    {
        //开启软件详情页面
        Intent localIntent = new Intent();
        // Opens this app's system detail page; request code 321 lets onActivityResult check the
        // permission again on return.
        localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        localIntent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivityForResult(localIntent,321);
    }

    /**
     * The runtime check applies only from API 23 (M); below that the bundle download starts
     * directly. If granted, the download starts; otherwise the request goes out with code 123 and
     * is answered in onRequestPermissionsResult.
     */
    private void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0才用动态权限
            int permission = ContextCompat.checkSelfPermission(this, permissions[0]);
            if(permission != PackageManager.PERMISSION_GRANTED ) {//没有权限
                Log.d("检测是否有权限===>", permission + "");
                ActivityCompat.requestPermissions(this, permissions, 123);        //这个123是作为回调标识传过去
            }
            else
            {
                Log.d("检测是否有权限===>", permission + "");
                downloadBundle();
            }
        }
        else
        {
            Log.d("检测是否有权限===>", "不需要动态申请");
            downloadBundle();
        }
    }

    //用户申请权限后的回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //requestCode我们自己定义的一个权限码，用来标识申请权限后的返回，123：标识我们自己定义一个，和上面申请时的123对应上了
        if (requestCode == 123 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // grantResults[0] matches the single permission requested. Both denial branches show
            // the same settings prompt, and showRationale only changes the log line.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {//没有获得授权
                //shouldShowRequestPermissionRationale 如果用户之前拒绝过此权限，再提示一次准备意见 ，如果一直拒绝着，shouldShowRequestPermissionRationale false,如果选择不再提醒，禁止授权，也为false
                boolean showRationale = shouldShowRequestPermissionRationale(permissions[0]);//false:（1）用户之前选择了禁止不再提醒并拒绝了授权。（2）权限被device policy禁用。
                if (!showRationale) {//不再提醒禁止授权 提示用户手动开启授权
                    Log.d("申请权限=>","用户拒绝了获取权限并选中了不再提醒");
                    alertOpenSetting();
                } else {
                    Log.d("申请权限=>","用户拒绝了获取权限");
                    alertOpenSetting();
                }
            }
            else//用户选择了允许
            {
                Log.d("申请权限=>","用户允许了获取权限");
                downloadBundle();
            }
        }
    }
    //用户在弹出的应用详情权限界面处理完权限后，回到应用界面后会执行
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 从权限设置页面返回应用时的处理
        if (requestCode == 321) {
            requestPermission();
        }
    }
    /**
     * Can be called from background threads such as download's, because the toast is posted to the
     * UI thread; it appears at the bottom, raised 30 pixels.
     */
    private void toast(final String str)
    {
        runOnUiThread(new Runnable(){
            @Override
            public void run(){
                Toast toast = Toast.makeText(MainActivity.this,str, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.BOTTOM, 0, 30);
                toast.show();
            }
        });
    }
    /**
     * This dialog cannot be cancelled and its only button opens the settings page, after which
     * onActivityResult checks the permission again.
     */
    private void alertOpenSetting()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setIcon(R.mipmap.logo)
                .setTitle("未获得存储空间使用权限")
                .setCancelable(false)
                .setMessage("这将影响示例商城的更新和使用体验，请前往设置页面勾选-权限-存储空间")
                .setPositiveButton("打开设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        openSetting();
                    }
                });
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
                builder.create().show();
            }
        });
    }
}
