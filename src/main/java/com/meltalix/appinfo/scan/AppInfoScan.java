/*
 * Builds a list of package status records from three sources: installed non-system packages, APK
 * files in the download directory, and downloads recorded in the database. appAllList and
 * scanDownPath each give their records one fixed status. AppList merges all three sources, drops
 * duplicates and deletes database rows for packages already found elsewhere. installState looks up
 * one package in a fresh merge, so each call reruns the whole scan and the database cleanup.
 */
package com.meltalix.appinfo.scan;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.meltalix.Config.IgameContent;
import com.meltalix.Info.AppInfo;
import com.meltalix.Info.StaticInfo;
import com.meltalix.gamecenter.DB.DBdownHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppInfoScan {
	private PackageManager pm;
	private Context context;
	static List<LoaclAppInfo> lastScanList;//保存上一次扫描到的序列
	

	public AppInfoScan(Context context) {
		this.context=context;
		
	}
	//用于扫描已安装列表
	public List<LoaclAppInfo> appAllList(){
		pm=context.getPackageManager();
		List<LoaclAppInfo> appInfos=new ArrayList<LoaclAppInfo>();
		// GET_UNINSTALLED_PACKAGES also returns packages that were removed but kept their data.
		// The FLAG_SYSTEM test below drops system apps, so each record here gets opening status.
		List<PackageInfo>packages=pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		for(int i=0;i<packages.size();i++){
			PackageInfo app=packages.get(i);
			//Only display the non-system app info  
            if((app.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0)  
            {  
            	appInfos.add(getAppInfo(app,IgameContent.opening));  
                  
            }  
		}
		return appInfos;  
	}
	private LoaclAppInfo getAppInfo(PackageInfo app, int IsInstall) {
		LoaclAppInfo appInfo=new LoaclAppInfo();
		appInfo.setPkgName(app.packageName);
		appInfo.setIsInstall(IsInstall);
		appInfo.setVerCode(app.versionCode);
		return appInfo;
	}
	//用于扫描下载文件夹中是否有新的apk
	public List<LoaclAppInfo> scanDownPath(){
		String Extension=".apk";
		String path=StaticInfo.DownloadDirectory;
		// listFiles returns null when the directory is missing or unreadable, and the result is
		// then an empty list.
		File[] files=new File(path).listFiles();
		//获取路径下的所有文件
		List<LoaclAppInfo> lstFile = new ArrayList<LoaclAppInfo>();
		if(files!=null){
			pm=context.getPackageManager();
			for (int i = 0; i < files.length; i++) {  
	            File f = files[i];  
	            if (f.isFile()) {  
	            	//是否是以apk为后缀
	                if (f.getPath().substring(f.getPath().length() - Extension.length()).equals(Extension))  
	                {  
	                	// The suffix test is case-sensitive, so a name ending in .APK is skipped.
	                	// getPackageArchiveInfo returns null for files it cannot parse, such as a
	                	// truncated archive, and those files are left out.
	                	PackageInfo info =pm.getPackageArchiveInfo(f.getPath(),PackageManager.GET_ACTIVITIES);
		                if(info!=null){
		                 lstFile.add(getAppInfo(info,IgameContent.installing));
		                 
		                 
		                }
		                }}}
		
		}
		
		return lstFile;
	}
	//将两个参数的集合合并到一起
	public List<LoaclAppInfo> AppList(){
		 List<LoaclAppInfo>listAll=appAllList();
		 List<LoaclAppInfo>downList=scanDownPath();
		 // For each installed package, a download-folder record with the same name is removed when
		 // its status value is lower than the installed record's; otherwise both are kept.
		 // remove(j--) steps the index back so the element that shifts into slot j is still
		 // checked.
		 for(int i=0;i<listAll.size();i++){
			 for(int j=0;j<downList.size();j++){
				 if(downList.get(j).getPkgName().equals(listAll.get(i).getPkgName())){
					 if(downList.get(j).getIsInstall()<listAll.get(i).getIsInstall()){
						 downList.remove(j--);
					 }					 
				 }
			 }
			 
		 }
		 listAll.addAll(downList);
		 DBdownHelper DB = new DBdownHelper(context);// 初始化数据库
		 List<LoaclAppInfo> dbappList = this.getApp4DB();// 从数据库中获取数据
		 // Database rows whose package is already in the merged list are deleted from pldownload
		 // and dropped. Only rows found nowhere else are appended. Example: installed [a] and
		 // database [a, b] delete row a and give [a, b] with b marked canceling.
		 for(int i=0;i<listAll.size();i++){
			 for(int j=0;j<dbappList.size();j++){
				 if(dbappList.get(j).getPkgName().equals(listAll.get(i).getPkgName())){
					 DB.getWritableDatabase().delete("pldownload", "packageName = ?", new String[] { dbappList.get(j).getPkgName() });
					 dbappList.remove(j--);
				 }
			 }
			 
		 }
		 listAll.addAll(dbappList);
		 Log.d("本地文件", "********************");  
		 for(int i=0;i<listAll.size();i++){
				 Log.d(i+":  ", listAll.get(i).getPkgName()+"     "+listAll.get(i).getIsInstall());
			 
		 }
		 lastScanList = new ArrayList<LoaclAppInfo>();
		 if (lastScanList.isEmpty()) {
					lastScanList = listAll;
		 }
		 return listAll;
	}
	
	/**
	 * 从数据库中读取下载中的应用,以状态5加入列表返回
	 */
	public List<LoaclAppInfo> getApp4DB() {
		DBdownHelper db = new DBdownHelper(context);
		List<LoaclAppInfo> list = new ArrayList<LoaclAppInfo>();
		// Only each value's package name is kept, and verCode stays 0.
		Map<String, AppInfo> map = db.getDowningApp();
		for (Map.Entry<String, AppInfo> entry : map.entrySet()) {
			LoaclAppInfo appInfo = new LoaclAppInfo();
			appInfo.setIsInstall(IgameContent.canceling);
			appInfo.setPkgName(entry.getValue().getPackageName());
			Log.d("列表本地",entry.getValue().getPackageName());
			
			list.add(appInfo);
		}
		
		return list;
	}
	
	
	
	
	//返回当前包的下载安装状态 0:可是安装，1：可打开，5：排队中，6：未下载
	public int installState(String pkgName){
		List<LoaclAppInfo> list = AppList();
		Log.d("包名检测", pkgName);
		// A package absent from the list reports downing. Otherwise the first record with the same
		// name supplies the status.
		int state = IgameContent.downing;
		for(int i = 0;i<list.size();i++){
			if(pkgName.equals(list.get(i).getPkgName())){
				state = list.get(i).getIsInstall();
				Log.d("当前包是否安装", state+"******************");	
				break;
			}
		}
		return state;
		
	}
}
