/*
 * Installs downloaded APKs and launches installed apps by package name. In open, type 1 checks the
 * APK in the download directory with couldInstall, which shows a toast when the file is missing,
 * then passes it to installApk, which checks again and starts the system installer. Type 3 goes
 * straight to openApk. Each install path builds an ACTION_VIEW intent on a file URI with the
 * package-archive MIME type.
 */
package com.meltalix.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.meltalix.Info.StaticInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OpenApp{
    /**
     * 打开安装完成的应用
     * @param comActivity
     * 
     */
    public static boolean openApk(Activity comActivity, String packageName) {
            // Returns false without starting anything when the package manager has no launch
            // intent, for example when the package isn't installed or has no launcher activity.
            Intent LaunchIntent = comActivity.getPackageManager()
                            .getLaunchIntentForPackage(packageName);
            if (LaunchIntent == null)
                            return false;
            comActivity.startActivity(LaunchIntent);
            return true;
    }
    
    /**
     * 检查应用是否已经安装
     * @param context
     * @param packageName
     * @return
     */
    public static boolean isAppInstalled(Context context, String packageName) {
            // Collects the name of every installed package and then checks membership, so the cost
            // grows with the number of installed apps. A null list counts as not installed.
            List<PackageInfo> pinfo = context.getPackageManager()
                            .getInstalledPackages(0);
            List<String> pName = new ArrayList<String>();
            if (pinfo != null) {
                    for (int i = 0; i < pinfo.size(); i++) {
                            String pn = pinfo.get(i).packageName;
                            pName.add(pn);
                    }
            }
            return pName.contains(packageName);
    }
    
    
    /**
     * 安装应用
     * @param context
     * @param Directory
     * @param apkname
     * @param appName
     */
    
    public static void installApk(Context context, String Directory,String apkname,String appName){
            // Builds the file from Directory and apkname; appName is only logged. A missing file
            // shows a short toast instead of starting the installer.
            File apkfile = new File(Directory,apkname);            
            LogUtil.logDebug("apkfile ： "+apkfile.toString()+"         "+apkname+"  "+appName);
            if(FileUtil.checkexist(apkfile.toString()))
                 install(context,apkfile);
            else 
                 Toast.makeText(context, "安装包已删除，请重新下载", Toast.LENGTH_SHORT).show();
    }
    /**
     * Works like the four-argument form, except that the installer is started from comActivity for
     * a result.
     */
    public static void installApk(Context context, String Directory,String apkname,String appName,Activity comActivity){
        File apkfile = new File(Directory,apkname);     
        LogUtil.logDebug("apkfile ： "+apkfile.toString()+"         "+apkname+"  "+appName);  
        LogUtil.logDebug("installApk        6");
        if(FileUtil.checkexist(apkfile.toString()))
             install(context,apkfile,comActivity);
        else 
             Toast.makeText(context, "安装包已删除，请重新下载", Toast.LENGTH_SHORT).show();
}
    /**
     * Only checks that the file exists: returns true when it is present, otherwise shows the same
     * toast as installApk and returns false.
     */
    public static boolean couldInstall(Context context, String Directory,String apkname){
        boolean couldinstall = false;
        File apkfile = new File(Directory,apkname);        
        LogUtil.logDebug("apkfile111111 ： "+apkfile.toString());
        if(FileUtil.checkexist(apkfile.toString()))
             couldinstall =  true;
        else 
             Toast.makeText(context, "安装包已删除，请重新下载", Toast.LENGTH_SHORT).show();
        return couldinstall;
}
    private static void install(Context context,File apkfile){
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setDataAndType(Uri.parse("file://"+apkfile.toString()), "application/vnd.android.package-archive");
            context.startActivity(intent);
    }
    private static void install(Context context,File apkfile,Activity comActivity){
        LogUtil.logDebug("install        7");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setDataAndType(Uri.parse("file://"+apkfile.toString()), "application/vnd.android.package-archive");
        // Started for a result with request code 0, so the installer's return reaches
        // comActivity's onActivityResult with that code.
        comActivity.startActivityForResult(intent,0);
}
    
    /**
     * type 1 installs the downloaded APK and type 3 launches the installed app. Any other type, a
     * missing APK file, or an app that cannot be launched returns false.
     */
    public static boolean open(String appId,String pgkName,int type,String apkName,Activity comActivity) {
    	Log.d("OPEN Map"," appId:"+appId+" pgkName:"+pgkName+" pgkName:"+pgkName+" apkName:"+apkName);
		if(type == 1){//type = 1 ,安装已下载的安装包
			// Returns true once the installer has been started; a missing file falls through to
			// return false.
			if(couldInstall(comActivity,StaticInfo.DownloadDirectory,apkName)){
				installApk(comActivity,StaticInfo.DownloadDirectory,apkName,pgkName);
			return true;
			}
		}else if(type == 3){//type = 3 ,打开已安装的应用
			
			return openApk(comActivity,pgkName);

		}
		return false;
	}
}
