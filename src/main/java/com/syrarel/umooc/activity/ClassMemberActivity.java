/*
 * Shows the members of one class as a list that can be ordered in two ways. The static intent()
 * stores the Classes object in a static field and passes a ClassItemInfoDTO built from it as the
 * "class" extra. onCreate then builds the views, reads that extra and asks ClassApi for the
 * members. The Handler callback refills the shared list, sorts it and hands it to RecyclerAdapter.
 * While alive, the activity observes GroupEvent and rebuilds the header info from the static
 * Classes on each notification; onDestroy removes the observer and cancels the request.
 */
package com.syrarel.umooc.activity;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mivatro.chatlib.event.GroupEvent;
import com.mivatro.uilib.utils.AnimationUtils;
import com.syrarel.core.GrowthSortUtils;
import com.syrarel.core.ItemClickListener;
import com.syrarel.core.interfaces.IActivityInit;
import com.syrarel.core.interfaces.OnItemClickListener;
import com.syrarel.dongcai.R;
import com.syrarel.dongcai.databinding.ActivityClassmemeberBinding;
import com.syrarel.table.Classes;
import com.syrarel.umooc.H5Router;
import com.syrarel.umooc.adapter.RecyclerAdapter;
import com.syrarel.umooc.api.ClassApi;
import com.syrarel.umooc.dto.ClassItemInfoDTO;
import com.syrarel.umooc.dto.ClassMemberDTO;
import com.syrarel.umooc.message.activity.ClassDetailsActivity;
import com.syrarel.umooc.model.ClassMemberPO;
import com.syrarel.umooc.widget.EmptyView;
import com.syrarel.umooc.widget.TitleView;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ClassMemberActivity extends BaseActivity implements
		IActivityInit, Observer {

	private ClassItemInfoDTO classItemInfoDTO;
	/**
	 * Shared by the load callback, sortData and the item click handler, so a click position
	 * indexes straight into this list after sorting; in student growth order it can hold the
	 * user's own entry twice.
	 */
	private List<ClassMemberDTO> classMemberDTOList = new ArrayList<ClassMemberDTO>();
	private ActivityClassmemeberBinding baseBinding;

	private ImageView loadingView;
	private EmptyView emptyView;

	private ClassApi classApi = new ClassApi();
	// 0: 按成长值排序, 1: 按学号排序
	private int sort = 0;
	/**
	 * Holds whatever the last intent() call stored; classDetail and update read it rather than the
	 * intent extra.
	 */
	public static Classes classes;

	/**
	 * Copies code, name, student count and ID into a serializable DTO for the extra, and also
	 * keeps the full Classes statically for later screens.
	 */
	public static Intent intent(Context context, Classes classes) {
		ClassMemberActivity.classes = classes;
		ClassItemInfoDTO classItemInfoDTO = new ClassItemInfoDTO();
		classItemInfoDTO.setClassCode(classes.getCode());
		classItemInfoDTO.setClassName(classes.getClassName());
		classItemInfoDTO.setStudentNumber(classes.getStudents());
		classItemInfoDTO.setClassId(classes.getClassID());
		return new Intent(context, ClassMemberActivity.class).putExtra("class",
				classItemInfoDTO);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: initViews creates baseBinding, which initVariables needs, and loadData
		// needs the classItemInfoDTO that initVariables reads.
		this.initViews(savedInstanceState);
		this.initVariables(savedInstanceState);
		this.loadData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the observer added in initVariables so GroupEvent stops calling update on
		// this finished activity.
		GroupEvent.getInstance().deleteObserver(this);
		this.cancelLoad();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When the detail screen returns RESULT_OK for this request, this list is closed as well.
		if (resultCode == RESULT_OK && requestCode == CLASS_DEITAL) {
			this.finish();
		}
	}

	/**
	 * Request code passed to startActivityForResult and matched in onActivityResult.
	 */
	private final int CLASS_DEITAL = 0;

	/**
	 * Students open the message ClassDetailsActivity with the group ID and Classes as extras;
	 * other accounts open the myclass ClassDetailsActivity, which receives the class through its
	 * static mClass field.
	 */
	public void classDetail() {
		if (mAccount.isStu()) {
			Intent intent = new Intent(ClassMemberActivity.this,
					ClassDetailsActivity.class);
			intent.putExtra("groupname", classes.getGroupID());
			intent.putExtra("group", classes);
			startActivityForResult(intent, CLASS_DEITAL);
		} else {
			if (classes != null) {
				Intent intent = new Intent(ClassMemberActivity.this,
						com.syrarel.umooctea.myclass.ClassDetailsActivity.class);
				com.syrarel.umooctea.myclass.ClassDetailsActivity.mClass = classes;
				startActivityForResult(intent, CLASS_DEITAL);
			}
		}

	}

	@Override
	public void initVariables(Bundle savedInstanceState) {
		this.classItemInfoDTO = (ClassItemInfoDTO) this.getIntent()
				.getSerializableExtra("class");
		baseBinding.setClassInfo(classItemInfoDTO);
		baseBinding.titleView.setTitle(R.string.text_class_member);
		baseBinding.titleView.setRightButtonText(R.string.text_detail,
				com.mivatro.uilib.R.color.text_main, -1, -1);
		baseBinding.titleView.setLeftButtonImage(R.drawable.title_back_selector);
		baseBinding.titleView
				.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
					@Override
					public void onMiddleButtonClick(View v) {

					}

					@Override
					public void onLeftButtonClick(View v) {
						ClassMemberActivity.this.finish();
					}

					@Override
					public void onRightButtonClick(View v) {// 班级详情
						classDetail();
					}
				});
		// Students never see the sort toggle, so for them sort stays 0 (growth order).
		if (mAccount.isStu()) {
			baseBinding.sortText.setVisibility(View.GONE);
			baseBinding.changeSort.setVisibility(View.GONE);
		}
		baseBinding.setSort(sort);
		baseBinding.changeSort.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips between 0 and 1, rebinds it for the layout, then re-sorts the current list
				// in place.
				sort = sort == 0 ? 1
						: 0;
				baseBinding.setSort(sort);
				sortData();
			}
		});
		baseBinding.recyclerView.setAdapter(new RecyclerAdapter());

		GroupEvent.getInstance().addObserver(this);
	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		baseBinding = DataBindingUtil.setContentView(this,
				R.layout.activity_classmemeber);
		loadingView = (ImageView) baseBinding.loadingAnim
				.findViewById(R.id.gif_view);
		AnimationUtils.startAnimation(loadingView);

		baseBinding.recyclerView.setHasFixedSize(true);
		baseBinding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
		baseBinding.recyclerView.setItemAnimator(new DefaultItemAnimator());

		emptyView = new EmptyView(this);
		emptyView.setImage(R.drawable.app_h8);
		emptyView.setText(R.string.hint_class_member_empty);
		((ViewGroup) baseBinding.recyclerView.getParent()).addView(emptyView);
		baseBinding.recyclerView.setEmptyView(emptyView);

		baseBinding.recyclerView.addOnItemTouchListener(new ItemClickListener(
				baseBinding.recyclerView, new OnItemClickListener() {
					@Override
					public void onItemClick(View v, int position) {
						// Members are cast to ClassMemberPO for the user ID; self is 1 only when a
						// student taps their own row, and that flag goes to the growth detail
						// page.
						ClassMemberPO classMemberDTO = (ClassMemberPO) classMemberDTOList
								.get(position);
						boolean self = false;
						if (mAccount.isStu()
								&& classMemberDTO.getUserID() == mAccount
										.getUserID()) {
							self = true;
						}
						H5Router.growthStudentDetail(ClassMemberActivity.this,
								classMemberDTO.getUserID(),
								classItemInfoDTO.getClassId(),
								classMemberDTO.getRole(),
								classMemberDTO.getSex(), self ? 1 : 0);
					}

					@Override
					public void onItemLongClick(View v, int position) {

					}
				}));
		emptyView.setVisibility(View.GONE);
	}

	@Override
	public void loadData() {
		// The Handler is created on the calling thread, so the result is handled on that thread's
		// looper. A null msg.obj leaves the list empty; if the class reports students (for example
		// 30) the empty hint becomes the network timeout text, while a count of 0 keeps the normal
		// empty hint.
		classApi.classMember(classItemInfoDTO.getClassId(), new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				classMemberDTOList.clear();
				if (msg.obj != null) {
					classMemberDTOList.addAll((List<ClassMemberDTO>) msg.obj);
				}
				sortData();
				// Views are touched only while the activity is not finishing.
				if (!isFinishing()) {
					if (msg.obj == null
							&& classItemInfoDTO.getStudentNumber() > 0) {
						emptyView.setText(R.string.network_timeout);
					}
					AnimationUtils.stopAnimation(loadingView);
					findViewById(R.id.loading_anim).setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void cancelLoad() {
		AnimationUtils.stopAnimation(loadingView);
		findViewById(R.id.loading_anim).setVisibility(View.GONE);
		// Nulling the field makes a second cancelLoad call skip the cancel.
		if (classApi != null) {
			classApi.cancel();
			classApi = null;
		}
	}

	/**
	 * 根据排序规则，刷新数据
	 */
	private void sortData() {
		// Ordered by student ID when sort is 1, otherwise by growth value.
		if (sort == 1) {
			GrowthSortUtils.sortByStudentId(classMemberDTOList);
		} else {
			GrowthSortUtils.sortByGrowth(classMemberDTOList);
		}
		// In growth order a student's own entry is renamed to the "me" string and the same object
		// is inserted again at index 0. For example, [A, B, Me, C] becomes [Me, A, B, Me, C], and
		// both rows show the new name. The break is needed because adding during the for-each loop
		// would throw ConcurrentModificationException on the next step.
		if (mAccount.isStu() && sort == 0) {
			for (ClassMemberDTO classMemberDTO : classMemberDTOList) {
				if (((ClassMemberPO) classMemberDTO).getUserID() == mAccount.getUserID()) {
					classMemberDTO.setName(getResources()
							.getString(R.string.text_me));// 名字显示为“我”
					classMemberDTOList.add(0, classMemberDTO);// 将自己再添加到列表第一位
					break;
				}
			}
		}
		((RecyclerAdapter) baseBinding.recyclerView.getAdapter())
				.updateData(classMemberDTOList, sort, mAccount);
	}

	/**
	 * Only the header info is refreshed from the static Classes; the member list is not reloaded.
	 */
	@Override
	public void update(Observable observable, Object data) {
		classItemInfoDTO = new ClassItemInfoDTO();
		classItemInfoDTO.setClassCode(classes.getCode());
		classItemInfoDTO.setClassName(classes.getClassName());
		classItemInfoDTO.setStudentNumber(classes.getStudents());
		classItemInfoDTO.setClassId(classes.getClassID());
		baseBinding.setClassInfo(classItemInfoDTO);
	}
}
