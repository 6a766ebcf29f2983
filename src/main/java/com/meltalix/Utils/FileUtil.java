/*
 * File-system helpers: an existence check, and a recursive delete that clears children
 * depth-first.
 */
package com.meltalix.Utils;

import java.io.File;

public class FileUtil {

	/**
	 * 文件是否存在
	 */
	public static boolean checkexist(String absolutePath) {
		return new File(absolutePath).exists();
	}

	/**
	 * 删除文件或文件夹下的所有内容；deleteThisPath为true时连同该路径本身一起删除
	 */
	public static void deleteFolderFile(String filePath, boolean deleteThisPath) {
		File file = new File(filePath);
		// listFiles gives null for a plain file or a missing path, so the recursion stops there.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFolderFile(child.getAbsolutePath(), true);
			}
		}
		if (deleteThisPath) {
			file.delete();
		}
	}
}
