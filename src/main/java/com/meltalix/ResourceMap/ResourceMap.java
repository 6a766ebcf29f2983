/*
 * Finds resource ids by name at runtime by reflecting on the host app's generated R inner classes,
 * which it locates through the activity's package name. Each getter reloads the class, reads the
 * static int field with the given name and returns 0 if that field is missing. If the R class
 * itself is missing, the caller sees a ClassNotFoundException.
 */
package com.meltalix.ResourceMap;

import android.app.Activity;

import com.meltalix.Utils.LogUtil;

/**
 * 资源映射 
 */
public class ResourceMap {
	Activity activity;
	
	public ResourceMap(Activity activity){
		this.activity = activity;
	}
	private Class<?> idCla, layoutCla, drawableCla, stringCla, colorCla;

	public int getid(String idname) throws ClassNotFoundException {
		// For a package named com.host this loads com.host.R$id.
		idCla = Class.forName(activity.getPackageName() + ".R$id");
		int resid = 0;
		try {
			// getInt ignores its argument for a static field. A missing name throws
			// NoSuchFieldException, which is logged here, and resid stays 0.
			resid = idCla.getField(idname).getInt(idCla);
		} catch (Exception e) {
			LogUtil.logError("ResourceMap " + idname + " e:" + e.toString());
		}
		return resid;
	}

	public int getlayout(String layoutname) throws ClassNotFoundException {
		layoutCla = Class.forName(activity.getPackageName() + ".R$layout");
		int resid = 0;
		try {
			resid = layoutCla.getField(layoutname).getInt(layoutCla);
		} catch (Exception e) {
			LogUtil.logError("ResourceMap " + layoutname + " e:" + e.toString());
		}
		return resid;
	}

	public int getdrawable(String drawablename) throws ClassNotFoundException {
		drawableCla = Class.forName(activity.getPackageName()	+ ".R$drawable");
		int resid = 0;
		try {
			resid = drawableCla.getField(drawablename).getInt(drawableCla);
		} catch (Exception e) {
			LogUtil.logError("ResourceMap " + drawablename + " e:" + e.toString());
		}
		return resid;
	}

	public int getString(String stringname) throws ClassNotFoundException {
		stringCla = Class.forName(activity.getPackageName() + ".R$string");
		int resid = 0;
		try {
			// Unlike the id, layout and drawable lookups, a failure here is not logged and simply
			// yields 0.
			resid = stringCla.getField(stringname).getInt(stringCla);
		} catch (Exception e) {
		}
		return resid;
	}
	public int getcolor(String colorname) throws ClassNotFoundException {
		colorCla = Class.forName(activity.getPackageName() + ".R$color");
		int resid = 0;
		try {
			resid = colorCla.getField(colorname).getInt(colorCla);
		} catch (Exception e) {
		}
		return resid;
	}
}
