/*
 * Static helpers that choose app storage directories, measure free space, memory and folder sizes,
 * and write, append, rename and delete files. Cache writes use the external cache directory when
 * external storage is mounted and the internal one otherwise, then hand a File to saveToFile,
 * which creates missing parents, or to write, which appends. Path conversion, existence checks,
 * rename and mkdir first require both external-storage permissions via hasFileOperatePermission.
 * Errors are mostly logged and turned into false, -1, 0 or null.
 */
package com.solribex.app.Utils;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;

/**
 * 内部存储或外部存储文件操作管理
 */

@SuppressWarnings("unused")
public class DiskManager {
	private static final String TAG = "文件管理";
	/**
	 * Shared by every formatFileSize call: the first rounds to a whole number, the second keeps at
	 * most one decimal place.
	 */
	private static DecimalFormat fileIntegerFormat = new DecimalFormat("#0");
	private static DecimalFormat fileDecimalFormat = new DecimalFormat("#0.#");

	/**
	 * 判断外部存储器是否存在
	 * @return 不存在时，返回false
	 */
	public static boolean existExternalStorage() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 获取存储缓存文件夹File对象（判断是否存在外部存储先）<p>
	 * 若设备有外部存储器则存储在外部存储器，否则存储在内部存储器<p>
	 */
	public static File getDiskCacheDir(Context context) {
		// getDiskCacheDirPath turns a null directory from here into a null path.
		return existExternalStorage() ? context.getExternalCacheDir() : context.getCacheDir();
	}

	/**
	 * 获取存储缓存文件夹路径String（判断是否存在外部存储先）<p>
	 * 若设备有外部存储器则存储在外部存储器，否则存储在内部存储器<p>
	 */
	public static String getDiskCacheDirPath(Context context) {
		File file = getDiskCacheDir(context);
		return file != null ? file.getPath() : null;
	}

	/**
	 * 获取存储文件的File对象<p>
	 * 尽量不要将一些不需要分享的隐私数据存到这个文件夹里，放在内部存储器的cache
	 */
	public static File getDiskFilesDir(Context context) {
		// Without mounted external storage this falls back to the internal files directory, not
		// the cache.
		return existExternalStorage() ? context.getExternalFilesDir(null) : getInternalStorageRoot(context);
	}

	/**
	 * 公共数据保存文件夹File对象
	 */
	public static File getDataRootDir() {
		// Resolved under the public external storage root and created with its parents on first
		// use; the result of mkdirs is not checked.
		File root = Environment.getExternalStoragePublicDirectory("Android/.WangPan/Manager");
		if (root != null && !root.exists()) {
			root.mkdirs();
		}
		return root;
	}

	/**
	 * 公共数据保存文件夹File对象
	 */
	public static File getDataChildDir(String filePath) {
		// Same root with filePath appended as a subfolder, created on demand.
		File childRoot = Environment.getExternalStoragePublicDirectory("Android/.WangPan/Manager" + "/" + filePath);
		if (childRoot != null && !childRoot.exists()) {
			childRoot.mkdirs();
		}
		return childRoot;
	}

	/**
	 * 获取外部存储器根目录路径
	 */
	public static String getExternalStorageRootString() {
		return getExternalStorageRoot().getPath();
	}

	/**
	 * 获取外部存储器根目录File对象
	 */
	public static File getExternalStorageRoot() {
		return Environment.getExternalStorageDirectory();
	}

	/**
	 * 获取外部存储器根目录下name对应的File对象
	 */
	public static File getExternalStorageDir(String name) {
		return new File(getExternalStorageRoot(), name);
	}

	/**
	 * 获取内部存储器根目录路径 <p>
	 * 内部存储根目录下有cache与files两个文件夹 <p>
	 * 这两个文件夹能够保存隐私数据，但是前者不与应用互相分享
	 */
	public static String getInternalStorageRootString(Context context) {
		return context.getFilesDir().getPath();
	}

