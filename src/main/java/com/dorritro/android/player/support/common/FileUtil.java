package com.dorritro.android.player.support.common;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;

public class FileUtil {
	
	private static final String TAG = "<FileUtil>";
	private FileUtil() { 
		
	}
	//foo/bar/baz.buu.kdb -> baz.buu
	public static String mainName (String filename) {
		// A path with no slash returns an empty string. A dot that sits before the last slash is
		// ignored, so "a.b/c" gives "c".
		int start = filename.lastIndexOf("/");
		int stop = filename.lastIndexOf(".");
		if (stop < start) {
			stop = filename.length();
		}
		return start >= 0 ? filename.substring(start + 1, stop) : "";
	}
	//foo/bar/baz.buu.kdb -> foo/bar/baz.buu
	public static String mainNameWithoutExtension (String filename) {
		int start = 0;
		// With no dot in the file name, a dot in a directory name included, the whole string is
		// returned unchanged.
		int stop = filename.lastIndexOf(".");
		if (stop <= filename.lastIndexOf("/")) {
			stop = filename.length();
		}
		return start >= 0 ? filename.substring(start, stop) : "";
	}
	public static String extension(String filename) {
		int start = filename.lastIndexOf("/");
		int stop = filename.lastIndexOf(".");
		// Empty when there is no dot, the last dot is in a directory name, or the name ends with a
		// dot. "a/b.mp4" gives "mp4".
		return stop > start && stop < filename.length() - 1 ? filename.substring(stop + 1, filename.length()) : "";
	}
	public static String mimeType(String filename) {
		final String extension = extension(filename);
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		// Unknown or empty extensions fall back to the wildcard type "*/*".
		return mimeType != null ? mimeType : "*/*";
	}
	/**
	 * rename file `parentPath`/oldfile to `parentPath`/newfile
	 * @param fullFileNewName 新文件名(全路径)
	 * @param fullFileOldName 旧文件名(全路径)
	 * @return true is success
	 */
	public static boolean renameFile(String fullFileNewName, String fullFileOldName) {
		// Note the argument order, new name first. A null for either returns false without
		// touching the file system.
		if (fullFileNewName != null && fullFileOldName != null) {
	    	File oldFile = new File(fullFileOldName);			
			Log.d(TAG, "renameFile:" + fullFileOldName + " to " + fullFileNewName);
			return oldFile.renameTo(new File(fullFileNewName));
		}
		return false;
	}
	
	/**
	 * get file path from media contentprovider
	 * @param selectedVideoUri
	 * @param contentResolver
	 * @return file path, or null if it cannot be resolved
	 */
	public static String getFilePathFromContentUri(Uri selectedVideoUri,	ContentResolver contentResolver) {
		String filePath = null;
		if (selectedVideoUri != null && contentResolver != null) {
			String[] filePathColumn = { MediaStore.MediaColumns.DATA };
			Cursor cursor = contentResolver.query(selectedVideoUri, filePathColumn, null, null, null);
			if (cursor != null) {
				// Only the first row is read. A missing DATA column leaves the result null.
				if (cursor.moveToFirst()) {
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					if (columnIndex >= 0) {
						filePath = cursor.getString(columnIndex);
					}
				}
				cursor.close();
			}
		}
		return filePath;
	}
	 
}
