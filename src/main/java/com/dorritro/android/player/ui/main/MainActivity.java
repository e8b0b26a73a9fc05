/*
 * Shows a grid of local videos and runs everything done from it: loading, folder filtering,
 * playback in a full-screen activity or a floating window, and a checkbox edit mode for batch
 * delete and rename. Loading is chained: onCreate posts MESSAGE_INIT_LISTDATA to mHandler,
 * initListViewData starts a VideoDataLoadTask whose result feeds FileFilter, and the
 * FileFilterTask callback appends each result as a Match to the static mVideoListData that
 * VideoMatchAdapter displays, then posts MESSAGE_INIT_LISTDATA_OK to clear mRefeshSDCard and
 * restore the last position. Video info updates from loading and the free-space check run on a
 * HandlerThread through mMyHandler. Playback parameters reach the player through static Constants
 * fields, with only the URI carried on the intent. Edit mode state lives in mVideoDisplayCheckBox,
 * the position-keyed mVideoCheckBoxSelected map and a running count, and the grid's bottom padding
 * is moved between the ad banner and the edit bar as the mode changes.
 */
package com.dorritro.android.player.ui.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crformeout.events.mcevents;
import com.crformeout.gl.glmob;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dorritro.android.player.R;
import com.dorritro.android.player.support.bean.Constants;
import com.dorritro.android.player.support.bean.Match;
import com.dorritro.android.player.support.bean.VideoData;
import com.dorritro.android.player.support.bean.VideoInfos;
import com.dorritro.android.player.support.common.DeviceUtil;
import com.dorritro.android.player.support.common.FileUtil;
import com.dorritro.android.player.support.common.Log;
import com.dorritro.android.player.support.common.NetworkUtils;
import com.dorritro.android.player.support.common.ThreadPoolUtil;
import com.dorritro.android.player.support.common.TimeUtil;
import com.dorritro.android.player.support.common.UIUtils;
import com.dorritro.android.player.support.common.Util;
import com.dorritro.android.player.support.monitor.FolderFilter;
import com.dorritro.android.player.support.monitor.VideoDataUtil;
import com.dorritro.android.player.support.storage.DBUtils;
import com.dorritro.android.player.support.tasks.FileFilterTask;
import com.dorritro.android.player.support.tasks.ITaskCallback;
import com.dorritro.android.player.support.tasks.VideoDataLoadTask;
import com.dorritro.android.player.ui.console.FloatDisplayView;
import com.dorritro.android.player.ui.console.FloatDisplayViewIndex;
import com.dorritro.android.player.ui.console.MediaDisplayActivity;
import com.dorritro.android.player.ui.perfs.Perfs;
import com.dorritro.android.player.ui.perfs.PrefsActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

/**
 * The activity is its own click listener only for the three edit-bar layouts registered in
 * initView, which onClick tells apart by view id.
 */
public class MainActivity extends Activity implements View.OnClickListener {
    private static String TAG = "<MainActivity>";
    private PopupMenu mPopupMenu = null;
    private EmptyVideoView mEmptyView = null;
    private GridView mVideoGridView = null;
    
    public static final int LAYOUT_ICON = 0;
    public static final int LAYOUT_LIST = 1;
    private VideoMatchAdapter mVideoDataAdapter = null;
    /**
     * This list is static, so it outlives this activity instance. The adapter shows it directly,
     * and onCreate, refresh and folder changes clear it before reloading.
     */
    public static  final List<Match> mVideoListData = new ArrayList<>();
    
    /**
     * Checkbox state per grid position, not per file, so it is only valid while mVideoListData
     * keeps the same order; displayEidtConsle and the all-select button fill one entry per current
     * list index.
     */
    private Map<Integer, Boolean> mVideoCheckBoxSelected = new HashMap<>();
    private boolean mVideoDisplayCheckBox = false;
    private boolean mVideoAllCheckBoxSelected = false;
    /**
     * Running count of checked rows, changed by single toggles, all-select and deletes; the delete
     * and rename buttons are enabled from it (delete above zero, rename at exactly one).
     */
    private int mVideoCheckBoxSelectedTotalNum = 0;
    /**
     * True while a load or filter pass is in progress; the folder, edit and refresh menu items
     * refuse to start while it is set, and MESSAGE_INIT_LISTDATA_OK clears it.
     */
    private boolean mRefeshSDCard = false;
    /**
     * Position that the open-as dialog, its play action and playInFloatWindows act on; set by a
     * tap or long press before any of them run.
     */
    private int mCurrentPlayIndex = 0;
    private boolean mAddEmptyView = true;
    private int mScreenHeight = 0;
    private int mScreenWidth = 0;
    /**
     * Last tapped, long-pressed or selected position; saved to Perfs in onDestroy and read back,
     * clamped, when a load finishes.
     */
    private int mLastExitPositon = 0;
    private int mCurrentVideoLayout = LAYOUT_ICON;
    private Context mContext;
    private WindowManager.LayoutParams mWMParams = null;
    private WindowManager mWindowManager = null;
    private static final int UPDATE_PERFS_SETTING = 0;
    private FloatDisplayView mFloatDisplayView = null;
    /**
     * What values mHandler handles on the UI thread: start loading, hide the soft keyboard after
     * the rename dialog closes, and finish a load.
     */
    private static final int MESSAGE_INIT_LISTDATA  = 1000;
    private static final int MESSAGE_HIDE_INPUT     = 1001;
    private static final int MESSAGE_INIT_LISTDATA_OK     = 1002;
    
    /**
     * Indices into the dialog_openas_entries string array shown by the open-as dialog, so they
     * must follow that array's order.
     */
    private static final int POPUP_ITEM_PLAY_MODE          =    0;
    private static final int POPUP_ITEM_VIEW_DETAILS       =    1;
    private static final int POPUP_ITEM_FILE_RENAME        =    2;
    private static final int POPUP_ITEM_FILE_DELETE        =    3;

	public LinearLayout mAdViewLayout;
	public ViewGroup  mAllSeleteLayout;
	public ViewGroup  mDeleteLayout;
	public ViewGroup  mRenameLayout;
	public ViewGroup  mEditLayout;
	public TextView   mDeleteText;
	public ImageButton mShowPopupMenuBtn;
	public TextView   mRenameText;
	public TextView   mTitleText;
	private ITaskCallback<Stack<String>, VideoData> mVideoDataLoadCallback;
	private ITaskCallback<Integer, Integer> mFileFilterCallback;
    public RelativeLayout mSreachingLayout;
    private boolean mDisplayAds=true;
	private int mAdViewHeight=0;
	// The edit bar height last added to the grid's bottom padding, which dismissEidtConsle takes off
	private int mEditBarHeight=0;
	/**
	 * Set false before any ad arrives so that only the first onAdLoaded adds the banner height to
	 * the grid's bottom padding; later loads leave the padding alone.
	 */
	private boolean  mFristTimeReciverAd=false;
	private static final int DIALOG_OPENAS = 0;
	/**
	 * Background looper created in initListViewData; mMyHandler runs on it and onDestroy quits it.
	 */
	private HandlerThread mHandlerThread;
	private Handler mMyHandler;
	private  VideoDataLoadTask mVideoDataLoadTask;
	private VideoData mVideoData;
	private FileFilterTask mFileFilterTask;
	private Map<String, String> mFolderMap;
	/**
	 * These three arrays are parallel to sortedMediaFolderList: entry i is the label, the current
	 * checked state and the state when the folder dialog opened.
	 */
	private String[] mediaFolderSummary=null;
	private boolean[] mediaFolderSelected=null;
	private boolean[] mediaFolderSelected_bakcup=null;
	private Map<String, Integer> mediaFolderMap;
    private ArrayList<File> sortedMediaFolderList;
	private AdView mAdView;
    private InterstitialAd interstitial;
    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

