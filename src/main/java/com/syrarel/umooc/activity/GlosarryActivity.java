/*
 * Shows the glossary of one course, picked by the "courseid" intent extra, as a list in which
 * tapping a row expands it to show its meaning and tapping it again collapses it. The activity
 * keeps a single expanded index that the click listener changes, and the adapter reads it to build
 * either a title-only row or a title-plus-meaning row for each position. The adapter reads
 * mStoreCourse's glossary list on every call, so that list must stay in place while the screen is
 * shown. When the list is null or empty, a reminder view replaces the list.
 */
package com.syrarel.umooc.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syrarel.dongcai.R;
import com.syrarel.umooc.courseparse.Glossary;
import com.syrarel.umooc.courseparse.StoreCourse;
import com.syrarel.umooc.view.GenericHeaderView;

import java.util.ArrayList;

public class GlosarryActivity extends BaseActivity {

	private GenericHeaderView mHeaderView;
	private View mRemindView;
	private ImageView mRemindImage;
	private TextView mRemindText;
	private StoreCourse mStoreCourse;
	private GlossariesListViewAdapter mGlossariesListViewAdapter;
	
	// position of the expanded glossary item, -1 if none
	private int mGlossariesListViewExtendedIndex = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_header_listview_layout);
	
		mHeaderView = (GenericHeaderView) findViewById(R.id.generic_header_view);
		mHeaderView.setTitle(R.string.course_menu_glossaries_title);
		mHeaderView.showBackButton();
	
		mRemindView = findViewById(R.id.mark_remind_layout);
		mRemindImage = (ImageView) mRemindView.findViewById(R.id.remind_imageview);
		mRemindImage.setImageResource(R.drawable.remind_img_myyh);
		mRemindText = (TextView) mRemindView.findViewById(R.id.textView1);
		mRemindText.setText(R.string.hint_glosarry_empty);
		
		String courseID = getIntent().getStringExtra("courseid");

		// Every adapter method reads mStoreCourse at call time, so it is set here before the
		// adapter is attached below.
		mStoreCourse = getCourse(courseID);
		
		ListView listView = (ListView) findViewById(R.id.listView1);
		mGlossariesListViewAdapter = new GlossariesListViewAdapter();
		listView.setAdapter(mGlossariesListViewAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> aParent, View aView, final int aPosition, long aId) {
				// Example: row 3 is open and row 5 is tapped, so the index becomes 5 and row 3
				// collapses; tapping row 5 again sets -1. notifyDataSetChanged makes the list call
				// getView again, so the toggled rows swap their layouts.
				if(mGlossariesListViewExtendedIndex != aPosition){
					mGlossariesListViewExtendedIndex = aPosition;
					mGlossariesListViewAdapter.notifyDataSetChanged();
				}else {
					mGlossariesListViewExtendedIndex = -1;
					mGlossariesListViewAdapter.notifyDataSetChanged();
				}
			}
		});
		
		// Visibility is decided once, from the glossary list as it stands when the screen is
		// created.
		if (mStoreCourse.getCourse().getGlossaries() == null
				|| mStoreCourse.getCourse().getGlossaries().size() == 0) {
			mRemindView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			mRemindView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Builds a fresh row view for each position and does not reuse convertView. The row class is
	 * chosen by comparing the position with the activity's expanded index.
	 */
	private class GlossariesListViewAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// A null glossary list counts as zero rows, so the list draws nothing instead of
			// dereferencing null.
			return mStoreCourse.getCourse().getGlossaries() == null ? 0 : mStoreCourse.getCourse().getGlossaries().size();
		}

		@Override
		public Object getItem(int position) {
			return mStoreCourse.getCourse().getGlossaries().get(position);
		}

		@Override
		public long getItemId(int position) {			
			// Ids are just positions, so they follow the current order of the glossary list.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			if(mGlossariesListViewExtendedIndex != -1
					&& mGlossariesListViewExtendedIndex == position){
				GlossariesDetailListViewItem item = new GlossariesDetailListViewItem(GlosarryActivity.this);
				view = item;
				
				ArrayList<Glossary> data = mStoreCourse.getCourse().getGlossaries();
				Glossary course = data.get(position);
				item.setTitle(course.getName());
				item.setMeaning(course.getContent());
			}else{
				GlossariesSimpleListViewItem item = new GlossariesSimpleListViewItem(GlosarryActivity.this);
				view = item;
				
				ArrayList<Glossary> data = mStoreCourse.getCourse().getGlossaries();
				Glossary course = data.get(position);
				item.setTitle(course.getName());
			}			
			
			return view;
		}

		@Override
		public int getItemViewType(int position) {
			return (mGlossariesListViewExtendedIndex != -1
					&& mGlossariesListViewExtendedIndex == position) ? 1 : 0;
		}

		@Override
		public int getViewTypeCount() {
			// This must cover every value getItemViewType can return, here 0 and 1.
			return 2;
		}
	}
	
	/**
	 * Collapsed row showing only the glossary name.
	 */
	private class GlossariesSimpleListViewItem extends GlossariesListViewItem{

		private TextView mTitleTextView;
		
		public GlossariesSimpleListViewItem(Context aContext) {
			super(aContext);
			initView();
		}
		
		public GlossariesSimpleListViewItem(Context aContext, AttributeSet aAttrs) {
			super(aContext, aAttrs);
			initView();
		}
		
		private void initView(){
			// mContext is already set here, because the base constructor has finished before
			// initView runs.
			LayoutInflater attrLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with this view as the root attaches the layout's children to this
			// LinearLayout, so rootView is this row itself.
			View rootView = attrLayoutInflater.inflate(R.layout.coursemenuactivity_glossarieslistview_item_a, this);
			mTitleTextView = (TextView) rootView.findViewById(R.id.more_card);
		}
		
		public void setTitle(String aTitle){
			mTitleTextView.setText(aTitle);
		}

		@Override
		public int getViewItemType() {
			return 0;
		}
		
	}
	
	/**
	 * Expanded row showing the glossary name and its content text.
	 */
	private class GlossariesDetailListViewItem extends GlossariesListViewItem{
		
		private TextView mTitleTextView;
		private TextView mMeaningTextView;
	
		public GlossariesDetailListViewItem(Context aContext) {
			super(aContext);
			initView();
		}
		
		public GlossariesDetailListViewItem(Context aContext, AttributeSet aAttrs) {
			super(aContext, aAttrs);
			initView();
		}
		
		private void initView(){
			LayoutInflater attrLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rootView = attrLayoutInflater.inflate(R.layout.coursemenuactivity_glossarieslistview_item_b, this);
			mTitleTextView = (TextView) rootView.findViewById(R.id.more_card);
			mMeaningTextView = (TextView) rootView.findViewById(R.id.listview_meaning_textview);
		}
		
		public void setTitle(String aTitle){
			mTitleTextView.setText(aTitle);
		}
		
		public void setMeaning(String aMeaning){
			mMeaningTextView.setText(aMeaning);
		}

		@Override
		public int getViewItemType() {
			return 1;
		}
	}
	
	/**
	 * Common base for the two row types, holding the context their inflaters need. The
	 * getViewItemType values 0 and 1 mirror the adapter's view types.
	 */
	private abstract class GlossariesListViewItem extends LinearLayout{

		protected Context mContext;
		 
		public GlossariesListViewItem(Context aContext) {
			super(aContext);
			mContext = aContext;
		}
		
		public GlossariesListViewItem(Context aContext, AttributeSet aAttrs) {
			super(aContext, aAttrs);
			mContext = aContext;
		}
		
		public abstract int getViewItemType();
	}

}
