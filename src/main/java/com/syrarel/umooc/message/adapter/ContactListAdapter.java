/*
 * Feeds an expandable contact list from a ContactModel, with each ContactGroup as a header and its
 * users as children. A group flagged isGroups instead lists the model-wide user groups as its
 * children, both in its count and in its rows. The model arrives through myNotify, and until then
 * getGroupCount reports zero, so no other lookup runs. Group and child rows are recycled, with
 * holder objects kept in each view's tag so the findViewById lookups run only once per inflated
 * row.
 */
package com.syrarel.umooc.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrarel.dongcai.R;
import com.syrarel.umooc.contact.model.ContactGroup;
import com.syrarel.umooc.contact.model.ContactModel;
import com.syrarel.umooc.contact.model.ContactUser;
import com.syrarel.umooc.fragment.contact.ContactFragment;
import com.syrarel.umooc.message.utils.UserUtils;

import java.util.List;
import java.util.Set;

public class ContactListAdapter extends BaseExpandableListAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	public List<String> groupList;
	public List<List<String>> childList;
	private ContactModel mContact;
	/**
	 * Scratch values for the child being bound; after a bind they hold that last user's data.
	 */
	private int role, sex;
	private String avatar;
	private ContactFragment fragment;
	/**
	 * Reassigned from the fragment's checkedUsers on every getGroupCount call.
	 */
	private Set<String> checkedUsers;

	/**
	 * Replaces the model and redraws; passing null makes the list show no groups.
	 */
	public void myNotify(ContactModel contact) {
		mContact = contact;
		notifyDataSetChanged();
	}

	public ContactListAdapter(Context cx, ContactFragment framgent) {
		mContext = cx;
		fragment = framgent;
		this.inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getGroupCount() {
		// Re-reads the fragment's set each time the list asks for its size, so a set the fragment
		// replaces is picked up on the next layout.
		checkedUsers = fragment.checkedUsers;
		return mContact == null ? 0 : mContact.getGroups().size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		ContactGroup group = mContact.getGroups().get(groupPosition);
		// For an isGroups group the count comes from the model's user groups, otherwise from that
		// group's own users.
		return (group.isGroups()) ? mContact.getUserGroups().size() : group
				.getUsers().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mContact.getGroups().get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mContact.getGroups().get(groupPosition).getUsers()
				.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// IDs are bare positions, so they are unique only within their level.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder groupHolder;
		// A newly inflated header gets a holder in its tag, and a recycled one reuses it.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.message_contact_group_item,
					null);
			groupHolder = new GroupHolder();
			groupHolder.group_icon = (ImageView) convertView
					.findViewById(R.id.contact_group_icon);
			groupHolder.group_name = (TextView) convertView
					.findViewById(R.id.tv_role);
			groupHolder.foldview = (ImageView) convertView
					.findViewById(R.id.ib_unfold_per);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupHolder) convertView.getTag();
		}

		ContactGroup group = mContact.getGroups().get(groupPosition);
		UserUtils.setGroupAvatar(group.getName(), groupHolder.group_icon);
		// The header shows the name plus the child count; for example, a user-group header with 3
		// user groups reads Name(3).
		int users = 0;
		if (group.isGroups()) {
			users = mContact.getUserGroups().size();
		} else {
			users = group.getUsers().size();
		}
		groupHolder.group_name
				.setText(mContact.getGroups().get(groupPosition).getName()
						+ "(" + users + ")");
		// The fold icon is set on every bind because a recycled header still shows the previous
		// image.
		if (isExpanded) {
			groupHolder.foldview.setImageResource(R.drawable.icon_item_open);
		} else {
			groupHolder.foldview.setImageResource(R.drawable.icon_item_close);
		}

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder childHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.message_item_item, null);
			childHolder = new ChildHolder();
			childHolder.iv_icon = (ImageView) convertView
					.findViewById(R.id.iv_icon);
			childHolder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			childHolder.rightview = (ImageView) convertView
					.findViewById(R.id.rightview);
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildHolder) convertView.getTag();
		}
		ContactGroup group = mContact.getGroups().get(groupPosition);
		// User-group children get a fixed group icon, and user children get an avatar picked from
		// role, sex and avatar.
		if (group.isGroups()) {
			childHolder.tv_name.setText(mContact.getUserGroups()
					.get(childPosition).getName());
			childHolder.iv_icon.setImageResource(R.drawable.group_icon);
		} else {
			ContactUser contactUser = mContact.getGroups()
					.get(groupPosition).getUsers().get(childPosition);
			childHolder.tv_name.setText(contactUser.getName());
			role = contactUser.getRole();
			sex = contactUser.getSex();
			avatar = contactUser.getAvatar();
			UserUtils.setUserAvatar(mContext, role, sex, childHolder.iv_icon,
					avatar);
		}

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class ChildHolder {
		ImageView iv_icon;
		TextView tv_name;
		ImageView rightview;
	}

	class GroupHolder {
		ImageView group_icon;
		TextView group_name;
		ImageView foldview;
	}

}
