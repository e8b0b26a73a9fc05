/*
 * Routes each launch: with no data URI it opens MainActivity, otherwise it checks the URI and
 * passes a playable location to MediaDisplayActivity. The native libraries must load through
 * LoadLibs before either route is taken. Results are written to static fields on Constants
 * (isLanuchFramThreedParty, playUrl, playFileType, playTitle), and every branch ends by calling
 * finish(), so this activity only passes control on.
 */
package com.dorritro.android.player.ui.lanuch;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.dorritro.android.player.R;
import com.dorritro.android.player.support.bean.Constants;
import com.dorritro.android.player.support.common.DeviceUtil;
import com.dorritro.android.player.support.common.FileUtil;
import com.dorritro.android.player.support.common.LoadLibs;
import com.dorritro.android.player.support.common.Log;
import com.dorritro.android.player.ui.console.FloatDisplayView;
import com.dorritro.android.player.ui.console.MediaDisplayActivity;
import com.dorritro.android.player.ui.main.MainActivity;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LanuchActivity extends Activity  {
	public static String TAG = "<LanuchActivity>";
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate()");
        // A data URI means another app asked for playback, and no data means a launcher start. The
        // flag is set before the libraries load, so it reflects the intent even when loading
        // fails.
        Intent startIntent = getIntent();
        Uri uri = startIntent.getData();
        if (uri == null) {
        	Constants.isLanuchFramThreedParty = false;
        }
        else {
        	Constants.isLanuchFramThreedParty = true;
        }
        // On a library load failure the user sees a toast and the activity finishes without
        // starting any other screen.
        if (!LoadLibs.load()) {
        	Log.i(TAG, "load libs fail...");
        	Toast.makeText(this, "load libs fail..", Toast.LENGTH_LONG).show();
        	exitLanuchActivity();
        } 
        else if (Constants.isLanuchFramThreedParty) {
        	Log.i(TAG, "onCreate uri= " + uri.toString());
        	String scheme = uri.getScheme();
        	if (scheme == null || scheme.length() == 0) {
				Log.e(TAG, "Invalid uri:  scheme is null");
        		exitLanuchActivity();
			}
            else if ("file".equalsIgnoreCase(scheme)
            		|| "content".equalsIgnoreCase(scheme)
            		|| "http".equalsIgnoreCase(scheme)
            		|| "rtsp".equalsIgnoreCase(scheme)
            		|| "mms".equalsIgnoreCase(scheme)) { //support media play
            	// http, rtsp and mms count as network sources and need DeviceUtil to report a wifi
            	// or mobile connection. file and content go to the local branch below.
            	if (!"file".equalsIgnoreCase(scheme) && !"content".equalsIgnoreCase(scheme)){//only for network play
            		String activeNetworkType = DeviceUtil.activeNetworkDetected(this);
                	if (!"wifi".equalsIgnoreCase(activeNetworkType)
                			&& !"mobile".equalsIgnoreCase(activeNetworkType)){
                		
                		Log.e(TAG, "Wifi or 3G network: Failed");
                		String errmsg = getString(R.string.info_network_no_active);
                		Log.e(TAG, errmsg);
                		Toast.makeText(this, errmsg, Toast.LENGTH_LONG).show();
                		
                		exitLanuchActivity();
                		// This return is needed because exitLanuchActivity only calls finish(),
                		// and onCreate would otherwise keep running into the host check.
                		return;
                	}
                	else  Log.i(TAG, "Wifi or 3G network: OK");
                	
                	String host = uri.getHost();
                	if (host == null || host.length() == 0){
                		Log.e(TAG, "Invalid uri:   host is null");
            			exitLanuchActivity();
                		return;
                	}
                	else Log.i(TAG, " uri:host =  " + host);
                	
                	Log.i(TAG, "network uri:" + uri.toString());
                	Bundle startIntentEx = startIntent.getExtras();
                	if (startIntentEx != null) { //for network video title
                		// Any non-null extras, even an empty bundle, overwrite
                		// Constants.playTitle, with their title or else an empty one.
                		String title = startIntentEx.getString(Intent.EXTRA_TITLE, "");
                		Constants.playTitle = title;
                		Log.i(TAG, "network title: " + title);
                	}
                	
                	
                	//deal with  encoded uri
                	String en_path = uri.getEncodedPath();
                 	String de_path = Uri.decode(en_path);
                	int idx = uri.toString().indexOf(en_path);
                	if (idx >= 0 && idx < uri.toString().length() && !en_path.equalsIgnoreCase(de_path)){ //encoded uri        			
                		Log.i(TAG, "original uri is an encoded uri");
                		String uriStr = uri.toString();
                		uriStr = uriStr.replaceFirst(Pattern.quote(en_path), Matcher.quoteReplacement(de_path));
                		uri = Uri.parse(uriStr);
                		Log.i(TAG, "decoded uri: " + uri.toString());
                	}
                	
                	String result = uri.toString();
                 	Constants.playUrl = result;
                 	// Every network source is marked PLAY_NETWORK_CAN_SEEK, whatever its scheme.
                 	Constants.playFileType = FloatDisplayView.PLAY_NETWORK_CAN_SEEK;
                 	
                 	// Constants.playUrl keeps the full URL with its query. The split here only
                 	// feeds the log, and lastIndexOf('?') > 0 ignores a '?' at index 0.
                 	if ("http".equalsIgnoreCase(scheme)){//http
                 		String rawUrl = result;
                 		if (result != null && result.length() > 0) {
                 			int index;
        		        	if ((index = result.lastIndexOf('?')) > 0) {
        						Log.i(TAG, "query string: " + result.substring(index));
            					rawUrl = result.substring(0, index);
        					}
                 			Log.i(TAG, "raw url: " + rawUrl);
                 		}
                 	}
                 	else if("rtsp".equalsIgnoreCase(scheme)) {//rtsp
                 		Log.i(TAG, "scheme is " + scheme);
                 	}
                	
                 	Log.i(TAG, "Play network url=" + Constants.playUrl);
            	}
            	else { //"file".equalsIgnoreCase(scheme) || "content".equalsIgnoreCase(scheme)
            		String path = null;
            		// Content URIs are resolved to a file path through FileUtil and the
            		// ContentResolver. File URIs only have their path percent-decoded, so
            		// /sdcard/my%20clip.mp4 becomes /sdcard/my clip.mp4.
            		if ("content".equalsIgnoreCase(scheme)) {
            			path = FileUtil.getFilePathFromContentUri(uri, getContentResolver()); 
            		}
            		else path = Uri.decode(uri.getEncodedPath());
            		
            		if (path == null || path.length() == 0) {
            			Log.e(TAG, "Invalid uri:  decode error");
            			exitLanuchActivity();
            			return;
            		}
            		
            		// Local playback needs the file to exist at this moment; otherwise nothing is
            		// started.
            		File file = new File(path);
            		if (file == null || !file.exists()) {
            			Log.e(TAG, "Invalid uri:  file not exists");
            			exitLanuchActivity();
					
						return;
            		}
            		Constants.playUrl = path;
            		Constants.playFileType = FloatDisplayView.PLAY_LOCALFILE;
            		Log.i(TAG, "Play local file=" + Constants.playUrl);
                }
            	
            	// Both branches meet here. playUrl is parsed again as the intent data, so a local
            	// path becomes a URI with no scheme.
            	Uri url = Uri.parse(Constants.playUrl);
            	Intent intent = new Intent(this, MediaDisplayActivity.class);
				intent.setData(url);
				intent.setAction(Intent.ACTION_VIEW); 
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
				exitLanuchActivity();
           }
            else {
            	// Schemes outside the five listed, such as ftp, are logged and the launch is
            	// dropped.
            	Log.e(TAG, "Invalid uri:  scheme is " + scheme);
            	exitLanuchActivity();
            }
        }
        else {
        	//for launcher icon
        	startMainActivity();
        }
    }
	
	@Override
	public void finish() {
		Log.i(TAG, "finish()");
		super.finish();
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy()");
    }
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back presses are consumed and ignored while this activity is shown, and all other keys
		// get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * This is the launcher route: it opens MainActivity with ACTION_VIEW and the same zoom
	 * transition, then finishes this activity.
	 */
	protected void startMainActivity() { //for launcher icon
		Log.i(TAG, "start MainActivity");
		Intent intent = new Intent(this, MainActivity.class);
		intent.setAction(Intent.ACTION_VIEW); 
		startActivity(intent);
        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
        exitLanuchActivity();
	}
	
	/**
	 * Only calls finish(), which does not return from the caller, so callers add a return wherever
	 * later code must not run.
	 */
	private void exitLanuchActivity() {
		finish();
	}
}
