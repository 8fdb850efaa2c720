/*
 * Fetches the current user's contact list from the backend, parses it into a ContactModel of
 * groups and users, caches it under the login name with ACache, and notifies listeners. getLoader
 * keeps one lazily created instance. requestContacts first publishes whatever getContact can
 * restore from the cache through ContactEvent. It then cancels any pending request for the same
 * URL and sends an asynchronous GET. On success, handleResponse parses and stores the data and its
 * result selects handleSucceed or handleFail, which publish mContact and call the optional
 * callback. mContact is the state these methods share, and each successful parse replaces it.
 */
package com.syrarel.umooc.contact;

import android.content.Context;
import android.content.Intent;

import com.ralberio.okhttp.HttpUtils;
import com.ralberio.okhttp.RequestCall;
import com.ralberio.okhttp.exception.RequestException;
import com.mivatro.chatlib.business.LoginBusiness;
import com.mivatro.chatlib.event.ContactEvent;
import com.mivatro.chatlib.event.ConversationEvent;
import com.syrarel.core.utils.ResourceUtils;
import com.syrarel.dongcai.R;
import com.syrarel.table.UserInfo;
import com.syrarel.umooc.LEIApplication;
import com.syrarel.umooc.contact.model.ContactGroup;
import com.syrarel.umooc.contact.model.ContactModel;
import com.syrarel.umooc.contact.model.ContactUser;
import com.syrarel.umooc.loader.BaseLoader;
import com.syrarel.umooc.manager.ManagerFactory;
import com.syrarel.umooc.util.JsonUtil;
import com.syrarel.umooc.util.StringUtil;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import org.afinal.simplecache.ACache;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactLoader extends BaseLoader{
	/**
	 * Created on the first getLoader call, which also fixes the Context the loader is built with;
	 * later calls return the same object whatever context they pass.
	 */
	public static ContactLoader mLoader = null;
	/**
	 * Starts as ContactModel's shared instance; handleResponse assigns a new model, so after a
	 * successful load this field no longer refers to that shared instance.
	 */
	private ContactModel mContact = ContactModel.getContactModel();
	public ContactLoaderCallback mCallback;
	/**
	 * Filled in with the backend host and the user ID.
	 */
	private final String REQUEST_CONTACT_LIST_URL = "%s/message/getSelPeopleList/%d";
	
	public interface ContactLoaderCallback{
		public void onRequestContactSuccessed(ContactModel contact);
		public void onRequestContactFailed();
	}
	
	public static ContactLoader getLoader(Context context){
		if (mLoader == null){
			mLoader = new ContactLoader(context);
		}
		return mLoader;
	}
	
	private ContactLoader(Context context) {
		super(context);
	}

	public void setContactLoaderCallback(ContactLoaderCallback callback){
		mCallback = callback;
	}
	
	public void requestContacts(int userID){	
		// Restores the cached list before the network call so listeners get the last known
		// contacts right away.
		getContact();
		ContactEvent.contactEvent().update(mContact);
		String url = String
				.format(REQUEST_CONTACT_LIST_URL, BACKEND_SERVICE_HOST, userID);
		// Cancelling any earlier request for the same URL means only the newest response for this
		// user is handled.
		HttpUtils.cancelRequestCall(url);
		HttpUtils.getCall(url).asyncExecute(new RequestCall.RequestCallback()
		{
			
			@Override
			public void onSuccessed(RequestCall.ResponseResult responseResult)
			{
				try {
					if (handleResponse(responseResult.getData())){
						handleSucceed();
					}else {
						handleFail();
					}
				} catch (IOException e) {
					e.printStackTrace();
					handleFail();
				}
			}
			
			@Override
			public void onFailed(RequestException requestException) {
				handleFail();
			}
		});
	}

	
	public ContactModel getContact(){
		// With no model at all, the cached object stored under "<login>_contact" becomes the
		// model; if none is cached, the field stays null.
		if (mContact == null){
			String loginame = ManagerFactory.managerFactory().accountManager().getLoginName();
			Object object = ACache.get(mContext).getAsObject(loginame + "_contact");
			if (object != null){
				mContact = (ContactModel)object;
			}
		}else if(mContact.getUsernameMapUser().size() == 0){
			String loginame = ManagerFactory.managerFactory().accountManager().getLoginName();
			Object object = ACache.get(mContext).getAsObject(loginame + "_contact");
			if (object != null){
				ContactModel model = (ContactModel)object;
				mContact.set_usernameMapUser(model.get_usernameMapUser());
				mContact.setGroupMap(model.getGroupMap());
				mContact.setGroups(model.getGroups());
				mContact.setUsernameMapUser(model.getUsernameMapUser());
			}
		}
		return mContact;
	}
	

	@Override
	public boolean handleResponse(String repsonse) {
		JSONObject object;
		try {
			// A response that StringUtil.valid rejects changes nothing and returns false.
			if (StringUtil.valid(repsonse)){
				mContact = new ContactModel();
				int selfId = ManagerFactory.managerFactory().accountManager().getUserId();
				object = new JSONObject(repsonse);
				JSONArray groupsJa = object.getJSONArray("groups");
				JSONArray usersJa = object.getJSONArray("users");
				
				// A built-in class group with ID -1 and type -1 goes in first; getUserGroups skips
				// type -1, and the ascending sort keeps it ahead of every group with a larger ID.
				ContactGroup classGroup = new ContactGroup();
				classGroup.setName(ResourceUtils.getString(LEIApplication.getInstance(), R.string.class_group));
				classGroup.setGroupID(-1);
				classGroup.setGroupType(-1);
				mContact.addGroup(classGroup);
				// Group IDs are collected as strings, e.g. 7 becomes "7", for the conversation
				// list update.
				Set<String> groupIds = new HashSet<String>();
				for (int i=0;i<groupsJa.length();i++){
					JSONObject js = groupsJa.getJSONObject(i);
					ContactGroup group = new ContactGroup();
					group.setGroupID(JsonUtil.getInt(js,"contactGroupID"));
					group.setGroupType(JsonUtil.getInt(js,"groupType"));
					group.setName(JsonUtil.getString(js,"name"));
					mContact.addGroup(group);
					groupIds.add(group.getGroupID()+"");
				}
				
				ConversationEvent.getInstance().updateGroupConversationList(groupIds);
				
				for(int i=0;i<usersJa.length();i++){
					JSONObject js = usersJa.getJSONObject(i);
					int userID = JsonUtil.getInt(js,"userID");
					//不将自己加入到联系人
					if (userID == selfId) continue;
					ContactUser user = new ContactUser();
					user.setGroupID(JsonUtil.getInt(js,"groupID"));
					user.setName(JsonUtil.getString(js,"name"));
					user.setStudentID(JsonUtil.getString(js,"studentID"));
					user.setUserName(JsonUtil.getString(js,"userName"));
					user.setAvatar(JsonUtil.getString(js,"avatar"));
					user.setUserID(userID);
					int role = JsonUtil.getInt(js,"role");
					// A role of -1 is inferred from the group ID: for example, group 5 gives a
					// student, group 2 a teacher, and group 1 or lower gives ContactModel.ADMIN.
					if(role == -1){
						if(user.getGroupID() > 2){
							role = UserInfo.ROLE_STU;
						}else if(user.getGroupID() == 2){
							role = UserInfo.ROLE_TEA;
						}else {
							role = ContactModel.ADMIN;
						}
					}
					user.setRole(role);
					String sex = JsonUtil.getString(js,"sex");
					// An empty or "1" sex value maps to 1; any other value, such as "0", maps to
					// 0.
					user.setSex(sex.equals("") ? 1 : sex.equals("1") ? 1 : 0);
					// A user whose groupID matches no parsed group is still indexed by name and ID
					// but belongs to no group.
					mContact.addGroupUser(user.getGroupID(), user);
				}
				
				Collections.sort(mContact.getGroups(),new Comparator<ContactGroup>() {

					@Override
					public int compare(ContactGroup lhs, ContactGroup rhs) {
						return lhs.getGroupID() - rhs.getGroupID();
					}
				});
				
				//联系人列表改变就通知相关刷新联系人信息
				LoginBusiness.getInstance().notifyChange();
				
				String username = ManagerFactory.managerFactory().accountManager().getLoginName();
				// The cached copy under the per-login key is replaced, and a "contact" broadcast
				// tells receivers that the list has been refreshed.
				ACache.get(mContext).remove(username + "_contact");
				ACache.get(mContext).put(username + "_contact", mContact);
				mContext.sendBroadcast(new Intent("contact"));
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void handleSucceed() {
		ContactEvent.contactEvent().update(mContact);
		if (mCallback != null){
			mCallback.onRequestContactSuccessed(mContact);
		}
	}

	@Override
	public void handleCancel() {

	}

	@Override
	public void handleFail() {
		if (mCallback != null){
			mCallback.onRequestContactFailed();
		}
	}

	@Override
	public void handleDestroy() {

	}

}
