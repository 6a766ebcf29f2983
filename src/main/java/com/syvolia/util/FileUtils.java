/*
 * Creates, reads, writes and deletes files under either a device base path or the external storage
 * root, chosen per call by a location flag. In every path-based method, Constants.DEV selects
 * DEVPATH and any other value selects SDPATH, with the given name appended directly.
 * writeFileFromInput chains creatDir and creatFile before streaming, and publishes its progress
 * through a static counter on HttpUtils. Static helpers report storage state, free space, file
 * names and asset text.
 */
package com.syvolia.util;

import android.content.ContextWrapper;
import android.os.Environment;
import android.os.StatFs;

import com.syvolia.app.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.util.EncodingUtils;

public class FileUtils {

	/**
	 * Both bases end in '/', so callers pass relative names such as FHMDIR + TEMPDIR + a file
	 * name. SDPATH is read from the environment when each instance is constructed.
	 */
	private String DEVPATH = "data/data/com.ooac.token/"; // 手机设备的存储基础路径
	private String SDPATH = Environment.getExternalStorageDirectory() + "/"; // SD卡的存储基础路径

	public static final String FHMDIR = "ooac_token/";
	public static final String TEMPDIR = "temp/";

	/**
	 * 函数：获取手机设备的基础路径
	 * 
	 * @return 路径
	 */
	public String getDEVPATH() {
		return DEVPATH;
	}

	/**
	 * 函数：获取SD卡的存储基础路径
	 * 
	 * @return 路径
	 */
	public String getSDPATH() {
		return SDPATH;
	}

