/*
 * Binds a list of SysNotify notices to ListView rows. getCount treats a null list as empty, but
 * getItem and getView index the list directly, so they need it to be non-null whenever a row is
 * asked for. getView reuses a recycled row when one is passed in and sets the icon from the title,
 * then the title, content and formatted date. It shows the unread mark only for notices not yet
 * read.
 */
package com.syrarel.umooc.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrarel.dongcai.R;
import com.syrarel.table.SysNotify;
import com.syrarel.umooc.message.utils.UserUtils;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Rows of the system notice list: icon, title, content, date and an unread mark.
 */
public class SysMessageAdapter extends BaseAdapter {
	/**
	 * Public, and read again on every adapter call, so whatever list this field holds at the time
	 * is what the rows show.
	 */
	public List<SysNotify> messages;
	private Context mContext;
	/**
	 * One formatter shared by all rows; a null notice date leaves the time text blank instead of
	 * reaching it.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

	public SysMessageAdapter(Context context, List<SysNotify> messages) {
		this.mContext = context;
		this.messages = messages;
	}

	@Override
	public int getCount() {
		return messages == null ? 0 : messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row ID, so an ID follows the row's place in the list, not
		// the notice.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when no recycled row is given; otherwise the old row's views are
		// overwritten, which is why every field, the unread mark included, is set on each call.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.message_sys_item, parent, false);
		}
		SysNotify notify = messages.get(position);
		UserUtils.setSysNoticeAvatar(notify.getTitle(), (ImageView) convertView.findViewById(R.id.iv_icon));
		((TextView) convertView.findViewById(R.id.tv_messagename)).setText(notify.getTitle());
		((TextView) convertView.findViewById(R.id.tv_content)).setText(notify.getContent());
		((TextView) convertView.findViewById(R.id.tv_time)).setText(
				notify.getNotifyDate() == null ? "" : sdf.format(notify.getNotifyDate()));
		// GONE for read notices so that a recycled row from an unread notice does not keep its
		// mark.
		convertView.findViewById(R.id.msg_state).setVisibility(notify.isReaded() ? View.GONE : View.VISIBLE);
		return convertView;
	}
}
