/*
 * Binds a list of Match entries to rows in either an icon layout or a list layout. The selected
 * position gets a highlighted layout unless checkboxes are shown. Callers set the layout index,
 * selection and checkbox map through setters: setDisplayCheck refreshes at once, while setLayout
 * and setSelected take effect on the next redraw. Each row caches its views in a ViewHolder stored
 * as the view tag, which also records the layout id so a row from a different layout is not
 * reused.
 */
package com.dorritro.android.player.ui.main;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorritro.android.player.R;
import com.dorritro.android.player.support.bean.Constants;
import com.dorritro.android.player.support.bean.Match;
import com.dorritro.android.player.support.cache.ImageUtils;
import com.dorritro.android.player.support.common.Log;

import java.io.File;
import java.util.List;
import java.util.Map;

public final class VideoMatchAdapter extends BaseAdapter 
{
	private static final String TAG = "<VideoMatchAdapter>";

	private final Context mContext;
	/**
	 * The list is held by reference, and getCount and getView read its size on every call.
	 */
	private final List<Match> mItems;
	
	/**
	 * A value of -1 means no row is highlighted.
	 */
	private int mSelected = -1;
	private boolean mDisplayCheckBox = false;
	/**
	 * Maps a row position to its checked state. It is supplied by the caller and only read while
	 * checkboxes are displayed.
	 */
	private Map<Integer, Boolean> mCheckBoxSelected;
	
	/**
	 * Indexes both layout arrays, so it must be 0 or 1. getView also compares it with
	 * MainActivity.LAYOUT_ICON to choose grid or list binding.
	 */
	private int mLayout = 0;
	/**
	 * In both arrays index 0 is the icon layout and index 1 the list layout. The selected pair is
	 * used only for the highlighted row.
	 */
	private static final int LAYOUT_DEFAULT[] = {R.layout.listitem_icon_default, R.layout.listitem_list_default};
	private static final int LAYOUT_SELECTED[] = {R.layout.listitem_icon_seleted, R.layout.listitem_list_seleted};
	
	public VideoMatchAdapter(final Context context, final List<Match> items)
	{
		this.mContext = context;
		this.mItems = items;
	}
	
	public void setDisplayCheck(boolean display, Map<Integer, Boolean> checkBoxSelected)
	{
		mDisplayCheckBox = display;
		mCheckBoxSelected = checkBoxSelected;
		super.notifyDataSetChanged();
	}
	
	public void setLayout(int layout) 
	{
		mLayout = layout; 
	}
	
	public void setSelected(int selelcted)
	{
		mSelected = selelcted;
	}
	
	@Override
	public boolean areAllItemsEnabled()
	{
		return true;
	}
	@Override
	public boolean isEnabled(final int position)
	{
		return true;
	}
	
	@Override
	public int getCount()
	{
		return mItems.size();
	}
	@Override
	public Object getItem(final int position)
	{
		// Returns null past the end instead of throwing.
		return position < mItems.size() ? mItems.get(position) : null;
	}
	
