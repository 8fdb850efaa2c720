/*
 * Keeps the signed-in account's class-membership rows (ClassUser) in a local SQLite database
 * through xUtils DbUtils. The constructor opens a database named after the login name and creates
 * the table, so every method can assume it exists. The methods delete a row, add or update one or
 * many rows, add a row only when it is absent, and rewrite a user's status. Each database call
 * catches DbException and only prints its stack trace, so callers never learn that a call failed.
 */
package com.syrarel.umooc.classuser.loader;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.syrarel.table.ClassUser;
import com.syrarel.umooc.loader.BaseLoader;
import com.syrarel.umooc.manager.ManagerFactory;

import java.util.List;

public class ClassUserLoader extends BaseLoader
{

	public ClassUserLoader(Context context)throws DbException
	{
		super(context);

		String loginname = ManagerFactory.managerFactory().accountManager()
				.getLoginName();
		// The database file is named after the login name, so each account's rows stay in a
		// separate database.
		mDbUtils = DbUtils.create(context, loginname + "_db");
		mDbUtils.createTableIfNotExist(ClassUser.class);
	}


	private DbUtils mDbUtils;


	public void removeUserFromClass(int userID, int classID)
	{
		try
		{
			// Deletes every row that matches both IDs; if none matches, nothing changes.
			mDbUtils.delete(
					ClassUser.class,
					WhereBuilder.b("classID", "=", classID).and("userID", "=",
							userID));
		} catch (DbException e)
		{
			e.printStackTrace();
		}
	}

	public void addOrUpdateUserToClass(ClassUser classUser)
	{
		try
		{
			// 是否存在
			ClassUser cu = mDbUtils.findFirst(Selector.from(ClassUser.class)
					.where("classID", "=", classUser.getClassID())
					.and("userID", "=", classUser.getUserID()));
			// Copying the existing row's id onto the argument makes saveOrUpdate overwrite that
			// row instead of inserting a second row for the same class and user pair.
			if (cu != null)
			{
				classUser.setId(cu.getId());
			}
			mDbUtils.saveOrUpdate(classUser);
		} catch (DbException e)
		{
			e.printStackTrace();
		}
	}

	public void addOrUpdateUsersToClass(List<ClassUser> classUsers)
	{
		// Each element goes through a separate lookup and save, so one failing row is logged and
		// the loop moves on to the next.
		for (int i = 0; i < classUsers.size(); i++)
		{
			addOrUpdateUserToClass(classUsers.get(i));
		}
	}

	public void saveClassUser(ClassUser classUser)
	{
		try
		{
			// 是否存在
			ClassUser cu = mDbUtils.findFirst(Selector.from(ClassUser.class)
					.where("classID", "=", classUser.getClassID())
					.and("userID", "=", classUser.getUserID()));
			// Unlike addOrUpdateUserToClass, an existing row for the pair is left untouched and
			// only a missing pair is inserted.
			if (cu == null)
			{
				mDbUtils.saveOrUpdate(classUser);
			}
		} catch (DbException e)
		{
			e.printStackTrace();
		}
	}
	
	
	public void updateClassUserStatus(int userID,int status)
	{
		try
		{
			// Changes the status on every row for this user, across all of that user's classes.
			mDbUtils.execNonQuery(String.format("update c_classuser_tab set status = %d where userID = %d", status, userID));
		} catch (DbException e)
		{
			e.printStackTrace();
		}
		
	}

	@Override
	public boolean handleResponse(String repsonse)
	{
		return false;
	}

	@Override
	public void handleSucceed()
	{
	}

	@Override
	public void handleCancel()
	{
	}

	@Override
	public void handleFail()
	{
	}

	@Override
	public void handleDestroy()
	{
	}

}
