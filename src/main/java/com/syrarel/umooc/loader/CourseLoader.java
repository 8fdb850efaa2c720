/*
 * Fetches a user's course list, course update timestamp, per-course progress and full course
 * structure from the backend, and deletes notes and bookmarks, reporting each outcome through two
 * callback interfaces. Every request writes its kind into one shared request-type field.
 * handleResponse, handleSucceed and handleFail branch on that field to parse the body and pick the
 * callback, so the field must still hold a request's kind when its response arrives. The course
 * list is merged into a per-user list cached in ACache, with expired courses moved last. Course
 * structure JSON becomes lessons, sections, pages and typed items, a page-index map is cached per
 * user and course, and study and sync records for pages no longer present are deleted.
 */
package com.syrarel.umooc.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ralberio.okhttp.HttpUtils;
import com.ralberio.okhttp.RequestCall;
import com.ralberio.okhttp.RequestParams;
import com.ralberio.okhttp.exception.RequestException;
import com.syrarel.umooc.LEIApplication;
import com.syrarel.umooc.courseparse.Course;
import com.syrarel.umooc.courseparse.CourseParser;
import com.syrarel.umooc.courseparse.Lesson;
import com.syrarel.umooc.courseparse.LessonFileItem;
import com.syrarel.umooc.courseparse.LessonFlashItem;
import com.syrarel.umooc.courseparse.LessonHtmlItem;
import com.syrarel.umooc.courseparse.LessonImageItem;
import com.syrarel.umooc.courseparse.LessonLEIAudioItem;
import com.syrarel.umooc.courseparse.LessonLEIAudioTextItem;
import com.syrarel.umooc.courseparse.LessonLEIPracticeItem;
import com.syrarel.umooc.courseparse.LessonLEIRolePlayItem;
import com.syrarel.umooc.courseparse.LessonLEIVideoItem;
import com.syrarel.umooc.courseparse.LessonPlainTextItem;
import com.syrarel.umooc.courseparse.LessonSection;
import com.syrarel.umooc.courseparse.LessonSectionItem;
import com.syrarel.umooc.courseparse.PageType;
import com.syrarel.umooc.courseparse.StoreCourse;
import com.syrarel.umooc.manager.ManagerFactory;
import com.syrarel.umooc.model.Account;
import com.syrarel.umooc.model.Question;
import com.syrarel.umooc.model.QuestionItem;
import com.syrarel.umooc.record.dao.StudyRecordDao;
import com.syrarel.umooc.record.dao.SyncRecordDao;
import com.syrarel.umooc.record.table.StudyRecord;
import com.syrarel.umooc.util.ApplicationUtil;
import com.syrarel.umooc.util.DateUtil;
import com.syrarel.umooc.util.JsonUtil;
import com.syrarel.umooc.util.LogUtil;
import com.syrarel.umooc.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.afinal.simplecache.ACache;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides the BaseLoader response hooks; mContext, BACKEND_SERVICE_HOST, setUrl, setToken and
 * executePost are used here but declared on the BaseLoader side.
 */
public class CourseLoader extends BaseLoader
{
    private final static String COURSE_TIMESTAMP_REQUEST_FORMAT = "%s/course/mycourses/timestamp/%s";
    private final static String COURSE_COURSES_REQUEST_FORMAT = "%s/course/mycourses/%s";
    /**
     * Request kinds stored in mCourseLoaderRequestType. These values (1, 2, 3, 6) and the delete
     * kinds (4, 5) must all differ, because one field routes every response to its branch.
     */
    private final static int COURSE_LOADER_REQUEST_TYPE_TIMESTAMP_REQUEST = 1;
    private final static int COURSE_LOADER_REQUEST_TYPE_COURSES_REQUEST = 2;
    private final static int COURSE_LOADER_REQUEST_TYPE_COURSESTRUCT_REQUEST = 3;
    private final static int COURSE_LOADER_REQUEST_TYPE_COURSES_PROGRESS = 6;

    /**
     * Cache key for the course list, filled with mUserId: user id 42 gives COURSE_LIST_STORE_42,
     * and a null id gives COURSE_LIST_STORE_null, because String.format prints null as text.
     */
    private final String COURSE_LIST_STORE_KEY_FORMAT = "COURSE_LIST_STORE_%s";

    private CourseLoaderCallback mCourseLoaderCallback;

    /**
     * Kind of the most recent request. Every request method overwrites it, and it is read again
     * later when the asynchronous response is handled.
     */
    private int mCourseLoaderRequestType;
    /**
     * Timestamp from the last timestamp response that parsed. It is null before any such response,
     * after a failed parse, and after handleDestroy.
     */
    private String mTimestamp;

    /**
     * Course list shared with callers and persisted by storeData. updateData edits it in place
     * while holding its monitor, and restoreData replaces the reference with the cached list.
     */
    public ArrayList<StoreCourse> mMyStoreCourses;
    /**
     * Course being loaded by requestCourseStruct. parseCourse reads and fills this field rather
     * than a parameter, so a later requestCourseStruct call changes which course a pending parse
     * fills.
     */
    private StoreCourse mStoreCourse;

    /**
     * Used only to build the course-list cache key. Set it before requestCourses so that
     * restoreData and storeData use the right user's entry.
     */
    private String mUserId;

    private final String DELETE_NOTES_REQUEST_FORMAT = "%s/study/notesdelete";
    private final String DELETE_BOOKMARKS_REQUEST_FORMAT = "%s/study/bookmarksdelete";
    /**
     * Delete request kinds, sharing mCourseLoaderRequestType with the course kinds above.
     */
    private int DELETE_NOTES_REQUEST_TYPE = 4;
    private int DELETE_BOOKMARKS_REQUEST_TYPE = 5;

    /**
     * Course id mapped to progress. Each successful progress parse replaces it with a new map, and
     * it is null until the first one.
     */
    private HashMap<Integer,Float > mCouresProgress;
    /**
     * Separate from mCourseLoaderCallback; only progress results are reported here.
     */
    private CourseProgresCallback mCourseProgresCallback;

    /**
     * Progress results go only to this callback, and handleFail reaches it even when no
     * CourseLoaderCallback is set.
     */
    public void setCourseProgresCallback(CourseProgresCallback mCourseProgresCallback) {
        this.mCourseProgresCallback = mCourseProgresCallback;
    }

    /**
     * Receives progress results: success gets the whole id-to-progress map, and in this class
     * failure is only ever reported with a null message.
     */
    public interface CourseProgresCallback
    {
        void onCoursesListProgerssSucceed(HashMap<Integer, Float> couresProgress);

        void onCoursesListProgerssFail(String msg);
    }
    /**
     * handleSucceed reports nothing while this is null, and requestCourseStruct then neither
     * parses nor reports the response, so set it before issuing requests.
     */
    public void setCourseLoaderCallback(CourseLoaderCallback courseLoaderCallback)
    {
        mCourseLoaderCallback = courseLoaderCallback;
    }

    /**
     * Called from handleSucceed and handleFail, and directly from requestCourseStruct. Every
     * failure message passed in this class is null.
     */
    public interface CourseLoaderCallback
    {
        // 加载失败
        public void onCoursesListTimestampRequestFail(String msg);

        // 加载成功
        public void onCoursesListTimestampRequestSucceed(String timestamp);

        /**
         * Receives the mMyStoreCourses field itself after merging, not a list built for the call.
         */
        public void onCoursesListRequestSucceed(ArrayList<StoreCourse> mMyStoreCourses);

        public void onCoursesListRequestFail(String msg);

        /**
         * Receives the same StoreCourse passed to requestCourseStruct, after its Course has been
         * rebuilt.
         */
        public void onCourseStructRequestSucceed(StoreCourse mStoreCourse);

