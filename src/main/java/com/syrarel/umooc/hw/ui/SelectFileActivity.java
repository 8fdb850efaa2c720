/*
 * Lets the user pick one file from device storage and hands its path back to the caller. onCreate
 * reads the caller's preselected paths and a semicolon-separated pattern list, hides tabs whose
 * patterns are absent and picks the first remaining tab. Once storage access holds, start queries
 * FileCategoryHelper for that tab's categories, fetchCursor turns the rows into FileInfo objects
 * in fileInfoList, and queryMatched sorts them into mChilds and shows the matching view. Three
 * adapters read mChilds and mark rows found in mSelectedFiles: an expandable list for documents
 * and media, a grid for pictures and a flat list for archives. A tab tap through onClick clears
 * fileInfoList and runs start again, and the header's right button returns mSelectedFiles under
 * "selectFiles" with RESULT_OK.
 */
package com.syrarel.umooc.hw.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mivatro.uilib.common.PermisstionStorageDialogView;
import com.syrarel.core.utils.PermissionCheckUtils;
import com.syrarel.dongcai.R;
import com.syrarel.files.FileCategoryHelper;
import com.syrarel.files.FileInfo;
import com.syrarel.files.FileManager;
import com.syrarel.files.FileSortHelper;
import com.syrarel.umooc.activity.BaseActivity;
import com.syrarel.umooc.message.utils.CommonUtils;
import com.syrarel.umooc.util.FileUtil;
import com.syrarel.umooc.util.ViewUtil;
import com.syrarel.umooc.view.GenericHeaderView;
import com.syrarel.umooc.widget.MyDialog;
import com.syrarel.umooctea.activity.BrowswerActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Receives queryMatched and queryFinished as a FileManager.OnFileSetUpdated, and tab taps through
 * onClick, because onCreate passes the activity itself to each tab's setOnClickListener.
 */
public class SelectFileActivity extends BaseActivity implements FileManager.OnFileSetUpdated {
    private GenericHeaderView mHeaderView;
    private RelativeLayout mWord, mMedia, mPic, mZip;
    private ExpandableListView mExpandListView;
    private GridView mImageGridView;
    private ListView mZipListView;
    private BaseAdapter mGridViewAdapter, mZipListViewAdapter;
    private MyExpandAdapter mAdapter;
    /**
     * Paths currently checked. The caller's set replaces it when "selectFiles" is passed in, and
     * it is what the right header button returns.
     */
    private HashSet<String> mSelectedFiles = new HashSet<String>();
    /**
     * The tab view currently selected; onClick compares against it to skip repeated taps and to
     * clear its selected state.
     */
    private View mPreSelectedView;
    /**
     * Tab kind that start and queryMatched branch on; it stays WORD until onCreate or onClick
     * picks another.
     */
    private FileManager.FileFilter mType = FileManager.FileFilter.WORD;
    /**
     * Rows read from the cursors by fetchCursor. It is only appended to, so onClick clears it
     * before each new query.
     */
    private List<FileInfo> fileInfoList = new ArrayList<FileInfo>();
    /**
     * Group headers of the expandable list, filled by addWordGroup or addMedia in the same order
     * in which queryMatched fills mChilds.
     */
    private List<String> mGroups = new ArrayList<String>();
    /**
     * One list per group. The grid and the archive list read only index 0, which queryMatched
     * fills with the single bucket for those tabs.
     */
    private List<List<FileInfo>> mChilds = new ArrayList<List<FileInfo>>();
    private FileCategoryHelper fileCategoryHelper;
    /**
     * Pattern lists per tab, matched by substring in onCreate; each entry ends in a semicolon.
     */
    private String mWordType = "*.doc;*.docx;*.xls;*.xlsx;*.pptx;*.ppt;*.pdf;*.txt;";
    private String mAudioType = "*.mp3;*.mov;";
    private String mVideoType = "*.mp4;*.avi;*.mov;*.flv;*.rmvb;*.mpg;";
    private String mZipType = "*.zip;*.rar;";
    private String mPicType = "*.jpg;*.jpeg;*.png;*.gif;";
    private boolean isWord = false, isAudio = false, isVideo = false, isZip = false, isPic = false;
    /**
     * Raw "type" extra; null or "*" leaves every tab visible.
     */
    private String mFileType;
    private MyDialog myDialog;

