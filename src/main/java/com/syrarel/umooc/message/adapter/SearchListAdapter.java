/*
 * Shows contact search results as a flat list, one row per ContactUser with its avatar and name.
 * Rows reuse the contact child layout, and a holder cached in each view's tag skips repeated
 * lookups.
 */
package com.syrarel.umooc.message.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrarel.dongcai.R;
import com.syrarel.umooc.contact.model.ContactUser;
import com.syrarel.umooc.fragment.contact.ContactFragment;
import com.syrarel.umooc.message.utils.UserUtils;

import java.util.List;

public class SearchListAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Public so the list can be swapped; a null list shows as empty.
	 */
	public List<ContactUser> searchList;
	private String groupId;
	private ContactFragment fragment;

	public SearchListAdapter(Context cx, List<ContactUser> searchList,
			ContactFragment fg) {
		this.mContext = cx;
		this.searchList = searchList;
		this.fragment = fg;
		this.inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// Copies the fragment's mGroupID each time the list asks for its size.
		groupId = fragment.mGroupID;
		return searchList == null ? 0 : searchList.size();
	}

	@Override
	public Object getItem(int position) {
		return searchList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@TargetApi(16)
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.message_item_item, parent,
					false);
			// The pressed-state background is set only when a row is inflated; setBackground is an
			// API 16 method, as the annotation marks.
			convertView.setBackground(mContext.getResources().getDrawable(
					R.drawable.tab_mousedown_selector));
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// A row without a holder gets one here, so a view passed in without a tag still binds.
		if (holder == null) {
			holder = new ViewHolder();
			holder.userIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.userName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.rightView = (ImageView) convertView.findViewById(R.id.rightview);
			convertView.setTag(holder);
		}
		UserUtils.setUserAvatar(mContext, searchList.get(position).getRole(),
				searchList.get(position).getSex(), holder.userIcon,
				searchList.get(position).getAvatar());
		holder.userName.setText(searchList.get(position).getName());
		return convertView;
	}

	class ViewHolder {
		ImageView userIcon;
		TextView userName;
		ImageView rightView;
	}

}