	private void setglmob(){
		glmob glm = new glmob();
	  	glm.interfaceGlMob(interstitial, this);
	  	
	  }
	private void setglmobBN(){
		glmob glm = new glmob();
	  	glm.interfaceGlMobBN(this);
	  	
	  }
	/**
	 * Picks setmarktzh when the device language code is "zh" and setmarkt for every other
	 * language.
	 */
	private void setdialog(){
    	mcevents evmc = new mcevents();
        String locale = Locale.getDefault().getLanguage();
	        
		 if ("zh".equals(locale)) {
			  evmc.setmarktzh(this);
			  }else{
   				  evmc.setmarkt(this);  	 
		 		}
    }
	/**
	 * Only the first down event of a back press (repeat count 0) calls setdialog; held-key repeats
	 * do not, and the event still goes on to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if ((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0))
	    {
        	setdialog();                                               
	    }	     
	    return super.onKeyDown(keyCode, event);
	}
    /**
     * Views are built immediately, but loading is deferred by posting MESSAGE_INIT_LISTDATA 200 ms
     * later, so the video scan starts after onCreate returns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);     
	 	setglmob();
 
        Log.i(TAG, "onCreate()");
        mContext = this;
        Constants.currentActivity = this;
        mRefeshSDCard=false;
        // The list is static and may still hold rows from an earlier instance, so it is emptied
        // before the new adapter is attached.
        mVideoListData.clear();
        initView();
        if(mHandler!=null)
        	mHandler.sendEmptyMessageDelayed(MESSAGE_INIT_LISTDATA,200);
    }
   
	/**
	 * Builds the layout, wires the edit bar and grid listeners and applies the grid layout; it
	 * loads no data, and the ad request itself is made later in MESSAGE_INIT_LISTDATA.
	 */
	public void initView(){
    	Log.i(TAG, "initView()");
    	setContentView(R.layout.main);
    	mTitleText=findViewById(R.id.title_text);

		mEmptyView = new EmptyVideoView(this);
		mEmptyView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mEmptyView.setVisibility(View.GONE);
		mEmptyView.setGravity(Gravity.CENTER);
		mAddEmptyView=true;
		mShowPopupMenuBtn=findViewById(R.id.btn_menu);
		mShowPopupMenuBtn.setClickable(true);
		mEditLayout = findViewById(R.id.layout_Edit);
		mEditLayout.setVisibility(View.GONE);
        // An ad banner is created only when the network is reachable at this moment; otherwise
        // mDisplayAds stays false and every later ad visibility or destroy call is skipped.
        if (NetworkUtils.isNetworkAvailable(mContext))
        {
 			mDisplayAds=true;
            mAdView = new AdView(this);
            mAdView.setAdUnitId(AD_UNIT_ID);
            mAdView.setAdSize(AdSize.BANNER);

    		mAdViewLayout = findViewById(R.id.adview_layout);
    	    mAdViewLayout.addView(mAdView);

 			// The flag ends false here, which lets the first onAdLoaded below add the banner's
 			// height to the grid padding exactly once.
 			mFristTimeReciverAd=true;
 			mAdViewHeight=0;
			mFristTimeReciverAd=false;
	        mAdView.setAdListener(new AdListener() {

	            @Override
	            public void onAdClosed() {
	                Log.d(TAG, "onAdClosed");
	            }
	            @Override
	            public void onAdFailedToLoad(int errorCode) {
	                Log.d(TAG, "onAdFailedToLoad");
	            }
	            @Override
	            public void onAdLeftApplication()
	            {
	                Log.d(TAG, "onAdLeftApplication");
	            }
	            @Override
	            public void onAdOpened() {
	                Log.d(TAG, "onAdOpened");
	            }

	            @Override
	            public void onAdLoaded() {
                	Log.d(TAG, "onAdLoaded");
	            	try{
	              		mAdViewHeight=50;
	              		Log.i(TAG, "onReceiveAd..mAdViewHeight="+mAdViewHeight);
	              		if(mVideoGridView!=null && !mFristTimeReciverAd){
	                        int paddingTop=mVideoGridView.getPaddingTop();
	                        int paddingBottom=mVideoGridView.getPaddingBottom()+DeviceUtil.dip2px(mContext, mAdViewHeight);
	                        int paddingLeft=mVideoGridView.getPaddingLeft();
	                        int paddingRight=mVideoGridView.getPaddingRight();
	                		mVideoGridView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
	              		}
       		         	mFristTimeReciverAd=true;
		        	}catch(Exception e){
		        		
		        	}
	            }	        	
	        });
		}else{
			mDisplayAds=false;
		}
		
		mAllSeleteLayout = mEditLayout.findViewById(R.id.allselete_layout);
		mDeleteLayout    = mEditLayout.findViewById(R.id.delete_layout);
		mRenameLayout    = mEditLayout.findViewById(R.id.edit_rename_layout);
		mDeleteText         = mEditLayout.findViewById(R.id.delete_text);
		mRenameText         = mEditLayout.findViewById(R.id.edit_rename_text);		

		setDeleteText(true);
		setRenameText(false);

		mAllSeleteLayout.setClickable(true);
		mDeleteLayout.setClickable(true);
		mRenameLayout.setClickable(true);

		mAllSeleteLayout.setOnClickListener(this);
		mDeleteLayout.setOnClickListener(this);
		mRenameLayout.setOnClickListener(this); 
 		mVideoDisplayCheckBox = false ;
		mVideoAllCheckBoxSelected = false ;
		mVideoCheckBoxSelectedTotalNum = 0 ;
	    mSreachingLayout=findViewById(R.id.sreach_layout);
	    mSreachingLayout.setVisibility(View.GONE);
	    mVideoGridView = findViewById(R.id.video_gridview);
	    // The adapter is given the static mVideoListData itself, so any add, remove or clear on
	    // that list must be followed by notifyDataSetChanged.
	    mVideoDataAdapter=new VideoMatchAdapter(mContext,mVideoListData);
	    mVideoGridView.setAdapter(mVideoDataAdapter);
	    mVideoGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mVideoGridView.setOnItemClickListener(mOnLocalListClickListener);
        mVideoGridView.setOnItemLongClickListener(mOnLocalListLongClickListener);
        mVideoGridView.setOnScrollListener(mOnScrollListener);
        mVideoGridView.setOnItemSelectedListener(mOnItemSelectedListener);
        // Computes columns, spacing, padding and thumbnail size from the current screen and layout
        // preference; onConfigurationChanged and onActivityResult call it again.
        setLocalVideoGridViewLayout();
        //hide keyboard on activity start
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

	
	@Override
	public void onStart(){
		super.onStart();
		Log.i(TAG,"onStart()");
	}
	
	@Override
	public void onPause(){
		super.onPause();
		Log.i(TAG,"onPause()");
	}
	
	/**
	 * Constants.currentActivity is reassigned on each resume so the shared static points at this
	 * instance again after another activity ran.
	 */
	@Override
	public void  onResume(){
		super.onResume();
		Log.i(TAG,"onResume()");
		Constants.currentActivity = this;
	}
	
	@Override
	public void onStop(){
		super.onStop();
		Log.i(TAG,"onStop()");
	}
	

	@Override
	public void finish(){
		Log.i(TAG,"finish()");
		super.finish();
	}
	
	/**
	 * The last grid position is persisted here so the next load can scroll back to it; pending
	 * init messages are dropped and the background looper is stopped.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG,"onDestroy()");
		Perfs.setLastLocalPlayIndex(mLastExitPositon);
		if (mDisplayAds && mAdView != null) {
		      mAdView.destroy();
		  }
	    mHandler.removeMessages(MESSAGE_INIT_LISTDATA);
	    if(mHandlerThread!=null)
	    	mHandlerThread.quit();
	    getApplication().onTerminate();
	}

	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		Log.i(TAG,"onSaveInstanceState()");
	}
	
	/**
	 * Only a RESULT_OK return from the settings screen is handled, and the grid is relaid only
	 * when the saved layout mode differs from the one in use.
	 */
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data){
		Log.i(TAG, "onActivityResult()/requestCode="+requestCode+" resultCode="+resultCode);
		if ((resultCode == RESULT_OK) &&(requestCode == UPDATE_PERFS_SETTING)){
		   Log.i(TAG, "return from SettingActivity,update perfs setting...");
		   
		   if (Perfs.getVideoListLayout() != mCurrentVideoLayout){
			Log.i(TAG, "update VideoViewLayout mode");
			setLocalVideoGridViewLayout();
		 }
		}
	}