    /**
     * Builds the header, the tabs and the three list views, and decides which tabs to show from
     * the "type" extra. It then loads files at once if storage access is already valid, or asks
     * for that access first.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_selectfile);
        fileCategoryHelper = new FileCategoryHelper(this);
        mHeaderView = (GenericHeaderView) findViewById(R.id.generic_header_view);
        mHeaderView.setTitle(R.string.text_choose_file_upload);
        mHeaderView.showBackButton();
        mHeaderView.rightButton().setBackground(null);
        mHeaderView.setRightButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is returned even when it is empty; the button shows text only
                // while at least one path is selected.
                Intent intent = new Intent();
                intent.putExtra("selectFiles", mSelectedFiles);
                setResult(RESULT_OK, intent);
                finish();
            }
        });


        // The "selectFiles" extra is cast unchecked to HashSet<String>, so the caller must pass
        // that type.
        Serializable ser = getIntent().getSerializableExtra("selectFiles");
        mFileType = getIntent().getStringExtra("type");

        if (ser != null) {
            mSelectedFiles = (HashSet<String>) ser;
            if (mSelectedFiles.size() > 0)
                mHeaderView.setRightButtonText(getString(R.string.comfirm));
            else
                mHeaderView.setRightButtonText("");
        }


        mWord = (RelativeLayout) findViewById(R.id.tab1);
        mMedia = (RelativeLayout) findViewById(R.id.tab2);
        mPic = (RelativeLayout) findViewById(R.id.tab3);
        mZip = (RelativeLayout) findViewById(R.id.tab4);

        mWord.setOnClickListener(this);
        mMedia.setOnClickListener(this);
        mZip.setOnClickListener(this);
        mPic.setOnClickListener(this);

        // Each pattern is tested with contains against every tab list, so it turns on every tab
        // whose list holds it. For example, *.mov sets both isAudio and isVideo, and the single
        // Media tab covers both.
        if (mFileType != null && !mFileType.equals("*")) {
            String[] split = mFileType.split(";");
            for (String s : split) {
                if (mWordType.contains(s))
                    isWord = true;
                if (mAudioType.contains(s))
                    isAudio = true;
                if (mVideoType.contains(s))
                    isVideo = true;
                if (mZipType.contains(s))
                    isZip = true;
                if (mPicType.contains(s))
                    isPic = true;
            }
            // Tabs are considered in the order Word, Media, Zip, Pic. The first visible one
            // becomes current because later branches only act while mPreSelectedView is still
            // null. For type "*.zip;*.png;", Word and Media are hidden, Zip becomes current and
            // Pic stays visible.
            if (!isWord) {
                mWord.setVisibility(View.GONE);
            } else {
                addWordGroup();
                mWord.setSelected(true);
                mPreSelectedView = mWord;
                mType = FileManager.FileFilter.WORD;
            }
            if (!isAudio && !isVideo) {
                mMedia.setVisibility(View.GONE);
            } else {
                if (mPreSelectedView == null) {
                    // Group headers are needed only by the expandable list, so they are set only
                    // for Word or Media; Zip and Pic use flat views.
                    addMedia();
                    mPreSelectedView = mMedia;
                    mMedia.setSelected(true);
                    mType = FileManager.FileFilter.MEDIA;
                }
            }
            if (!isZip) {
                mZip.setVisibility(View.GONE);
            } else {
                if (mPreSelectedView == null) {
                    mPreSelectedView = mZip;
                    mZip.setSelected(true);
                    mType = FileManager.FileFilter.ZIP;
                }
            }
            if (!isPic) {
                mPic.setVisibility(View.GONE);
            } else {
                if (mPreSelectedView == null) {
                    mPreSelectedView = mPic;
                    mPic.setSelected(true);
                    mType = FileManager.FileFilter.PICTURE;
                }
            }
            // When no pattern matched any tab, the Zip tab is made visible again and becomes the
            // default, so the screen is not left without a tab.
            if (!isPic && !isAudio && !isVideo && !isWord && !isZip) {
                mZip.setVisibility(View.VISIBLE);
                if (mPreSelectedView == null) {
                    mPreSelectedView = mZip;
                    mZip.setSelected(true);
                    mType = FileManager.FileFilter.ZIP;
                }
            }
        } else {
            // Without a pattern filter all four tabs stay visible and Word is the default; mType
            // already holds WORD from its initializer.
            mWord.setSelected(true);
            mPreSelectedView = mWord;
            addWordGroup();
        }


        mExpandListView = (ExpandableListView) findViewById(R.id.selectfile_expandableListView);
        mAdapter = new MyExpandAdapter();
        mExpandListView.setGroupIndicator(null);
        mExpandListView.setAdapter(mAdapter);

        // Tapping an unchecked file clears the set first, so at most one path is selected after
        // any tap; tapping the checked file empties the set.
        mExpandListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // groupPosition indexes mChilds in the same order as mGroups.
                String filepath = mChilds.get(groupPosition).get(childPosition).filePath;
                if (mSelectedFiles.contains(filepath))
                    mSelectedFiles.remove(filepath);
                else {
                    mSelectedFiles.clear();
                    mSelectedFiles.add(filepath);
                }

                if (mSelectedFiles.size() > 0) {
                    mHeaderView.setRightButtonText(getString(R.string.comfirm));
                } else {
                    mHeaderView.setRightButtonText("");
                }
                mAdapter.notifyDataSetChanged();
                // Returning true marks the click as handled.
                return true;
            }
        });

        mImageGridView = (GridView) findViewById(R.id.selectfile_gridview);
        mGridViewAdapter = new ImageGridViewAdapter();
        mImageGridView.setAdapter(mGridViewAdapter);
        mImageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Pictures sit in mChilds index 0, so the grid position indexes that list
                // directly.
                String filepath = mChilds.get(0).get(position).filePath;
                if (mSelectedFiles.contains(filepath))
                    mSelectedFiles.remove(filepath);
                else {
                    mSelectedFiles.clear();
                    mSelectedFiles.add(filepath);
                }

                if (mSelectedFiles.size() > 0) {
                    mHeaderView.setRightButtonText(getString(R.string.comfirm));
                } else {
                    mHeaderView.setRightButtonText("");
                }
                mGridViewAdapter.notifyDataSetChanged();
            }
        });

        mZipListView = (ListView) findViewById(R.id.zip_listview);
        mZipListViewAdapter = new ZipListViewAdapter();
        mZipListView.setAdapter(mZipListViewAdapter);
        mZipListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Archives also sit in mChilds index 0, in the order used by ZipListViewAdapter.
                String filepath = mChilds.get(0).get(position).filePath;

                if (mSelectedFiles.contains(filepath))
                    mSelectedFiles.remove(filepath);
                else {
                    mSelectedFiles.clear();
                    mSelectedFiles.add(filepath);
                }

                if (mSelectedFiles.size() > 0) {
                    mHeaderView.setRightButtonText(getString(R.string.comfirm));
                } else {
                    mHeaderView.setRightButtonText("");
                }
                mZipListViewAdapter.notifyDataSetChanged();
            }
        });


        // Request code 100 is checked again in onRequestPermissionsResult, which runs start when
        // access is granted.
        if (!PermissionCheckUtils.storageValid()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
            }
        } else
            start();


    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            // An empty grantResults array counts as a denial and shows the explanation dialog.
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                start();
            } else {
                showDialog();
            }

        }

    }

    /**
     * Builds the permission dialog once and later only shows it again if it is hidden, so repeated
     * denials reuse the same dialog.
     */
    private void showDialog() {
        if (myDialog == null) {
            PermisstionStorageDialogView permisstionStorageDialogView = new PermisstionStorageDialogView(SelectFileActivity.this);
            myDialog = CommonUtils.getAttendanceDialog(SelectFileActivity.this, -1, permisstionStorageDialogView);
            myDialog.show();
            permisstionStorageDialogView.setOperationListener(new PermisstionStorageDialogView.IOperationListener() {
                @Override
                public void onCloseClick() {
                    myDialog.dismiss();
                }

                @Override
                public void onLookSettingClick() {
                    // Opens the help page in the in-app browser activity.
                    BrowswerActivity.navSelf(SelectFileActivity.this, "http://help.example/?p=4264");
                }
            });
        } else {
            if (!myDialog.isShowing()) {
                myDialog.show();
            }
        }
    }


