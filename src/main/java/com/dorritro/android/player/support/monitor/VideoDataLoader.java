/*
 * Scans storage for video files on two threads and collects them into a VideoData. The subtrees
 * under the start folders are split in half. A background thread walks one half while the calling
 * thread walks the other. Both append to four shared parallel lists under one lock and can post
 * each find to a Handler. The caller then waits on a volatile flag before copying the lists into
 * arrays. initBlackFolderList must run before a scan for its exclusions to apply.
 */
package com.dorritro.android.player.support.monitor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dorritro.android.player.support.bean.Constants;
import com.dorritro.android.player.support.bean.VideoData;
import com.dorritro.android.player.support.common.FileUtil;
import com.dorritro.android.player.support.common.Log;
import com.dorritro.android.player.support.storage.DBUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Stack;

public class VideoDataLoader {

    private static final String TAG = "<VideoDataLoader>";

    /**
     * Excluded directory paths, filled by initBlackFolderList and compared against the lower-cased
     * path of each directory met during a walk.
     */
    private final HashSet<String> mBlackFolderList = new HashSet<String>();

    // A flag indicating the background scan is still running
    private volatile boolean mBackgroundScanRunning = false;

    // Guards the result lists shared with the background scan thread
    private final Object mResultListsLock = new Object();
    
    /**
     * Lazily created single instance; getInstance keeps the Context from its first call and
     * ignores the Context of later calls.
     */
    private static VideoDataLoader INSTANCE;
    private Context mContext;
    
    /**
     * Parallel lists: index i of each describes the same file, which holds because all four are
     * appended inside one lock block.
     */
    private final ArrayList<String> lName = new ArrayList<String>();
    private final ArrayList<String> lPath = new ArrayList<String>();
    private final ArrayList<Long> lSize = new ArrayList<Long>();
    private final ArrayList<Long> lTime = new ArrayList<Long>();

    public static synchronized VideoDataLoader getInstance(Context mContext) {
        if (INSTANCE == null) {
            INSTANCE = new VideoDataLoader(mContext);
        }
        return INSTANCE;
    }

    public VideoDataLoader(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Blocks until both halves of the walk finish, so it should not run on the UI thread. The
     * handler receives one message per video while the walk runs. The given paths stack is emptied
     * by the call.
     */
    public VideoData loadVideoDataFromSreachDisk(Stack<String> paths, final Handler handler) {

        // The lists are instance state reused by each call, so leftovers from an earlier scan are
        // cleared first.
        if (lName != null) {
            lName.clear();
        }

        if (lPath != null) {
            lPath.clear();
        }
        if (lSize != null) {
            lSize.clear();
        }
        if (lTime != null) {
            lTime.clear();
        }

        long mTestStartTime = System.currentTimeMillis();

        // stack1 feeds the background thread and stack2 the calling thread; after the split each
        // stack is used by only one thread.
        final Stack<String> stack1 = new Stack<String>();
        final Stack<String> stack2 = new Stack<String>();

        while (!paths.isEmpty()) {
            String parent = paths.pop();
            File path = new File(parent);
            File[] files = path.listFiles();
            if (files == null) {
                continue;
            }

            // Children are split by position with no qualification check. For 5 children, 5 / 2 =
            // 2, so indexes 0 and 1 go to stack1 and indexes 2 to 4 go to stack2. A child that is
            // a plain file later gets null from listFiles and is skipped, so video files directly
            // inside a start folder are not collected.
            int i = 0;
            for (File file : files) {
                if (i < files.length / 2) {
                    stack1.push(file.getPath());
                } else {
                    stack2.push(file.getPath());
                }
                i++;
            }
        }

        Log.i(TAG, "dive stack/use time=" + (System.currentTimeMillis() - mTestStartTime));

        // Set before the thread starts, so the wait loop below cannot see false before the
        // background walk has run.
        mBackgroundScanRunning = true;
        new Thread(new Runnable() {
            // 在新的线程中要做的事情
            @Override
            public void run() {
                long mTestStartTime = System.currentTimeMillis();
                // Depth-first walk: qualified subdirectories are pushed back onto the same stack,
                // and each qualified file is recorded.
                while (!stack1.isEmpty()) {

                    String parent = stack1.pop();
                    File path = new File(parent);
                    File[] files = path.listFiles();
                    if (files == null) {
                        continue;
                    }

                    for (File file : files) {
                        if (file.isDirectory()) {
                            if (isQualifiedDirectory(file)) {
                                stack1.push(file.getPath());
                            }
                        } else if (isQualifiedFile(file)) {
                            Log.i(TAG, "video path1:" + parent + " name:" + file.getName());
                            synchronized (mResultListsLock) {
                                lName.add(file.getName());
                                lPath.add(file.getParent());
                                lTime.add(file.lastModified());
                                lSize.add(file.length());

                                // Messages are sent from the scanning thread and handled on the
                                // Handler's own looper. The Bundle carries name, parent path, size
                                // and last-modified time.
                                if (handler != null) {
                                    Message msg = handler.obtainMessage();
                                    Bundle b = new Bundle();
                                    b.putString("name", file.getName());
                                    b.putString("path", file.getParent());
                                    b.putLong("size", file.length());
                                    b.putLong("lastmodify", file.lastModified());
                                    if (msg != null) {
                                        msg.setData(b);
                                        msg.sendToTarget();
                                    }
                                }

                            }
                        }
                    }
                }
                // Cleared only after the loop. This volatile write also makes the list contents
                // added by this thread visible to the waiting caller.
                mBackgroundScanRunning = false;
                Log.i(TAG, "find stack1/use time=" + (System.currentTimeMillis() - mTestStartTime));
            }
        }).start();

        mTestStartTime = System.currentTimeMillis();
        while (!stack2.isEmpty()) {
            String parent = stack2.pop();
            File path = new File(parent);
            File[] files = path.listFiles();
            if (files == null) {
                continue;
            }

            for (File file : files) {
                if (file.isDirectory()) {
                    if (isQualifiedDirectory(file)) {
                        stack2.push(file.getPath());
                    }
                } else if (isQualifiedFile(file)) {
                    Log.i(TAG, "video path2:" + parent + " name:" + file.getName());
                    synchronized (mResultListsLock) {
                        lName.add(file.getName());
                        lPath.add(file.getParent());
                        lTime.add(file.lastModified());
                        lSize.add(file.length());

                        if (handler != null) {
                            Message msg = handler.obtainMessage();
                            Bundle b = new Bundle();
                            b.putString("name", file.getName());
                            b.putString("path", file.getParent());
                            b.putLong("size", file.length());
                            b.putLong("lastmodify", file.lastModified());
                            if (msg != null) {
                                msg.setData(b);
                                msg.sendToTarget();
                            }
                        }
                    }
                }
            }
        }

        Log.i(TAG, "find stack2/use time=" + (System.currentTimeMillis() - mTestStartTime));

        // Polls every 20 ms until the background half ends; an interruption is swallowed and the
        // wait continues.
        while (mBackgroundScanRunning) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
            }
        }