        /**
         * Called on network failure, on a non-successful HTTP result, and when parsing the
         * structure throws.
         */
        public void onCourseStructRequestFail();

        /**
         * Shared by note and bookmark deletion; the receiver cannot tell which of the two
         * finished.
         */
        public void onDeleteNoteOrBookMarkSuccessed();

        public void onDeleteNoteOrBookMarkFailed();
    }

    /**
     * The context kept by BaseLoader is later used for ACache and both record DAOs.
     */
    public CourseLoader(Context context)
    {
        super(context);

    }

    public void setUserId(String userId)
    {
        mUserId = userId;
    }

    public String getUserId()
    {
        return mUserId;
    }

    /**
     * Clears the previous timestamp before sending, so a failed parse cannot leave an old value
     * for handleSucceed to report. The query carries the account's user id and class id -1. The
     * response is handled on whichever thread the HTTP library calls back on, unlike
     * requestCourses, which parses on a worker thread and reports on the main thread.
     */
    public void requestTimestamp()
    {
        mTimestamp = null;
        mCourseLoaderRequestType = COURSE_LOADER_REQUEST_TYPE_TIMESTAMP_REQUEST;
        Account account = ManagerFactory.managerFactory().accountManager().getAccount();

        String url = BACKEND_SERVICE_HOST + "/courses/getTimeStamp?operation=getTimeStamp&userID="+account.getUserID()+"&classID=-1";
        setUrl(url);
        setToken(account.getToken());

        HttpUtils.getCall(url).asyncExecute(new RequestCall.RequestCallback()
        {
            @Override
            public void onFailed(RequestException requestException)
            {
                handleFail();
            }

            @Override
            public void onSuccessed(RequestCall.ResponseResult responseResult)
            {
                try
                {
                    // handleResponse reads mCourseLoaderRequestType when the body arrives, so
                    // another request started in the meantime changes which branch parses this
                    // body. An IOException while reading the body counts as failure.
                    if (handleResponse(responseResult.getData()))
                        handleSucceed();
                    else
                        handleFail();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    handleFail();
                }
            }
        });
    }

    /**
     * Sends the JSON array as the POST body through the inherited executePost. handleResponse,
     * handleSucceed and handleFail each have a branch for this kind, where a result of "error"
     * counts as failure.
     */
    public void deleteNotes(JSONArray notesForDeleteArray)
    {
        mCourseLoaderRequestType = DELETE_NOTES_REQUEST_TYPE;
        setUrl(String.format(DELETE_NOTES_REQUEST_FORMAT, BACKEND_SERVICE_HOST));
        String postBody = notesForDeleteArray.toString();
        executePost(postBody);
    }

    /**
     * Same flow as deleteNotes with its own endpoint and request kind; both report through the
     * same two callback methods.
     */
    public void deleteBookMarks(JSONArray marksForDeleteArray)
    {
        mCourseLoaderRequestType = DELETE_BOOKMARKS_REQUEST_TYPE;
        setUrl(String.format(DELETE_BOOKMARKS_REQUEST_FORMAT, BACKEND_SERVICE_HOST));
        String postBody = marksForDeleteArray.toString();
        executePost(postBody);
    }