    /**
     * Lists the files of the selected tab, at the first load and on each tab tap: queries the
     * categories of mType, then queryMatched buckets the rows according to mType. Media puts Video
     * and Music rows into the same list; queryMatched splits them again through
     * FileUtil.isAudioFile and isVideoFile.
     */
    private void start() {
        // Paired with the hideProgressDialog call at the end of queryMatched.
        showProgressDialog();
        FileCategoryHelper.FileCategory[] categories;
        // Maps the tab to the categories to query: Media queries both Video and Music, and Word
        // falls to Doc.
        if (mType == FileManager.FileFilter.MEDIA) {
            categories = new FileCategoryHelper.FileCategory[]{FileCategoryHelper.FileCategory.Video, FileCategoryHelper.FileCategory.Music};
        } else if (mType == FileManager.FileFilter.ZIP) {
            categories = new FileCategoryHelper.FileCategory[]{FileCategoryHelper.FileCategory.Zip};
        } else if (mType == FileManager.FileFilter.PICTURE) {
            categories = new FileCategoryHelper.FileCategory[]{FileCategoryHelper.FileCategory.Picture};
        } else {
            categories = new FileCategoryHelper.FileCategory[]{FileCategoryHelper.FileCategory.Doc};
        }
        for (FileCategoryHelper.FileCategory category : categories) {
            // Each category's rows come sorted by date; every cursor is read completely and closed
            // before the next query.
            Cursor cursor = fileCategoryHelper.query(category, FileSortHelper.SortMethod.date);
            fetchCursor(cursor);
            cursor.close();
        }
        // queryMatched runs synchronously here rather than waiting for a FileManager callback.
        queryMatched();
    }

