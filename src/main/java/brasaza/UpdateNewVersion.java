/*
 * Offers the user a new app version, downloads the APK over HTTP and hands it to the system
 * package installer. start shows a confirm dialog, and confirming calls startDownload.
 * startDownload first checks the write-storage permission and then, from Android O, the
 * install-unknown-apps permission. If either is missing, it stores the URL in pendingUrl and
 * requests that permission. The host activity must forward its onRequestPermissionsResult and
 * onActivityResult calls here; they either retry through restartDownload or open a tip dialog or a
 * settings screen. After the download finishes, installApk launches the installer and ends the
 * process.
 */
package brasaza;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.ansen.http.entity.HttpConfig;
import com.ansen.http.net.HTTPCaller;
import com.note7g.cspb.R;

import io.github.lizhangqu.coreprogress.ProgressUIListener;

import java.io.File;

public class UpdateNewVersion {

    /**
     * Cast from the constructor's context. Every dialog, permission request and runOnUiThread call
     * goes through it.
     */
    private Activity activity=null;

    /**
     * Passed to startActivityForResult when opening the app-details settings screen.
     * onActivityResult treats its return like REQUEST_SETTING_RESULT, as a cue to retry the
     * pending download.
     */
    private static final int NOT_NOTICE = 990;

    /**
     * The result handlers switch on these request codes, so all the codes must stay distinct from
     * one another and from NOT_NOTICE.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 995;
    private static final int REQUEST_SETTING_RESULT = 996;
    private static final int REQUEST_INSTALL_PACKAGES = 998;

    private static String TAG = "UPNVER:";

    private static String[] PERMISSIONS_STORAGE = {
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Handed to HttpConfig.setDebug when start first builds the config.
     */
    private boolean _DEBUG_= true;

    /**
     * Built on the first start call and handed to the shared HTTPCaller only then; later calls
     * reuse it.
     */
    private HttpConfig httpConfig = null;

    private ProgressDialog progressDialog = null;
    /**
     * The context must be an Activity, or this cast throws ClassCastException.
     */
    public UpdateNewVersion(Context context){
        activity = (Activity) context;
    }

    private static String getSaveFilePath(String url) {
        String saveFileName = url.substring(url.lastIndexOf("/")+1);
        return Environment.getExternalStorageDirectory() + "/Download/" + saveFileName;
    }

