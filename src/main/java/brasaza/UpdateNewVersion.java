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

    private Activity _c_=null;

    private static final int NOT_NOTICE = 990;

    private static final int REQUEST_EXTERNAL_STORAGE = 995;
    private static final int REQUEST_SETTING_RESULT = 996;
    private static final int REQUEST_INSTALL_PACKAGES = 998;

    private static String _TGA_ = "UPNVER:";

    private static String[] PERMISSIONS_STORAGE = {
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private boolean _DEBUG_= true;

    private HttpConfig httpConfig = null;

    private ProgressDialog progressDialog = null;
    public UpdateNewVersion(Context context){
        _c_ = (Activity) context;
    }

    private static String getSaveFilePath(String url) {
        String saveFileName = url.substring(url.lastIndexOf("/")+1, url.length());
        return Environment.getExternalStorageDirectory() + "/Download/" + saveFileName;
    }

    public static Uri getUriForFile(Context context, File file) {
        Uri fileUri = null;
        if (Build.VERSION.SDK_INT >= 24) {
            fileUri = FileProvider.getUriForFile(context.getApplicationContext(), context.getPackageName()+".puppyfileprovider", file);
        } else {
            fileUri = Uri.fromFile(file);
        }
        return fileUri;
    }

    private void  installApk(File apkFile){
        if(apkFile==null || !apkFile.exists()){
            Toast.makeText(_c_, text(R.string.unexists), Toast.LENGTH_LONG).show();
            return;
        }

        log("installApk: " + apkFile.getName());
        Uri uri = getUriForFile(_c_, apkFile);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= 24) { //判读版本是否在7.0以上
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        intent.setDataAndType(uri,"application/vnd.android.package-archive");

        _c_.startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    private static void log(String msg){
        System.out.println(_TGA_+msg);
    }

    private String __cburl = null;

    private void reStartUpload(){
        if(__cburl != null){
            String url = __cburl;
            __cburl = null;
            startUpload(url);
        }else{
            log("__cburl is null");
        }
    }
    private void startUpload(final String url){
        if(!verifyStoragePermissions(_c_)){
            __cburl = url;
            return;
        }
        if(!verifyInstallPermissions(_c_)){
            __cburl = url;
            return;
        }

        log("startUpload: "+ url);
        _c_.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            progressDialog = new ProgressDialog(_c_, R.style.AlertDialogCustom);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage(text(R.string.downloading));
            progressDialog.setCancelable(false);
            }
        });
        final String fileSavePath = getSaveFilePath(url);
        HTTPCaller.getInstance().downloadFile(url, fileSavePath, null, new ProgressUIListener() {
            @Override
            public void onUIProgressChanged(long numBytes, long totalBytes, float percent, float speed) {
                _c_.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.setProgress((int)numBytes);//设置已下载字节数
                    }
                });
            }

            @Override
            public void onUIProgressFinish() {
                _c_.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        installApk(new File(fileSavePath));//安装apk
                    }
                });
            }

            @Override
            public void onUIProgressStart(long totalBytes) {
                _c_.runOnUiThread(new Runnable() {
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
        return text(_c_,id);
    }
    private static String text(Activity _c_,int id){
        if(_c_==null){
            return ""+id;
        }
        return _c_.getResources().getString(id);
    }
    /**
    * 跳转到设置-应用-应用详情界面
    * @param _c_ Activity 一般用Activity.this即可
    */
    public static void toDefultSetting(final Activity _c_) {
            log("toDefultSetting");

            _c_.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(_c_,R.style.AlertDialogCustom);
                    builder.setTitle(text(_c_,R.string.permission))
                        .setMessage(text(_c_,R.string.clickallow))
                        .setPositiveButton(text(_c_,R.string.allow), new DialogInterface.OnClickListener()
                    {
                        @Override
                            public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", _c_.getPackageName(), null);
                            intent.setData(uri);
                            _c_.startActivityForResult(intent, NOT_NOTICE);
                            }
                        });
                    AlertDialog dialog =  builder.create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            });
    }

    public static void toInstallSetting(final Activity _c_){
    //Android O 安装应用权限处理
        _c_.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                log("toInstallSetting");
                AlertDialog.Builder builder = new AlertDialog.Builder(_c_,R.style.AlertDialogCustom);

                builder.setTitle(text(_c_,R.string.tipstitle));
                builder.setMessage(text(_c_,R.string.openprmiss));
                builder.setCancelable(false);
                builder.setPositiveButton(text(_c_,R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Uri packageURI = Uri.parse("package:"+_c_.getPackageName());
                        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,packageURI);

                        _c_.startActivityForResult(intent,REQUEST_SETTING_RESULT);
                        dialogInterface.dismiss();
                    }
                });

                builder.show();
            }
        });
    }
    public static void toTipsBox(final Activity _c_, final String permission, final int reqcode){
        log("toTipsBox");

        _c_.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(_c_,R.style.AlertDialogCustom);
                builder.setTitle(text(_c_,R.string.permission))
                        .setMessage(text(_c_,R.string.clickallow))
                    .setPositiveButton(text(_c_,R.string.allow), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                            ActivityCompat.requestPermissions(_c_, new String[]{permission}, reqcode);
                        }
                    });

                AlertDialog dialog =  builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        });
    }
    private static boolean verifyInstallPermissions(final Activity _c_){
        log("verifyInstallPermissions");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !_c_.getPackageManager().
                canRequestPackageInstalls()) {
            _c_.requestPermissions( new String[]{
                Manifest.permission.REQUEST_INSTALL_PACKAGES}, REQUEST_INSTALL_PACKAGES);
            return false;
        }
        return true;
    }
    private static boolean verifyStoragePermissions(Activity _c_) {
        try {
            log("verifyStoragePermissions");
            int permission = ActivityCompat.checkSelfPermission(_c_, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (permission != PackageManager.PERMISSION_GRANTED) {
                log("not WRITE_EXTERNAL_STORAGE permission, apply");
                ActivityCompat.requestPermissions(_c_, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        log("onActivityResult.requestCode: "+requestCode+",resultCode: "+resultCode);

        if(requestCode==NOT_NOTICE || requestCode == REQUEST_SETTING_RESULT ){

            reStartUpload();
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        log("onRequestPermissionsResult.requestCode:"+requestCode);
        switch (requestCode){
            case REQUEST_EXTERNAL_STORAGE: {
                for(int i =0; i <  permissions.length; i++){
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    log("permissions:"+permissions[i]+" request suc.");
                } else {
                    log("permissions:" + permissions[i] + " request fail");
                    boolean flag = ActivityCompat.shouldShowRequestPermissionRationale(_c_,permissions[i]);
                    if(!flag){
                        toDefultSetting(_c_);
                    }else{
                        toTipsBox(_c_, Manifest.permission.WRITE_EXTERNAL_STORAGE,REQUEST_EXTERNAL_STORAGE);
                    }
                    return;
                    }
                }

                reStartUpload();
            }break;

        //Android O 安装应用权限处理
            case REQUEST_INSTALL_PACKAGES: {
                if ( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    reStartUpload();
                } else {
                    toInstallSetting(_c_);
                }

            } break;
        }
    }

    public void start(final String url){
        Boolean isNew = false;
        if(httpConfig == null){
            httpConfig = new HttpConfig();
                httpConfig.setAgent(true);
                httpConfig.setDebug(_DEBUG_);
                httpConfig.setTagName(_TGA_);
                isNew = true;
        }

        log("start: "+url);


        final Boolean needSetHttpConfig = isNew;
        _c_.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            if(needSetHttpConfig){
                HTTPCaller.getInstance().setHttpConfig(httpConfig);
            }


            AlertDialog.Builder builder = new AlertDialog.Builder(_c_, R.style.AlertDialogCustom);
                builder.setTitle(text(R.string.updatenv))
                        .setIcon(R.drawable.ic_launcher)
                        .setMessage(text(R.string.pupnewver))
                    .setPositiveButton(text(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startUpload(url);
                            }
                        })
                    .setNegativeButton(text(R.string.cancel), null);

                AlertDialog dialog =  builder.create();
                dialog.show();
            }
        });
    }

}
