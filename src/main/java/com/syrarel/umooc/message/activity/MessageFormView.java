/*
 * A compound view with two tabs, chat and contact, that swaps the matching fragment into
 * fragment_content through the host Activity's FragmentManager, so the Context passed in must be
 * an Activity. A tab click goes to setTabSelection, which restyles both tabs and opens a
 * transaction. switchFragment then hides the current fragment, attachFragment queues an add,
 * attach or show, and commitTransactions commits. fragmentTransaction and currFragTag are shared
 * across these calls: the transaction is open only between setTabSelection and the commit, and
 * currFragTag names the fragment on screen. The view starts on the chat tab.
 */
package com.syrarel.umooc.message.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.syrarel.dongcai.R;
import com.syrarel.umooc.fragment.BaseFragment;
import com.syrarel.umooc.util.ViewUtil;

public class MessageFormView extends LinearLayout implements
		View.OnClickListener {

	@ViewInject(R.id.chat_rela)
	private RelativeLayout chat_rela;
	@ViewInject(R.id.chat_text)
	private TextView chat_text;
	@ViewInject(R.id.contact_rela)
	private RelativeLayout contact_rela;
	@ViewInject(R.id.contact_text)
	private TextView contact_text;
	@ViewInject(R.id.fragment_content)
	private RelativeLayout fragment_content;
	@ViewInject(R.id.title_text)
	private TextView title_text;
	@ViewInject(R.id.left_image)
	private ImageView left_image;

	/**
	 * These strings are both the tab keys and the FragmentManager tags, which is how getFragment
	 * finds fragments that were already added.
	 */
	public static final String CHAT = "chat";
	public static final String CONTACT = "contact";

	private FragmentManager fragmentManager = null;
	private FragmentTransaction fragmentTransaction = null;
	/**
	 * Empty until the first commit; after that it holds the tag of the visible fragment, and
	 * switchFragment compares against it.
	 */
	public String currFragTag = "";

	private Context context;

	public MessageFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public MessageFormView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void init() {
		ViewUtil.inflate(getContext(), this, R.layout.message_form_view);
		ViewUtils.inject(this);

		left_image.setOnClickListener(this);

		currFragTag = "";
		contact_rela.setOnClickListener(this);
		chat_rela.setOnClickListener(this);

		// The cast throws if the view is inflated with a Context that is not an Activity.
		fragmentManager = ((Activity) context).getFragmentManager();

		setTabSelection(CHAT);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.left_image:
			((Activity) context).finish();
			break;
		case R.id.chat_rela:
			setTabSelection(CHAT);
			break;
		case R.id.contact_rela:
			setTabSelection(CONTACT);
			break;
		}

	}

	/**
	 * Any tag other than CONTACT styles the chat tab as selected, and only the selected tab gets
	 * its background drawable.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void setTabSelection(String tag) {

		if (tag.equals(CONTACT)) {
			chat_text.setTextColor(context.getResources().getColor(com.mivatro.uilib.R.color.main_color));
			chat_rela.setBackgroundResource(0);
			contact_text.setTextColor(context.getResources().getColor(com.mivatro.uilib.R.color.white_bg));
			contact_rela.setBackgroundResource(R.drawable.activity_mymessage_right_bg);
		} else {
			chat_text.setTextColor(context.getResources().getColor(com.mivatro.uilib.R.color.white_bg));
			chat_rela.setBackgroundResource(R.drawable.activity_mymessage_left_bg);
			contact_text.setTextColor(context.getResources().getColor(com.mivatro.uilib.R.color.main_color));
			contact_rela.setBackgroundResource(0);
		}

		fragmentTransaction = fragmentManager.beginTransaction();
		switchFragment(tag);

	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void switchFragment(String tag) {
		// Selecting the tab already on screen changes nothing.
		if (TextUtils.equals(tag, currFragTag)) {
			return;
		}

		// The first selection has nothing to hide by currFragTag, so it looks for the other tab's
		// fragment by tag instead.
		if (currFragTag != null && !currFragTag.equals("")) {
			fragmentTransaction.hide(getFragment(currFragTag));
		} else {
			// After a restore the other tab's fragment may already be added and visible.
			Fragment other = fragmentManager.findFragmentByTag(CHAT.equals(tag) ? CONTACT : CHAT);
			if (other != null) {
				fragmentTransaction.hide(other);
			}
		}
		// For example, with chat on screen and contact never added, chat is hidden and contact is
		// added under the "contact" tag. Switching back hides contact and shows the already added
		// chat.
		attachFragment(R.id.fragment_content, getFragment(tag), tag);
		commitTransactions(tag);
	}

	/**
	 * Commits only when something was queued. currFragTag advances only on a commit, and the field
	 * is cleared so the next change starts a new transaction.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void commitTransactions(String tag) {
		if (fragmentTransaction != null && !fragmentTransaction.isEmpty()) {
			fragmentTransaction.commit();
			currFragTag = tag;
			fragmentTransaction = null;
		}
	}

	/**
	 * setTabSelection has usually opened the transaction already, so this mostly returns that one;
	 * the fade transition is set only when a new transaction is begun here.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private FragmentTransaction ensureTransaction() {
		if (fragmentTransaction == null) {
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		}

		return fragmentTransaction;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private void attachFragment(int layout, Fragment f, String tag) {
		if (f != null) {
			if (f.isDetached()) {
				ensureTransaction();
				fragmentTransaction.attach(f);
			} else if (!f.isAdded()) {
				ensureTransaction();
				fragmentTransaction.add(layout, f, tag);
			} else {
				ensureTransaction();
				fragmentTransaction.show(f);
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private Fragment getFragment(String tag) {
		Fragment fragment = fragmentManager.findFragmentByTag(tag);
		if (fragment == null) {
			fragment = BaseFragment.newInstance(context, tag);
		}
		return fragment;
	}

	/**
	 * The title text is shown and the container holding the contact tab is hidden, so the user
	 * cannot switch tabs.
	 */
	public void onlyShowSelectContact() {
		title_text.setVisibility(View.VISIBLE);
		((View) contact_rela.getParent()).setVisibility(View.GONE);
	}

}
