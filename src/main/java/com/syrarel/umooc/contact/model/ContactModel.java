/*
 * Holds contact groups and their users in memory; it is Serializable so ContactLoader can keep it
 * in ACache. The groups list keeps insertion order, and groupMap indexes the same groups by ID.
 * Each user is indexed twice, by user ID string in usernameMapUser and by username in
 * _usernameMapUser. As a ProfileInterface it answers profile and group lookups from these maps,
 * and getContactModel hands out one shared instance.
 */
package com.syrarel.umooc.contact.model;

import android.annotation.SuppressLint;

import com.mivatro.chatlib.business.ProfileInterface;
import com.mivatro.chatlib.business.ProfileSummary;
import com.mivatro.chatlib.business.UserProfileSummary;
import com.syrarel.umooc.manager.ManagerFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class ContactModel implements Serializable,ProfileInterface{
	private static final long serialVersionUID = 1L;
	
	//管理员权限
	public static final int ADMIN = 1;
	//老师权限
	public static final int TEA = 2;
	//班级权限
	public static final int CLASS = 3;
	
	/**
	 * Created eagerly; the setters swap whole collections, so code that kept an older collection
	 * reference does not see the swapped-in data.
	 */
	private static ContactModel contactModel = new ContactModel();
	private ArrayList<ContactGroup> groups = new ArrayList<ContactGroup>();
	@SuppressLint("UseSparseArrays") 
	private HashMap<Integer,ContactGroup> groupMap = new HashMap<Integer,ContactGroup>();
	
	/**
	 * Keyed by the user ID as a decimal string, e.g. "42".
	 */
	private HashMap<String,ContactUser> usernameMapUser = new HashMap<String,ContactUser>();
	/**
	 * Keyed by userName; findByName and getUserProfileSummary(String) search this map.
	 */
	private HashMap<String,ContactUser> _usernameMapUser = new HashMap<String,ContactUser>();
	
	public static ContactModel getContactModel() {
		return contactModel;
	}
	
	public HashMap<String,ContactUser> getUsernameMapUser() {
		return usernameMapUser;
	}
	
	public HashMap<Integer,ContactGroup> getGroupMap() {
		return groupMap;
	}
	
	public HashMap<String,ContactUser> get_usernameMapUser() {
		return _usernameMapUser;
	}
	public void set_usernameMapUser(HashMap<String,ContactUser> _usernameMapUser) {
		this._usernameMapUser = _usernameMapUser;
	}

	public void setGroupMap(HashMap<Integer,ContactGroup> groupMap) {
		this.groupMap = groupMap;
	}
	
	public void setUsernameMapUser(HashMap<String,ContactUser> usernameMapUser) {
		this.usernameMapUser = usernameMapUser;
	}

	public void setGroups(ArrayList<ContactGroup> groups) {
		this.groups = groups;
	}

	public void addGroup(ContactGroup group){
		// A duplicate group ID is ignored and the first group kept, which keeps the list and the
		// map in step.
		if (!groupMap.containsKey(group.getGroupID())) {
			groups.add(group);
			groupMap.put(group.getGroupID(), group);
		}
	}
	
	public void addGroupUser(int groupID , ContactUser user){
		// The user joins a group only if that group is already known; both maps are always
		// updated, and a later user with the same ID or username replaces the earlier entry.
		if (groupMap.containsKey(groupID)) {
			groupMap.get(groupID).addUser(user);
		}
		_usernameMapUser.put(user.getUserName(), user);
		usernameMapUser.put(user.getUserID()+"", user);
	}
	
	public ContactGroup getGroupById(int groupID){
		if (groupMap.containsKey(groupID)) return groupMap.get(groupID);
		return null;
	}
	
	public int getUserId(String username){
		// The argument is looked up among user ID strings, so "42" returns 42 when present; any
		// unknown key returns -1.
		if (usernameMapUser.containsKey(username)){
			return usernameMapUser.get(username).getUserID();
		}else {
			return -1;
		}
	}
	
	public ArrayList<ContactGroup> getGroups() {
		return groups;
	}
	public ArrayList<ContactGroup> getUserGroups(){
		ArrayList<ContactGroup> userGroups = new ArrayList<ContactGroup>();
		if (groups != null) {
			for(ContactGroup group : groups){
				// Groups of type ADMIN (1), TEA (2) and the built-in -1 are left out; a type 3
				// group is kept.
				if(group.getGroupType() == ContactModel.ADMIN|| group.getGroupType() == ContactModel.TEA || group.getGroupType() == -1
						){
					
				}else {
					userGroups.add(group);
				}
			}
		}
		return userGroups;
	}
	
	public List<ContactUser> findByName(String name) {
		List<ContactUser> findUsers = new ArrayList<ContactUser>();
		Iterator<String> its = _usernameMapUser.keySet().iterator();
		while (its.hasNext()) {
			String string = its.next();
			// Case-insensitive substring match on display names, e.g. "li" matches "Lily"; an
			// empty query matches every user.
			if (_usernameMapUser.get(string).getName().toLowerCase()
					.indexOf(name.toLowerCase()) != -1) {
				findUsers.add(_usernameMapUser.get(string));
			}
		}
		return findUsers;
	}
	
	public void clear(){
		groups.clear();
		groupMap.clear();
		usernameMapUser.clear();
		_usernameMapUser.clear();
	}

	@Override
	public UserProfileSummary getUserProfileSummary() {
		return null;
	}

	@Override
	public UserProfileSummary getUserProfileSummary(String identify) {
		// The identifier is treated as a username.
		return _usernameMapUser.get(identify);
	}

	@Override
	public ProfileSummary getProfileSummary() {
		return null;
	}

	@Override
	public ProfileSummary getProfileSummary(String identify) {
		// The identifier is trimmed and parsed as a group ID; a non-numeric value throws
		// NumberFormatException here, whereas getGroupMembers catches it.
		return getGroupById(Integer.parseInt(identify.trim()));
	}

	@Override
	public UserProfileSummary getSelfProfileSummary() {
		return ManagerFactory.managerFactory().accountManager().getAccount().getUser();
	}

	@Override
	public List<? extends UserProfileSummary> getGroupMembers(String groupId) {
		try {
			// Returns null both for an unknown group ID and for a non-numeric one.
			ContactGroup group = getGroupById(Integer.valueOf(groupId));
			if (group != null) return group.getUsers();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return null;
	}
}
