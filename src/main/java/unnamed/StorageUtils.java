/*
 * File-system helpers for a folder picker, for choosing the storage volume with the most free
 * space, and for setting up, reading and writing the app's files and directories.
 */
package unnamed;

import android.content.Context;
import android.os.StatFs;
import android.os.storage.StorageManager;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Method;
import java.util.ArrayList;

public final class StorageUtils {
	private static String rootPath = "/";

	/**
	 * Lists only subdirectories, preceded by an entry pointing to the parent unless path is
	 * exactly "/". If path cannot be listed, only that parent entry comes back.
	 */
	public static ArrayList<FileItem> listDirectories(String path, boolean s) {
		Logger.log("path=" + path);
		ArrayList<FileItem> pathItems = new ArrayList<FileItem>();

		File fileToList = new File(path);
		if (!rootPath.equals(path)) {
			FileItem parentItem = new FileItem();
			parentItem.name = AppRegistry.messages.returnLastLevelText;
			parentItem.path = fileToList.getParent();
			pathItems.add(parentItem);
			Logger.log("parent=" + fileToList.getParent());
		}
		final File[] files = fileToList.listFiles();
		if (files == null)
			return pathItems;
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				FileItem item = new FileItem();
				item.name = files[i].getName();
				item.path = files[i].getAbsolutePath();
				pathItems.add(item);
			}
		}
		return pathItems;
	}

	/**
	 * Calls the hidden getVolumePaths through reflection and returns the volume with the most
	 * available bytes, stats[1]; with volumes of 2 GB and 5 GB free it returns the second. If the
	 * reflection call fails, "/" is returned.
	 */
	public static String findExternalPath(Context context) {
		String res = "/";
		final StorageManager storageManager = (StorageManager) context
				.getSystemService(Context.STORAGE_SERVICE);
		try {
			final Method getVolumePaths = StorageManager.class.getMethod(
					"getVolumePaths", new Class<?>[0]);
			getVolumePaths.setAccessible(true);
			final Object result = getVolumePaths.invoke(storageManager);
			long size = -1L;
			for (int i = 0; i < ((String[]) result).length; ++i) {
				String tmp = ((String[]) result)[i];
				Logger.log(tmp);
				long[] stats;
				try {
					stats = getStorageStats(tmp);
				} catch (Exception e) {
					// an unmounted volume is skipped, and the others are still compared
					continue;
				}
				if (size < stats[1]) {
					size = stats[1];
					res = tmp;
				}
			}
			return res;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	public static long[] getStorageStats(String path) {
		final StatFs stats = new StatFs(path);
		final long blockSize = stats.getBlockSize();
		// Block size is a long, so the products do not overflow int: 4096-byte blocks times
		// 1,000,000 gives 4,096,000,000.
		final long totalSize = blockSize * stats.getBlockCount();
		final long availableSize = blockSize * stats.getAvailableBlocks();
		return new long[] { totalSize, availableSize };
	}

	public static void ensureDirectory(String dir) {
		File obj = new File(dir);
		if (!obj.exists()) {
			obj.mkdirs();
		}
	}

	/**
	 * Wipes the whole cache directory first, then creates the cache file and download directories
	 * with any missing parents.
	 */
	public static void createAppDirectories() {
		File cacheDir = new File(DownloadSettings.instance.cacheDirPath);
		StorageUtils.deleteRecursively(cacheDir);
		ensureDirectory(DownloadSettings.instance.cacheFilePath);
		StorageUtils.ensureDirectory(DownloadSettings.instance.getDownloadPath());
	}

	public static void deleteFile(String filePath) {
		File obj = new File(filePath);
		if (obj.exists()) {
			obj.delete();
		}
	}

	/**
	 * Deletes children depth first and stops at the first failure, returning false and leaving the
	 * rest in place.
	 */
	private static boolean deleteRecursively(File obj) {
		if (obj.isDirectory()) {
			String[] children = obj.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteRecursively(new File(obj, children[i]));
				if (!success) {
					return false;
				}
			}
		}

		return obj.delete();
	}

	public static String readFile(File file) {
		// The buffer is sized from the file's length and filled by one read. On failure the
		// unfilled bytes stay zero, and the text is decoded with the platform charset.
		byte[] data = new byte[Long.valueOf(file.length()).intValue()];
		FileInputStream fin = null;
		try {
			fin = new FileInputStream(file);
			fin.read(data);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(fin);
		}
		return new String(data);
	}

	public static void writeFile(File file, String value) {
		Writer out = null;
		try {
			out = new FileWriter(file);
			out.write(value);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(out);
		}
	}

	static void closeQuietly(Closeable stream) {
		try {
			if (stream != null) {
				stream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
