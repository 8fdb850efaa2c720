/*
 * Downloads either a course's structure or one lesson's resource files, and reports progress,
 * completion and failure to a PackageManagerCallback. requestPackage hands the course to a
 * CourseLoader. requestLesson starts a worker thread that walks the lesson's resource map, fetches
 * each unresolved URL with the resumable getFile, and turns data:image URIs into JPEG files. The
 * worker posts Messages to a Handler, which forwards them to the callback and removes this manager
 * from PackageManagerPool when done. mRunning, mStoreCourse, mLesson and the callback are shared
 * between the caller's thread and the worker. cancelPackageRequest clears them to stop further
 * reporting.
 */
package com.syrarel.umooc.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Base64;

import com.syrarel.core.utils.ResourceUtils;
import com.syrarel.dongcai.R;
import com.syrarel.umooc.LEIApplication;
import com.syrarel.umooc.courseparse.Lesson;
import com.syrarel.umooc.courseparse.StoreCourse;
import com.syrarel.umooc.loader.CourseLoader;
import com.syrarel.umooc.util.ApplicationUtil;
import com.ralberio.okhttp.utils.NetWorkUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

public class PackageManager
{

	/**
	 * 逻辑常量
	 */
	private static final int PARSE_HANDLER_MESSAGE_PROGRESS = 0;

	private static final int PARSE_HANDLER_MESSAGE_FINISHED = 1;

	/**
	 * 上下文
	 */
	private Context mContext = null;

	/**
	 * 下载handler
	 */
	private Handler mLessonDownloadHandler;

	/**
	 * 下载线程
	 */
	private Thread mLessonDownloadThread = null;

	private Handler mParseHandler;

	private Thread mParseThread = null;

	private StoreCourse mStoreCourse;

	private Lesson mLesson;

	private CourseLoader mCourseLoader = null;

	/**
	 * Set true just before the worker starts and cleared by cancelPackageRequest; the worker
	 * checks it before each resource and before sending its final message.
	 */
	private boolean mRunning;

	private PackageManagerCallback mPackageManagerCallback;

	public PackageManager(Context context)
	{
		// The application context is stored so this manager does not hold an Activity alive while
		// its threads run.
		mContext = context.getApplicationContext();
	}

	/**
	 * Both request methods overwrite the shared course, lesson and callback fields, so one
	 * instance follows only its most recent request.
	 */
	public void requestPackage(StoreCourse storeCourse, PackageManagerCallback callback)
	{
		mPackageManagerCallback = callback;
		mStoreCourse = storeCourse;
		mStoreCourse.setStatus(2);
		AccountManager accountManager = ManagerFactory.managerFactory().accountManager();

		// The loader and its callback are built once and then reused; the callback reads the
		// mStoreCourse field, so it reports on whichever course was requested last.
		if (mCourseLoader == null)
		{
			// request
			mCourseLoader = new CourseLoader(mContext);
			mCourseLoader.setCourseLoaderCallback(new CourseLoader.CourseLoaderCallback()
			{
				@Override
				public void onCourseStructRequestSucceed(StoreCourse storeCourse)
				{
					// On success the course status becomes 3 and on failure 1. In both cases the
					// pool entry keyed by the bare course id is removed, which can trigger a
					// course refresh in the pool.
					mStoreCourse.setStatus(3);
					mPackageManagerCallback.onPackageRequestFinish();
					PackageManagerPool packageManagerPool = ManagerFactory.managerFactory()
							.packageManagerPool();
					packageManagerPool.removePackageManager(mStoreCourse.getId());
				}

				@Override
				public void onCourseStructRequestFail()
				{
					// 设置 store course 状态
					mStoreCourse.setStatus(1);
					// 通知外部 request package 失败
					mPackageManagerCallback.onPackageRequestFail("");
					PackageManagerPool packageManagerPool = ManagerFactory.managerFactory()
							.packageManagerPool();
					packageManagerPool.removePackageManager(mStoreCourse.getId());
				}

				@Override
				public void onCoursesListTimestampRequestSucceed(String timestamp)
				{
				}

				@Override
				public void onCoursesListTimestampRequestFail(String error)
				{
				}

				@Override
				public void onCoursesListRequestSucceed(ArrayList<StoreCourse> storeCourses)
				{
				}

				@Override
				public void onCoursesListRequestFail(String error)
				{
				}

				@Override
				public void onDeleteNoteOrBookMarkSuccessed()
				{
				}

				@Override
				public void onDeleteNoteOrBookMarkFailed()
				{
				}
			});
		}
		mStoreCourse.setStatus(2);
		mCourseLoader.requestCourseStruct(storeCourse);
		// 友盟统计课程下载开始事件
		HashMap<String, String> eventMap = new HashMap<String, String>();
		// The user id is joined to an empty string to turn it into text for the analytics map,
		// whose values must be strings.
		eventMap.put("userId", accountManager.getUserId() + "");
		eventMap.put("courseId", mStoreCourse.getId());
		eventMap.put("courseLink", mStoreCourse.getLink());
		MobclickAgent.onEvent(mContext, "DOWNLOAD_BEGIN", eventMap);
	}