    /**
     * Required by OnFileSetUpdated; there is nothing to do because start calls queryMatched
     * itself.
     */
    @Override
    public void queryFinished() {
    }

    /**
     * Rebuilds mChilds from fileInfoList for mType, shows the one view for that tab and hides the
     * other two. It then closes the progress dialog and refreshes each adapter that exists.
     */
    @Override
    public void queryMatched() {
        if (mType == FileManager.FileFilter.WORD) {

            // The bucket order here must match the headers added by addWordGroup.
            mChilds.clear();
            List<FileInfo> wordList = new ArrayList<FileInfo>();
            List<FileInfo> pptList = new ArrayList<FileInfo>();
            List<FileInfo> pdfList = new ArrayList<FileInfo>();
            List<FileInfo> excelList = new ArrayList<FileInfo>();
            mChilds.add(wordList);
            mChilds.add(pptList);
            mChilds.add(pdfList);
            mChilds.add(excelList);

            for (int i = 0; i < fileInfoList.size(); i++) {
                FileInfo fileInfo = fileInfoList.get(i);
                String filename = fileInfo.fileName;
                // The extension is the text after the last dot, lowercased: Report.PDF gives pdf.
                // A name with no dot yields the whole name, since lastIndexOf returns -1 and the
                // substring starts at 0.
                String key = filename.substring(filename.lastIndexOf(".") + 1).toLowerCase();

                // Only these extensions are bucketed; other names returned by the Doc query, such
                // as txt files, appear in no group.
                if ("doc".equals(key) || "docx".equals(key)) {
                    wordList.add(fileInfo);
                } else if ("ppt".equals(key) || "pptx".equals(key)) {
                    pptList.add(fileInfo);
                } else if ("pdf".equals(key)) {
                    pdfList.add(fileInfo);
                } else if ("xls".equals(key) || "xlsx".equals(key)) {
                    excelList.add(fileInfo);
                }
            }

            mZipListView.setVisibility(View.GONE);
            mImageGridView.setVisibility(View.GONE);
            mExpandListView.setVisibility(View.VISIBLE);

        } else if (mType == FileManager.FileFilter.MEDIA) {

            // Audio goes to index 0 and video to index 1, matching the header order of addMedia.
            mChilds.clear();
            List<FileInfo> audioList = new ArrayList<FileInfo>();
            List<FileInfo> movieList = new ArrayList<FileInfo>();
            mChilds.add(audioList);
            mChilds.add(movieList);

            for (int i = 0; i < fileInfoList.size(); i++) {
                FileInfo fileInfo = fileInfoList.get(i);
                String filename = fileInfo.fileName;
                // Audio is tested first, so a name that FileUtil treats as both audio and video
                // lands only in the audio group.
                if (FileUtil.isAudioFile(filename)) {
                    audioList.add(fileInfo);
                } else if (FileUtil.isVideoFile(filename)) {
                    movieList.add(fileInfo);
                }
            }

            mZipListView.setVisibility(View.GONE);
            mImageGridView.setVisibility(View.GONE);
            mExpandListView.setVisibility(View.VISIBLE);
        } else if (mType == FileManager.FileFilter.PICTURE) {
            // Only names FileUtil accepts as images enter the single picture bucket.
            mChilds.clear();
            List<FileInfo> imageList = new ArrayList<FileInfo>();
            mChilds.add(imageList);

            for (int i = 0; i < fileInfoList.size(); i++) {
                FileInfo fileInfo = fileInfoList.get(i);
                String filename = fileInfo.fileName;
                if (FileUtil.isImageFile(filename)) {
                    imageList.add(fileInfo);
                }
            }

            mZipListView.setVisibility(View.GONE);
            mImageGridView.setVisibility(View.VISIBLE);
            mExpandListView.setVisibility(View.GONE);
        } else if (mType == FileManager.FileFilter.ZIP) {

            mChilds.clear();
            List<FileInfo> zipList = new ArrayList<FileInfo>();
            mChilds.add(zipList);

            for (int i = 0; i < fileInfoList.size(); i++) {
                FileInfo fileInfo = fileInfoList.get(i);
                String filename = fileInfo.fileName;
                // Same extension rule as the Word branch: only zip and rar names are kept.
                String key = filename.substring(filename.lastIndexOf(".") + 1).toLowerCase();

                if ("zip".equals(key) || "rar".equals(key)) {
                    zipList.add(fileInfo);
                }
            }

            mZipListView.setVisibility(View.VISIBLE);
            mImageGridView.setVisibility(View.GONE);
            mExpandListView.setVisibility(View.GONE);
        }
        hideProgressDialog();

        // Each adapter is null-checked before it is refreshed, since this callback can run before
        // onCreate has created them.
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();

        if (mGridViewAdapter != null)
            mGridViewAdapter.notifyDataSetChanged();

        if (mZipListViewAdapter != null)
            mZipListViewAdapter.notifyDataSetChanged();
    }

