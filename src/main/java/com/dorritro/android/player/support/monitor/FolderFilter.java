/*
 * Derives per-folder data from a scanned VideoData. getMediaFolderMap counts videos per parent
 * folder, and its keys feed two builders. getFolderSelectedMap marks existing folders as selected
 * unless they hold a ".hide" subdirectory. getSortedMediaFolderList lists the existing folders in
 * path order. Selection state is a map used as a set of absolute paths with the marker value "T",
 * written by setFolderSelected and read by isFolderSelected.
 */
package com.dorritro.android.player.support.monitor;

import com.dorritro.android.player.support.bean.VideoData;
import com.dorritro.android.player.support.common.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FolderFilter {
    
    private static final String TAG = "<FolderFilter>";
    
	/**
	 * Counts entries per folder by walking the parallel path array, skipping null or empty paths.
	 * Example: paths "/a", "/a", "/b" give {"/a"=2, "/b"=1} with total_path 2. Returns null for
	 * null or empty data and when every path was skipped, so callers get null rather than an empty
	 * map.
	 */
	public static Map<String, Integer> getMediaFolderMap(VideoData videoData) {
	    
        Log.i(TAG, "getMediaFolderMap()");
        
        if (videoData == null || (videoData.length() == 0)) {
            return null;
        }
        
		Map<String, Integer> mapToItems = new HashMap<String, Integer>();
        String path = null;
        
        int total_items = videoData.length();
        int total_path = 0;
        for (int i = 0; i < total_items; i ++) {
            
            path = videoData.path[i];
            if (path != null && path.length() != 0) {
                if (mapToItems.containsKey(path)) {
                    mapToItems.put(path, (1 + mapToItems.get(path)));
                } else {
                    Log.i(TAG, "path:" + path);
                    mapToItems.put(path, 1);
                    // total_path counts distinct folders, so it ends up equal to the map size.
                    total_path ++;
                }
            }
            
        }
        
        Log.i(TAG, "total item: " + total_items + " total path:" + total_path);
        
        if (total_items != 0 && total_path == 0) {
            Log.i(TAG, "no valid path found");
            mapToItems = null;
        }
        return mapToItems;
	}
	
    /**
     * The key is the absolute path, so isFolderSelected matches only when asked with that same
     * absolute string.
     */
    public static void setFolderSelected(File folder, boolean bSelected, Map<String, String> selectedMap) {
        
        if (selectedMap == null || folder == null) {
            return;
        }
        
        if (bSelected) {
            selectedMap.put(folder.getAbsolutePath(), "T");
        } else {
            selectedMap.remove(folder.getAbsolutePath());
        }
    }
    
    /**
     * A null map means no selection was set up, and every folder then counts as selected.
     */
    public static boolean isFolderSelected(String folder, Map<String, String> selectedMap) {
        if (selectedMap == null) {
            return true;
        }
        return selectedMap.containsKey(folder);
    }
    
    /**
     * Builds the initial selection: each folder named in the data that still exists on disk is
     * selected, except one containing a directory named ".hide", which is left out of the map.
     * Returns null when the data is empty or no folder still exists.
     */
    public static Map<String, String> getFolderSelectedMap(VideoData videoData) {

        if (videoData.length() == 0) {
            return null;
        }
        
        Map<String, Integer> mapToItems = getMediaFolderMap(videoData);
        if (mapToItems == null || (mapToItems.size() == 0)) {
            return null;
        }
        
        ArrayList<File> listFile = new ArrayList<File>();
        for (Iterator<Map.Entry<String, Integer>> it = mapToItems.entrySet().iterator(); it.hasNext();) {
            
            Map.Entry<String, Integer> entry = it.next();
            String key = entry.getKey();
            
            // Folders that no longer exist on disk are dropped here and only logged.
            File path = new File(key);
            if (path != null) {
                if (path.exists()) {
                    listFile.add(path);
                } else {
                    Log.i(TAG, path + "/ not exists");
                }
            }
        }
        
        if (listFile == null || (listFile.size() == 0)) {
            return null;
        }
        
        Map<String, String> mFolderSelectedMap = new HashMap<String, String>();
        
        for (int i = 0; i < listFile.size(); i ++) {
            
            File folder = listFile.get(i);
            
            // Only a directory named ".hide" hides the folder; a plain file with that name does
            // not.
            File noShowFile = new File(folder.getAbsolutePath() + "/.hide");
            if (noShowFile != null && noShowFile.exists() && noShowFile.isDirectory()) {
                // The map is new and each folder comes once, so this removal just keeps a hidden
                // folder absent.
                mFolderSelectedMap.remove(folder.getAbsolutePath());
            } else {
                mFolderSelectedMap.put(folder.getAbsolutePath(), "T");
            }
        }
        
        Log.i(TAG, "mFolderSelectedMap: " + mFolderSelectedMap);
        return mFolderSelectedMap;
    }
	
	/**
	 * Uses only the keys and drops the counts. Unlike the other builders, this returns an empty
	 * list rather than null when none of the folders exists any more.
	 */
	public static ArrayList<File> getSortedMediaFolderList(Map<String, Integer> mapToItems) {
	    
        Log.i(TAG, "getSortedMediaFolderList()");
        
        if (mapToItems == null || (mapToItems.size() == 0)) {
            return null;
        }
        
        ArrayList<File> listFile = new ArrayList<File>();
        for (Iterator<Map.Entry<String, Integer>> it = mapToItems.entrySet().iterator(); it.hasNext();) {
            
            Map.Entry<String, Integer> entry = it.next();
            String key = entry.getKey();
            
            File path = new File(key);
            if (path != null) {
                if (path.exists()) {
                    listFile.add(path);
                } else {
                    Log.i(TAG, path + "/ not exists");
                }
            }
        }
        
        if (listFile != null) {
            // Case-insensitive order on the absolute path, so "/sdcard/Movies" sorts before
            // "/sdcard/music".
            Collections.sort(listFile, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    return f1.getAbsolutePath().compareToIgnoreCase(f2.getAbsolutePath());
                }
            });
        }
        
        return listFile;
	}
}
