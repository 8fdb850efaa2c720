/*
 * Fetches users through UserLoader and forwards the loader's results to caller callbacks.
 * requestUser and requestUsers share one lazily created loader and the mCallback field. Each
 * installs a fresh UserLoader.UserCallback that passes on only its own kind of event, then stores
 * the id on the loader and starts the request. queryClassUsers and queryUserByUsername build a new
 * loader on every call. A DbException from building the loader reaches onDbException only in the
 * first two paths; the other two just print it.
 */
package com.syrarel.umooc.user.manager;

import android.content.Context;

import com.lidroid.xutils.exception.DbException;
import com.syrarel.table.UserInfo;
import com.syrarel.umooc.user.loader.UserLoader;

import java.util.HashMap;
import java.util.List;

public class UserManager
{

	private Context mContext;
	/**
	 * Created on the first requestUser or requestUsers call and reused after that; if construction
	 * throws, it stays null, so the next call tries again.
	 */
	private UserLoader mLoader;
	/**
	 * Holds the callback from the latest requestUser or requestUsers call. The loader callbacks
	 * read this field when a result arrives, so a result that comes after a second call goes to
	 * the second caller's callback.
	 */
	private Callback mCallback;
	
	public UserManager(Context context)
	{
		super();
		this.mContext = context;
	}
	
	public void requestUser(int userId , final Callback callback)
	{
		this.mCallback = callback;
		if(this.mLoader == null)
		{
			try
			{
				this.mLoader = new UserLoader(mContext);
			}
			catch (DbException e)
			{
				mCallback.onDbException(e);
				return ;
			}
		}
		// The listener is replaced before the request starts. List events are ignored because this
		// path asks for one user.
		this.mLoader.setCallback(new UserLoader.UserCallback()
		{
			
			@Override
			public void onRequestUsersSuccessed(List<UserInfo> users)
			{
				
			}
			
			@Override
			public void onRequestUsersFailed()
			{
				
			}
			
			@Override
			public void onRequestUserSuccessed(UserInfo user)
			{
				mCallback.onRequestUserSuccessed(user);
			}
			
			@Override
			public void onRequestUserFailed()
			{
				mCallback.onRequestUserFailed();
			}
		});
		
		// requestUser takes no argument, so the loader works from the id stored here; the id must
		// be set before the request.
		this.mLoader.setUserId(userId);
		this.mLoader.requestUser();
	}
	

	public void requestUsers(int classId , final Callback callback)
	{
		this.mCallback = callback;
		if(this.mLoader == null)
		{
			try
			{
				this.mLoader = new UserLoader(mContext);
			}
			catch (DbException e)
			{
				mCallback.onDbException(e);
				return ;
			}
		}
		// Mirrors requestUser: only the list events are forwarded, and the single-user events are
		// ignored.
		this.mLoader.setCallback(new UserLoader.UserCallback()
		{
			
			@Override
			public void onRequestUsersSuccessed(List<UserInfo> users)
			{
				mCallback.onRequestUsersSuccessed(users);
			}
			
			@Override
			public void onRequestUsersFailed()
			{
				mCallback.onRequestUsersFailed();
			}
			
			@Override
			public void onRequestUserSuccessed(UserInfo user)
			{
				
			}
			
			@Override
			public void onRequestUserFailed()
			{
				
			}

		});
		
		// The class id is stored first because requestUsers reads it from the loader.
		this.mLoader.setClassId(classId);
		this.mLoader.requestUsers();
	}
	
	/**
	 * Uses its own loader, not mLoader, so it neither replaces mCallback nor changes the shared
	 * loader's listener. If the loader cannot be built, the callback never fires.
	 */
	public void queryClassUsers(int classId , final UsersMapCallback callback)
	{
		try
		{
			UserLoader loader = new UserLoader(this.mContext);
			
			loader.queryUsers(classId, new UserLoader.ClassUserMapCallback() {
				
				@Override
				public void onGetUsersMapSuccessed(HashMap<Integer, List<UserInfo>> usersMap) {
					callback.onGetUsersMapSuccessed(usersMap);
				}
			});
		}
		catch (DbException e)
		{
			e.printStackTrace();
		}
	}
	
	public void queryUserByUsername(String userName, final Callback callback)
	{
		try
		{
			UserLoader loader = new UserLoader(this.mContext);
			
			// If the loader finds the user here, it is returned directly through the callback and
			// no request is made.
			UserInfo user = loader.findUserByUserName(userName);
			
			if(user==null)
			{
				loader.setCallback(new UserLoader.UserCallback() {
					
					@Override
					public void onRequestUsersSuccessed(List<UserInfo> users) {
						
					}
					
					@Override
					public void onRequestUsersFailed() {
						
					}
					
					@Override
					public void onRequestUserSuccessed(UserInfo user) {
						callback.onRequestUserSuccessed(user);
					}
					
					@Override
					public void onRequestUserFailed() {
						callback.onRequestUserFailed();
					}
				});
				// Runs only when the lookup above returned null; the answer arrives through the
				// listener set just before.
				loader.requestUserByUserName(userName);
			}
			else
			{
				callback.onRequestUserSuccessed(user);
			}
		}
		catch (DbException e)
		{
			e.printStackTrace();
		}
	}
	
	public interface Callback
	{
		public void onDbException(DbException e);
		public void onRequestUserSuccessed(UserInfo user);
		public void onRequestUserFailed();
		public void onRequestUsersSuccessed(List<UserInfo> users);
		public void onRequestUsersFailed();
	}
	
	public interface UsersMapCallback
	{
		public void onGetUsersMapSuccessed(HashMap<Integer,List<UserInfo>> map);
	}
	
}