	/**
	 * 获取内部存储器根目录File对象 <p>
	 * 内部存储根目录下有cache与files两个文件夹 <p>
	 * 这两个文件夹能够保存隐私数据，但是前者不与应用互相分享
	 */
	public static File getInternalStorageRoot(Context context) {
		return context.getFilesDir();
	}

	/**
	 * 获取外部存储器 /Pictures/
	 */
	public static File getPictures() {
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
	}

	/**
	 * 将内部存储器或外部存储器上的路径转换为File对象 <p>
	 * 若无权限或路径不是外部存储器、也不是内部存储器上的路径，则返回null
	 *
	 * @param context
	 * @param filePath
	 * @return
	 */
	public static File pathStringToFile(Context context, String filePath) {
		// Both storage permissions must be granted and the path must start with the external or
		// internal root; otherwise null.
		if (hasFileOperatePermission(context) && checkIsAvailablePathString(context, filePath)) {
			return new File(filePath);
		}
		return null;
	}

	/**
	 * 检查是否存在该路径的文件
	 *
	 * @param context
	 * @param path
	 * @return 有权限且存在则返回true，否则返回false
	 */
	public static boolean isExist(Context context, String path) {
		return hasFileOperatePermission(context) && new File(path).exists();
	}

	/**
	 * Use this function to check if there is sufficient storage space.
	 */
	public static boolean checkFreeSpace(long limit) {
		// limit is in megabytes: 10 becomes 10*1024*1024 = 10,485,760 bytes. With no mounted
		// external storage the free size is -1, so any non-negative limit yields false.
		return (getAvailableExternalMemorySize() > limit * 1024 * 1024);
	}

	/**
	 * 获取文件目录可用空间
	 *
	 * @param path 由该路径对象备份的文件对象的可用空间
	 * @return 可用空间多少字节(bytes)
	 */
	private static long getFreeSpace(File path) {
		StatFs stat = new StatFs(path.getAbsolutePath());
		long blockSize = stat.getBlockSizeLong();
		long availableBlocks = stat.getAvailableBlocksLong();
		// Available blocks times block size; 1,000 blocks of 4,096 bytes report 4,096,000 bytes.
		return availableBlocks * blockSize;
	}

	/**
	 * 获取文件目录总空间
	 *
	 * @param path 由该路径对象备份的文件对象的总空间
	 * @return 总空间多少字节(bytes)
	 */
	private static long getTotalSpace(File path) {
		StatFs stat = new StatFs(path.getAbsolutePath());
		long blockSize = stat.getBlockSizeLong();
		long totalBlocks = stat.getBlockCountLong();
		return totalBlocks * blockSize;
	}

	/**
	 * 获取可用内部存储
	 *
	 * @return 内部存储可用空间，单位为Byte
	 */
	public static long getAvailableInternalMemorySize() {
		return getFreeSpace(Environment.getDataDirectory());
	}

	/**
	 * 获取总内部存储
	 *
	 * @return 内部存储总空间，单位为Byte
	 */
	public static long getTotalInternalMemorySize() {
		return getTotalSpace(Environment.getDataDirectory());
	}

	/**
	 * 获取可用外部存储
	 *
	 * @return 外部存储可用空间，单位为Byte
	 */
	public static long getAvailableExternalMemorySize() {
		// -1 signals that external storage is not mounted.
		return existExternalStorage() ? getFreeSpace(getExternalStorageRoot()) : -1;
	}

	/**
	 * 获取总外部存储
	 *
	 * @return 外部存储总空间，单位为Byte
	 */
	public static long getTotalExternalMemorySize() {
		return existExternalStorage() ? getTotalSpace(getExternalStorageRoot()) : -1;
	}