    public static Uri getUriForFile(Context context, File file) {
        Uri fileUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fileUri = FileProvider.getUriForFile(context.getApplicationContext(), context.getPackageName()+".puppyfileprovider", file);
        } else {
            fileUri = Uri.fromFile(file);
        }
        return fileUri;
    }

    private void  installApk(File apkFile){
        // A missing file only shows a toast; nothing is installed and the process keeps running.
        if(apkFile==null || !apkFile.exists()){
            Toast.makeText(activity, text(R.string.unexists), Toast.LENGTH_LONG).show();
            return;
        }

        log("installApk: " + apkFile.getName());
        Uri uri = getUriForFile(activity, apkFile);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //判读版本是否在7.0以上
            // The installer reads the APK through the content URI, which needs this grant on N and
            // above.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        intent.setDataAndType(uri,"application/vnd.android.package-archive");

        activity.startActivity(intent);
        // Ends this app's own process right after handing the intent to the system, so no code
        // after installApk runs.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    private static void log(String msg){
        System.out.println(TAG+msg);
    }

    /**
     * URL of a download blocked by a missing permission. startDownload sets it and restartDownload
     * consumes it.
     */
    private String pendingUrl = null;

    /**
     * pendingUrl is cleared before calling startDownload, so a retry that is blocked again stores
     * the URL afresh. A null value means no blocked download, and only a log line results.
     */
    private void restartDownload(){
        if(pendingUrl != null){
            String url = pendingUrl;
            pendingUrl = null;
            startDownload(url);
        }else{
            log("pendingUrl is null");
        }
    }
    private void startDownload(final String url){
        // Storage is checked before install permission. Each failed check issues its own request,
        // and the retry reruns both checks, so the two permissions are obtained one after the
        // other.
        if(!verifyStoragePermissions(activity)){
            pendingUrl = url;
            return;
        }
        if(!verifyInstallPermissions(activity)){
            pendingUrl = url;
            return;
        }

        log("startDownload: "+ url);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            // The dialog is only built here. It is shown in onUIProgressStart, once the total size
            // is known and set as its maximum.
            progressDialog = new ProgressDialog(activity, R.style.AlertDialogCustom);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage(text(R.string.downloading));
            progressDialog.setCancelable(false);
            }
        });
        final String fileSavePath = getSaveFilePath(url);
        // Each progress callback reposts its dialog work with runOnUiThread before touching
        // progressDialog.
        HTTPCaller.getInstance().downloadFile(url, fileSavePath, null, new ProgressUIListener() {
            @Override
            public void onUIProgressChanged(long numBytes, long totalBytes, float percent, float speed) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Bytes are cast to int, the same way setMax receives totalBytes, so the
                        // bar shows numBytes/totalBytes. For example, 5,000,000 of 20,000,000
                        // bytes fills a quarter.
                        progressDialog.setProgress((int)numBytes);//设置已下载字节数
                    }
                });
            }

            @Override
            public void onUIProgressFinish() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        // Installs from the same path the download wrote to.
                        installApk(new File(fileSavePath));//安装apk
                    }
                });
            }

            @Override
            public void onUIProgressStart(long totalBytes) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.setMax((int)totalBytes);
                        progressDialog.show();
                    }
                });
            }
        });

    }
    private String text(int id){
        return text(activity,id);
    }
    /**
     * A null activity yields the resource id as decimal text, e.g. id 2131 gives "2131", instead
     * of the string.
     */
    private static String text(Activity activity,int id){
        if(activity==null){
            return ""+id;
        }
        return activity.getResources().getString(id);
    }
    /**
    * 跳转到设置-应用-应用详情界面
    * @param activity Activity 一般用Activity.this即可
    */
    public static void toDefaultSetting(final Activity activity) {
            // Reached when storage permission was denied and the system will not show its prompt
            // again. The dialog cannot be dismissed by touching outside it. Its button opens this
            // app's details in Settings, and returning from there brings NOT_NOTICE to
            // onActivityResult.
            log("toDefaultSetting");

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity,R.style.AlertDialogCustom);
                    builder.setTitle(text(activity,R.string.permission))
                        .setMessage(text(activity,R.string.clickallow))
                        .setPositiveButton(text(activity,R.string.allow), new DialogInterface.OnClickListener()
                    {
                        @Override
                            public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                            intent.setData(uri);
                            activity.startActivityForResult(intent, NOT_NOTICE);
                            }
                        });
                    AlertDialog dialog =  builder.create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            });
    }

    public static void toInstallSetting(final Activity activity){
    //Android O 安装应用权限处理
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Shown when the install permission request was denied. The non-cancelable dialog
                // opens the unknown-sources screen for this package under REQUEST_SETTING_RESULT,
                // whose result retries the download.
                log("toInstallSetting");
                AlertDialog.Builder builder = new AlertDialog.Builder(activity,R.style.AlertDialogCustom);

                builder.setTitle(text(activity,R.string.tipstitle));
                builder.setMessage(text(activity,R.string.openprmiss));
                builder.setCancelable(false);
                builder.setPositiveButton(text(activity,R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Uri packageURI = Uri.parse("package:"+activity.getPackageName());
                        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,packageURI);

                        activity.startActivityForResult(intent,REQUEST_SETTING_RESULT);
                        dialogInterface.dismiss();
                    }
                });

                builder.show();
            }
        });
    }
    public static void toTipsBox(final Activity activity, final String permission, final int reqcode){
        // Explains the need for the permission, then asks again with the same reqcode. The answer
        // therefore returns to the same case of onRequestPermissionsResult.
        log("toTipsBox");

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity,R.style.AlertDialogCustom);
                builder.setTitle(text(activity,R.string.permission))
                        .setMessage(text(activity,R.string.clickallow))
                    .setPositiveButton(text(activity,R.string.allow), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                            ActivityCompat.requestPermissions(activity, new String[]{permission}, reqcode);
                        }
                    });

                AlertDialog dialog =  builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        });
    }
    private static boolean verifyInstallPermissions(final Activity activity){
        log("verifyInstallPermissions");
        // From Android O, a false canRequestPackageInstalls triggers a request under
        // REQUEST_INSTALL_PACKAGES and returns false. Older versions always pass.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !activity.getPackageManager().
                canRequestPackageInstalls()) {
            activity.requestPermissions( new String[]{
                Manifest.permission.REQUEST_INSTALL_PACKAGES}, REQUEST_INSTALL_PACKAGES);
            return false;
        }
        return true;
    }
    private static boolean verifyStoragePermissions(Activity activity) {
        // Returns false only when the permission is missing and a request has been issued. Any
        // exception is printed, and the method falls through to return true.
        try {
            log("verifyStoragePermissions");
            int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (permission != PackageManager.PERMISSION_GRANTED) {
                log("not WRITE_EXTERNAL_STORAGE permission, apply");
                ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        log("onActivityResult.requestCode: "+requestCode+",resultCode: "+resultCode);

        // Both settings screens trigger a retry, and the retry re-checks permissions, so a
        // permission still denied is simply requested again. Other request codes are ignored.
        if(requestCode==NOT_NOTICE || requestCode == REQUEST_SETTING_RESULT ){

            restartDownload();
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        log("onRequestPermissionsResult.requestCode:"+requestCode);
        switch (requestCode){
            case REQUEST_EXTERNAL_STORAGE: {
                // Stops at the first denied permission. If no rationale may be shown, as after
                // "don't ask again", the user is sent to Settings; otherwise a tip box asks again.
                // Only when every permission is granted is restartDownload reached.
                for(int i =0; i <  permissions.length; i++){
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    log("permissions:"+permissions[i]+" request suc.");
                } else {
                    log("permissions:" + permissions[i] + " request fail");
                    boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity,permissions[i]);
                    if(!showRationale){
                        toDefaultSetting(activity);
                    }else{
                        toTipsBox(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE,REQUEST_EXTERNAL_STORAGE);
                    }
                    return;
                    }
                }

                restartDownload();
            }break;

        //Android O 安装应用权限处理
            case REQUEST_INSTALL_PACKAGES: {
                // Empty grantResults, as when the request is interrupted, counts as a denial and
                // leads to the settings prompt.
                if ( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    restartDownload();
                } else {
                    toInstallSetting(activity);
                }

            } break;
        }
    }

    public void start(final String url){
        // start may be called repeatedly, but the HttpConfig is created and installed only the
        // first time. Cancelling the dialog does nothing further.
        boolean isNew = false;
        if(httpConfig == null){
            httpConfig = new HttpConfig();
                httpConfig.setAgent(true);
                httpConfig.setDebug(_DEBUG_);
                httpConfig.setTagName(TAG);
                isNew = true;
        }

        log("start: "+url);


        // Copied into a final local so the Runnable can read it.
        final boolean needSetHttpConfig = isNew;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            if(needSetHttpConfig){
                HTTPCaller.getInstance().setHttpConfig(httpConfig);
            }


            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogCustom);
                builder.setTitle(text(R.string.updatenv))
                        .setIcon(R.drawable.ic_launcher)
                        .setMessage(text(R.string.pupnewver))
                    .setPositiveButton(text(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startDownload(url);
                            }
                        })
                    .setNegativeButton(text(R.string.cancel), null);

                AlertDialog dialog =  builder.create();
                dialog.show();
            }
        });
    }

}
