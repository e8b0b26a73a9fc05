/*
 * Binds a caller-owned list of Match entries to playlist rows, reusing each row's ViewHolder
 * through its tag. mCurIndex is the one shared piece of state: getView reads it to show or hide
 * the icon, and updateView reads it to choose how much of the title to colour. setIndex changes it
 * and calls notifyDataSetChanged, so every visible row is bound again.
 */
package com.dorritro.android.player.ui.console;

import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorritro.android.player.R;
import com.dorritro.android.player.support.bean.Match;
import com.dorritro.android.player.support.common.FileUtil;
import com.dorritro.android.player.support.common.Log;

import java.util.List;

/**
 * Playlist rows built from Match entries. The current index gets a coloured title and a visible
 * icon. A tap posts FloatDisplayView.F_PlayFile with the position in arg1.
 */
public final class PlayListMatchAdapter extends BaseAdapter {

	private static final String TAG = "<PlayListMatchAdapter>";
	private final LayoutInflater mInflater;
	/**
	 * The list is not copied, so changes the caller makes show up after the next
	 * notifyDataSetChanged.
	 */
	private final List<Match> mItems;
	/**
	 * -1 matches no row, so nothing is highlighted until setIndex is called.
	 */
	private int mCurIndex = -1;
	private Handler mEventHandler = null;
	
	public PlayListMatchAdapter(LayoutInflater inflater, 
			List<Match> items, Handler handler) {
		mInflater = inflater;
		mItems = items;
		mEventHandler = handler;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		// A position at or past the end returns null instead of throwing.
		return (position < mItems.size()) ? mItems.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift when items are inserted or removed.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// An invalid position returns convertView unchanged, which can be null.
		if (mItems.size() > 0 
				&& position < mItems.size() 
				&& position >= 0) {
			Match matchEntry = (Match) getItem(position);
			ViewHolder holder;
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = mInflater.inflate(R.layout.playlist_item, parent, false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}
			// The listener is replaced on every bind, so a recycled row reports its new position.
			holder.mCurrentPlayItemLayout.setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							// The index is updated before the message, so the highlight moves even
							// when the handler is null.
							setIndex(position);
							// ask the player to play the item at this index
							sendHandlerMessage(FloatDisplayView.F_PlayFile, position, 0, null);
						}
					});
			showPlayingIcon(holder, position);
			holder.updateView(matchEntry, position);
		} else {
			
			Log.e(TAG, "getView() /mItems.size() = " 
					+ mItems.size() + ", position = " + position
					+ ", so just return convertView");
		}
		return convertView;
	}
	
	public final class ViewHolder {
		public ImageView mCurrentPlayThumbImage;
		public TextView mPlayListTitle;
		public ViewGroup mCurrentPlayItemLayout;

		public ViewHolder(View v) {
			mCurrentPlayItemLayout = v.findViewById(R.id.playlist_layout);
			mCurrentPlayThumbImage = v.findViewById(R.id.playlist_icon);
			mPlayListTitle = v.findViewById(R.id.playlist_title);
		}

		public void updateView(Match matchEntry, int position) {
			if (matchEntry != null && mPlayListTitle != null) {
				String name = FileUtil.mainNameWithoutExtension(matchEntry.strfileName());
				
				// Numbering starts at 1, so position 2 gives "3.name". indexOf finds the dot after
				// the number, because the number itself contains no dot.
				String title = String.valueOf(position+1) + "." + name;
				int index = title.indexOf(".");
				SpannableString ss = new SpannableString(title);
				// The current row is coloured in full; other rows colour only the number and the
				// dot, for example the first two characters of "3.name".
				if (mCurIndex == position) {
					ss.setSpan(new ForegroundColorSpan(0xFF10BBC9), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					ss.setSpan(new ForegroundColorSpan(0xFF10BBC9), 0, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				mPlayListTitle.setText(ss);
			}
		}
	}
	
	/**
	 * Any int is accepted; a value outside the list highlights no row.
	 */
	public void setIndex(int index){
	    mCurIndex = index;
	    notifyDataSetChanged();
	}
	
	private void showPlayingIcon(ViewHolder holder, int position) {
		if (position != mCurIndex) {
			// GONE also frees the icon's space in the row layout.
			holder.mCurrentPlayThumbImage.setVisibility(View.GONE);
		} else {
			holder.mCurrentPlayThumbImage.setVisibility(View.VISIBLE);
		}
	}
	
	private void sendHandlerMessage(int what, int arg1, int arg2, Object obj) {
		// With no handler, the message is dropped.
		if (mEventHandler != null) {
			Message msg = Message.obtain();
			msg.what = what;
			msg.arg1 = arg1;
			msg.arg2 = arg2;
			msg.obj = obj;
			mEventHandler.sendMessage(msg);
		}
	}
}