	/**
	 * new Handler() binds to the Looper of the calling thread, so this must be called from a
	 * thread that has one, usually the main thread. The callbacks then run there and not on the
	 * worker.
	 */
	public void requestLesson(final StoreCourse storeCourse, final Lesson lesson,
			final PackageManagerCallback callback)
	{
		mPackageManagerCallback = callback;
		mLesson = lesson;
		mStoreCourse = storeCourse;
		mLesson.setStatus(2);
		mLessonDownloadHandler = new Handler()
		{
			@Override
			public void dispatchMessage(Message msg)
			{
				// cancelPackageRequest sets the callback to null, so messages that are still
				// queued after a cancel are dropped here.
				if (mPackageManagerCallback != null)
				{
					switch (msg.what)
					{
					case 0:
						// 下载进度
						mPackageManagerCallback.onPackageRequestProcess(mLesson
								.getDownloadProgress());
						break;
					case 1:
						// 下载完成
						mLesson.setStatus(msg.arg1);
						mPackageManagerCallback.onPackageRequestFinish();
						PackageManagerPool packageManagerPool = ManagerFactory.managerFactory()
								.packageManagerPool();
						// The key is rebuilt in the same "courseId-lessonId" form as
						// PackageManagerPool.lessonDownloadKey, so the entry registered for this
						// lesson is the one removed.
						String downloadKey = String.format("%s-%s", mStoreCourse.getId(),
								mLesson.getId());
						packageManagerPool.removePackageManager(downloadKey);
						break;
					// A failure does not remove the pool entry; only the lesson status is reset to
					// 0.
					case 2:
						// 下载失败
						mLesson.setStatus(0);
						String errorMessage = msg.obj + "";
						mPackageManagerCallback.onPackageRequestFail(errorMessage);
						break;
					case 3:
						// 下载进度
						mPackageManagerCallback.onPackageRequestProcess(mLesson
								.getDownloadProgress());
						break;
					default:
						break;
					}
				}
			}
		};
		mLessonDownloadThread = new Thread()
		{
			@Override
			public void run()
			{
				// Only values of keys that already exist are replaced during the walk, which
				// HashMap allows while its key iterator is in use. Adding a new key here would
				// break the iterator.
				HashMap<String, String> resourcemap = mLesson.getLessonResourceMap();
				Iterator<String> keyIterator = resourcemap.keySet().iterator();
				if (mLessonDownloadHandler != null)
				{
					mLessonDownloadHandler
							.sendEmptyMessage(PackageManager.PARSE_HANDLER_MESSAGE_PROGRESS);
				}
				// A failed resource clears this flag but does not stop the loop, so every other
				// resource is still attempted.
				boolean result = true;// 是否全部下载成功
				while (mRunning && keyIterator.hasNext())
				{
					if (NetWorkUtil.isNetWorkConnected(mContext))
					{// 目前网络状态良好
						String key = keyIterator.next();
						// Keys that are empty or have no "/" are skipped. A data URI such as
						// "data:image/png;base64,..." still passes because its MIME type contains
						// "/".
						if (!key.equals("") && key.lastIndexOf("/") != -1)
						{
							// A non-null value means the resource was saved on an earlier run, so
							// a retry only fetches what is still missing.
							if (resourcemap.get(key) == null)
							{
								String fileName = key.substring(key.lastIndexOf("/"), key.length());
								File dir = new File(mLesson.getExtract());
								if (!dir.exists())
								{
									dir.mkdirs();
								}
								String downloadFile = mLesson.getExtract() + fileName;

								boolean downloaded = getFile(key, downloadFile);
								if (downloaded)
								{
									resourcemap.put(key, downloadFile);
								} else
								{// 如果是base64 则处理
									if (key.startsWith("data:image"))
									{
										// Everything after the first comma is the Base64 payload,
										// for example "iVBOR..." from
										// "data:image/png;base64,iVBOR...".
										String base64encode = key.substring(key.indexOf(",") + 1);
										byte[] buffer;
										try
										{
											buffer = Base64.decode(base64encode, Base64.DEFAULT);
											Bitmap imgBmp = BitmapFactory.decodeByteArray(buffer, 0,
													buffer.length);
											// Each decoded image is named by the current time in
											// milliseconds and saved as JPEG, whatever its source
											// format was.
											downloadFile = String.format("%s/%d.jpg",
													mLesson.getExtract(), Calendar.getInstance()
															.getTimeInMillis());
											saveBitmap(imgBmp, downloadFile);
											resourcemap.put(key, downloadFile);
										} catch (IOException e)
										{
											e.printStackTrace();
											MobclickAgent.reportError(mContext, e);
											result = false;
										} catch (Exception e)
										{
											e.printStackTrace();
											MobclickAgent.reportError(mContext, e);
											result = false;
										}
									} else
									{
										if (result)
										{
											result = false;
										}
									}
								}
							}
						}
						if (mRunning)
						{
							if (mLessonDownloadHandler != null)
							{
								mLessonDownloadHandler
										.sendEmptyMessage(PackageManager.PARSE_HANDLER_MESSAGE_PROGRESS);
							}
						}
					} else
					{// 网络中断了
						// When the network drops, the worker sends a failure message and returns
						// without a finished message. Resources already saved keep their paths in
						// the map.
						Message message = Message.obtain();
						message.what = 2;
						message.obj = ResourceUtils.getString(R.string.login_error_message_no_connection);
						Handler handler = mLessonDownloadHandler;
						if (handler != null)
						{
							handler.sendMessage(message);
						}
						return;
					}
				}
				// The final status is set on the worker thread here, and then again from arg1 when
				// the handler receives the message.
				if (mRunning)
				{
					if (mLessonDownloadHandler != null)
					{
						if (result)
						{
							mLesson.setStatus(1);// 所有数据下载完成
						} else
						{
							mLesson.setStatus(7);
						}// 缺少文件数据
						mLessonDownloadHandler.sendMessage(Message.obtain(mLessonDownloadHandler,
								PackageManager.PARSE_HANDLER_MESSAGE_FINISHED, result ? 1 : 7, 0));
					}
				}
			}
		};
		mRunning = true;
		mLessonDownloadThread.start();
	}