	@Override
	public long getItemId(final int position)
	{
		return position;
	}
	@Override
	final public View getView(final int position, final View reuseableView, final ViewGroup parent)
	{
		final View view; 
		final ViewHolder viewHolder;
		// An out-of-range position skips binding and returns reuseableView unchanged, which may be
		// null.
		if (mItems.size() > 0 && position < mItems.size() && position >= 0)
		{
			final Match matchEntry = (Match) getItem(position);
			final int viewid;
			// The highlight layout is dropped while checkboxes are shown. With mSelected at 2 and
			// checkboxes on, row 2 uses LAYOUT_DEFAULT.
			if (mSelected == position && mDisplayCheckBox == false)
				viewid = LAYOUT_SELECTED[mLayout];
			else
				viewid = LAYOUT_DEFAULT[mLayout];
			
			// A recycled row is reused only if its holder records the same layout id. Otherwise a
			// new row is inflated, because the selected and default layouts are separate layout
			// resources.
			if (reuseableView != null && ((ViewHolder)reuseableView.getTag()).viewId == viewid) //reuse
			{
				view = reuseableView;
				viewHolder = (ViewHolder)view.getTag();
			}
			else //create
			{
				view = LayoutInflater.from(mContext).inflate(viewid, parent, false);
				viewHolder = new ViewHolder(view, viewid);
				view.setTag(viewHolder);
			}
			
			// The thumbnail frame is resized to the shared default thumbnail size on every bind.
			// The layout params cast differs because the frame is a LinearLayout child in the icon
			// layout and a RelativeLayout child in the list layout.
			if (mLayout == MainActivity.LAYOUT_ICON) {
				FrameLayout coverLayout = view.findViewById(R.id.thumbnail_frame);
				LinearLayout.LayoutParams coverLayoutParams = (LinearLayout.LayoutParams)coverLayout.getLayoutParams();
				coverLayoutParams.width = Constants.defaultThumbWidth;
				coverLayoutParams.height = Constants.defaultThumbHeight;
				coverLayout.setLayoutParams(coverLayoutParams);
			}
			else
			{
				FrameLayout coverLayout = view.findViewById(R.id.thumbnail_frame);
				RelativeLayout.LayoutParams coverLayoutParams = (RelativeLayout.LayoutParams)coverLayout.getLayoutParams();
				coverLayoutParams.width = Constants.defaultThumbWidth;
				coverLayoutParams.height = Constants.defaultThumbHeight;
				coverLayout.setLayoutParams(coverLayoutParams);
			}
			
			viewHolder.updateView(matchEntry, position);
		}
		else
		{
			Log.e(TAG, "getView() /mItems.size() = " + mItems.size() + ", position = " + position + ", so just return convertView");
			view = reuseableView;
		}
		
		return view;
	}
	
	final public class ViewHolder
	{
		final public int viewId;
		public ImageView mThumbImage;
		public CheckBox mCheckBox;
		public TextView mFileName;
		public TextView mFileSize;
		public TextView mDuration;
		
		public ViewHolder(View v, final int viewid)
		{
			this.viewId = viewid;
			mCheckBox = v.findViewById(R.id.checked_box);
			
			// A layout that lacks one of these views leaves its field null, which updateView
			// checks before setting text or the image.
			mFileName = v.findViewById(R.id.filename);
			mFileSize = v.findViewById(R.id.videoinfo_filesize);
			mDuration = v.findViewById(R.id.videoinfo_duaration);
			mThumbImage = v.findViewById(R.id.video_thumbnail);
		}
		
		final public void updateView(final Match matchEntry, int position)
		{
			if (matchEntry != null)
			{
				if (mThumbImage != null) {
					// The image loads asynchronously, keyed by directory plus separator plus name,
					// for example /sdcard/Movies/a.mp4.
					ImageUtils.asyLoadImage(mThumbImage, matchEntry.path()+File.separator+matchEntry.name());
				}
				
				if (mDisplayCheckBox && mCheckBox != null) {
		    		mCheckBox.setVisibility(View.VISIBLE);
		    		mCheckBox.setChecked(mCheckBoxSelected.get(position));
		    	}
				else
					mCheckBox.setVisibility(View.GONE);
				
				if (mFileName != null) {
					if (mLayout == MainActivity.LAYOUT_ICON) //grid
						mFileName.setText(matchEntry.fileName());
					else //listview
					{
						// List rows are numbered from 1 and the number with its dot is coloured.
						// For position 2 and name a.mp4 the title is 3.a.mp4; indexOf finds the
						// first dot at 1, so the span covers 0 to 2, which is "3.".
						final String title = (position+1) + "." + matchEntry.fileName();
						int index = title.indexOf(".");
						SpannableString ss = new SpannableString(title);
						ss.setSpan(new ForegroundColorSpan(0xff10bcc9), 0, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						mFileName.setText(ss);
					}
				}
				
				if (mFileSize != null) {
					if (mLayout == MainActivity.LAYOUT_ICON) //grid
						mFileSize.setText(matchEntry.filesizeString());
					else //listview
					{
						// List rows show picture size and file size together, while grid rows show
						// the file size alone.
						final String info = matchEntry.picturesizeString() + "   " + matchEntry.filesizeString();
						mFileSize.setText(info);
					}
				}
				if (mDuration != null) {
					mDuration.setText(matchEntry.durationString());
				}
			}
		}
	}

	/**
	 * Only calls notifyDataSetChanged, which rebinds every visible row with the current selection
	 * state.
	 */
	public void setIndex(int mSelectedID) {
		notifyDataSetChanged();
	}
	
	
}