	/**
	 * 计算文件夹大小<p>
	 *
	 * @param file File对象
	 * @return long 单位byte(字节)
	 */
	public static long getFolderSize(File file) {
		long size = 0;
		try {
			// Recurses into subfolders and sums file lengths; any exception, including a null
			// listing, is logged and the total counted so far is returned.
			File[] fileList = file.listFiles();
			for (File aFileList : fileList) {
				if (aFileList.isDirectory()) {
					size = size + getFolderSize(aFileList);
				} else {
					size = size + aFileList.length();
				}
			}
		} catch (Exception e) {
			Log.wtf(TAG, "获取文件夹大小失败！");
		}
		return size;
	}

	/**
	 * 获取系统总内存
	 *
	 * @param context 可传入应用程序上下文。
	 * @return 总内存大单位为B。
	 */
	public static long getTotalMemorySize(Context context) {
		String dir = "/proc/meminfo";
		try {
			FileReader fr = new FileReader(dir);
			BufferedReader br = new BufferedReader(fr, 2048);
			String memoryLine = br.readLine();
			// Only the first line is read, where the kernel lists MemTotal; non-digits are
			// stripped and the kB figure is multiplied by 1024, so 2048000 kB gives 2,097,152,000
			// bytes.
			String subMemoryLine = memoryLine.substring(memoryLine.indexOf("MemTotal:"));
			br.close();
			return Integer.parseInt(subMemoryLine.replaceAll("\\D+", "")) * 1024L;
		} catch (IOException e) {
			Log.wtf(TAG, "获取系统总内存错误！");
		}
		return 0;
	}

	/**
	 * 获取系统可用内存
	 *
	 * @param context 可传入应用程序上下文。
	 * @return 当前可用内存。
	 */
	public static long getAvailableMemory(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// -1 when the activity manager is unavailable; otherwise availMem in bytes.
		if (am == null) return -1;
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return mi.availMem;
	}

	/**
	 * 转换文件大小
	 *
	 * @param fileS 文件大小，单位为Byte
	 * @return 文件大小的字符数据
	 */
	public static String formatFileSize(long fileS, boolean isInteger) {
		DecimalFormat df;
		if (isInteger) {
			df = fileIntegerFormat;
		} else {
			df = fileDecimalFormat;
		}
		String fileSizeString;
		// Thresholds are powers of 1024. Zero and negative sizes skip the B branch and print in K,
		// so 0 gives 0K. 1536 gives 1.5K with the decimal format and 2K with the integer one,
		// which rounds half to even.
		if (fileS < 1024 && fileS > 0) {
			fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "K";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "M";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "G";
		}
		return fileSizeString;
	}

	/**
	 * 该路径下的文件重命名
	 *
	 * @param path        文件所在目录路径
	 * @param sourceName  文件现在的名称
	 * @param newFileName 文件的新名称
	 * @return 返回true则重命名成功，若重命名后的名称已存在则返回false。
	 */
	public static boolean rename(Context context, String path, String sourceName, String newFileName) {
		if (!hasFileOperatePermission(context)) {
			return false;
		}
		// An existing target name is refused; otherwise renameTo's result is returned, false for
		// example when the source does not exist.
		File file = new File(path + File.separator + newFileName);
		if (file.exists()) {
			Log.e(TAG, "文件已存在！");
			return false;
		}
		return new File(path + File.separator + sourceName).renameTo(file);
	}

	/**
	 * 创建文件夹
	 *
	 * @param context 上下文
	 * @param path    路径
	 * @return true为已有或创建成功, false为无权限或无法创建
	 */
	public static boolean mkdir(Context context, String path) {
		if (!hasFileOperatePermission(context)) return false;
		File file = new File(path);
		// True if the path already exists, even as a plain file, or if mkdirs created it with its
		// parents.
		return file.exists() || file.mkdirs();
	}

	/**
	 * 文件操作权限检测
	 *
	 * @return true为有权限，false为无权限
	 */
	public static boolean hasFileOperatePermission(Context context) {
		// Read and write external-storage permissions must both be granted; a missing one is
		// logged.
		boolean has = checkPermissionsGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (!has) {
			Log.e(TAG, "无操作文件权限！");
		}
		return has;
	}