	/**
	 * 函数：判断SD卡是否已挂载
	 * 
	 * @return true/false
	 */
	public static boolean isSDAvailable() {
		// Only MEDIA_MOUNTED counts, so a read-only mount returns false.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) { // SD卡已插入
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the free bytes on external storage, capped at the int range.
	 */
	public static int getSDAvailableSize() {
		// 找到SD卡
		File sdcard_filedir = Environment.getExternalStorageDirectory();
		StatFs statFs = new StatFs(sdcard_filedir.getPath());
		// 每个块的字节数
		int size = statFs.getBlockSize();
		// 获取可用的块数
		int availaBlock = statFs.getAvailableBlocks();
		// 所有可用空间，超出int范围时取最大值
		long allcount = (long) size * availaBlock;
		// The product is computed in long so it cannot overflow. For example, 4096-byte blocks ×
		// 1,000,000 free gives 4,096,000,000, which is above 2,147,483,647, so the result clamps
		// to Integer.MAX_VALUE.
		return (int) Math.min(allcount, Integer.MAX_VALUE);
	}

	/**
	 * 函数：创建目标文件，但目标文件所带的目录必须存在
	 * 
	 * @param fileName
	 *            文件名
	 * @param location
	 *            手机设备/SD卡
	 * @return 文件对象
	 * @throws IOException
	 */
	public File creatFile(String fileName, int location) throws IOException {
		File file;
		if (location == Constants.DEV) { // 手机设备
			file = new File(DEVPATH + fileName);
		} else { // SD卡
			file = new File(SDPATH + fileName);
		}
		// createNewFile's result is ignored, so an existing file is returned unchanged. A missing
		// parent directory makes this throw IOException.
		file.createNewFile();
		return file;
	}

	/**
	 * 函数：删除目标文件
	 * 
	 * @param fileName
	 *            文件名
	 * @param location
	 *            手机设备/SD卡
	 * @return true/false
	 */
	public boolean delFile(String fileName, int location) {
		File file;
		if (location == Constants.DEV) { // 手机设备
			file = new File(DEVPATH + fileName);
		} else { // SD卡
			file = new File(SDPATH + fileName);
		}
		// delete returns false for a missing file or a non-empty directory. Such a failure is
		// logged and returned, not thrown.
		boolean ret = file.delete();
		if (!ret) {
			System.out.println("File del error: " + fileName);
		}
		return ret;
	}

	/**
	 * 函数：删除目标目录下的所有文件
	 * 
	 * @param dirName
	 *            目录名
	 * @param location
	 *            手机设备/SD卡
	 * @return true/false
	 */
	public boolean delDirFiles(String dirName, int location) {
		File file;
		if (location == Constants.DEV) { // 手机设备
			file = new File(DEVPATH + dirName);
		} else { // SD卡
			file = new File(SDPATH + dirName);
		}
		// Only direct children are deleted, and a subdirectory that still holds files fails and is
		// logged. The method returns true even when some deletions failed.
		if (file.isDirectory()) { // 是个目录
			File[] fl = file.listFiles();
			int i = 0;
			for (i = 0; i < fl.length; i++) {
				boolean ret = fl[i].delete();
				if (!ret) {
					System.out.println("File del error: " + fl[i].getName());
				} else {
					System.out.println("File del ok: " + fl[i].getName());
				}
			}
			return true;
		} else { // 不是个目录
			return false;
		}
	}

	/**
	 * 函数：创建目标目录，可以创建多级目录
	 * 
	 * @param dirName
	 *            目录名
	 * @param location
	 *            手机设备/SD卡
	 * @return 文件对象
	 */
	public File creatDir(String dirName, int location) {
		File dir;
		if (location == Constants.DEV) { // 手机设备
			dir = new File(DEVPATH + dirName);
		} else { // SD卡
			dir = new File(SDPATH + dirName);
		}
		// mkdirs creates any missing parents. Its result is ignored, so the returned File may name
		// a directory that does not exist.
		dir.mkdirs();
		return dir;
	}

	/**
	 * 函数：测试该文件是否存在
	 * 
	 * @param fileName
	 *            文件名
	 * @param location
	 *            手机设备/SD卡
	 * @return true/false
	 */
	public boolean isFileExist(String fileName, int location) {
		File file;
		if (location == Constants.DEV) { // 手机设备
			file = new File(DEVPATH + fileName);
		} else { // SD卡
			file = new File(SDPATH + fileName);
		}
		return file.exists();
	}

	/**
	 * 函数：打开文件，并返回InputStream
	 * 
	 * @param fileName
	 *            文件名
	 * @param location
	 *            手机设备/SD卡
	 * @return InputStream
	 */
	public InputStream openFile(String fileName, int location)
			throws IOException {
		InputStream inStream = null;
		File file;
		if (location == Constants.DEV) { // 手机设备
			file = new File(DEVPATH + fileName);
		} else { // SD卡
			file = new File(SDPATH + fileName);
		}
		// A missing file throws FileNotFoundException, which is an IOException. The caller owns
		// and must close the returned stream.
		inStream = new FileInputStream(file);
		return inStream;
	}

	// 由输入流生成文件
	public boolean writeFileFromInput(String path, String fileName,
			InputStream input, int location) {
		boolean ret = false;
		OutputStream output = null;

		try {
			File file;
			// 先创建目录
			creatDir(path, location);
			// path is concatenated with fileName, so it needs a trailing '/'. creatDir runs first
			// so that creatFile finds its parent directory.
			file = creatFile(path + fileName, location);
			output = new FileOutputStream(file);
			byte[] buffer = new byte[1024 * 4];
			int len = 0;
			// HttpUtils.FileDownloadSize is a static counter reset here and advanced per chunk, so
			// other code can poll the bytes written so far.
			HttpUtils.FileDownloadSize = 0;
			// Copies in 4 KB chunks until read returns -1. An existing file is truncated by
			// FileOutputStream. The input stream is not closed here and stays with the caller.
			while ((len = input.read(buffer)) != -1) {
				output.write(buffer, 0, len);
				HttpUtils.FileDownloadSize += len;
			}
			output.flush();

			ret = true;
		} catch (Exception e) {
			System.out.println("File write error: " + path + fileName + "|"
					+ e.getMessage());
			e.printStackTrace();
			ret = false;
		} finally {
			try {
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return ret;
	}

	/**
	 * Returns the text after the last '/': "a/b.txt" gives "b.txt". A path with no '/', or whose
	 * only '/' is the first character as in "/b.txt", gives null.
	 */
	public static String GetFileName(String path) {
		int index;
		String ret = null;
		index = path.lastIndexOf("/");
		if (index > 0) {
			ret = path.substring(index + 1);
		}

		return ret;
	}

	/**
	 * Returns "" on any read failure.
	 */
	public static String getFromAssets(String fileName, ContextWrapper cw) {
		String result = "";
		InputStream in = null;
		try {
			in = cw.getResources().getAssets().open(fileName);
			// 获取文件的字节数
			int lenght = in.available();
			// 创建byte数组
			byte[] buffer = new byte[lenght];
			// 将文件中的数据读到byte数组中
			in.read(buffer);
			// The buffer is sized from available() and filled by a single read, then decoded as
			// UTF-8.
			result = EncodingUtils.getString(buffer, "UTF-8");
		} catch (Exception e) {
			System.out.println("file read error:" + fileName + "|"
					+ e.getMessage());
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return result;
	}

}