    /**
     * These labels must stay in the same order as the lists that queryMatched adds to mChilds for
     * WORD.
     */
    private void addWordGroup() {
        mGroups.clear();
        mGroups.add("WORD");
        mGroups.add("PPT");
        mGroups.add("PDF");
        mGroups.add("EXCEL");
    }

    /**
     * Index 0 is the audio header and index 1 the video header, matching the Media branch of
     * queryMatched.
     */
    private void addMedia() {
        mGroups.clear();
        mGroups.add("MP3(MP3/MOV)");
        mGroups.add(getString(R.string.video_type));
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // A tap on the tab that is already current does nothing, so the files are not queried
        // again.
        if (mPreSelectedView != null && mPreSelectedView == view)
            return;

        if (mPreSelectedView != null)
            mPreSelectedView.setSelected(false);

        view.setSelected(true);
        mPreSelectedView = view;

        // Cleared so that rows of the previous tab do not mix with the new query, because
        // fetchCursor only appends.
        fileInfoList.clear();
        if (view == mWord) {
            mType = FileManager.FileFilter.WORD;
            addWordGroup();
        } else if (view == mMedia) {
            mType = FileManager.FileFilter.MEDIA;
            addMedia();
        } else if (view == mZip) {
            mType = FileManager.FileFilter.ZIP;
        } else if (view == mPic) {
            mType = FileManager.FileFilter.PICTURE;
        }
        start();
    }

