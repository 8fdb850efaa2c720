/*
 * Keeps system notices in a database named after the logged-in account and reads them back sorted
 * by createTime, newest first. querySystemList cuts pages of 10 out of that full list in memory,
 * and queryUnreadSystemList filters the same list by read state. Database errors are printed and
 * then treated as an empty result.
 */
package com.syrarel.umooc.message.loader;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.syrarel.table.SysNotify;
import com.syrarel.umooc.manager.ManagerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores push notices in the account's database; pages hold 10, newest first.
 */
public class SystemLoader {
	private static final int PAGE_SIZE = 10;
	private DbUtils mDbUtils;

	public SystemLoader(Context context) {
		String loginName = ManagerFactory.managerFactory().accountManager().getLoginName();
		// The file name is the login name plus "_db", so each account gets its own store; the
		// login name must be known when the loader is built.
		mDbUtils = DbUtils.create(context, loginName + "_db");
	}

	public void saveOrUpdateSysToDb(SysNotify notify) {
		try {
			mDbUtils.saveOrUpdate(notify);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	private List<SysNotify> all() {
		List<SysNotify> list = null;
		try {
			list = mDbUtils.findAll(Selector.from(SysNotify.class).orderBy("createTime", true));
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Callers always get a list, even when the query failed or returned null.
		return list == null ? new ArrayList<SysNotify>() : list;
	}

	/** Page 1 is the newest. */
	public List<SysNotify> querySystemList(int page) {
		List<SysNotify> list = all();
		// Example: page 2 gives a start of 10 and an end of min(20, size); with 13 notices it
		// returns items 10 to 12. A page past the end gives an empty list. page must be 1 or more,
		// since a lower page gives a negative start.
		int from = Math.min((page - 1) * PAGE_SIZE, list.size());
		// Copying the slice detaches the page from the full list.
		return new ArrayList<SysNotify>(list.subList(from, Math.min(from + PAGE_SIZE, list.size())));
	}

	public List<SysNotify> queryUnreadSystemList() {
		List<SysNotify> unread = new ArrayList<SysNotify>();
		for (SysNotify notify : all()) {
			if (!notify.isReaded()) unread.add(notify);
		}
		return unread;
	}
}