	/**
	 * Writes the bitmap as JPEG at quality 90. The stream is closed in finally even if compress
	 * throws.
	 */
	private void saveBitmap(Bitmap bm, String picName) throws IOException

	{
		OutputStream outStream = null;
		outStream = new FileOutputStream(picName);
		try
		{
			bm.compress(Bitmap.CompressFormat.JPEG, 90, outStream); // bmp是第一步中解码得到的bitmap
		} finally
		{
			outStream.close();
		}
	}

	/**
	 * Fetches urlStr into path and resumes from the bytes already on disk. It returns true if the
	 * file is complete or the copy loop ends normally, and false on any exception, on low free
	 * space, or on a write error.
	 */
	@SuppressLint("NewApi")
	public boolean getFile(String urlStr, String path)
	{
		int bytesRead = 0;
		HttpURLConnection connection = null;
		InputStream is = null;
		RandomAccessFile fos = null;
		boolean result = true;
		try
		{
			File file = new File(path);
			if (!file.exists())
			{
				file.createNewFile();
			}
			// 设置给系统设置处于开发模式，允许网络请求。
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
			{
				// This relaxes StrictMode for the calling thread only, here the worker, so
				// blocking network calls on it are not flagged.
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll()
						.build();
				StrictMode.setThreadPolicy(policy);
			}
			// Only spaces are escaped, so "a b.mp4" becomes "a%20b.mp4"; other unsafe characters
			// are passed through as they are.
			urlStr = urlStr.replaceAll(" ", "%20");
			URL url = new URL(urlStr);
			// 判断是否下载完整
			HttpURLConnection lengthConnection = (HttpURLConnection) url.openConnection();
			// A separate connection is used only to read the total size. If that size equals the
			// local file length, for example 5000 and 5000, no download happens. An unknown length
			// (-1) never matches, so the file is fetched again.
			int totalLength = lengthConnection.getContentLength();
			lengthConnection.disconnect();
			if (totalLength == file.length())
			{
				return true;
			} else
			{
				// The Range header asks for the bytes from the current file length up to the
				// total; with 2000 bytes on disk and a total of 5000 it sends "bytes=2000-5000".
				connection = (HttpURLConnection) new URL(urlStr).openConnection();
				connection.setConnectTimeout(5 * 1000);
				connection.setAllowUserInteraction(true);
				// 设置下载的片断.
				connection.setRequestProperty("Range", "bytes=" + file.length() + "-"
						+ totalLength);
				// Integer division rounds down to whole megabytes, so 3,500,000 bytes becomes 3,
				// and anything under 1 MiB becomes 0.
				int contentLength = connection.getContentLength() / 1024 / 1024;
				// 内存不足
				if (ApplicationUtil.getFreeSpace(LEIApplication.getInstance()
						.getLastActivity()) < contentLength)
				{
					String message = String
							.format("内存不足： fileLength=%d sdSpace=%d",
									contentLength,
									ApplicationUtil.getFreeSpace(LEIApplication
											.getInstance().getLastActivity()));
					MobclickAgent.reportError(mContext, message);
					return false;
				}

				fos = new RandomAccessFile(path, "rw");
				// 设置开始写文件的位置.
				fos.seek(file.length());
				// Writing starts at the old end of the file (the seek above), so the new bytes are
				// appended. Each 1 KB chunk read also posts a code-3 progress message carrying the
				// URL.
				byte[] buf = new byte[1024];
				is = connection.getInputStream();
				while (((bytesRead = is.read(buf)) != -1))
				{
					try
					{
						fos.write(buf, 0, bytesRead);
						if (mLessonDownloadHandler != null)
						{
							Message msg = Message.obtain();
							msg.what = 3;
							msg.obj = urlStr;
							mLessonDownloadHandler.sendMessage(msg);
						}
					} catch (Exception e)
					{
						e.printStackTrace();
						MobclickAgent.reportError(mContext, e);
						result = false;
						break;

					}
				}
			}
		} catch (MalformedURLException e)
		{
			e.printStackTrace();
			MobclickAgent.reportError(mContext, e);
			result = false;
		} catch (UnknownHostException e)
		{

			MobclickAgent.reportError(mContext, e);
			result = false;
		} catch (IOException e)
		{
			e.printStackTrace();
			MobclickAgent.reportError(mContext, e);
			result = false;
		} catch (Exception e)
		{
			e.printStackTrace();
			MobclickAgent.reportError(mContext, e);
			result = false;
		} finally
		{
			try
			{
				if (connection != null)
				{
					connection.disconnect();
				}
				if (fos != null)
				{
					fos.close();
				}
				if (is != null)
				{
					is.close();
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		// The early returns inside try still pass through finally, so the connection and file are
		// closed on every path.
		return result;
	}

	/**
	 * Stops both kinds of request. The worker exits at its next mRunning check, the lesson status
	 * goes back to 0, and the CourseLoader is cancelled and detached.
	 */
	public void cancelPackageRequest()
	{
		mRunning = false;
		if (mLessonDownloadThread != null)
		{
			mLessonDownloadThread.interrupt();
			mLessonDownloadThread = null;
			mLessonDownloadHandler = null;
		}
		if (mLessonDownloadHandler != null)
		{
			mLessonDownloadHandler
					.removeMessages(PackageManager.PARSE_HANDLER_MESSAGE_PROGRESS);
			mLessonDownloadHandler
					.removeMessages(PackageManager.PARSE_HANDLER_MESSAGE_FINISHED);
			mLessonDownloadHandler.removeMessages(2);
			mLessonDownloadHandler.removeMessages(3);
		}
		if (mLesson != null)
		{
			mLesson.setStatus(0);
		}
		if (mCourseLoader != null)
		{
			mCourseLoader.cancel();
			mCourseLoader.setCourseLoaderCallback(null);
		}
		// With the callback set to null, the handler ignores any message that arrives afterwards.
		mPackageManagerCallback = null;
	}

	public void setPackageManagerCallback(PackageManagerCallback packageManagerCallback)
	{
		mPackageManagerCallback = packageManagerCallback;
	}

	/**
	 * onPackageRequestProcess receives the lesson's own getDownloadProgress value, not a byte
	 * count from getFile.
	 */
	public interface PackageManagerCallback
	{
		public void onPackageRequestFinish();

		public void onPackageRequestFail(String error);

		public void onPackageRequestProcess(int progress);
	}

	public StoreCourse getStoreCourse()
	{
		return mStoreCourse;
	}
}
