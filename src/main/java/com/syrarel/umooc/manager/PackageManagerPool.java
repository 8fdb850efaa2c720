/*
 * Keeps a registry of active PackageManager instances, keyed by course id for course-structure
 * requests or by "courseId-lessonId" for lesson downloads. Entries are removed by the managers
 * when they finish or by a course-wide cancel. Emptying the registry triggers a course-list update
 * through CourseManager.
 */
package com.syrarel.umooc.manager;

import android.content.Context;

import com.syrarel.umooc.courseparse.Lesson;
import com.syrarel.umooc.courseparse.StoreCourse;
import com.syrarel.umooc.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class PackageManagerPool
{

	/**
	 * One manager per key; adding again with the same key replaces the earlier manager without
	 * cancelling it.
	 */
	private HashMap<String, PackageManager> mPackageManagersMap = new HashMap<String, PackageManager>();

	public PackageManagerPool(Context context)
	{
	}

	public void addPackageManager(PackageManager packageManager)
	{
		mPackageManagersMap.put(packageManager.getStoreCourse().getId(), packageManager);
	}

	public void addLessonDownload(String downloadKey, PackageManager packageManager)
	{
		mPackageManagersMap.put(downloadKey, packageManager);
	}

	public void removePackageManager(String downloadId)
	{
		if (mPackageManagersMap.containsKey(downloadId))
		{
			mPackageManagersMap.remove(downloadId);
		}

		// The size check runs even if the id was not present, so removing any id from an empty
		// pool also calls updateCourses.
		if (mPackageManagersMap.size() == 0)
		{
			LogUtil.err("=============storeCourses============");
			ManagerFactory.managerFactory().courseManager().updateCourses();
		}
	}

	public boolean hasPackageManager(String downloadId)
	{
		return mPackageManagersMap.containsKey(downloadId);
	}

	/**
	 * Cancels and removes every entry whose key is courseID or starts with courseID followed by
	 * "-", including the course's own entry.
	 */
	public void removeLessonDownload(String courseID)
	{
		if (mPackageManagersMap != null && mPackageManagersMap.size() > 0)
		{
			Iterator<String> iterator = mPackageManagersMap.keySet().iterator();
			List<String> downloadKeys = new ArrayList<String>();
			while (iterator.hasNext())
			{
				String downloadKey = iterator.next();
				// For courseID "12", keys "12" and "12-5" match but "123-5" does not. The trailing
				// "-" keeps the prefix test from matching longer ids.
				if (downloadKey.equals(courseID) || downloadKey.startsWith(courseID + "-"))
				{
					downloadKeys.add(downloadKey);
				}
			}
			// Matching keys are collected first and removed in a second loop, so the map is never
			// changed while its key iterator is in use.
			for (String downloadKey : downloadKeys)
			{
				PackageManager packageManager = mPackageManagersMap.get(downloadKey);
				packageManager.cancelPackageRequest();
				removePackageManager(downloadKey);
			}
		}
	}

	public PackageManager getPackageManager(String downloadId)
	{
		return mPackageManagersMap.get(downloadId);
	}

	/**
	 * Returns a new list, so adding to or removing from it does not change the pool.
	 */
	public ArrayList<PackageManager> getPackageManagers()
	{
		return new ArrayList<PackageManager>(mPackageManagersMap.values());
	}

	public String lessonDownloadKey(StoreCourse storeCourse, Lesson lesson)
	{
		String downloadKey = String.format("%s-%s", storeCourse.getId(), lesson.getId());
		return downloadKey;
	}

}