    /**
     * Rotation is handled in place: the grid is recomputed for the new width and height rather
     * than rebuilding the activity views.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig); 
        Log.i(TAG, "onConfigurationChanged()");
        setLocalVideoGridViewLayout();
    }
    
   
    /**
     * Removing DIALOG_OPENAS from the managed dialogs each time it is prepared makes the next
     * showDialog call onCreateDialog again, so the title and file always match the current
     * mCurrentPlayIndex instead of a cached dialog.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	switch(id) {
    		case DIALOG_OPENAS:
    			removeDialog(id);
    			break;
    		default:
    			break;
    	}
		super.onPrepareDialog(id, dialog);
    }

    
    /**
     * Builds the open-as dialog for the file at mCurrentPlayIndex; any other id goes to the
     * default implementation.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog;
    	File tempfile = null;
        switch(id) {
        	case DIALOG_OPENAS:
        	try{
        		tempfile = new File(mVideoListData.get(mCurrentPlayIndex).path(),mVideoListData.get(mCurrentPlayIndex).name());
        	}catch(Exception e){
        		tempfile = null;
        	}
    	    // If the index is out of range or the file is gone from disk, null is returned and no
    	    // dialog is shown.
    	    if ( tempfile == null ||  tempfile.exists()==false ){
        		dialog = null;
        		break;
        	}
    	    final File file = tempfile;
        	String title = tempfile.getName();
        	String[] popMenuItems = getResources().getStringArray(R.array.dialog_openas_entries);
        	if (popMenuItems != null){
       			// Entry 0 is relabelled with the mode opposite to the current one, matching what
       			// its case below does.
       			if (Perfs.getPlayMode() == Perfs.PREF_PLAY_MODE_FULL){
     				popMenuItems[POPUP_ITEM_PLAY_MODE] = getResources().getString(R.string.menu_floatwindows_play);
         		}else{
     				popMenuItems[POPUP_ITEM_PLAY_MODE] = getResources().getString(R.string.menu_fullwindows_play);
         		}			
       		}
        	// The item handlers use the captured file and the index at click time;
        	// mCurrentPlayIndex can only change through another grid click.
        	dialog = new AlertDialog.Builder(this)
				.setTitle(title)
				.setItems(popMenuItems, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch(which){
							case POPUP_ITEM_PLAY_MODE: {//Play
								/*
								 * play in the mode other than the current play mode
								 */
								Constants.playFileType = FloatDisplayView.PLAY_LOCALFILE;
								Constants.currentPlayFileIndex = mCurrentPlayIndex;
								try{
									Constants.playUrl =mVideoListData.get(mCurrentPlayIndex).path()+File.separator+mVideoListData.get(mCurrentPlayIndex).fileName();
								}catch(Exception e){
								}
								Constants.playEndAction=Integer.parseInt(Perfs.getStopPlayAction());
								Log.i(TAG, "start play:"+Constants.playUrl+" play end action is:"+Constants.playEndAction);
								// The test is the reverse of the tap handler's: a non-full current
								// mode plays full screen here, and a full current mode plays in a
								// floating window.
								if (Perfs.getPlayMode() != Perfs.PREF_PLAY_MODE_FULL){
									Intent intent = new Intent(MainActivity.this,MediaDisplayActivity.class);
									Uri uri = Uri.parse(Constants.playUrl);  
									intent.setData(uri);  
									startActivity(intent);  
									overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
								}else{
									/*
									 * Play in float windows 
									 */
									Log.i(TAG, "Float PlayMode current FloatWindowsNum="+FloatDisplayViewIndex.mCurrentNumber);
									// A new floating window is opened while the open count is
									// below the preferred maximum; at the limit the existing
									// window replays the chosen index instead. Example: maximum 2
									// with 2 open gives 2 >= 3 false, so replay.
									if (Perfs.getFloatWindowsNum() >= (FloatDisplayViewIndex.mCurrentNumber+1))
									{
										playInFloatWindows();
									}else if (mFloatDisplayView != null){
										mFloatDisplayView.replay(mCurrentPlayIndex);
									}
								}
								break;
							}
							case POPUP_ITEM_VIEW_DETAILS: {//Details	
								
					    		fileInfoDialog(file);
								break;
							}
							case POPUP_ITEM_FILE_RENAME:{//Rename
					    		fileRenameDialog(file,mCurrentPlayIndex);
								break;
							}						
							case POPUP_ITEM_FILE_DELETE: {//Delete
					    		fileDeleteDialog(file,mCurrentPlayIndex);
								break;
							}
							default:
								break;
						}
					}
				})
				.create();
        		break;
        	default:
        		dialog = super.onCreateDialog(id);
        		break;
        }
		return dialog;
    }


    
	/**
	 * A new PopupMenu is built on each call; the MENU key reuses it through dispatchKeyEvent by
	 * anchoring it on the menu button.
	 */
	public void showPopupMenu(View v) {
		mPopupMenu = new PopupMenu(this, v);
		MenuInflater inflater = mPopupMenu.getMenuInflater();
		inflater.inflate(R.menu.popupmenu_local, mPopupMenu.getMenu());
		mPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
			    switch (item.getItemId()) {
			    case R.id.menu_choose_folder:
					// Folder choice, edit mode and refresh all depend on a finished scan, so while
					// mRefeshSDCard is set they only show the loading toast.
					if ( mRefeshSDCard == false ){
						showChooseMediaFolderDialog();
					}else{
						Toast.makeText(mContext, R.string.info_sreach_loading, Toast.LENGTH_LONG).show();
					}
			        break;
			    case R.id.menu_edit:
					if ( mRefeshSDCard == false ){
						if ( mVideoDisplayCheckBox ){
							dismissEidtConsle();
						}else{
							displayEidtConsle();
						}
					}else{
						Toast.makeText(mContext, R.string.info_sreach_loading, Toast.LENGTH_LONG).show();
					}
			        break;
			    case R.id.menu_setting:
					Intent intent = new Intent(MainActivity.this,PrefsActivity.class);
					intent.setAction("android.intent.action.VIEW");
					startActivityForResult(intent,UPDATE_PERFS_SETTING);
					overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			        break;
			    // Refresh empties the list and detaches the empty view (MESSAGE_INIT_LISTDATA_OK
			    // adds it back once), then runs a new load task with disk searching switched on,
			    // handing it mMyHandler.
			    case R.id.menu_fresh:
					if ( mRefeshSDCard == false ){
						if(mVideoListData!=null){
						mVideoListData.clear();
						mVideoDataAdapter.notifyDataSetChanged();
						mAddEmptyView=true;
						if(mVideoGridView!=null){
							((ViewGroup)mVideoGridView.getParent()).removeView(mEmptyView);
							mVideoGridView.setEmptyView(null);
						}
						}
						mRefeshSDCard=true;
				    	mVideoDataLoadTask = new VideoDataLoadTask(mContext,mVideoDataLoadCallback);
				    	VideoDataLoadTask.setSreachDisk(true);
				    	mVideoDataLoadTask.executeOnExecutor(ThreadPoolUtil.MAIN_THREAD_POOL,new Handler[]{mMyHandler});
					}else{
						Toast.makeText(mContext, R.string.info_sreach_loading, Toast.LENGTH_LONG).show();
					}
			        break;
			    }
			    // Returning false reports the item as not consumed, even after it was handled.
			    return false;
			}
		});
 
	    mPopupMenu.show();

	  }

	/**
	 * Handles MENU and BACK before normal dispatch; any event not returned early still goes to
	 * super.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = false;
		int action = event.getAction();
		int keyCode = event.getKeyCode();
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:{
			// The key-down half of MENU returns here without reaching super, so only the key-up
			// acts.
			if (action == KeyEvent.ACTION_DOWN){
				return ret;
			}
			if (action == KeyEvent.ACTION_UP){
				showPopupMenu(mShowPopupMenuBtn);
				return true;
			}
			break;
		}
		case KeyEvent.KEYCODE_BACK:{
			// Outside edit mode the key-down goes on to super, so onKeyDown shows the exit dialog.
			if (action == KeyEvent.ACTION_DOWN && mVideoDisplayCheckBox){
				return ret;
			}
			if (action == KeyEvent.ACTION_UP){
				if ( mVideoDisplayCheckBox ){
					dismissEidtConsle();
					return ret;
				}
				// A back release within one second of Constants.mediaDisplayActivityExitTime does
				// not close this screen. Example: exit at t, release at t+400 ms gives 400, not
				// above 1000, so finish is skipped.
				if ((System.currentTimeMillis() - Constants.mediaDisplayActivityExitTime) > 1000){
					finish();
				}
			}
			break;
		}
		}

		ret = super.dispatchKeyEvent(event);
		return ret;
	}
	
	
	/**
	 * Does nothing until both the adapter and grid exist. The thumbnail size it writes to
	 * Constants is shared with code outside this class.
	 */
	private void setLocalVideoGridViewLayout(){
		if(mVideoDataAdapter==null || mVideoGridView==null ){
			return;
		}
		
	    mScreenWidth = getResources().getDisplayMetrics().widthPixels;
	    mScreenHeight = getResources().getDisplayMetrics().heightPixels ;
	    int cols = UIUtils.estimateVideoGridNumColumns(mContext,mScreenWidth,mScreenHeight);
		int paddingLeft = 0;
		int paddingTop = 0;
		int paddingBottom = 0;
		int verticalSpacing = 0;
		int horizontalSpacing = 0;
		int mayBeBottomBarHeight=0;
        // Icon mode stretches the estimated column count to fill the width; landscape uses wider
        // side padding and spacing (30 and 10 dp) than portrait (5 and 7 dp).
        if ( Perfs.getVideoListLayout() == LAYOUT_ICON){
			mCurrentVideoLayout = LAYOUT_ICON;
        	mVideoDataAdapter.setLayout(LAYOUT_ICON);
		    mVideoGridView.setNumColumns(cols);
		    mVideoGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
	        if (mScreenWidth > mScreenHeight){
	        	paddingLeft = 30;
	        	paddingTop = 5;
	        	paddingBottom = 5;
	        	verticalSpacing = 10;
	        	horizontalSpacing = 10;
	        }else{
	            paddingLeft = 5;
	        	paddingTop = 5;
	        	paddingBottom = 5;
	        	verticalSpacing = 8;
	        	horizontalSpacing = 7;
	        }
	        // In edit mode the edit bar's measured height is reserved, or 40 dp if it has not been
	        // laid out yet, and remembered in mEditBarHeight for dismissEidtConsle to subtract.
	        if (mEditLayout != null && mVideoDisplayCheckBox){
	     		if (mEditLayout.getHeight() > 0){
	     			mayBeBottomBarHeight=mEditLayout.getHeight();
	     		}else{
	     			mayBeBottomBarHeight=DeviceUtil.dip2px(this, 40);
	     		}
	     		mEditBarHeight=mayBeBottomBarHeight;
	        }
		}else{
			mCurrentVideoLayout = LAYOUT_LIST;
        	mVideoDataAdapter.setLayout(LAYOUT_LIST);
	        // List mode uses one column fewer than icon mode and asks for a full-screen-width
	        // column.
	        mVideoGridView.setNumColumns(cols-1);
		    mVideoGridView.setColumnWidth(mScreenWidth);
        	paddingLeft = 5;
        	paddingTop = 5;
        	paddingBottom = 5;
        	verticalSpacing = 0;
        	horizontalSpacing = 7;
		}
        
        // leave room for the ads banner
        if (!mVideoDisplayCheckBox){
        	mayBeBottomBarHeight=mayBeBottomBarHeight+DeviceUtil.dip2px(this,mAdViewHeight);
        }
        mVideoGridView.setPadding(DeviceUtil.dip2px(this, paddingLeft), DeviceUtil.dip2px(this, paddingTop), 
        		DeviceUtil.dip2px(this, paddingLeft), DeviceUtil.dip2px(this, paddingBottom)+mayBeBottomBarHeight);
        mVideoGridView.setVerticalSpacing(DeviceUtil.dip2px(this, verticalSpacing));
        mVideoGridView.setHorizontalSpacing(DeviceUtil.dip2px(this,horizontalSpacing));
        if (mCurrentVideoLayout == LAYOUT_ICON){
        	// Icon thumbnails split the width left after both side paddings and the gaps between
        	// columns. Example: cols 3 gives width (W - 2*pad - 2*gap)/3, and a width of 320 gives
        	// height 320*9/16 = 180.
        	Constants.defaultThumbWidth  = (mScreenWidth-DeviceUtil.dip2px(this, paddingLeft)*2-(cols-1)*DeviceUtil.dip2px(this,horizontalSpacing))/cols;
	        Constants.defaultThumbHeight = Constants.defaultThumbWidth*9/16;
        }else{
        	Constants.defaultThumbWidth  = DeviceUtil.dip2px(this, 120);
	        Constants.defaultThumbHeight = Constants.defaultThumbWidth*9/16;
        }
        Log.i(TAG, "Screen WxH:"+mScreenWidth+"x"+mScreenHeight+" Thumb WxH:"+Constants.defaultThumbWidth+"x"+Constants.defaultThumbHeight);
	}
	
	/**
	 * Enabled shows a fully opaque icon, the enabled text colour and the pressable selector;
	 * disabled uses alpha 126, the disabled colour and no background. The null guard lets it run
	 * before the edit bar views are found.
	 */
	private void setRenameText(boolean enable){
		if (mRenameText == null || mRenameLayout == null){
			return ;
		}
	    Drawable img = getResources().getDrawable(R.drawable.bottombar_rename);  
	    img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());  
		if (enable){
		    img.setAlpha(255);
		    mRenameText.setCompoundDrawables(img, null, null, null);
			mRenameText.setTextColor(getResources().getColor(R.color.color_text_editconsol_enable));
			mRenameLayout.setBackgroundResource(R.drawable.common_selector);
		}else{
		    img.setAlpha(126);
		    mRenameText.setCompoundDrawables(img, null, null, null);
			mRenameText.setTextColor(getResources().getColor(R.color.color_text_editconsol_disable));
			mRenameLayout.setBackgroundResource(0);
		}
	    
	}
	
	/**
	 * Same enabled and disabled styling as setRenameText, applied to the delete button.
	 */
	private void setDeleteText(boolean enable){
		if (mDeleteText == null || mDeleteLayout == null){
			return ;
		}
	    Drawable img = getResources().getDrawable(R.drawable.delete);  
	    img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight()); 

		if (enable){
		    img.setAlpha(255);
		    mDeleteText.setCompoundDrawables(img, null, null, null);
			mDeleteLayout.setBackgroundResource(R.drawable.common_selector);
			mDeleteText.setTextColor(getResources().getColor(R.color.color_text_editconsol_enable));
		}else{
		    img.setAlpha(126);
		    mDeleteText.setCompoundDrawables(img, null, null, null);  
			mDeleteLayout.setBackgroundResource(0);
			mDeleteText.setTextColor(getResources().getColor(R.color.color_text_editconsol_disable));
		}
	}
	
	/**
	 * Enters edit mode only when the list has rows; an empty list gives a toast and leaves the
	 * mode unchanged. The ad banner is hidden while the edit bar shows.
	 */
	public void displayEidtConsle(){
		if ( mVideoListData!= null && mVideoListData.size() > 0 ){
			if (mEditLayout != null){
				mEditLayout.setVisibility(View.VISIBLE);
				if (mDisplayAds && mAdView !=null ) 
			    		mAdView.setVisibility(View.GONE);
			}
			setDeleteText(false);
			setRenameText(false);
			// Each current position starts unchecked, so stale entries for these indices from an
			// earlier session are overwritten.
			for(int i=0;i<mVideoListData.size();i++){
				mVideoCheckBoxSelected.put(i, false);
			}
			mVideoCheckBoxSelectedTotalNum = 0 ;
			mVideoAllCheckBoxSelected = false ;
			mVideoDisplayCheckBox = true ;
			if (mVideoDataAdapter != null ){
				mVideoDataAdapter.setDisplayCheck(mVideoDisplayCheckBox,mVideoCheckBoxSelected);
			}
			int paddingTop = mVideoGridView.getPaddingTop();
			// Swaps the banner's bottom padding for the edit bar's height: the measured height
			// once the bar has been laid out, otherwise 40dp. dismissEidtConsle subtracts the
			// height kept here, so the two calls must stay paired to keep the padding from drifting.
			mEditBarHeight = DeviceUtil.dip2px(this, 40);
			if (mEditLayout != null ){
				if (mEditLayout.getHeight() > 0){
					mEditBarHeight = mEditLayout.getHeight();
				}
			}
			int paddingBottom = mVideoGridView.getPaddingBottom()+mEditBarHeight-DeviceUtil.dip2px(this,mAdViewHeight);
			int paddingLeft = mVideoGridView.getPaddingLeft();
			int paddingRight = mVideoGridView.getPaddingRight();
			mVideoGridView.setPadding(paddingLeft, paddingTop,paddingRight,paddingBottom);
		  }else{
		     Toast.makeText(this,R.string.dialog_localvideo_listview_empty , Toast.LENGTH_LONG).show(); 
		  }
	}

	/**
	 * Returns true only if the edit bar was visible, that is, if edit mode was really closed. The
	 * flags and padding are reset even when it was already hidden.
	 */
	public boolean dismissEidtConsle(){
		boolean ret = false;
		if (mEditLayout != null ){
			if(mEditLayout.getVisibility()== View.VISIBLE)
				ret = true;
			mEditLayout.setVisibility(View.GONE);
			if (mDisplayAds && mAdView !=null ) 
		    		mAdView.setVisibility(View.VISIBLE);
		}
 		mVideoDisplayCheckBox = false ;
		if (mVideoDataAdapter != null){
			mVideoDataAdapter.setDisplayCheck(mVideoDisplayCheckBox, null);
		}
		mVideoCheckBoxSelectedTotalNum = 0 ;
		mVideoAllCheckBoxSelected = false ;
		int paddingTop = mVideoGridView.getPaddingTop();
		// This reverses displayEidtConsle: it removes the bar height that was added (measured, or
		// 40dp) and gives the banner's height back.
		int paddingBottom = mVideoGridView.getPaddingBottom()-mEditBarHeight+DeviceUtil.dip2px(this,mAdViewHeight);
		int paddingLeft = mVideoGridView.getPaddingLeft();
		int paddingRight = mVideoGridView.getPaddingRight();
		mVideoGridView.setPadding(paddingLeft, paddingTop,paddingRight,paddingBottom);
 		return ret;
	}
  	
	/**
	 * Keeps the highlighted row and mLastExitPositon in step with key or trackball selection, and
	 * clears the highlight with -1 when nothing is selected.
	 */
	private AdapterView.OnItemSelectedListener mOnItemSelectedListener  = new AdapterView.OnItemSelectedListener(){

		@Override
		public void onItemSelected(AdapterView<?> l, View v, int position,long id) {
            Log.i(TAG, "GridView onItemSelected:");		
         	mLastExitPositon = position;
         	mVideoDataAdapter.setSelected(position);
         	mVideoDataAdapter.notifyDataSetChanged();
		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
            Log.i(TAG, "GridView onNothingSelected:");
            mVideoDataAdapter.setSelected(-1);
			mVideoDataAdapter.notifyDataSetChanged();
		}	
	};
	
    
    /**
     * A tap toggles the row's checkbox in edit mode; otherwise it plays that file in the current
     * play mode.
     */
    private AdapterView.OnItemClickListener mOnLocalListClickListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> l, View v, int position, long id) {
            Log.i(TAG, "GridView onItemClick:"+position);
         	mLastExitPositon = position;
         	mVideoDataAdapter.setSelected(position);
         	mVideoDataAdapter.notifyDataSetChanged();
            if(mVideoDisplayCheckBox){
            	seletorCheckBox(v,position);
            	
    		}else{//switch to playback 
        	mCurrentPlayIndex = position;
		    /*
		     * start playback in the current play mode
		     */
        	Constants.playFileType=FloatDisplayView.PLAY_LOCALFILE;
			Constants.currentPlayFileIndex=position;
			// The URL is built from the row's path and file name with "/" and shared through
			// Constants for the player, along with the index and the end-of-play action parsed
			// from a preference string.
			Constants.playUrl=mVideoListData.get(position).path()+"/"+mVideoListData.get(position).fileName();
			Constants.playEndAction=Integer.parseInt(Perfs.getStopPlayAction());
			Log.i(TAG, "start mediaplayer activity,play:"+Constants.playUrl+" play end action is:"+Constants.playEndAction);
		    if (Perfs.getPlayMode() == Perfs.PREF_PLAY_MODE_FULL){
			  	Intent intent = new Intent(MainActivity.this,MediaDisplayActivity.class);
			  	Uri uri = Uri.parse(Constants.playUrl);  
				intent.setData(uri);  
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		    }else{
		    	/*
		    	 * Play in float windows 
		    	 */
		    	Log.i(TAG, "Float PlayMode current FloatWindowsNum="+FloatDisplayViewIndex.mCurrentNumber+" Max FloatWindowsNum="+Perfs.getFloatWindowsNum());
				if (Perfs.getFloatWindowsNum() >= (FloatDisplayViewIndex.mCurrentNumber+1))
				{
					playInFloatWindows();
				}else if (mFloatDisplayView != null){
					mFloatDisplayView.replay(position);
				}
		    }
		 }
      }
    };
    /**
     * A long press outside edit mode opens the open-as dialog for that row; in edit mode it
     * toggles the checkbox like a tap. It returns true so no tap follows.
     */
    AdapterView.OnItemLongClickListener mOnLocalListLongClickListener = new AdapterView.OnItemLongClickListener(){
    	@Override
    	public boolean onItemLongClick(AdapterView<?> l, View v, int position, long id) {
             Log.i(TAG, "LocalGridView onItemLongClick:"+position);
          	 mLastExitPositon = position;
          	 mVideoDataAdapter.setSelected(position);
          	 mVideoDataAdapter.notifyDataSetChanged();
             mCurrentPlayIndex = position;            
             if ( !mVideoDisplayCheckBox ){
            	 showDialog(DIALOG_OPENAS);
             }else{
          		seletorCheckBox(v,position);
             }
   	      return true;
    	}
    };

	/**
	 * Reads the row's ViewHolder from the clicked view's tag, toggles its checkbox and updates the
	 * map and count. Example: with one row checked, checking a second makes the count 2, so delete
	 * stays enabled and rename is disabled.
	 */
	private void seletorCheckBox(View v,int position){
		VideoMatchAdapter.ViewHolder vHollder = (VideoMatchAdapter.ViewHolder)v.getTag();
		vHollder.mCheckBox.toggle();
		mVideoCheckBoxSelected.put(position, vHollder.mCheckBox.isChecked());
		if (vHollder.mCheckBox.isChecked()){
			mVideoCheckBoxSelectedTotalNum++;
		}else{
			mVideoCheckBoxSelectedTotalNum--;
		}
		Log.i(TAG, "ListView have "+mVideoCheckBoxSelectedTotalNum+" CheckBox Selected.");
		if ( mVideoCheckBoxSelectedTotalNum > 0 ){
			setDeleteText(true);
		}else{
			setDeleteText(false);
		}
		if ( mVideoCheckBoxSelectedTotalNum == 1 ){
			setRenameText(true);
		}else{
			setRenameText(false);
		}
 	  }

	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}
		public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
		}
	};

	/**
	 * Opens a new floating player window for mCurrentPlayIndex, keeping it in mFloatDisplayView so
	 * later plays at the window limit can replay in it.
	 */
	private void playInFloatWindows() {
    	
    	mFloatDisplayView = new FloatDisplayView(this);
    	
		mWindowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
	    mWMParams = new WindowManager.LayoutParams();
	    mWMParams.type = WindowManager.LayoutParams.TYPE_PHONE;  
	    mWMParams.format = PixelFormat.RGBA_8888;   
	    // The window takes no key focus, keeps the screen on and may extend beyond the screen
	    // edges; gravity LEFT|TOP makes x and y offsets from the top-left corner.
	    mWMParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
	    mWMParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
	    mWMParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
	    mWMParams.gravity = Gravity.LEFT | Gravity.TOP;
	    mScreenWidth = getResources().getDisplayMetrics().widthPixels;
	    mScreenHeight = getResources().getDisplayMetrics().heightPixels ;
	    // The longer video side gets 90% of the shorter screen side. Example: screen 1080x1920
	    // gives 972; a 1920x1080 video gets 972x546, a 720x1280 video 546x972, and an unknown size
	    // 972x874.
	    int baseWidth = Math.min(mScreenWidth, mScreenHeight)*90/100;
	    int videoWidth = mVideoListData.get(mCurrentPlayIndex).getVideoWidth();
	    int videoHeight = mVideoListData.get(mCurrentPlayIndex).getVideoHeight();
	    
	    if ( videoWidth>0 && videoHeight>0 ){
		    if (videoWidth > videoHeight){
		    	mWMParams.width = baseWidth;
		    	mWMParams.height = mWMParams.width*videoHeight/videoWidth;
		    }else{
		    	mWMParams.height = baseWidth;
		    	mWMParams.width = mWMParams.height*videoWidth/videoHeight;
		    }
	    }else{
	    	mWMParams.width = baseWidth;
	    	mWMParams.height = mWMParams.width*9/10;
	    }
	    // Horizontally centred: (1080 - 972) / 2 = 54 for the landscape example.
	    mWMParams.x = (mScreenWidth-mWMParams.width)/2;
	    
	    mWMParams.y =  FloatDisplayViewIndex.findBestPositionY(this, mWMParams.height);
	    // The player is initialised with the window manager and params before the view is added,
	    // using the URL already placed in Constants.playUrl.
	    mFloatDisplayView.intPlayer(mWindowManager,mWMParams,false,Constants.playUrl,FloatDisplayView.PLAY_LOCALFILE,false,mCurrentPlayIndex,0L);
	    mWindowManager.addView(mFloatDisplayView, mWMParams);
	}
	
    
    /**
     * Lists every folder holding media with its count and lets the user hide or show folders;
     * hiding is stored on disk as a ".hide" subdirectory inside the folder.
     */
    public void showChooseMediaFolderDialog(){
    	Log.i(TAG, "showChooseMediaFolderDialog()");
 		// Clears the adapter's index to -1 before the list may be rebuilt.
 		mVideoDataAdapter.setIndex(-1);
        mediaFolderMap=FolderFilter.getMediaFolderMap(mVideoData);
        // With no loaded data or no media folders, only an information dialog is shown.
        if(mediaFolderMap==null||mediaFolderMap.size()==0){
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.menu_seletfilefold_title);
			builder.setMessage(R.string.dialog_folder_empty);
			builder.setNegativeButton(R.string.dialog_cancel, null);
			builder.show();
			return;
        }

        sortedMediaFolderList=FolderFilter.getSortedMediaFolderList(mediaFolderMap);
        if(sortedMediaFolderList==null || sortedMediaFolderList.size()<=0)
        	return; 
        mediaFolderSummary=new String[sortedMediaFolderList.size()];
        mediaFolderSelected=new boolean[sortedMediaFolderList.size()];
        int i=0;
        for (File f : sortedMediaFolderList) {
        		// Label is the absolute path, a slash and the count in brackets, for example
        		// "/sdcard/Movies/ (12)".
        		mediaFolderSummary[i]=f.getAbsolutePath()+"/"+" ("+mediaFolderMap.get(f.getAbsolutePath())+")";
                // A folder starts checked unless it already has a ".hide" directory.
                File skip = new File(f.getAbsolutePath()+"/.hide");
                if(skip==null || !skip.exists() || !skip.isDirectory()){
        			mediaFolderSelected[i]=true;
                }else{
        			mediaFolderSelected[i]=false;
                }
        		i++;
        	}
        // The opening state is copied so OK can tell which entries changed and touch only those
        // folders.
        mediaFolderSelected_bakcup=new boolean[mediaFolderSelected.length];
        for (i=0;i<mediaFolderSelected.length;i++)
        	mediaFolderSelected_bakcup[i]=mediaFolderSelected[i];
        new AlertDialog.Builder(this)
        .setTitle(getResources().getString(R.string.menu_seletfilefold_title))        
        .setMultiChoiceItems(mediaFolderSummary, mediaFolderSelected,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton,boolean isChecked) {
                                Log.i(TAG, "clicked on "+whichButton+ " isChecked "+isChecked+" Folder "+mediaFolderSelected.length);
        						// Records a toggle only when the index is inside both arrays and
        						// the state really changed.
        						if(mediaFolderSummary!=null && mediaFolderSelected!=null &&
                                		whichButton<mediaFolderSummary.length && whichButton>=0 &&
                                		mediaFolderSummary.length==mediaFolderSelected.length &&
                                		isChecked!=mediaFolderSelected[whichButton]){
	                                Log.i(TAG, "clicked on= "+whichButton+ " isChecked "+isChecked);
	                            	mediaFolderSelected[whichButton]=isChecked;
        						}
                            }
        })
        .setPositiveButton(R.string.dialog_ok, 
        		new DialogInterface.OnClickListener() {
                    // Nothing is done if no entry differs from the backup; otherwise each changed
                    // folder gets its ".hide" directory created (unchecked) or deleted (checked),
                    // and the list is rebuilt by a new filter pass over the loaded data.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Log.i(TAG, "OK clicked on "+whichButton+" Folder "+mediaFolderSelected.length);
                    	boolean hasChanged=false;
                        for (int i=0;i<mediaFolderSelected.length;i++){
                        	if (mediaFolderSelected_bakcup[i]!=mediaFolderSelected[i]){
                        		hasChanged=true;
                        		break;
                        	}  						
                        }
                        Log.i(TAG, "hasChanged "+ hasChanged+" mediaFolderSummary.length "+mediaFolderSummary.length);
                        if(!hasChanged)
                        	return;
        				if(mediaFolderSummary!=null && mediaFolderSelected!=null &&
        						mediaFolderSummary.length==mediaFolderSelected.length){
                            for (int i=0;i<mediaFolderSelected.length;i++){
	                        	if (mediaFolderSelected_bakcup[i]!=mediaFolderSelected[i]){
	                        			File skip = new File(sortedMediaFolderList.get(i).getAbsolutePath()+"/.hide");
	                        			if (mediaFolderSelected[i]==false){
		                        			if(skip==null || !skip.exists() || !skip.isDirectory()){		                           			
		                           				skip.mkdir();
		                                    }
	                        			}else{
	                        				if(skip!=null && skip.exists() && skip.isDirectory()){	                           			
	                        					skip.delete();
		                                    }	                        				
	                        			}
	                        	}
                            }
                        Log.i(TAG, "OK clicked on "+whichButton+" Folder "+mediaFolderSelected.length);
						// The list is cleared and the empty view detached before filtering, as in
						// refresh, so MESSAGE_INIT_LISTDATA_OK can attach it again.
						if(mVideoListData!=null){
							mVideoListData.clear();
							mVideoDataAdapter.notifyDataSetChanged();
						}
						mAddEmptyView=true;
						((ViewGroup)mVideoGridView.getParent()).removeView(mEmptyView);
						mVideoGridView.setEmptyView(null);
                        FileFilter();
        				}
					}
        })
        .setNegativeButton(R.string.dialog_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
        })
        .show();
    }

	/**
	 * Shows details only for files whose MIME type from the name starts with "video/" and for
	 * which VideoDataUtil returns info; otherwise the dialog opens with an empty message.
	 */
	private void fileInfoDialog(File file) {
		String fileinfo = "";
		String content_type = FileUtil.mimeType(file.getName());
		if (content_type.startsWith("video/")){
			Log.e(TAG,file.getAbsolutePath());
			VideoInfos info = VideoDataUtil.getVideoInfo(file);
			if (info != null){
				// Duration is divided by 1000 before formatting, so 95000 becomes 95; frame rate,
				// bitrate and sample rate are shown with the units written here.
				fileinfo = getResources().getString(R.string.media_info_filename)+":"+file.getName()+"\n"+
        	    		   getResources().getString(R.string.media_info_filepath)+":"+file.getParent()+"\n"+
        	    		   getResources().getString(R.string.media_info_video_last_modifytime)+":"+Util.dateTimeString(file.lastModified())+"\n"+
        	    		   getResources().getString(R.string.media_info_video_size)+":"+Util.sizeString(file.length())+"\n"+
        	    		   getResources().getString(R.string.media_info_video_duration)+":"+TimeUtil.formatDuration(info.getDuration()/1000)+"\n"+
        	    		   getResources().getString(R.string.media_info_video)+":"+"\n"+
        	    		   "  "+getResources().getString(R.string.media_info_video_fps)+":"+info.getVideoFramerate()+"Fps\n"+"  "+
        	    		   getResources().getString(R.string.media_info_video_bitrate)+":"+info.getVideoBitrate()+"Kbs\n"+"  "+
        	    		   getResources().getString(R.string.media_info_video_wh)+":"+info.getVideoWidth()+"x"+info.getVideoHeight()+"\n"+"  "+
        	    		   getResources().getString(R.string.media_info_video_coder)+":"+info.getVideoCodec()+"\n"+
        	    		   getResources().getString(R.string.media_info_audio)+":"+"\n"+"  "+
        	    		   getResources().getString(R.string.media_info_audio_channles)+":"+info.getAudioChannles()+"\n"+"  "+
        	    		   getResources().getString(R.string.media_info_audio_samp)+":"+info.getAudioSampleRate()+"Hz\n"+"  "+
        	    		   getResources().getString(R.string.media_info_audio_coder)+":"+info.getAudioCodec()
        			;
               }
		}

		new AlertDialog.Builder(this)
			.setTitle(R.string.dialog_media_info_title)
			.setPositiveButton(R.string.dialog_ok, null)
			.setMessage(fileinfo)
			.show();
	}
    /**
     * Edits only the base name: the extension of the old name is added back to what the user
     * types.
     */
    private void fileRenameDialog(final File oldfile, final int index){
    	Log.i(TAG, "rename "+oldfile+" listview index:"+index);
        View v = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.rename_file_dialog, null,false);
        
        final EditText et=v.findViewById(R.id.rename_edittext);
        
        String init_Et=null;
        String oldName=oldfile.getName();
        // Prefill example: "clip.mp4" shows "clip". A name such as ".nomedia", whose suffix is the
        // whole name, falls back to "filename".
        String oldSuffix=oldName.substring(oldName.lastIndexOf("."));
        if(oldSuffix!=null && oldSuffix.length()!=0 && !oldSuffix.equals(oldName)){
            init_Et= oldName.substring(0, oldName.lastIndexOf("."));
        }
        if(init_Et==null ||init_Et.length()==0)
        	init_Et="filename";
        et.setText(init_Et);

        AlertDialog.Builder builder=new  AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_file_rename_title)
               .setView(v)
               .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
					String oldName=oldfile.getName();
					String oldPath=oldfile.getParent();
					// Rejects a blank entry, an unchanged name and a name already taken in the
					// same folder, each with its own toast.
					String oldSuffix=oldName.substring(oldName.lastIndexOf("."));
					String newName=et.getText().toString();
					if (newName.trim().equals("")){
					   Toast.makeText(MainActivity.this,R.string.dialog_rename_file_name_cannot_null, Toast.LENGTH_SHORT).show();
        		    }else{
						newName=newName+oldSuffix;
						    if ( newName.equals(oldName) ) {
					            Toast.makeText(MainActivity.this.getApplicationContext(), R.string.dialog_rename_file_name_not_changed, Toast.LENGTH_SHORT).show(); 
					     	}else{
					     		File newFile = new File(oldPath+File.separator+newName);
					     		if ( newFile != null && newFile.exists() ){
					     			Toast.makeText(MainActivity.this,R.string.dialog_rename_file_name_exists, Toast.LENGTH_SHORT).show();
					     		}else{
									// Only after the rename succeeds are the list entry, the grid
									// and the stored video record updated, so a failed rename
									// leaves all three as they were.
									if( FileUtil.renameFile(newFile.getAbsolutePath(), oldfile.getAbsolutePath()) ){
										mVideoListData.get(index).reName(newName);
										mVideoDataAdapter.notifyDataSetChanged();
				    	        	    Toast.makeText(MainActivity.this,R.string.dialog_rename_file_name_sucessful, Toast.LENGTH_SHORT).show();
									DBUtils.reNameVideo(mContext, oldPath, oldName,newName);
                            }
                       }
              	  	}
        		}
                }
           }).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    
                }
           });
           // The keyboard is forced visible when the dialog shows, and dismissal posts
           // MESSAGE_HIDE_INPUT 100 ms later to hide it again.
           final AlertDialog dlg = builder.create();  
           dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				Log.i(TAG,"rename file dialog onDismiss....");
				mHandler.sendEmptyMessageDelayed(MESSAGE_HIDE_INPUT, 100);
				
			}
		}); 
           dlg.show();
           dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
    /**
     * Serves two callers: a single file from the open-as dialog, or file == null with index 0 from
     * the edit bar, which deletes every checked row.
     */
    private void fileDeleteDialog(final File file,final int index){
		String filename = getString(R.string.dialog_delete_notify)+"\n\n";
		boolean isEditCondition=false;
		// Batch mode lists every checked row in the confirmation, numbered from 1 in list order.
		if ( file == null && index == 0 ){
			int j=0;
			isEditCondition=true;
			for(int i=0;i<mVideoListData.size();i++){
				if( mVideoCheckBoxSelected.get(i) ){
					j++;
					filename+=j+"."+mVideoListData.get(i).name()+"\n";
				}
			}
        }else{
        	filename += file.getName()+"\n";
        }
		final boolean inEditCondition=isEditCondition;
		new AlertDialog.Builder(this)
			.setTitle(R.string.dialog_delete_title)
			.setMessage(filename)
			.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(inEditCondition){
						// First pass deletes each checked file and removes its stored record,
						// decreasing the selected count for every attempt.
						for (int i=0;i<mVideoListData.size();i++){
						if( mVideoCheckBoxSelected.get(i) ){
        					Log.i(TAG, "delete file ["+i+"]="+mVideoListData.get(i).name());
        					final String path=mVideoListData.get(i).path();
        					final String name=mVideoListData.get(i).name();
        					// A file that cannot be deleted is unchecked, so the second pass below
        					// keeps its row. Either way it no longer counts as selected.
        					boolean result = VideoDataUtil.delete(mVideoListData.get(i).index(),true);
        					mVideoCheckBoxSelectedTotalNum--;
        					if(result){
                				DBUtils.removeVideoInfo(mContext, path, name);
        					}else{
        						mVideoCheckBoxSelected.put(i, false);
        					}
        					
						 }
					}
						// Second pass removes checked rows while indices shift, by subtracting
						// rows already removed. Example: checked 1 and 3 of 5 removes index 1,
						// then original 3 at index 2. Every entry is then unchecked.
						int size=mVideoListData.size();
						int removeCounter=0,objIndex=0;
						for (int i=0;i<size;i++){ 
							if( mVideoCheckBoxSelected.get(i) ){
								objIndex=i-removeCounter;
	        					Log.i(TAG, "remove file ["+(objIndex)+"]="+mVideoListData.get(objIndex).name());
								mVideoListData.remove(objIndex);
								removeCounter++;
							 }
   						 mVideoCheckBoxSelected.put(i, false);

                        }
					mVideoDataAdapter.notifyDataSetChanged();
					// The buttons are restyled from the count that remains after the deletions.
					if ( mVideoCheckBoxSelectedTotalNum > 0){
						setDeleteText(true);
					}else{
						setDeleteText(false);
					}
					if ( mVideoCheckBoxSelectedTotalNum == 1){
						setRenameText(true);
					}else{
						setRenameText(false);
					}
					}else{
						// Single-file mode removes the row only when the delete succeeds, and
						// clears the adapter's index to -1.
						Log.i(TAG, "delete file ["+index+"]="+file.getName());
	        					final String path=file.getParent();
	        					final String name=file.getName();
	        					boolean result = VideoDataUtil.delete(mVideoListData.get(index).index(),true);
	        					if(result){
	                				DBUtils.removeVideoInfo(mContext, path, name);
	                				mVideoListData.remove(index);
	                				mVideoDataAdapter.setIndex(-1);
	                				mVideoDataAdapter.notifyDataSetChanged();
	        					}						
					}
                    // After either kind of delete, the free storage space is measured and saved to
                    // Perfs on the background looper.
                    if(mMyHandler!=null){
						mMyHandler.post(new Runnable() {
							public void run() {
								long mCurrentAvailableSpace=DeviceUtil.getAvailableStroageSize(mContext);
								Perfs.setLastTimeExitAvailableSpace(mCurrentAvailableSpace);
							}
						});
                    }
				}
			})
			.setNegativeButton(R.string.dialog_cancel, null)
			.show();
   }

    /**
     * Called once from MESSAGE_INIT_LISTDATA. It must create mMyHandler and both callbacks before
     * starting the load task, because the task and FileFilter use them.
     */
    public void initListViewData()
    {            
            Log.i(TAG, "init video ListView Data...");
        	mHandlerThread = new HandlerThread("my_handler_thread");
    		if(mHandlerThread!=null) {
    		    mHandlerThread.start();	
            	// Runs on the background looper: each message with a data bundle becomes a
            	// VideoInfos from its name, path, size and lastmodify keys and is written to the
            	// database.
            	mMyHandler = new Handler(mHandlerThread.getLooper()) {
    	    	    @Override
    	    	    public void handleMessage(Message msg) {
    	    	               //使用HandlerThread提供的Looper来创建Handler    
    			    	if (msg != null ){
    			    		Bundle b = msg.getData();
    			    		if (b != null){
    			    			String name = b.getString("name");
    			    			String path = b.getString("path");
    			    			long size = b.getLong("size");
    			    			long time = b.getLong("lastmodify");
    			    			VideoInfos videoInfo = new VideoInfos();
    			    			videoInfo.setPath(path);
    			    			videoInfo.setName(name);
    			    			videoInfo.setSize(size);
    			    			videoInfo.setLastModifyTime(time);
		                        DBUtils.updateVideoInfo(mContext, videoInfo, true, false);
    				        }
    					}
    	    		  }
    	    	  };
    		}			
			// The load task's hooks: requstparams shows the searching indicator and supplies no
			// parameters, and postTaskResult keeps the scan result, passes it to VideoDataUtil and
			// starts filtering.
			mVideoDataLoadCallback  = new ITaskCallback<Stack<String>, VideoData>() {

				@Override
				public Stack<String> requstparams() {
				  if(mSreachingLayout!=null){
							mSreachingLayout.setVisibility(View.VISIBLE);
				  }
					return null;
				}

				@Override
				public void postTaskResult(VideoData result) {
                    mVideoData=result;  
      			    VideoDataUtil.setVideoData(mVideoData, mContext);
                    FileFilter();
                    if(mSreachingLayout!=null)
                    	mSreachingLayout.setVisibility(View.GONE);
				}
			  };
			// The filter task's hooks: requstparams posts MESSAGE_INIT_LISTDATA_OK to mHandler
			// instead of supplying parameters, and postTaskResult wraps each result in a Match and
			// appends it.
			mFileFilterCallback  = new ITaskCallback<Integer, Integer>() {

				@Override
				public Integer requstparams() {
					if(mHandler!=null)
						mHandler.sendEmptyMessage(MESSAGE_INIT_LISTDATA_OK);	
					return null;
				}

				@Override
				public void postTaskResult(Integer result) {
	            	Match map = new Match(result);
	            	mVideoListData.add(map);	
	            	mVideoDataAdapter.notifyDataSetChanged();
				}
			  };
        	// Set before the task starts so the menu actions wait for it; MESSAGE_INIT_LISTDATA_OK
        	// clears it.
        	mRefeshSDCard=true;
        	mVideoDataLoadTask = new VideoDataLoadTask(mContext,mVideoDataLoadCallback);
        	mVideoDataLoadTask.executeOnExecutor(ThreadPoolUtil.MAIN_THREAD_POOL,new Handler[]{mMyHandler});
    }
    /**
     * Filters the current mVideoData by the folder selection map. mVideoData must already hold a
     * load result; the folder dialog is refused until the first load finishes.
     */
    private void FileFilter(){  
    	
        mFolderMap=FolderFilter.getFolderSelectedMap(mVideoData);
       	mFileFilterTask = new FileFilterTask(mFolderMap,mFileFilterCallback);
    	mFileFilterTask.executeOnExecutor(ThreadPoolUtil.MAIN_THREAD_POOL,new VideoData[]{mVideoData});

    }

	/**
	 * Runs on the main thread, created when the activity is constructed, so it can touch views;
	 * posts from background tasks come through it.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
				// Starts the data load, then requests an ad if a banner was created in initView.
				case MESSAGE_INIT_LISTDATA:{
					initListViewData();
            		if (mDisplayAds && mAdView !=null ) 
            		{
            			   AdRequest adRequest = new AdRequest.Builder().build();
		                    mAdView.loadAd(adRequest);
    			    }
						break;
					}
				// Hides the keyboard from the focused window if there is one; otherwise it toggles
				// the keyboard only when the input method is active.
				case MESSAGE_HIDE_INPUT:{
			    	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			    	if(getCurrentFocus()!=null)
			    		imm.hideSoftInputFromWindow( getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			    	else{
			    		if (imm.isActive()) {
		           			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);           					
			    		}
			    	}				
					break;
				}
				case MESSAGE_INIT_LISTDATA_OK:{
					Log.i(TAG,"reload videodata successed.");
					mRefeshSDCard=false;
            		// The empty view is added to the grid's parent and registered once after each
            		// reset, guarded by mAddEmptyView so it is not added twice.
            		if(mAddEmptyView){
            			mAddEmptyView=false;
            			((ViewGroup)mVideoGridView.getParent()).addView(mEmptyView);
            			mVideoGridView.setEmptyView(mEmptyView);
            		}
            		if(mVideoGridView!=null && mVideoListData!=null && mVideoDataAdapter!=null){
            			mLastExitPositon=Perfs.getLastLocalPlayIndex();
            			// A saved index at or past the list size is pulled back to size-1. On an
            			// empty list that gives -1.
            			if(mLastExitPositon>=mVideoListData.size())
            				mLastExitPositon=mVideoListData.size()-1;
    			         mVideoGridView.setSelection(mLastExitPositon);
    			         mVideoDataAdapter.setSelected(mLastExitPositon);
            		}
					break;
				}
				default:
					Log.i(TAG, "handleMessage()/Undefined Message: " + msg.what);
					break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Handles the edit bar: all-select toggles every row, delete opens the batch confirmation when
	 * something is checked, and rename opens the rename dialog for the single checked row.
	 */
	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()){
		case R.id.allselete_layout:
			// Works on local copies and writes them back at the end. Deselecting sets the count to
			// 0; selecting sets it to the list size, so rename is enabled only when the list holds
			// exactly one row.
			boolean allCheckBoxSelected = mVideoAllCheckBoxSelected;
            int CheckBoxSelectedTotalNum = mVideoCheckBoxSelectedTotalNum;
            if(allCheckBoxSelected){
            	allCheckBoxSelected = false;
            	CheckBoxSelectedTotalNum = 0 ;
            	setDeleteText(false);
            }else{
            	allCheckBoxSelected = true;
            	setDeleteText(true);
            }
    		if( mVideoListData!=null && mVideoListData.size() > 0 ){
				for (int i=0;i<mVideoListData.size();i++){
					mVideoCheckBoxSelected.put(i, allCheckBoxSelected);
				}
            }
    		if (allCheckBoxSelected){ 
    			CheckBoxSelectedTotalNum = mVideoListData.size();
    		}
		    mVideoDisplayCheckBox = true ;
			if (mVideoDataAdapter != null){
				mVideoDataAdapter.setDisplayCheck(mVideoDisplayCheckBox, mVideoCheckBoxSelected);
			}
			mVideoAllCheckBoxSelected = allCheckBoxSelected;
			mVideoCheckBoxSelectedTotalNum = CheckBoxSelectedTotalNum ;
			if (mVideoCheckBoxSelectedTotalNum == 1){
				setRenameText(true);
    		}else{
    			setRenameText(false);
    		}
			break;
   		 // fileDeleteDialog(null, 0) is the batch signal that makes it use the checkbox map
   		 // instead of a single file.
   		 case R.id.delete_layout:
   			 if (mVideoCheckBoxSelectedTotalNum>0)
                fileDeleteDialog(null,0);
         break;
   		 // With exactly one row checked, the first checked index in the map is renamed and the
   		 // loop stops.
   		 case R.id.edit_rename_layout://rename
   			if (mVideoCheckBoxSelectedTotalNum == 1){
   				if(mVideoListData!=null){
    				for (int i=0;i<mVideoListData.size();i++){
    					if  ( mVideoCheckBoxSelected.get(i) ){
    						File file = new File(mVideoListData.get(i).path(),mVideoListData.get(i).name());
        					fileRenameDialog(file,i);
    						break;
    					}
    				  }
   				}
        	  }
   			break;
   		 default:
   			break;
		}
	}

}