	/**
	 * 检查路径字符串是否为外部存储器或内部存储器上的路径
	 *
	 * @param path 路径
	 */
	public static boolean checkIsAvailablePathString(Context context, String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		// Prefix match on the raw path text, first against the external storage root and then
		// against the internal files directory.
		String storageRootString = getExternalStorageRootString();
		if (storageRootString.length() > path.length()) {
			return false;
		}
		if (path.substring(0, storageRootString.length()).equals(storageRootString)) {
			return true;
		}
		String internalRootString = getInternalStorageRootString(context);
		if (internalRootString.length() > path.length()) {
			return false;
		}
		if (path.substring(0, internalRootString.length()).equals(internalRootString)) {
			return true;
		}
		Log.e(TAG, "无效文件路径: " + path);
		return false;
	}

	/**
	 * 检测某些权限是否都已授权
	 *
	 * @param permissions 权限名称
	 * @return true说明所有权限都已授权
	 */
	public static boolean checkPermissionsGranted(Context context, String... permissions) {
		for (String per : permissions) {
			// Checking stops at the first name not containing android and the method then returns
			// true; an empty list also returns true.
			if (!per.contains("android")) break;
			int permissionCheck = ActivityCompat.checkSelfPermission(context, per);
			if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 保存文件到/cache/目录
	 */
	public static boolean saveToCacheFile(String content, Context context, String fileName) {
		// The empty child name leaves the file directly in the cache directory, since File joins
		// the leading separator as part of the child path.
		return saveToCacheFile(content, context, "", fileName);
	}

	/**
	 * 保存文件到指定目录，文件名自动生成
	 */
	public static boolean saveToCacheFileDir(String content, Context context, String dirChildName) {
		// The name is the current time to the millisecond with no extension, so two saves in the
		// same millisecond share a name and the second overwrites the first.
		String fileName = DateUtils.formatDateRange("yyyy_MM_dd_HH-mm-ss-SSS");
		return saveToCacheFile(content, context, dirChildName, fileName);
	}

	/**
	 * 保存文件到/cache/目录
	 */
	public static boolean saveToCacheFile(String content, Context context, String dirChildName, String fileName) {
		File dirPath = getDiskCacheDir(context);
		File file = new File(dirPath, dirChildName + File.separator + fileName);
		return saveToFile(content, file);
	}

	/**
	 * 保存错误日志到指定文件
	 */
	public static boolean saveErrorLogToCacheFile(String errorContent, Context context) {
		StringBuilder fileName = new StringBuilder();
		fileName.append("crash").append("_").
				append(DateUtils.formatDateRange("HH:mm:ss-SSS")).
				append(".log");
		StringBuilder filePath = new StringBuilder();
		// Logs are grouped by month then day, as cache
		// dir/errorLog/yyyy_MM/dd/crash_HH:mm:ss-SSS.log.
		filePath.append(getDiskCacheDir(context)).append("/errorLog/").
				append(DateUtils.formatDateRange("yyyy_MM/dd/"));

		File file = new File(filePath.toString());
		if (!file.exists()) {
			file.mkdirs();
		}

		File saveFile = new File(filePath.toString(), fileName.toString());
		return saveToFile(errorContent, saveFile);
	}

	/**
	 * @param fileContent 要保存的文件内容
	 * @param file        文件名称
	 * @return 保存成功/失败
	 */
	private static boolean saveToFile(String fileContent, File file) {
		try {
			// Parent folders are made first; the stream then replaces any existing content with
			// the string's bytes in the platform default charset. Any exception, including a null
			// parent, becomes false.
			File parent = file.getParentFile();
			if (!parent.exists()) {
				parent.mkdirs();
			}
			try (FileOutputStream fos = new FileOutputStream(file)) {
				fos.write(fileContent.getBytes());
			}
			return true;
		} catch (Exception e) {
			Log.e(TAG, "保存文件错误！");
			return false;
		}
	}

	/**
	 * 追加字符串内容到/cache/目录下的文件
	 */
	public static void addInfoToCacheFile(String fileContent, Context context, String fileName) {
		addInfoToCacheFile(fileContent, context, "", fileName);
	}

	/**
	 * 追加字符串内容到/cache/目录下指定子目录的文件
	 */
	public static void addInfoToCacheFile(String fileContent, Context context, String child, String fileName) {
		File file = new File(getDiskCacheDir(context), child + File.separator + fileName);
		// Parents are made only when the file is missing, since opening in rw mode creates the
		// file but not its folders.
		if (!file.exists()) {
			File parent = file.getParentFile();
			parent.mkdirs();
		}
		addInfoToFile(fileContent, file);
	}

	/**
	 * 追加字符串内容到文件末尾
	 *
	 * @param fileContent 要保存的文件内容
	 * @param file        The file to write file
	 */
	public static void addInfoToFile(String fileContent, File file) {
		try {
			// Failures are logged and swallowed, so callers get no signal that the append failed.
			write(file, fileContent);
		} catch (Exception e) {
			Log.e(TAG, "保存错误日志错误！");
		}
	}

	/**
	 * 追加字符串内容到文件末尾
	 *
	 * @param file    The file to write
	 * @param content The content to write
	 * @throws IOException
	 */
	private static void write(File file, String content) throws IOException {
		try (RandomAccessFile randomFile = new RandomAccessFile(file, "rw")) {
			// Seeking to the current length places the new bytes after the existing content
			// instead of over it.
			long fileLength = file.length();
			randomFile.seek(fileLength);
			randomFile.write(content.getBytes());
		}
	}

	/**
	 * 删除
	 *
	 * @param file 文件或文件夹
	 * @return 删除是否成功
	 */
	public static boolean delete(final File file) {
		// A missing path logs and returns false; otherwise files and folders take separate paths.
		if (!file.exists()) {
			Log.i(TAG, "删除文件失败:" + file.getName() + "不存在！");
			return false;
		} else {
			if (file.isFile()) {
				return deleteFile(file);
			} else {
				return deleteDirectory(file);
			}
		}
	}

	/**
	 * 删除文件
	 *
	 * @param file 被删除的文件对象
	 * @return true,表示删除成功, false,表示删除失败
	 */
	private static boolean deleteFile(final File file) {

		if (file.exists() && file.isFile()) {
			if (file.delete()) {
				Log.d(TAG, "删除单个文件" + file.getName() + "成功！");
				return true;
			} else {
				Log.e(TAG, "删除单个文件" + file.getName() + "失败！");
				return false;
			}
		} else {
			Log.e(TAG, "删除单个文件失败：" + file.getName() + "不存在！");
			return false;
		}
	}

	/**
	 * 删除目录及目录下的文件
	 *
	 * @param dir 被删除的目录
	 * @return true,表示删除成功, false,表示删除失败
	 */
	private static boolean deleteDirectory(final File dir) {

		// 如果dir对应的文件不存在，或者不是一个目录，则退出
		if (dir.exists() && dir.isDirectory()) {
			// Children are deleted depth-first so the folder is empty before its own delete; the
			// first failure stops the loop and leaves the remaining entries and the folder in
			// place.
			boolean flag = true;
			File[] files = dir.listFiles();
			// 删除文件夹中的所有文件包括子目录
			for (File file : files) {
				if (file.isFile()) {
					flag = deleteFile(file);
					if (!flag)
						break;
				} else if (file.isDirectory()) {
					flag = deleteDirectory(file);
					if (!flag)
						break;
				}
			}
			if (!flag) {
				Log.e(TAG, "删除目录失败！");
				return false;
			}
			// 删除当前目录
			if (dir.delete()) {
				Log.i(TAG, "删除目录" + dir.getName() + "成功！");
				return true;
			} else {
				Log.e(TAG, "删除目录：" + dir.getName() + "失败！");
				return false;
			}
		} else {
			Log.e(TAG, "删除目录失败：" + dir.getName() + "不存在！");
			return false;
		}
	}
}