    /**
     * Appends one FileInfo per row, reading column 0 as the id, 1 as the path, 2 as the size and 3
     * as the modified date. A null or empty cursor adds nothing.
     */
    private void fetchCursor(Cursor cursor) {
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String filePath = cursor.getString(1);

                FileInfo fileInfo = new FileInfo();
                String[] strings = filePath.split("/");
                // The name is the last path segment: /sdcard/Download/a.pdf gives a.pdf.
                String fileName = strings[strings.length - 1];
                fileInfo.filePath = filePath;
                fileInfo.fileName = fileName;
                fileInfo.dbId = cursor.getLong(0);
                fileInfo.fileSize = cursor.getLong(2);
                fileInfo.ModifiedDate = cursor.getLong(3);

                fileInfoList.add(fileInfo);
            }
        }
    }


    /**
     * View holders keep the looked-up child views of a recycled row in its tag, so the adapters
     * skip findViewById on reuse.
     */
    class GroupHolder {
        ImageView group_icon, foldview;
        TextView group_name;
    }

    class ChildHolder {
        TextView tv_name;
        ImageView rightview;

    }

    class ImageHolder {
        ImageView imageView;
        ImageView checkImageView;
    }

    /**
     * Backs the expandable list: group headers come from mGroups and children from mChilds at the
     * same index.
     */
    class MyExpandAdapter extends BaseExpandableListAdapter {

        /**
         * Ids are stable because group ids equal positions.
         */
        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            ChildHolder childHolder;
            // A new row is inflated only when there is no recycled view; otherwise the cached
            // holder is taken from the tag.
            if (convertView == null) {
                convertView = ViewUtil.inflate(
                        SelectFileActivity.this.getBaseContext(),
                        null, R.layout.selectfile_child_item);
                childHolder = new ChildHolder();
                childHolder.tv_name = (TextView) convertView.findViewById(R.id.selectfile_child_textview);
                childHolder.rightview = (ImageView) convertView.findViewById(R.id.rightview);
                convertView.setTag(childHolder);
            } else {
                childHolder = (ChildHolder) convertView.getTag();
            }

            childHolder.tv_name.setText(mChilds.get(groupPosition).get(childPosition).fileName);
            boolean isChecked = mSelectedFiles.contains(mChilds.get(groupPosition).get(childPosition).filePath);
            // The check mark follows membership of the row's path in mSelectedFiles.
            childHolder.rightview.setImageResource(isChecked ? R.drawable.cho : R.drawable.uncho);
            return convertView;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            GroupHolder groupHolder;
            if (convertView == null) {
                convertView = ViewUtil.inflate(
                        SelectFileActivity.this.getBaseContext(),
                        null, R.layout.message_contact_group_item);
                groupHolder = new GroupHolder();
                groupHolder.group_icon = (ImageView) convertView.findViewById(R.id.contact_group_icon);
                groupHolder.group_name = (TextView) convertView.findViewById(R.id.tv_role);
                groupHolder.foldview = (ImageView) convertView
                        .findViewById(R.id.ib_unfold_per);
                convertView.setTag(groupHolder);
            } else {
                groupHolder = (GroupHolder) convertView.getTag();
            }
            // The group icon is always hidden; the arrow shows whether the group is expanded.
            groupHolder.group_icon.setVisibility(View.GONE);
            groupHolder.group_name.setText(mGroups.get(groupPosition));
            if (isExpanded) {
                groupHolder.foldview.setImageResource(R.drawable.icon_item_open);
            } else {
                groupHolder.foldview.setImageResource(R.drawable.icon_item_close);
            }

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public int getGroupCount() {
            return mGroups == null ? 0 : mGroups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // mGroups can be longer than mChilds, for example when Word's four headers are set in
            // onCreate before start has filled mChilds, so missing groups report zero children.
            if (mChilds == null || mChilds.size() <= groupPosition
                    || mChilds.get(groupPosition) == null) {
                return 0;
            }

            return mChilds.get(groupPosition).size();
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // The child object and child id are unused; the views read mChilds directly.
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }
    }


    /**
     * Grid of picture thumbnails from mChilds index 0, each with a check mark for the selected
     * path.
     */
    class ImageGridViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reports zero rows while mChilds is empty, before the first queryMatched.
            return mChilds == null || mChilds.size() == 0 ? 0 : mChilds.get(0).size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageHolder childHolder;
            if (convertView == null) {
                convertView = ViewUtil.inflate(
                        SelectFileActivity.this.getBaseContext(),
                        null, R.layout.selectfile_image_item);
                childHolder = new ImageHolder();
                childHolder.imageView = (ImageView) convertView.findViewById(R.id.pic_imageview);
                childHolder.checkImageView = (ImageView) convertView.findViewById(R.id.select_imageview);
                convertView.setTag(childHolder);
            } else {
                childHolder = (ImageHolder) convertView.getTag();
            }

            String filepath = mChilds.get(0).get(position).filePath;
            // Glide loads the file path with a placeholder. An OutOfMemoryError is caught, printed
            // and reported through MobclickAgent, so the cell still gets its check mark.
            try {
                Glide.with(SelectFileActivity.this)
                        .load(filepath)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .fitCenter()
                        .centerCrop()
                        .placeholder(R.drawable.default_cover)
                        .into(childHolder.imageView);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                MobclickAgent.reportError(SelectFileActivity.this.getBaseContext(), e);
            }

            boolean isChecked = mSelectedFiles.contains(filepath);
            childHolder.checkImageView.setImageResource(isChecked ? R.drawable.cho : R.drawable.uncho);
            return convertView;
        }

    }


    /**
     * Flat list of archives from mChilds index 0; it reuses the child row layout and ChildHolder
     * of the expandable list.
     */
    class ZipListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mChilds == null || mChilds.size() == 0 ? 0 : mChilds.get(0).size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChildHolder childHolder;
            if (convertView == null) {
                convertView = ViewUtil.inflate(
                        SelectFileActivity.this.getBaseContext(),
                        null, R.layout.selectfile_child_item);
                childHolder = new ChildHolder();
                childHolder.tv_name = (TextView) convertView.findViewById(R.id.selectfile_child_textview);
                childHolder.rightview = (ImageView) convertView.findViewById(R.id.rightview);
                convertView.setTag(childHolder);
            } else {
                childHolder = (ChildHolder) convertView.getTag();
            }

            // Name and check mark are read from the same mChilds entry that the click listener
            // uses for this position.
            childHolder.tv_name.setText(mChilds.get(0).get(position).fileName);
            boolean isChecked = mSelectedFiles.contains(mChilds.get(0).get(position).filePath);
            childHolder.rightview.setImageResource(isChecked ? R.drawable.cho : R.drawable.uncho);
            return convertView;
        }

    }
}
