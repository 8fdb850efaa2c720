/*
 * Lists contacts and groups in an expandable, pull-to-refresh list, with a name search that swaps
 * that list for a result list. Tapping an entry opens a chat or, when the host intent carries a
 * msgId extra, shows a confirmation dialog and hands the chosen target back to the calling
 * activity as the forward destination. Contact data is ContactLoader's cached model, pulled in by
 * getContact at load time and again on each ContactEvent notification. The fragment registers with
 * ContactEvent in onCreateView and unregisters in onDestroyView.
 */
package com.syrarel.umooc.fragment.contact;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivatro.chatlib.business.InitBusiness;
import com.mivatro.chatlib.business.ProfileSummary;
import com.mivatro.chatlib.business.UserProfileSummary;
import com.mivatro.chatlib.event.ContactEvent;
import com.mivatro.chatlib.event.ConversationEvent;
import com.tencent.TIMConversationType;
import com.tencent.TIMMessage;
import com.syrarel.chat.model.message.Message;
import com.syrarel.chat.model.message.MessageFactory;
import com.syrarel.chat.view.ChatActivity;
import com.syrarel.dongcai.R;
import com.syrarel.umooc.contact.ContactLoader;
import com.syrarel.umooc.contact.model.ContactGroup;
import com.syrarel.umooc.contact.model.ContactModel;
import com.syrarel.umooc.contact.model.ContactUser;
import com.syrarel.umooc.fragment.BaseFragment;
import com.syrarel.umooc.manager.ManagerFactory;
import com.syrarel.umooc.message.adapter.ContactListAdapter;
import com.syrarel.umooc.message.adapter.SearchListAdapter;
import com.syrarel.umooc.message.utils.CommonUtils;
import com.syrarel.umooc.widget.MainExpandableListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

