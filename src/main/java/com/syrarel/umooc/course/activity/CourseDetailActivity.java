package com.syrarel.umooc.course.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.syrarel.dongcai.R;
import com.syrarel.umooc.activity.BaseActivity;
import com.syrarel.umooc.courseparse.StoreCourse;
import com.syrarel.umooc.util.HtmlHelper;
import com.syrarel.umooc.util.ImageUtil;
import com.syrarel.umooc.view.GenericHeaderView;

public class CourseDetailActivity extends BaseActivity {
	private StoreCourse mStoreCourse;
	private GenericHeaderView mGenericHeaderView;
	private ImageView mCourseCover;
	private TextView mCourseTitle;
	private TextView mCopyright;
	private TextView mAuthor;
	private TextView mIntroduction;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_course_detail);
		
		mGenericHeaderView = (GenericHeaderView) findViewById(R.id.generic_header_view);
		mGenericHeaderView.showBackButton();
		mGenericHeaderView.setTitle(R.string.pop_course_menu_detail);
		
		String courseID = getIntent().getStringExtra("courseid");
		mStoreCourse = getCourse(courseID);
		
		mCourseCover = (ImageView) findViewById(R.id.course_cover_imageview);
		mCourseTitle = (TextView) findViewById(R.id.course_title_textview);
		
		mAuthor = (TextView) findViewById(R.id.author_textview);
		mCopyright = (TextView) findViewById(R.id.copyright_textview);
		mAuthor.setText(mStoreCourse.getAuthor());
		mCopyright.setText(mStoreCourse.getCopyright());
		
		mIntroduction = (TextView) findViewById(R.id.introduction_textview);
		
		// Glide loads the cover URL with ImageUtil.getLim() appended and scales it to fit inside
		// the view. It keeps both the source and the resized result in the disk cache, and shows
		// default_cover until the image arrives.
		Glide.with(this).load(mStoreCourse.getCover() + ImageUtil.getLim()).fitCenter()
				.diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_cover).into(mCourseCover);
		mCourseTitle.setText(mStoreCourse.getTitle());
		// The introduction is HTML, so it goes through HtmlHelper.fromHtml rather than being shown
		// as raw markup.
		mIntroduction.setText(HtmlHelper.fromHtml(mStoreCourse.getIntroduction()));
	}
}
