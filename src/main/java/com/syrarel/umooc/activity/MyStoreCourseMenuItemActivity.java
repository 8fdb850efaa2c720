/*
 * A course menu screen for the course given by the "courseid" extra. Each handler method taking a
 * View starts one screen for that course and then finishes this one. Releasing a touch anywhere or
 * pressing the Menu key also closes it, and the glossary entry is hidden for MOOC-type courses.
 */
package com.syrarel.umooc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.syrarel.dongcai.R;
import com.syrarel.umooc.course.activity.CourseDetailActivity;
import com.syrarel.umooc.courseparse.StoreCourse;
import com.syrarel.umooc.util.UmengRecordUtil;

public class MyStoreCourseMenuItemActivity extends BaseActivity{
	private StoreCourse mStoreCourse;
	private String img_url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mystorecoursedetail_menu_item_layout);
		
		String courseid=getIntent().getStringExtra("courseid");
		img_url = getIntent().getStringExtra("img_url");
		mStoreCourse=getCourse(courseid);
		// Courses of type COURSE_TYPE_MOOC get no glossary entry.
		if(mStoreCourse.getCourseType() == StoreCourse.COURSE_TYPE_MOOC){
			findViewById(R.id.menu_glosarry).setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every ACTION_UP that reaches the activity closes the menu, and the event is still passed
		// on to super.
		if(event.getAction()==MotionEvent.ACTION_UP){
			finish();
		}
		return super.onTouchEvent(event);
	}

	public void detail(View v){
		UmengRecordUtil.getInstance().startRecord("COURSE_DETAIL");
		startActivity(new Intent(getBaseContext(),CourseDetailActivity.class).putExtra("courseid",mStoreCourse.getId()));
		finish();
	}
	
	public void score(View v){
		Intent i =new Intent(this,ScoreActivity.class);
		// Passes along the img_url extra received in onCreate and no course id.
		i.putExtra("img_url", img_url);
		startActivity(i);
		finish();
	}
	
	public void glosarry(View v){
		Intent i =new Intent(this,GlosarryActivity.class);
		i.putExtra("courseid", mStoreCourse.getId());
		startActivity(i);
		finish();
	}
	
	public void mark(View v){
		Intent i =new Intent(this,MarkActivity.class);
		i.putExtra("courseid", mStoreCourse.getId());
		startActivity(i);
		finish();
	}
	
	public void note(View v){
		Intent i =new Intent(this,NoteActivity.class);
		i.putExtra("courseid", mStoreCourse.getId());
		startActivity(i);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The Menu key closes the menu, and the key is still passed on to super.
		if(keyCode == KeyEvent.KEYCODE_MENU){
			finish();
		}
		
		return super.onKeyDown(keyCode, event);
	}

}