public class ContactFragment extends BaseFragment implements View.OnClickListener, ExpandableListView.OnChildClickListener,
		ExpandableListView.OnGroupClickListener, Observer {
	public static final int RESULT_CODE = 1;
	private ContactListAdapter mAdapter;
	private MainExpandableListView lv_contact_list;
	private EditText et_search;
	private ImageButton search_clear;
	private TextView search_cancel;
	private ListView search_list;
	private RelativeLayout rl_search;
	private LinearLayout sear_bar;
	private TextView searchEmptyView;
	/**
	 * Replaced on every getContact call and read by the child click and search handlers.
	 */
	private ContactModel mContact;
	public Set<String> checkedUsers;
	public String mGroupID = String.valueOf(-1);
	private Activity activity;
	private String mGroupName;
	/**
	 * Set only when the host intent has a msgId extra; while non-null, taps lead to the forward
	 * prompt instead of opening a chat.
	 */
	private String forward_msg_id;
	private String fromIdentify;
	private String groupDetailsID;
	private String groupActivity;
	private View view;
	private SearchListAdapter searchListAdapter;
	private int checkedStu = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_contact, container, false);
		// initViews must run first, because loadData pushes the contact model into the adapter
		// created there.
		initViews(savedInstanceState);
		initVariables();
		loadData();
		ContactEvent.contactEvent().addObserver(this);
		return view;
	}

	@Override
	public void initVariables() {
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void initViews(Bundle savedInstanceState) {
		activity = getActivity();
		sear_bar = (LinearLayout) view.findViewById(R.id.sear_bar);
		searchEmptyView = (TextView) view.findViewById(R.id.search_empty_textview);
		rl_search = (RelativeLayout) view.findViewById(R.id.rl_search);
		et_search = (EditText) view.findViewById(R.id.et_search);
		search_clear = (ImageButton) view.findViewById(R.id.search_clear);
		search_cancel = (TextView) view.findViewById(R.id.search_cancel);
		lv_contact_list = (MainExpandableListView) view.findViewById(R.id.lv_contact_list);
		lv_contact_list.setOnRefreshListener(new MainExpandableListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The callback is installed before the request so the reply reaches this list;
				// either outcome only closes the refresh indicator, and new data arrives through
				// the ContactEvent observer.
				ContactLoader
						.getLoader(activity)
						.setContactLoaderCallback(
								new ContactLoader.ContactLoaderCallback() {
									@Override
									public void onRequestContactSuccessed(ContactModel contact) {
										lv_contact_list.onRefreshComplete();
									}

									@Override
									public void onRequestContactFailed() {
										lv_contact_list.onRefreshComplete();
									}
								});
				ContactLoader
						.getLoader(activity)
						.requestContacts(
								ManagerFactory.managerFactory().accountManager()
										.getUserId());
			}
		});
		lv_contact_list.setOverScrollMode(View.OVER_SCROLL_NEVER);
		search_list = (ListView) view.findViewById(R.id.search_listview);
		lv_contact_list.setGroupIndicator(null);// remove the group indicator
		mAdapter = new ContactListAdapter(activity, this);
		lv_contact_list.setAdapter(mAdapter);
		// Any touch on either list hides the keyboard; returning false lets the list still scroll
		// and take clicks.
		lv_contact_list.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				CommonUtils.hideSoftKeyboard(activity);
				return false;
			}
		});
		search_list.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				CommonUtils.hideSoftKeyboard(activity);
				return false;
			}
		});

		checkedUsers = new HashSet<>();

		forward_msg_id = activity.getIntent()
				.getStringExtra("msgId");
		fromIdentify = activity.getIntent()
				.getStringExtra("identify");

		lv_contact_list
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
							long id) {
						// When the tapped group reports isGroups, childPosition indexes the
						// model's user-group list instead of the group's own users.
						ContactGroup group = mContact.getGroups().get(groupPosition);
						ProfileSummary profileSummary;
						if (group.isGroups()) {
							profileSummary = mContact.getUserGroups().get(childPosition);
						} else {
							profileSummary = group.getUsers().get(childPosition);
						}
						// In forward mode nothing happens unless InitBusiness.contactProxy is set;
						// otherwise the chat opens as one-to-one for a UserProfileSummary and as a
						// group chat for any other summary.
						if (forward_msg_id != null) {
							// 进入转发画面
							if (InitBusiness.contactProxy != null) {
								showPrompt(
										profileSummary);
							}
						} else {
							ChatActivity.navToChat(
									activity,
									profileSummary.getIdentify(),
									profileSummary.getName(),
									profileSummary instanceof UserProfileSummary ? TIMConversationType.C2C
											: TIMConversationType.Group);

						}
						// Returning true marks the tap as handled.
						return true;
					}
				});

		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Old results are emptied first; a blank keyword runs no new search, so an empty
				// list is shown and the clear button hides.
				if (searchList != null) {
					searchList.clear();
				}
				String keyword = et_search.getText().toString().trim();
				// Because of trim, a query of three spaces counts as empty and hides both the
				// clear button and the no-result text.
				if (!TextUtils.isEmpty(keyword) && !"".equals(keyword)) {
					search_clear.setVisibility(View.VISIBLE);
					searchList = mContact.findByName(keyword);
				} else {
					search_clear.setVisibility(View.GONE);
				}
				// The no-result text shows only for a non-blank keyword whose search found
				// nothing.
				if (!TextUtils.isEmpty(keyword) && (searchList == null || searchList.size() == 0)) {
					searchEmptyView.setVisibility(View.VISIBLE);
				} else {
					searchEmptyView.setVisibility(View.GONE);
				}
				// The adapter is built once with the current results; after that its own list is
				// refilled in place and redrawn.
				if (searchListAdapter == null) {
					searchListAdapter = new SearchListAdapter(activity, searchList, ContactFragment.this);
					search_list.setAdapter(searchListAdapter);
				} else {
					searchListAdapter.searchList.clear();
					searchListAdapter.searchList.addAll(searchList);
					searchListAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Search hits are ContactUser entries, so forwarding looks up their profile
				// summary through contactProxy, and opening a chat always uses a one-to-one
				// conversation.
				if (forward_msg_id != null) {
					// 进入转发画面
					if (InitBusiness.contactProxy != null) {
						ProfileSummary profileSummary = InitBusiness.contactProxy
								.getUserProfileSummary(searchList.get(position).getIdentify());
						showPrompt(profileSummary);
					}
				} else {
					ContactUser contactUser = searchList.get(position);

					ChatActivity.navToChat(activity, contactUser.getIdentify(), contactUser.getName(),
							TIMConversationType.C2C);
				}
			}
		});

		search_clear.setOnClickListener(this);
		rl_search.setOnClickListener(this);
		search_cancel.setOnClickListener(this);

	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		return false;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Entering search mode hides the header and contact list, shows the search bar and
		// results, and raises the keyboard on the input.
		case R.id.rl_search:
			rl_search.setVisibility(View.GONE);
			lv_contact_list.setVisibility(View.GONE);
			sear_bar.setVisibility(View.VISIBLE);
			search_list.setVisibility(View.VISIBLE);
			CommonUtils.showSoftKeyboard(et_search);
			break;
		case R.id.search_clear:
			// Setting empty text fires onTextChanged, which clears the results and hides the clear
			// button.
			et_search.setText("");
			CommonUtils.showSoftKeyboard(et_search);
			break;
		case R.id.search_cancel:
			// Cancel clears the query the same way, brings back the contact list and hides the
			// keyboard.
			et_search.setText("");
			rl_search.setVisibility(View.VISIBLE);
			lv_contact_list.setVisibility(View.VISIBLE);
			sear_bar.setVisibility(View.GONE);
			search_list.setVisibility(View.GONE);
			CommonUtils.hideSoftKeyboard(activity);
			break;
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dropping the loader callback keeps a late contact reply from reaching this fragment's
		// destroyed list.
		ContactLoader.getLoader(activity).setContactLoaderCallback(null);
		ContactEvent.contactEvent().deleteObserver(this);
	}

	@Override
	public void loadData() {
		groupDetailsID = activity.getIntent().getStringExtra("GroupDetailsID");
		groupActivity = activity.getIntent().getStringExtra("GroupActivity");

		getContact();

	}

	@Override
	public void onResume() {
		if (mAdapter != null) {
			mAdapter.myNotify(mContact);
		}
		// Re-reading msgId on each resume keeps forward mode in step with the host's current
		// intent; the adapter is first refreshed with the last loaded model.
		forward_msg_id = null;
		forward_msg_id = activity.getIntent()
				.getStringExtra("msgId");
		super.onResume();
	}

	private void showPrompt(final ProfileSummary userProfileSummary) {
		// 标题

		final Dialog diyDialog = CommonUtils.getDialog(activity);
		// The recipient title is filled in only on API level 11 and above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			((TextView) diyDialog.findViewById(R.id.forward_name))
					.setText(String.format(getString(R.string.text_chat_send_to), userProfileSummary.getName()));
		}

		final Message chatMessage;
		// The dialog body is the summary of the message held in ChatActivity.forwardMessage,
		// wrapped by MessageFactory.
		TIMMessage message = ChatActivity.forwardMessage;
		chatMessage = MessageFactory.getMessage(message);
		final String content = chatMessage.getSummary();

		ConversationEvent.getInstance().getConversation(fromIdentify,
				userProfileSummary instanceof UserProfileSummary ? TIMConversationType.C2C : TIMConversationType.Group);

		TextView tv_content = (TextView) diyDialog.findViewById(R.id.content);
		tv_content.setVisibility(View.VISIBLE);
		tv_content.setText(content);

		// Confirming returns the recipient's identify, name and conversation type name with
		// RESULT_OK and finishes the host; no message is sent from this fragment.
		diyDialog.findViewById(R.id.forward_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				diyDialog.dismiss();

				Intent intent = new Intent();
				intent.putExtra("identify", userProfileSummary.getIdentify());
				intent.putExtra("name", userProfileSummary.getName());
				intent.putExtra("type", userProfileSummary instanceof UserProfileSummary ? TIMConversationType.C2C.name()
						: TIMConversationType.Group.name());
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();


			}

		});
	}

	private List<ContactUser> searchList = new ArrayList<>();

	private void checkedContact(ContactUser contactUser) {
		// At most one user stays checked: the set is cleared before the id is added as a string,
		// then both lists redraw.
		checkedUsers.clear();
		checkedUsers.add("" + contactUser.getUserID());
		mAdapter.notifyDataSetChanged();
		if (searchListAdapter != null) {
			searchListAdapter.notifyDataSetChanged();
		}
	}

	private void getContact() {
		ContactLoader contactLoader = ContactLoader.getLoader(activity);
		// Reads the loader's current model without requesting one, so the list shows whatever the
		// loader last holds.
		mContact = contactLoader.getContact();
		mAdapter.myNotify(mContact);
	}

	@Override
	public void update(Observable observable, Object data) {
		// Only ContactEvent notifications reload the model; the data argument is ignored.
		if (observable instanceof ContactEvent) {
			getContact();
		}
	}
}