        // Entries from both threads are interleaved in discovery order, not sorted. The background
        // thread has finished by now, so the copy takes no lock.
        VideoData videoData = new VideoData();
        int len = lName.size();
        videoData.name = lName.toArray(new String[len]);
        videoData.path = lPath.toArray(new String[len]);
        videoData.size = new long[len];
        videoData.time = new long[len];
        for (int i = 0; i < len; i++) {
            videoData.size[i] = lSize.get(i);
            videoData.time[i] = lTime.get(i);
        }

        return videoData;
    }

    /**
     * 从数据库加载视频数据
     */
    public VideoData loadVideoDataFromDB() {
        return DBUtils.getVideoDataFromDB(mContext);
    }

    /**
     * Adds five folders under root to the exclusion set; entries accumulate across calls and are
     * never removed.
     */
    public void initBlackFolderList(String root) {
        Log.i(TAG, "BlackFolderList=" + root);
        mBlackFolderList.add(root + "/lost.dir");
        mBlackFolderList.add(root + "/android");
        mBlackFolderList.add(root + "/brut.googlemaps");
        mBlackFolderList.add(root + "/navione");
        mBlackFolderList.add(root + "/picstore");
    }

    /**
     * Rejects ".", "..", hidden directories, blacklisted paths and any directory holding a
     * ".nomedia" entry. Only accepted directories are descended into.
     */
    private boolean isQualifiedDirectory(File directory) {

        // ignore "." and ".."
        if (directory.getName().equals(".") || directory.getName().equals("..")) {
            return false;
        }

        // check whether is a hidden directory
        if (directory.isHidden()) {
            return false;
        }

        // in black list
        if (mBlackFolderList.contains(directory.getPath().toLowerCase())) {
            return false;
        }

        // Ignore directories containing a ".nomedia" entry
        File file = new File(directory.getPath(), ".nomedia");
        return !file.exists();
    }

    @SuppressLint("DefaultLocale")
    private boolean isQualifiedFile(File file) {

        // check whether is a hidden file
        if (file != null && file.isHidden()) {
            return false;
        }

        // check file type, it should be a video file
        String mime = FileUtil.mimeType(file.getName());
        // The type is derived from the file name alone through FileUtil.mimeType, so file contents
        // are not inspected.
        if (!mime.startsWith("video/")) {
            return false;
        }

        // check video file size, it should be at least 100 bytes
        if (file.length() < Constants.MIN_VIDEO_SIZE) {
            return false;
        }

        return true;
    }
}
