/*
 * Device queries for the player: the active network's type name, the writable storage volume
 * paths, the free space summed over those volumes, and dip/pixel conversions.
 * getAvailableStroageSize builds on getVolumePaths. getVolumePaths in turn calls StorageList,
 * which reads mount paths through a reflective call on StorageManager. When that list is missing,
 * fails or has no writable entry, getVolumePaths falls back to the primary external storage
 * directory. All methods are static and keep no state between calls.
 */
package com.dorritro.android.player.support.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Stack;

/**
 * 设备工具包
 * 
 */
public class DeviceUtil {

    private final static String TAG = "<DeviceUtil>";
    /**
     * Returns the active network's type name, or null when there is no context, no connectivity
     * service or no active network; the log lines only sort it into WIFI, mobile or other.
     */
    public static String activeNetworkDetected(Context mContext) {
        String typename =null;
        if(mContext==null){   
           return typename;
        }
        ConnectivityManager conn =(ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if(conn==null|| conn.getActiveNetworkInfo() == null){
            Log.i(TAG,"No Active Network Info");
            return typename;
        }
        typename = conn.getActiveNetworkInfo().getTypeName();
        if ("WIFI".equalsIgnoreCase(typename)) {
            Log.i(TAG,"Active Network is WIFI");
        } else if ("mobile".equalsIgnoreCase(typename)) {
            Log.i(TAG,"Active Network is mobile");
        } else {
            Log.i(TAG,"other Active Network, but not WIFI or mobile");
        }
        return typename;
    }
    
    /**
     * Keeps each writable path from StorageList in list order and adds the primary external
     * storage root once if it is not already among them, so a returned stack is never empty.
     * Example: writable entries A and B with the root R unlisted give A, B, R, and popping yields
     * R first.
     */
    public static Stack<String> getVolumePaths(Context context) {
    	Stack<String> stack = new Stack<String>();
    	boolean findRootPath = false;
    	boolean findPathList = false;
    	 // 获得sd卡根目录路径
		String rootPath = Environment.getExternalStorageDirectory().getPath();
		
		try{
        	String [] pathsList = DeviceUtil.StorageList(context);    //通过反射来获取多挂载卡机   
            if (pathsList != null && pathsList.length > 0) {
                 for (int i = 0; i < pathsList.length; i++) {   
                	File sdcardFile = new File(pathsList[i]);
                    if (sdcardFile != null && sdcardFile.canWrite()) {	
                    	if (!findRootPath && rootPath.contentEquals(pathsList[i]) ) {
                    		findRootPath = true;
                    	}
                    	stack.push(pathsList[i]);
                    	findPathList = true;
                		Log.i(TAG, "pathsList["+i+"]="+pathsList[i]);
                    } 
                }   
                if ( findPathList && !findRootPath ) {
                	stack.push(rootPath);
                }
            }
        	if (!findPathList) {
        		stack.push(rootPath);
        	}
        }catch(Exception e){
        	if (stack != null) {
        		stack.clear();
        		stack.push(rootPath);
        	}
        } 		
		return stack;
    }   
    /**
     * Invokes StorageManager's getVolumePaths by reflection; returns null if the context is null,
     * the method is not found or the invocation fails.
     */
    public static String[] StorageList(Context context){
        String[] volumePathsList = null;   
       
        try {   
            if (context != null) {   
                	StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);   
                	Method mMethodGetPaths = storageManager.getClass().getMethod("getVolumePaths");   
                	try {   
                    	volumePathsList = (String[]) mMethodGetPaths   
                            .invoke(storageManager);   
                	} catch (IllegalArgumentException e) {   
                    	e.printStackTrace();   	
                	} catch (IllegalAccessException e) {   
                    	e.printStackTrace();   
                	} catch (InvocationTargetException e) {   
                    	e.printStackTrace();   
                	}   
            }   
          } catch (NoSuchMethodException e) {   
                Log.e(TAG, "getVolumePaths fail.."+e);   
        }
        	
        return volumePathsList;
    }   

    /**
     * 获取所有存储卷的可用容量总和
     * 
     * @return 可用存储容量(KB)
     */
    public static long getAvailableStroageSize(Context context) {
        long totalAvailableMemorySize = 0;
        File path = null;
        Stack<String> pathStack = getVolumePaths(context);
        if (pathStack == null) {
        	return totalAvailableMemorySize;
        }
        // Pops every path, so the stack is used up; each volume adds free blocks times block size,
        // divided by 1024 per volume. Example: 1000 free blocks of 4096 bytes add 4000 KB.
        while(!pathStack.isEmpty()) {
        	String pathString = pathStack.pop();
        	path = new File(pathString);
        	if ( path !=null ) {
            	StatFs stat = new StatFs(path.getPath());
            	long blockSize = stat.getBlockSize();
            	long availableBlocks = stat.getAvailableBlocks();
            	totalAvailableMemorySize += (availableBlocks * blockSize / 1024); 
				Log.i(TAG, "path="+path.getAbsolutePath()+" size="+(availableBlocks * blockSize / 1024)+"KB");
    		}
        }
        Log.i(TAG, "totalAvailableStroageSize="+totalAvailableMemorySize); 
        return totalAvailableMemorySize;
    }
    
    /**
     * 根据手机的分辨率从 dip 的单位 转成为 px
     */
    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 3 dip at
        // density 1.5 gives 4.5 + 0.5 = 5 px.
        return (int)(dipValue * scale + 0.5f);
    } 
    
    /**
     * 根据手机的分辨率从 px 的单位 转成为 dp
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // The same rounding in reverse: 5 px at density 1.5 gives 3.33 + 0.5, truncated to 3 dip.
        return (int)(pxValue / scale + 0.5f);
    }  
    
}