    /**
     * Requests the full course list for the account with class id -1. The body is parsed on a new
     * thread, because handleResponse also restores, merges and writes the cached list. The
     * main-looper Handler then delivers success or failure on the main thread.
     */
    public void requestCourses()
    {
        mCourseLoaderRequestType = COURSE_LOADER_REQUEST_TYPE_COURSES_REQUEST;
        Account account = ManagerFactory.managerFactory().accountManager().getAccount();

        String classID = "-1";
        String url = BACKEND_SERVICE_HOST + "/courses/getCourse?operation=getCourse" +
                "&userID=" + account.getUserID() + "&classID=" + classID;

        HttpUtils.getCall(url).asyncExecute(new RequestCall.RequestCallback()
        {
            @Override
            public void onFailed(RequestException requestException)
            {
                handleFail();
            }

            @Override
            public void onSuccessed(final RequestCall.ResponseResult responseResult)
            {
                // Created on the callback thread but bound to the main looper, so every outcome
                // below is posted to the main thread.
                final Handler handler = new Handler(Looper.getMainLooper());
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            if (handleResponse(responseResult.getData()))
                            {
                                handler.post(new Runnable()
                                {

                                    @Override
                                    public void run()
                                    {
                                        handleSucceed();
                                    }
                                });
                            }
                            else
                            {
                                handler.post(new Runnable()
                                {

                                    @Override
                                    public void run()
                                    {
                                        handleFail();
                                    }
                                });
                            }
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                            handler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    handleFail();
                                }
                            });
                        }
                    }
                }).start();
            }
        });
    }

    /**
     * Requests progress for all of the account's courses. Success and failure go to
     * mCourseProgresCallback, not to mCourseLoaderCallback.
     */
    public void requestCouresProgress()
    {
        mCourseLoaderRequestType = COURSE_LOADER_REQUEST_TYPE_COURSES_PROGRESS;
        Account account = ManagerFactory.managerFactory().accountManager().getAccount();

        String url = BACKEND_SERVICE_HOST + "/courses/progress" +
                "?userId=" + account.getUserID();

        setUrl(url);
        // Handled on the library's callback thread, like requestTimestamp; no worker thread is
        // started.
        HttpUtils.getCall(url).asyncExecute(new RequestCall.RequestCallback()
        {
            @Override
            public void onFailed(RequestException requestException)
            {
                handleFail();
            }

            @Override
            public void onSuccessed(final RequestCall.ResponseResult responseResult)
            {
                try
                {
                    if (handleResponse(responseResult.getData()))
                    {
                        handleSucceed();
                    }
                    else
                    {
                        handleFail();
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    handleFail();
                }
            }
        });
    }

    /**
     * Loads the lesson structure of one course. It records the course in mStoreCourse, makes sure
     * the download directory exists, stores that path on the course, then fetches the content.
     * Parsing runs on a new thread and the callback runs on the main thread; with no
     * CourseLoaderCallback set, the response is ignored.
     */
    public void requestCourseStruct(final StoreCourse storeCourse)
    {
        mStoreCourse = storeCourse;
        mCourseLoaderRequestType = COURSE_LOADER_REQUEST_TYPE_COURSESTRUCT_REQUEST;
        final Account account = ManagerFactory.managerFactory().accountManager()
                .getAccount();
        setToken(account.getToken());

        // The directory is the space directory plus /.course_<id>, e.g. .course_12 for id 12.
        // mkdir creates only this last level, so the space directory must already exist.
        File downloadDirectory = new File(
                ApplicationUtil.getSpaceDirectory(LEIApplication
                        .getInstance().getLastActivity())
                        + "/.course_" + storeCourse.getId());
        if (!downloadDirectory.exists())
        {
            downloadDirectory.mkdir();
        }

        // Set before parsing, because parseCourse builds every lesson folder path from this value.
        storeCourse.setDownload(downloadDirectory.getAbsolutePath());

        String userID = "" + account.getUserID();
        String url = String.format("%s/courses/content?userID=%s&courseID=%s",
                BACKEND_SERVICE_HOST, userID, storeCourse.getId());

        // Asks HttpUtils to cancel any call registered for this exact URL before issuing a new one
        // for the same course.
        HttpUtils.cancelRequestCall(url);

        RequestParams params = new RequestParams(url);
        HttpUtils.getCall(params).asyncExecute(new RequestCall.RequestCallback()
        {
            @Override
            public void onFailed(RequestException errorMsg)
            {
                // A network failure is reported here directly, without going through handleFail,
                // and only when a callback is set.
                if (mCourseLoaderCallback != null)
                {
                    mCourseLoaderCallback.onCourseStructRequestFail();
                }

            }

            @Override
            public void onSuccessed(final RequestCall.ResponseResult responseResult)
            {
                if (mCourseLoaderCallback != null)
                {
                    // A non-successful HTTP result fails at once on the callback thread, without
                    // starting a parse thread.
                    if (responseResult.isSuccessful())
                    {
                        final Handler handler = new Handler(
                                Looper.getMainLooper());
                        // parse off the main thread, report back on it
                        new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    // Any exception is caught below and turned into
                                    // onCourseStructRequestFail, including JSON errors and a
                                    // non-numeric course id rejected by Integer.valueOf.
                                    parseCourse(responseResult.getData());

                                    handler.post(new Runnable()
                                    {

                                        @Override
                                        public void run()
                                        {
                                            mCourseLoaderCallback
                                                    .onCourseStructRequestSucceed(mStoreCourse);
                                        }
                                    });
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                    handler.post(new Runnable()
                                    {

                                        @Override
                                        public void run()
                                        {
                                            mCourseLoaderCallback
                                                    .onCourseStructRequestFail();
                                        }
                                    });
                                }
                            }
                        }).start();
                    }
                    else
                    {
                        mCourseLoaderCallback.onCourseStructRequestFail();
                    }
                }
            }

            // Download progress updates are ignored.
            @Override
            public void onLoading(long total, long current)
            {
            }
        });
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.syrarel.umooc.loader.BaseLoader#handleResponse(java.lang.String)
     */
    @Override
    public boolean handleResponse(String repsonse)
    {
        // Parses the body for the current request kind and returns whether it succeeded. The outer
        // catch turns any exception that escapes a branch, such as unparsable JSON for the course
        // list, into false. A request kind with no branch returns true without reading the body.
        try
        {
            if (mCourseLoaderRequestType == COURSE_LOADER_REQUEST_TYPE_TIMESTAMP_REQUEST)
            {
                // A body rejected by StringUtil.valid fails without any parsing.
                if (StringUtil.valid(repsonse) == false)
                {
                    return false;
                }

                try
                {
                    JSONObject jsonObject = new JSONObject(repsonse);
                    mTimestamp = JsonUtil.getString(jsonObject, "timestamp");
                    // A missing or invalid timestamp field resets mTimestamp to null, so
                    // handleSucceed never reports a partial value.
                    if (StringUtil.valid(mTimestamp) == false)
                    {
                        mTimestamp = null;
                        return false;
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    return false;
                }

            }
            else if (mCourseLoaderRequestType == COURSE_LOADER_REQUEST_TYPE_COURSES_REQUEST)
            {
                // No validity check here: an empty or non-array body makes the JSONArray
                // constructor throw, and the outer catch returns false.
                JSONArray jsonArray = new JSONArray(repsonse);

                ArrayList<StoreCourse> storeCourses = parseMyCoursesDownloadsData(jsonArray);

                // expired courses go to the end of the list
                ArrayList<StoreCourse> overtime = new ArrayList<StoreCourse>();
                ArrayList<StoreCourse> unovertime = new ArrayList<StoreCourse>();
                // Splits the list into two groups and rebuilds it in place, which keeps server
                // order within each group. With A expired, B current and C expired, the result is
                // B, A, C.
                for (StoreCourse course : storeCourses)
                {
                    if (DateUtil.isExpire(course.getLimit()))
                    {
                        overtime.add(course);
                    }
                    else
                    {
                        unovertime.add(course);
                    }
                }

                storeCourses.clear();
                storeCourses.addAll(unovertime);
                storeCourses.addAll(overtime);

                // updateData either adopts or merges into mMyStoreCourses; handleSucceed later
                // reports that field, not this local list.
                updateData(storeCourses);

            }
            else if (mCourseLoaderRequestType == COURSE_LOADER_REQUEST_TYPE_COURSESTRUCT_REQUEST)
            {
                Date now2 = new Date();

                if (StringUtil.valid(repsonse) == false)
                {
                    return false;
                }

                try
                {
                    // Exceptions are printed and swallowed, so this branch returns true even when
                    // the structure fails to parse.
                    parseCourse(repsonse);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else if (mCourseLoaderRequestType == DELETE_BOOKMARKS_REQUEST_TYPE
                    || mCourseLoaderRequestType == DELETE_NOTES_REQUEST_TYPE)
            {
                if (StringUtil.valid(repsonse) == false)
                {
                    return false;
                }
                JSONObject jsonObject = new JSONObject(repsonse);
                String result = JsonUtil.getString(jsonObject, "result");
                // Only the exact result string "error" fails; any other value counts as success.
                if (result.equals("error"))
                {
                    return false;
                }
            }
            else if (mCourseLoaderRequestType == COURSE_LOADER_REQUEST_TYPE_COURSES_PROGRESS)
            {
                if (StringUtil.valid(repsonse) == false)
                {
                    return false;
                }

                try
                {
                    JSONArray jsonArray = new JSONArray(repsonse);
                    // On malformed JSON, the previous progress map stays and the method returns
                    // false.
                    mCouresProgress = courseProgressParser(jsonArray);

                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    return false;
                }
            }

            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Turns each JSON object of the course list into a StoreCourse that is ready for download, and
     * skips entries that have no valid id. The description becomes the introduction, the objective
     * is always empty, and the download and extract paths start empty. An expiry date is always
     * set, falling back to 30 days ahead.
     */
    ArrayList<StoreCourse> parseMyCoursesDownloadsData(JSONArray jsonArray)
            throws JSONException
    {
        ArrayList<StoreCourse> storeCourses = new ArrayList<StoreCourse>();

        for (int index = 0; index < jsonArray.length(); ++index)
        {
            JSONObject jsonObject = jsonArray.getJSONObject(index);

            String code = JsonUtil.getString(jsonObject, "code");
            String description = JsonUtil
                    .getString(jsonObject, "description");
            String author = JsonUtil.getString(jsonObject, "author");
            String copyright = JsonUtil.getString(jsonObject, "copyright");

            String id = JsonUtil.getString(jsonObject, "id");
            if (StringUtil.valid(id) == false)
            {
                continue;
            }

            float price = JsonUtil.getFloat(jsonObject, "price");
            String title = JsonUtil.getString(jsonObject, "title");
            String link = JsonUtil.getString(jsonObject, "link");
            String cover = JsonUtil.getString(jsonObject, "cover");
            String limit = JsonUtil.getString(jsonObject, "limit");
            String structModifyDate = JsonUtil.getString(jsonObject,
                    "structModifyDate");
            int inUCC = JsonUtil.getInt(jsonObject, "inUCC");

            StoreCourse storeCourse = new StoreCourse();

            storeCourse.copyright = copyright;
            storeCourse.author = author;

            // without a valid limit the course expires 30 days from now
            Date limitDate = null;
            // A new formatter is created for each entry. parse(String) reads a leading yyyy-MM-dd
            // and ignores any text after a prefix that matches.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd");
            if (StringUtil.valid(limit) == false)
            {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date());
                // Calendar is lenient by default, so a day past the month's end rolls over: in a
                // 30-day month, day 20 plus 30 is 50, which becomes day 20 of the next month.
                calendar.set(Calendar.DAY_OF_MONTH,
                        calendar.get(Calendar.DAY_OF_MONTH) + 30);
                calendar.getTime();
                limitDate = calendar.getTime();
            }
            else
            {
                try
                {
                    limitDate = simpleDateFormat.parse(limit);
                }
                catch (ParseException e)
                {
                    e.printStackTrace();

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(new Date());
                    calendar.set(Calendar.DAY_OF_MONTH,
                            calendar.get(Calendar.DAY_OF_MONTH) + 30);
                    calendar.getTime();
                    limitDate = calendar.getTime();
                }
            }

            String introduction = description;
            String objective = "";
            int courseType = JsonUtil.getInt(jsonObject, "courseType");
            storeCourse.setCourseType(courseType);
            storeCourse.setInUCC(inUCC);
            // The index is the position in the JSON array, so skipped entries leave gaps: if the
            // second of three entries has no valid id, the indexes are 0 and 2.
            storeCourse.setIndex(index);
            storeCourse.setId(id);
            storeCourse.setTitle(title);
            storeCourse.setCode(code);
            storeCourse.setIntroduction(introduction);
            storeCourse.setObjective(objective);
            storeCourse.setLink(link);
            storeCourse.setPrice(price);
            storeCourse.setCover(cover);
            storeCourse.setStructModifyDate(structModifyDate);
            if (limitDate != null)
            {
                storeCourse.setLimit(limitDate);
            }
            // Every parsed course starts as ready for download; updateData decides whether a
            // cached course keeps its own status instead.
            storeCourse.setStatus(StoreCourse.COURSE_STATUS_READY_FOR_DOWNLOAD);
            storeCourse.setDownload("");
            storeCourse.setExtract("");

            storeCourses.add(storeCourse);
        }

        return storeCourses;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.syrarel.umooc.loader.BaseLoader#handleSucceed()
     */
    @Override
    public void handleSucceed()
    {
        // Dispatches the parsed result to the callback for the current request kind. The
        // timestamp, course-list and progress branches report failure instead when their parsed
        // value is null, so a request that parsed can still reach a fail callback. Nothing is
        // reported when the matching callback is not set.
        if (mCourseLoaderRequestType == COURSE_LOADER_REQUEST_TYPE_TIMESTAMP_REQUEST)
        {
            if (mCourseLoaderCallback != null)
            {
                // mTimestamp is null when the last timestamp parse failed, or when handleDestroy
                // ran after it.
                if (mTimestamp != null)
                {
                    mCourseLoaderCallback
                            .onCoursesListTimestampRequestSucceed(mTimestamp);
                }
                else
                {
                    mCourseLoaderCallback.onCoursesListTimestampRequestFail(null);
                }
            }
        }
        else if (mCourseLoaderRequestType == COURSE_LOADER_REQUEST_TYPE_COURSES_REQUEST)
        {

            if (mCourseLoaderCallback != null)
            {
                if (mMyStoreCourses != null)
                {
                    mCourseLoaderCallback
                            .onCoursesListRequestSucceed(mMyStoreCourses);
                }
                else
                {
                    mCourseLoaderCallback.onCoursesListRequestFail(null);
                }
            }
        }
        else if (mCourseLoaderRequestType == COURSE_LOADER_REQUEST_TYPE_COURSESTRUCT_REQUEST)
        {
            if (mCourseLoaderCallback != null)
            {
                // Reached only when a structure response goes through handleResponse;
                // requestCourseStruct itself calls this callback from its own thread handling.
                mCourseLoaderCallback
                        .onCourseStructRequestSucceed(mStoreCourse);
            }
        }
        else if (mCourseLoaderRequestType == DELETE_BOOKMARKS_REQUEST_TYPE
                || mCourseLoaderRequestType == DELETE_NOTES_REQUEST_TYPE)
        {
            if (mCourseLoaderCallback != null)
            {
                mCourseLoaderCallback.onDeleteNoteOrBookMarkSuccessed();
            }
        }else if (mCourseLoaderRequestType == COURSE_LOADER_REQUEST_TYPE_COURSES_PROGRESS){
            if (mCourseProgresCallback != null){
                // A null map means no progress response has parsed yet, so failure is reported
                // with a null message.
                if (mCouresProgress !=null){
                    mCourseProgresCallback.onCoursesListProgerssSucceed(mCouresProgress);
                    }
                else {
                    mCourseProgresCallback.onCoursesListProgerssFail(null);
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.syrarel.umooc.loader.BaseLoader#handleCancel()
     */
    @Override
    public void handleCancel()
    {

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.syrarel.umooc.loader.BaseLoader#handleFail()
     */
    @Override
    public void handleFail()
    {
        // Entered when the main callback is set, or for a progress request, which reports through
        // the separate progress callback. A progress request with no progress callback reports
        // nothing. Each branch passes a null message.
        if (mCourseLoaderCallback != null
                || mCourseLoaderRequestType == COURSE_LOADER_REQUEST_TYPE_COURSES_PROGRESS)
        {
            if (mCourseLoaderRequestType == COURSE_LOADER_REQUEST_TYPE_TIMESTAMP_REQUEST)
            {
                mCourseLoaderCallback.onCoursesListTimestampRequestFail(null);
            }
            else if (mCourseLoaderRequestType == COURSE_LOADER_REQUEST_TYPE_COURSES_REQUEST)
            {
                mCourseLoaderCallback.onCoursesListRequestFail(null);
            }
            else if (mCourseLoaderRequestType == COURSE_LOADER_REQUEST_TYPE_COURSESTRUCT_REQUEST)
            {
                mCourseLoaderCallback.onCourseStructRequestFail();
            }
            else if (mCourseLoaderRequestType == DELETE_BOOKMARKS_REQUEST_TYPE
                    || mCourseLoaderRequestType == DELETE_NOTES_REQUEST_TYPE)
            {
                mCourseLoaderCallback.onDeleteNoteOrBookMarkFailed();
            }else if (mCourseLoaderRequestType == COURSE_LOADER_REQUEST_TYPE_COURSES_PROGRESS
                    && mCourseProgresCallback != null){
                mCourseProgresCallback.onCoursesListProgerssFail(null);
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.syrarel.umooc.loader.BaseLoader#handleDestroy()
     */
    @Override
    public void handleDestroy()
    {
        // Only the timestamp is cleared; the course list, progress map and current course stay in
        // memory.
        mTimestamp = null;
    }

    /**
     * Maps each element's id to its progress. A later entry with the same id replaces an earlier
     * one: ids 3 and 3 with 0.2 then 0.5 leave 3 mapped to 0.5. An element that is not an object
     * makes getJSONObject throw, which fails the whole parse.
     */
    private HashMap<Integer,Float > courseProgressParser(JSONArray jsonArray) throws JSONException
    {
        HashMap<Integer,Float > CoursesProgress = new HashMap<Integer,Float >();
        for (int index = 0; index < jsonArray.length(); ++index)
        {
            JSONObject jsonObject = jsonArray.getJSONObject(index);

            int id = JsonUtil.getInt(jsonObject, "id");
            float progress = JsonUtil.getFloat(jsonObject, "progress");
                CoursesProgress.put(id,progress);
        }

        return CoursesProgress;
    }

    /**
     * Merges a freshly parsed list into mMyStoreCourses. With no list in memory it first loads the
     * cached one; otherwise it first writes the in-memory list to the cache. If there is still no
     * list, the fresh list becomes it. Otherwise each fresh course is matched by id: a match keeps
     * the cached object and its local state but takes the server's descriptive fields, and an
     * unmatched course is added as is. Cached courses absent from the fresh list are dropped, and
     * the result follows the fresh order.
     */
    private void updateData(ArrayList<StoreCourse> storeCourses)
    {
        if (mMyStoreCourses == null)
        {
            restoreData();
        }
        else
        {
            storeData();
        }

        if (mMyStoreCourses != null)
        {
            synchronized (mMyStoreCourses)
            {
                // merge fresh course data into the cached entries, keeping their local state
                ArrayList<StoreCourse> copyCourseList = new ArrayList<StoreCourse>();
                for (int i = 0; i < storeCourses.size(); ++i)
                {
                    StoreCourse storeCourse = storeCourses.get(i);

                    String id = storeCourse.getId();

                    boolean notMatched = true;
                    for (int j = 0; j < mMyStoreCourses.size(); ++j)
                    {
                        StoreCourse cacheStoreCourse = mMyStoreCourses.get(j);

                        String id_cache = cacheStoreCourse.getId();
                        if (id.equals(id_cache))
                        {
                            cacheStoreCourse.setCover(storeCourse.getCover());
                            cacheStoreCourse.setTitle(storeCourse.getTitle());
                            cacheStoreCourse.setLink(storeCourse.getLink());
                            cacheStoreCourse.setIntroduction(storeCourse
                                    .getIntroduction());
                            cacheStoreCourse.setObjective(storeCourse
                                    .getObjective());
                            cacheStoreCourse
                                    .setLimit(storeCourse.getLimit());
                            cacheStoreCourse.setCourseType(storeCourse.getCourseType());
                            cacheStoreCourse.setInUCC(storeCourse.getInUCC());
                            cacheStoreCourse.setIndex(storeCourse.getIndex());
                            // A cached course still ready for download keeps that status. Status 0
                            // takes the fresh status, which parsing always sets to ready for
                            // download. Any other status becomes COURSE_STATUS_UPDATE when the
                            // server's structModifyDate differs from the cached one, and stays as
                            // it is when they match.
                            if (cacheStoreCourse.getStatus() == StoreCourse.COURSE_STATUS_READY_FOR_DOWNLOAD)
                            {
                            }
                            else if (cacheStoreCourse.getStatus() == 0)
                            {
                                cacheStoreCourse.setStatus(storeCourse
                                        .getStatus());
                            }
                            else
                            {
                                if (cacheStoreCourse
                                        .getStructModifyDate()
                                        .equals(storeCourse.getStructModifyDate()) == false)
                                {
                                    cacheStoreCourse
                                            .setStatus(StoreCourse.COURSE_STATUS_UPDATE);
                                }
                            }
                            // Copied after the comparison above, so the next merge compares
                            // against this server value.
                            cacheStoreCourse
                                    .setStructModifyDate(storeCourse
                                            .getStructModifyDate());

                            notMatched = false;
                            copyCourseList.add(cacheStoreCourse);
                            // Stops at the first id match, so if the cache holds duplicate ids,
                            // only the first copy survives the merge.
                            break;
                        }
                    }
                    if (notMatched)
                    {
                        copyCourseList.add(storeCourse);
                    }
                }
                // Edits the list in place instead of replacing it, so any caller already holding
                // mMyStoreCourses sees the merged contents.
                mMyStoreCourses.clear();
                mMyStoreCourses.addAll(copyCourseList);
            }
        }
        else
        {
            mMyStoreCourses = storeCourses;
        }
        // Persists the merged list under the current user's key.
        storeData();
    }

    /**
     * Replaces the cached course list for mUserId by removing the old entry and then putting the
     * current list. ACache writes it as a serialized object, so StoreCourse and what it holds have
     * to be serializable.
     */
    public synchronized void storeData()
    {
        ACache.get(mContext).remove(
                String.format(COURSE_LIST_STORE_KEY_FORMAT, mUserId));
        ACache.get(mContext).put(
                String.format(COURSE_LIST_STORE_KEY_FORMAT, mUserId),
                mMyStoreCourses);
    }

    /**
     * Replaces mMyStoreCourses with the list cached under mUserId's key, or with null when nothing
     * is stored there.
     */
    @SuppressWarnings("unchecked")
    public synchronized void restoreData()
    {
        mMyStoreCourses = (ArrayList<StoreCourse>) ACache.get(mContext)
                .getAsObject(String.format(COURSE_LIST_STORE_KEY_FORMAT, mUserId));
    }

    /**
     * Rebuilds mStoreCourse's Course from the content JSON, an array of lessons holding sections,
     * pages and items. It keeps the previous course so lesson resource maps can carry over, loads
     * the study and sync records, resets lessons and page counts, then walks the tree to create
     * lesson folders, typed items, resource maps and the page-index map. The last two calls must
     * keep their order, because updateRecord reads back the map that storeZxingMap writes.
     */
    private void parseCourse(String response) throws Exception
    {
        // Read before the lessons of the live Course are replaced below, and only when the course
        // already has a Course.
        Course oldCourse = mStoreCourse.getCourse() == null ? null
                : mStoreCourse.getCloneCourse();
        JSONArray courseJsonArray = new JSONArray(response);
        if (courseJsonArray != null)
        {
            // The course id is trimmed and parsed as an integer; a non-numeric id throws
            // NumberFormatException out of this method.
            List<StudyRecord> studyRecords = StudyRecordDao.getInstance(
                    mContext).getStudyRecordsByCourseID(
                    Integer.valueOf(mStoreCourse.getId().trim()));
            List<StudyRecord> syncRecords = SyncRecordDao.getInstance(mContext)
                    .findByCourseID(Integer.valueOf(mStoreCourse.getId().trim()));
            Course course = mStoreCourse.getCourse();
            course.setId(mStoreCourse.getId());
            course.setLessons(new ArrayList<Lesson>());
            mStoreCourse.setPageSize(0);
            // The cached map is cleared and refilled from scratch, so pages removed from the
            // course lose their entries.
            HashMap<String, String> zxingMap = getZxingMap(mStoreCourse.getId());
            zxingMap.clear();

            if (courseJsonArray != null)
            {
                LogUtil.err("======" + courseJsonArray.length());
                for (int j = 0; j < courseJsonArray.length(); j++)
                {

                    LogUtil.err("======" + j);
                    JSONObject _lessonJsonObj = courseJsonArray.getJSONObject(j);
                    Lesson _lesson = new Lesson();
                    course.getLessons().add(_lesson);
                    _lesson.setIndex(j);
                    // Lesson folders are numbered from 1 with at least two digits: j = 0 gives
                    // lesson-01, j = 9 gives lesson-10 and j = 99 gives lesson-100.
                    String lessonPath = String.format("%s/lesson-%02d",
                            mStoreCourse.getDownload(), j + 1);
                    File file = new File(lessonPath);
                    if (!file.exists())
                    {
                        file.mkdir();
                    }
                    _lesson.setExtract(lessonPath);
                    _lesson.setId(JsonUtil.getString(_lessonJsonObj, "id"));
                    _lesson.setTitle(JsonUtil.getString(_lessonJsonObj, "title"));
                    _lesson.setLessonStatus(JsonUtil.getInt(_lessonJsonObj,
                            "status"));
                    _lesson.setResourceDownloadLink(JsonUtil.getString(_lessonJsonObj, "resourceDownloadLink"));
                    _lesson.setExpireDate(JsonUtil.getDate(_lessonJsonObj,
                            "expireDate"));
                    _lesson.setSections(new ArrayList<LessonSection>());
                    _lesson.setStatus(0);
                    // reuse the resource map of the same lesson from the previous course data
                    if (oldCourse != null && oldCourse.getLessons() != null)
                    {
                        for (int m = 0; m < oldCourse.getLessons().size(); m++)
                        {
                            if (oldCourse.getLessons().get(m).getId()
                                    .equals(_lesson.getId()))
                            {
                                _lesson.setLessonResourceMap(oldCourse
                                        .getLessons().get(m)
                                        .getLessonResourceMap());
                                break;
                            }
                        }
                    }
                    // A lesson that is new, or not found by id in the old course, starts with an
                    // empty resource map.
                    if (_lesson.getLessonResourceMap() == null)
                    {
                        _lesson.setLessonResourceMap(new HashMap<String, String>());
                    }
                    JSONArray lessonSectionsJsonArray = _lessonJsonObj.has("sections") ? _lessonJsonObj
                            .getJSONArray("sections") : null;
                    if (lessonSectionsJsonArray != null)
                    {

                        for (int i = 0; i < lessonSectionsJsonArray.length(); i++)
                        {
                            JSONObject _sectionObj = lessonSectionsJsonArray
                                    .getJSONObject(i);
                            // A section is skipped only when it has an id key whose value is JSON
                            // null; a section with no id key at all is kept. The index is the raw
                            // array position i, so skipped sections leave gaps in section indexes.
                            if (_sectionObj.has("id")
                                    && _sectionObj.isNull("id"))
                            {
                                continue;
                            }
                            LessonSection _section = new LessonSection();

                            _lesson.getSections().add(_section);
                            _section.setTitle(JsonUtil.getString(_sectionObj,
                                    "title"));
                            _section.setIndex(i);
                            _section.setId(JsonUtil
                                    .getInt(_sectionObj, "id"));
                            _section.setPages(new ArrayList<LessonSection>());
                            JSONArray pageJsonArray = _sectionObj.has("pages") ? _sectionObj
                                    .getJSONArray("pages") : null;
                            if (pageJsonArray != null)
                            {
                                for (int k = 0; k < pageJsonArray.length(); k++)
                                {
                                    JSONObject pageObj = pageJsonArray
                                            .getJSONObject(k);
                                    if (pageObj.has("id")
                                            && pageObj.isNull("id"))
                                    {
                                        continue;
                                    }
                                    // Pages are counted at three levels. The store-course total
                                    // was reset to 0 above, and the lesson and section totals
                                    // start on new objects. Skipped pages are not counted.
                                    mStoreCourse.addPageSize();
                                    _lesson.addPageSize();
                                    _section.addPageSize();

                                    LessonSection _page = new LessonSection();
                                    // One resource map per page, shared by all of that page's
                                    // items. It is attached to the page as each item is added, so
                                    // a page with no added items never receives it.
                                    HashMap<String, String> mResourceMap = new HashMap<String, String>();
                                    _section.getPages().add(_page);

                                    _page.setIndex(k);
                                    _page.setId(JsonUtil.getInt(pageObj, "id"));
                                    _page.setTitle(JsonUtil.getString(pageObj,
                                            "title"));
                                    _page.setItems(new ArrayList<LessonSectionItem>());
                                    _page.setPracticeTime(JsonUtil.getInt(
                                            pageObj, "answerTime", -1));
                                    JSONArray itemsArray = pageObj.has("items") ? pageObj
                                            .getJSONArray("items") : null;
                                    if (itemsArray != null)
                                    {
                                        for (int l = 0; l < itemsArray.length(); l++)
                                        {
                                            JSONObject itemJson = itemsArray
                                                    .getJSONObject(l);
                                            // An item is skipped when type or id is present but
                                            // JSON null; the item index l still counts the skipped
                                            // item.
                                            if ((itemJson.has("type") && itemJson
                                                    .isNull("type"))
                                                    || (itemJson.has("id") && itemJson
                                                    .isNull("id")))
                                            {
                                                continue;
                                            }
                                            int type = JsonUtil.getInt(
                                                    itemJson, "type");
                                            int id = JsonUtil.getInt(itemJson,
                                                    "id");
                                            String content = JsonUtil
                                                    .getString(itemJson,
                                                            "content");
                                            LessonSectionItem _item = null;
                                            // page types: 2 content, 3 image, 4 video, 5 audio, 6 practice
                                            if (mStoreCourse.getCourseType() == StoreCourse.COURSE_TYPE_MOOC)
                                            {
                                                // Page type precedence in this switch: practice is
                                                // never overridden, video and audio replace each
                                                // other and image, and image only applies when the
                                                // page is not yet practice, video or audio. Image
                                                // then video leaves VIDEO, and video then audio
                                                // leaves AUDIO. Types 1, 2, 8, 9, 10, 12, 13 and 14
                                                // leave the page type as it is.
                                                switch (type)
                                                {

                                                    case 1:
                                                    case 2:
                                                        _item = new LessonPlainTextItem();

                                                        ((LessonPlainTextItem) _item)
                                                                .setText(content);
                                                        break;
                                                    case 3:

                                                        _item = new LessonImageItem();
                                                        ((LessonImageItem) _item)
                                                                .setImage(StringUtil
                                                                        .replaceNull(content));
                                                        if (_page.getType() != PageType.PRACTICE && _page.getType() != PageType.VIDEO && _page.getType() != PageType.AUDIO)
                                                        {
                                                            _page.setType(PageType.PIC);
                                                        }
                                                        break;
                                                    case 4:
                                                        _item = new LessonLEIVideoItem();
                                                        ((LessonLEIVideoItem) _item)
                                                                .setVideo(StringUtil
                                                                        .replaceNull(content));
                                                        if (_page.getType() != PageType.PRACTICE)
                                                        {
                                                            _page.setType(PageType.VIDEO);
                                                        }
                                                        break;
                                                    case 5:
                                                        _item = new LessonLEIAudioItem();
                                                        ((LessonLEIAudioItem) _item)
                                                                .setAudio(StringUtil
                                                                        .replaceNull(content));
                                                        if (_page.getType() != PageType.PRACTICE)
                                                        {
                                                            _page.setType(PageType.AUDIO);
                                                        }
                                                        break;
                                                    // A practice item marks both its section and its
                                                    // page as practice, and sets the page type to
                                                    // PRACTICE whatever it was. Every question entry,
                                                    // including the first, contributes its
                                                    // subquestionlist entries. The section's practice
                                                    // count is the number of question entries, and a
                                                    // later practice item in the same section overwrites
                                                    // it.
                                                    case 6:
                                                        _section.setIsPracticeSection(true);
                                                        _page.setIsPracticeSection(true);
                                                        _item = new LessonLEIPracticeItem();
                                                        ArrayList<Question> tskQuestions = new ArrayList<Question>();
                                                        Question bigQuestion = null;
                                                        JSONArray questionsJsonArray = itemJson
                                                                .has("questions") ? itemJson.getJSONArray("questions") : null;
                                                        // bigQuestion is set on the item only when a
                                                        // questions array exists; without one the item gets
                                                        // no big question here, and tskQuestions stays
                                                        // empty.
                                                        if (questionsJsonArray != null)
                                                        {
                                                            _section.setPracticeCount(questionsJsonArray.length());
                                                            for (int m = 0; m < questionsJsonArray.length(); m++)
                                                            {
                                                                JSONObject questionObj = questionsJsonArray.getJSONObject(m);
                                                                // Only the first question object fills bigQuestion;
                                                                // later ones are read only for their subquestions.
                                                                if (bigQuestion == null)
                                                                {
                                                                    bigQuestion = new Question();
                                                                    bigQuestion.setQuestionID(JsonUtil.getInt(questionObj, "questionid"));
                                                                    bigQuestion.setContent(JsonUtil.getString(questionObj, "question"));
                                                                    bigQuestion.setScore(JsonUtil.getFloat(questionObj, "score"));
                                                                    bigQuestion.setAnswerJiex(JsonUtil.getString(questionObj, "analysis"));
                                                                    bigQuestion.setDesc(JsonUtil.getString(questionObj, "desc"));
                                                                    bigQuestion.setType(JsonUtil.getInt(questionObj, "type"));
                                                                    bigQuestion.setItems(new ArrayList<QuestionItem>());
                                                                    bigQuestion.setRightAnswer(JsonUtil.getString(questionObj, "answers"));
                                                                    bigQuestion.setLink(JsonUtil.getString(questionObj, "link"));
                                                                    JSONArray qOptionsJsonArray = questionObj
                                                                            .has("options") ? questionObj.getJSONArray("options")
                                                                            : null;
                                                                    if (qOptionsJsonArray != null)
                                                                    {
                                                                        // Options of the top-level question carry their
                                                                        // array position as the second argument: options A
                                                                        // and B become items 0 and 1.
                                                                        for (int n = 0; n < qOptionsJsonArray
                                                                                .length(); n++)
                                                                        {
                                                                            bigQuestion
                                                                                    .getItems()
                                                                                    .add(new QuestionItem(
                                                                                            qOptionsJsonArray
                                                                                                    .getString(n), n));
                                                                        }
                                                                    }
                                                                }

                                                                if (questionObj.has("subquestionlist"))
                                                                {

                                                                    JSONArray _subQuestionListJsonArray = questionObj.getJSONArray("subquestionlist");
                                                                    for (int n = 0; n < _subQuestionListJsonArray.length(); n++)
                                                                    {
                                                                        JSONObject _subQuestionJsonObj = _subQuestionListJsonArray.getJSONObject(n);
                                                                        Question mQuestion = new Question();
                                                                        mQuestion.setQuestionID(JsonUtil.getInt(_subQuestionJsonObj, "questionid"));
                                                                        mQuestion.setContent(JsonUtil.getString(_subQuestionJsonObj, "question"));
                                                                        mQuestion.setScore(JsonUtil.getFloat(_subQuestionJsonObj, "score"));
                                                                        mQuestion.setAnswerJiex(JsonUtil.getString(_subQuestionJsonObj, "analysis"));
                                                                        mQuestion.setType(JsonUtil.getInt(_subQuestionJsonObj, "type"));
                                                                        mQuestion.setItems(new ArrayList<QuestionItem>());
                                                                        mQuestion.setRightAnswer(JsonUtil.getString(_subQuestionJsonObj, "answers"));
                                                                        mQuestion.setLink(JsonUtil.getString(_subQuestionJsonObj, "link"));

                                                                        // Option links are read before the options, so the
                                                                        // option at position i can take link i. Every space
                                                                        // becomes %20, so "a b.mp3" becomes "a%20b.mp3".
                                                                        JSONArray optionsLinkArrays = _subQuestionJsonObj.has("optionsLink") ? _subQuestionJsonObj.getJSONArray("optionsLink") : null;
                                                                        if (optionsLinkArrays != null && optionsLinkArrays.length() > 0)
                                                                        {
                                                                            ArrayList<String> links = new ArrayList<String>();
                                                                            for (int optionsLinkIndex = 0; optionsLinkIndex < optionsLinkArrays.length(); optionsLinkIndex++)
                                                                            {
                                                                                String optionLink = optionsLinkArrays.getString(optionsLinkIndex);
                                                                                if (optionLink != null
                                                                                        && optionLink.indexOf(" ") != -1)
                                                                                {
                                                                                    optionLink = optionLink.replace(" ", "%20");
                                                                                }
                                                                                links.add(optionLink);
                                                                            }
                                                                            mQuestion.setOptionLinks(links);
                                                                        }

                                                                        JSONArray optionsJsonArray = _subQuestionJsonObj
                                                                                .has("options") ? _subQuestionJsonObj
                                                                                .getJSONArray("options") : null;
                                                                        if (optionsJsonArray != null)
                                                                        {
                                                                            for (int i1 = 0; i1 < optionsJsonArray
                                                                                    .length(); i1++)
                                                                            {
                                                                                QuestionItem questionItem = (new QuestionItem(
                                                                                        optionsJsonArray
                                                                                                .getString(i1),
                                                                                        i1));
                                                                                // An option beyond the number of links gets no link:
                                                                                // with three options and two links, the third option
                                                                                // has none.
                                                                                if (mQuestion.getOptionLinks() != null
                                                                                        && mQuestion.getOptionLinks().size() > i1)
                                                                                {
                                                                                    questionItem.setLink(mQuestion.getOptionLinks().get(i1));
                                                                                }
                                                                                mQuestion.getItems().add(questionItem);
                                                                            }
                                                                        }
                                                                        // For type 23, subquestions go only into
                                                                        // bigQuestion's own children; for any other type
                                                                        // each also goes into the flat tskQuestions list.
                                                                        if (bigQuestion.getType() == 23)
                                                                        {
                                                                            bigQuestion.getChildQuestions().add(mQuestion);
                                                                        }
                                                                        else
                                                                        {
                                                                            tskQuestions.add(mQuestion);
                                                                            bigQuestion.getChildQuestions().add(mQuestion);
                                                                        }
                                                                    }
                                                                }
                                                                // For type 23, after each question entry a new
                                                                // question copying bigQuestion's fields and given
                                                                // its child list is appended to tskQuestions, and
                                                                // bigQuestion's children are then set to
                                                                // tskQuestions. With one question entry holding two
                                                                // subquestions, tskQuestions ends as one question
                                                                // with those two children, and bigQuestion's
                                                                // children become that one-element list.
                                                                if (bigQuestion.getType() == 23)
                                                                {
                                                                    Question newQuestion = new Question();
                                                                    newQuestion.setChildQuestions(bigQuestion.getChildQuestions());
                                                                    newQuestion.setLink(bigQuestion.getLink());
                                                                    newQuestion.setId(bigQuestion.getId());
                                                                    newQuestion.setType(bigQuestion.getType());
                                                                    newQuestion.setTotalTime(bigQuestion.getTotalTime());
                                                                    newQuestion.setTitle(bigQuestion.getTitle());
                                                                    newQuestion.setScore(bigQuestion.getScore());
                                                                    newQuestion.setDesc(bigQuestion.getDesc());
                                                                    tskQuestions.add(newQuestion);
                                                                    bigQuestion.setChildQuestions(tskQuestions);
                                                                }
                                                            }
                                                            ((LessonLEIPracticeItem) _item)
                                                                    .setBigQuestion(bigQuestion);
                                                        }
                                                        ((LessonLEIPracticeItem) _item)
                                                                .setTskQuestions(tskQuestions);
                                                        _page.setType(PageType.PRACTICE);
                                                        break;
                                                    // Types 8 and 12 are handled the same way: an HTML
                                                    // item with the content string as its URL.
                                                    case 8:
                                                        _item = new LessonHtmlItem();

                                                        ((LessonHtmlItem) _item)
                                                                .setHtmlUrl(content);
                                                        break;
                                                    case 9:
                                                        _item = new LessonFlashItem();
                                                        ((LessonFlashItem) _item)
                                                                .setFlashUrl(content);
                                                        break;
                                                    // File items also read filename and size from the
                                                    // item object itself, not from content.
                                                    case 10:
                                                        _item = new LessonFileItem();
                                                        ((LessonFileItem) _item)
                                                                .setFileUrl(StringUtil
                                                                        .replaceNull(content));
                                                        ((LessonFileItem) _item).fileName = JsonUtil
                                                                .getString(itemJson,
                                                                        "filename");
                                                        ((LessonFileItem) _item).size = JsonUtil
                                                                .getInt(itemJson,
                                                                        "size");
                                                        break;
                                                    case 12:
                                                        _item = new LessonHtmlItem();
                                                        ((LessonHtmlItem) _item)
                                                                .setHtmlUrl(content);
                                                        break;
                                                    // The role-play item is parsed from the pageRole
                                                    // object written back out as a string; without
                                                    // pageRole, _item stays null and the item is skipped
                                                    // below.
                                                    case 13:
                                                        JSONObject pageRoleJsonObject = itemJson
                                                                .has("pageRole") ? itemJson
                                                                .getJSONObject("pageRole") : null;
                                                        if (pageRoleJsonObject != null)
                                                        {
                                                            _item = LessonLEIRolePlayItem.parseJson(pageRoleJsonObject
                                                                    .toString());
                                                        }
                                                        break;

                                                    // Parsed from the content string; if parseJson
                                                    // returns null, the check after the switch skips the
                                                    // item.
                                                    case 14:
                                                        _item = LessonLEIAudioTextItem
                                                                .parseJson(content);
                                                        break;
                                                    // Unknown item types are skipped. This continue
                                                    // moves on to the next item, since a switch is not a
                                                    // target for continue.
                                                    default:
                                                        continue;

                                                }

                                                if (_item == null)
                                                {
                                                    continue;
                                                }
                                            }
                                            else if (mStoreCourse
                                                    .getCourseType() == StoreCourse.COURSE_TYPE_SCOORM)
                                            {
                                                // For this course type, CourseParser builds the item
                                                // from the page and content. The page type is then
                                                // adjusted by item type: 3 gives PIC and 4 gives
                                                // VIDEO under the same precedence as the first
                                                // branch, 6 and 11 always set PRACTICE, and any
                                                // other type gives TEXT unless the page is already
                                                // practice, video or audio.
                                                CourseParser courseParser = new CourseParser();
                                                _item = courseParser
                                                        .parseCourse(_page,
                                                                content);
                                                if (_item == null)
                                                {
                                                    continue;
                                                }
                                                else
                                                {
                                                    switch (type)
                                                    {
                                                        case 3:
                                                            if (_page
                                                                    .getType() != PageType.PRACTICE && _page.getType() != PageType.VIDEO && _page.getType() != PageType.AUDIO)
                                                            {
                                                                _page.setType(PageType.PIC);
                                                            }
                                                            break;
                                                        case 4:
                                                            if (_page
                                                                    .getType() != PageType.PRACTICE)
                                                            {
                                                                _page.setType(PageType.VIDEO);
                                                            }
                                                            break;
                                                        case 6:
                                                            _page.setType(PageType.PRACTICE);
                                                            break;
                                                        case 11:
                                                            _page.setType(PageType.PRACTICE);
                                                            break;
                                                        default:
                                                            if (_page.getType() != PageType.PRACTICE && _page.getType() != PageType.VIDEO && _page.getType() != PageType.AUDIO)
                                                            {
                                                                _page.setType(PageType.TEXT);
                                                            }
                                                            break;
                                                    }
                                                }

                                            }
                                            // Each non-null resource URL is registered in the
                                            // lesson map, keeping any value already there, and
                                            // copied with that value into the page map. A value
                                            // carried over from the old course's lesson map
                                            // reaches the page map; a URL seen for the first time
                                            // is stored with null in both maps.
                                            ArrayList<String> resources = _item
                                                    .getResources();
                                            if (resources != null)
                                            {
                                                for (String res : resources)
                                                {
                                                    if (res == null)
                                                    {
                                                        continue;
                                                    }

                                                    if (!_lesson
                                                            .getLessonResourceMap()
                                                            .containsKey(
                                                                    StringUtil
                                                                            .replaceNull(res)))
                                                    {
                                                        _lesson.getLessonResourceMap()
                                                                .put(StringUtil
                                                                        .replaceNull(res),
                                                                        null);
                                                        mResourceMap.put(
                                                                StringUtil
                                                                        .replaceNull(res),
                                                                null);
                                                    }
                                                    else
                                                    {
                                                        mResourceMap
                                                                .put(StringUtil
                                                                                .replaceNull(res),
                                                                        _lesson.getLessonResourceMap()
                                                                                .get(StringUtil
                                                                                        .replaceNull(res)));
                                                    }
                                                }
                                            }
                                            // The id comes from the JSON item, and the index is
                                            // its array position l, which counts skipped items
                                            // too.
                                            _item.setId(id);
                                            _item.setIndex(l);
                                            _page.setResourceMap(mResourceMap);
                                            _page.getItems().add(_item);
                                        }
                                    }
                                    // Records where each page sits. The key is built by
                                    // ApplicationUtil.getPageErWeiMaKey from the course id and
                                    // page id, and the value is
                                    // courseId-lessonIndex-sectionIndex-pageIndex: course 7,
                                    // lesson 0, section 2, page 1 gives 7-0-2-1.
                                    String _idKey = ApplicationUtil.getPageErWeiMaKey(mStoreCourse.getId(), _page.getId() + "");
                                    String _indexValue = String.format("%s-%s-%s-%s", mStoreCourse.getId(), _lesson.getIndex(), _section.getIndex(), _page.getIndex());
                                    zxingMap.put(_idKey, _indexValue);
                                }
                            }
                        }
                    }

                }
            }
            // Must run before updateRecord, which reads this map back from the cache to decide
            // which records to keep.
            storeZxingMap(mStoreCourse.getId(), zxingMap);
            updateRecord(course, studyRecords, syncRecords);
        }
    }

    /**
     * Adds remoteUrl with a null value unless the URL is null or already present; existing values
     * are left untouched.
     */
    private void putResource(String remoteUrl, HashMap mResourceMap)
    {
        if (remoteUrl != null
                && mResourceMap.containsKey(remoteUrl) == false)
        {
            mResourceMap.put(remoteUrl, null);
        }
    }

    /**
     * Each list is filtered by looking up ApplicationUtil.getPageErWeiMaKey(course id, page id) in
     * the map that parseCourse has just stored. A null list is skipped, and a DAO delete call is
     * made only when at least one record has no matching page.
     */
    private void updateRecord(Course course, List<StudyRecord> studyRecords, List<StudyRecord> syncRecords)
    {
        // drop records of pages that no longer exist in the course
        HashMap<String, String> pages = getZxingMap(course.getId());
        if (studyRecords != null)
        {
            List<StudyRecord> delStudyRecords = new ArrayList<StudyRecord>();
            for (StudyRecord record : studyRecords)
            {
                if (pages.containsKey(ApplicationUtil.getPageErWeiMaKey(course.getId(), record.getPageID() + "")) == false)
                {
                    delStudyRecords.add(record);
                }

            }
            if (delStudyRecords.size() > 0)
            {
                StudyRecordDao.getInstance(mContext).delStudyRecords(
                        delStudyRecords);
            }
        }
        if (syncRecords != null)
        {
            List<StudyRecord> delStudyRecords = new ArrayList<StudyRecord>();
            for (StudyRecord record : syncRecords)
            {
                if (pages.containsKey(ApplicationUtil.getPageErWeiMaKey(course.getId(), record.getPageID() + "")) == false)
                {
                    delStudyRecords.add(record);
                }

            }
            if (delStudyRecords.size() > 0)
            {
                SyncRecordDao.getInstance(mContext).deleteSyncSuccessedRecords(delStudyRecords);
            }
        }
    }

    /**
     * 获取二维码对应的map
     *
     * @param courseID
     * @return map_key:ApplicationUtil.getPageErWeiMaKey(courseID, pageID),value:courseID-lessonIndex-sectionIndex-pageIndex
     */
    @SuppressWarnings("unchecked")
    public HashMap<String, String> getZxingMap(String courseID)
    {
        // The cache key combines the current account's user id with the course id, so each user
        // has a separate map for each course. The user id is formatted with %d, so getUserId must
        // return an integer type or String.format throws. A missing entry yields a new empty map,
        // never null.
        HashMap<String, String> mErWeiMaMap = (HashMap<String, String>) ACache
                .get(mContext)
                .getAsObject(
                        String.format("zxing_userID=%d_courseID=%s", ManagerFactory.managerFactory().accountManager()
                                .getUserId(), courseID));
        if (mErWeiMaMap == null)
        {
            mErWeiMaMap = new HashMap<String, String>();
        }
        return mErWeiMaMap;
    }

    /**
     * Must build its key the same way as getZxingMap, or updateRecord would read a different
     * entry. The old entry is removed before the new map is put.
     */
    @SuppressWarnings("unchecked")
    public void storeZxingMap(String courseID, HashMap<String, String> value)
    {
        String key = String.format("zxing_userID=%d_courseID=%s", ManagerFactory.managerFactory().accountManager()
                .getUserId(), courseID);
        ACache.get(mContext).remove(key);
        ACache.get(mContext).put(key, value);
    }

}
