package com.syrarel.umooc.fragment.mine;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralberio.okhttp.utils.NetWorkUtil;
import com.mivatro.chatlib.event.ContactEvent;
import com.mivatro.chatlib.event.ConversationEvent;
import com.mivatro.chatlib.event.GroupEvent;
import com.mivatro.chatlib.event.MessageEvent;
import com.mivatro.uilib.AppsView;
import com.mivatro.uilib.common.PopupWindowSingle;
import com.mivatro.uilib.utils.ViewUtils;
import com.mivatro.uilib.vo.AppsVO;
import com.syrarel.cordova.WebActivity;
import com.syrarel.core.event.NetworkEvent;
import com.syrarel.core.interfaces.IFragment;
import com.syrarel.dongcai.R;
import com.syrarel.dongcai.databinding.FragmentMineBinding;
import com.syrarel.umooc.H5Router;
import com.syrarel.umooc.activity.CropImageActivity;
import com.syrarel.umooc.activity.MainActivity;
import com.syrarel.umooc.activity.SettingActivity;
import com.syrarel.umooc.api.ApplicationsApi;
import com.syrarel.umooc.api.my.ClassManagerApi;
import com.syrarel.umooc.api.my.GrowthApi;
import com.syrarel.umooc.classes.activity.ClassesActivity;
import com.syrarel.umooc.contact.ContactLoader;
import com.syrarel.umooc.event.my.GlobalEvent;
import com.syrarel.umooc.event.my.GrowthEvent;
import com.syrarel.umooc.fragment.BaseFragment;
import com.syrarel.umooc.manager.ManagerFactory;
import com.syrarel.umooc.message.activity.MyMessageActivity;
import com.syrarel.umooc.message.activity.PersonInfoActivity;
import com.syrarel.umooc.message.utils.UserUtils;
import com.syrarel.umooc.model.Account;
import com.syrarel.umooc.model.Growth;
import com.syrarel.umooc.util.HeadImageUtil;
import com.syrarel.umooc.util.ImageUtil;
import com.syrarel.umooc.util.MetrisUtil;
import com.syrarel.umooc.util.SharedPreferencesUtils;
import com.syrarel.umooc.util.UmengRecordUtil;
import com.syrarel.umooc.view.factory.ViewFactory;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * Profile tab. It observes several event singletons, and onDestroy must remove every observer
 * registered in initVariables().
 */
public class MineFragment extends BaseFragment implements IFragment, View.OnClickListener, Observer, AppsView.OnAppClickListener {

    private MainActivity mMainActivity;
    private Account mAccount;
    private FragmentMineBinding mDataBinding;
    private boolean mHasApply;
    private GrowthApi mGrowthApi = new GrowthApi();
    private ClassManagerApi mClassManagerApi = new ClassManagerApi();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDataBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_mine, container, false);
        initViews(savedInstanceState);
        // This posts a delayed callback. By the time it runs, initVariables() below has already
        // assigned mMainActivity.
        initVariables(savedInstanceState);
        // initViews runs first and applies mHasApply, which may already have been stored by
        // setClassApllyStatus before the binding existed.
        initVariables();
        loadData();
        return mDataBinding.getRoot();
    }

    @Override
    public void initVariables(Bundle savedInstanceState) {
        // The callback runs after 300 ms. The location and measured sizes it reads only mean
        // something once layout has happened.
        new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String remind_once_show_or_edit_profile = "remind_once_show_or_edit_profile";
                int i = SharedPreferencesUtils.getApplicationIntValue(mMainActivity, remind_once_show_or_edit_profile);
                int remindCode = 1;
                // The hint is shown until a value of at least remindCode (1) is stored, which
                // happens right after it is displayed, so it appears once.
                if (i == -1 || i < remindCode) {
                    View view = mDataBinding.minePersonSetRela.getChildAt(1);
                    ViewUtils.Location location = ViewUtils.getLocationInWindow(view);
                    TextView textView = ViewFactory.createRemindTextView(mMainActivity, R.drawable.rem_06, R.string.remind_once_show_or_edit_profile);
                    ViewUtils.calcViewSize(textView);
                    // This aligns the hint's right edge with the centre of the child view, then
                    // places it just below the child. Example: child at x=300 with width 80 and
                    // text width 200 gives 300-200+40=140, so the text ends at 340.
                    location.x = location.x - textView.getMeasuredWidth() + view.getMeasuredWidth()/2;
                    location.y = location.y + view.getMeasuredHeight();
                    PopupWindowSingle.getPopupWindowSingle().showAtLocation(textView, view, location);
                    SharedPreferencesUtils.putApplicationIntValue(mMainActivity, remind_once_show_or_edit_profile, remindCode);
                }
                return false;
            }
        }).sendEmptyMessageDelayed(1, 300);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public void initViews(Bundle savedInstanceState) {
        mDataBinding.minePersonSetRela.setOnClickListener(this);
        mDataBinding.mineMessageRela.setOnClickListener(this);
        mDataBinding.myClassRela.setOnClickListener(this);
        mDataBinding.mineSettingRela.setOnClickListener(this);
        mDataBinding.headerImageview.setOnClickListener(this);
        mDataBinding.growthLayout.setOnClickListener(this);
        mDataBinding.classStatusTextview.setVisibility(mHasApply ? View.VISIBLE : View.GONE);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void initVariables() {
        mAccount = ManagerFactory.managerFactory().accountManager().getAccount();
        mDataBinding.setAccount(mAccount);
        mMainActivity = (MainActivity) getActivity();
        mFragmentManager = getActivity().getFragmentManager();
        MessageEvent.getInstance().addObserver(this);
        ContactEvent.contactEvent().addObserver(this);
        GroupEvent.getInstance().addObserver(this);
        GrowthEvent.getInstance().addObserver(this);
        NetworkEvent.networkEvent().addObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Requests are cancelled before the observers are removed.
        cancelLoad();
        MessageEvent.getInstance().deleteObserver(this);
        ContactEvent.contactEvent().deleteObserver(this);
        GroupEvent.getInstance().deleteObserver(this);
        GrowthEvent.getInstance().deleteObserver(this);
        NetworkEvent.networkEvent().deleteObserver(this);
    }

    @Override
    public void loadData() {
        unReadMessage();
        classSize();
        updateGrowth();
    }

    @Override
    public void cancelLoad() {
        mGrowthApi.cancel();
        mClassManagerApi.cancel();
        ApplicationsApi.instance().cancel();
    }

    private void updateGrowth() {
        if (mGrowthApi != null) {
            mGrowthApi.cancel();
        }
        mGrowthApi.userGrowth(mAccount.getUserID(), mAccount.getUser().getRole(), new android.os.Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The reply's obj is cast to Growth and bound as is.
                mDataBinding.setGrowth((Growth) msg.obj);
            }
        });
    }

    /**
     * This may be called before onCreateView. The value is kept in mHasApply and applied by
     * initViews, and is only set on the view when the binding exists.
     */
    public void setClassApllyStatus(boolean hasApply) {
        mHasApply = hasApply;
        if (mDataBinding != null && mDataBinding.classStatusTextview != null) {
            mDataBinding.classStatusTextview.setVisibility(hasApply ? View.VISIBLE : View.GONE);
        }

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onResume() {
        super.onResume();
        mDataBinding.setAccount(mAccount);
        // The thumbnail suffix requests a 64 dp square, converted to pixels for this screen, and
        // is appended to the avatar URL.
        String arg = ImageUtil.getThumb(MetrisUtil.dip2Pixel(mMainActivity, 64.0f), MetrisUtil.dip2Pixel(mMainActivity, 64.0f));
        UserUtils.setUserAvatar(mMainActivity, mAccount.getUser().getRole(), mAccount.getUser().getSex(),
                mDataBinding.headerImageview, mAccount.getUser().getAvatar() + arg);
        // The unread count is re-read on every resume as well as on MessageEvent.
        unReadMessage();
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.header_imageview:
                intent = new Intent(mMainActivity, CropImageActivity.class);
                // Request code 200 is the one onActivityResult checks. The return skips the shared
                // startActivity below.
                mMainActivity.startActivityForResult(intent, 200);
                return;
            case R.id.mine_person_set_rela:
                intent = new Intent(mMainActivity, PersonInfoActivity.class);
                intent.putExtra("who", "me");
                intent.putExtra("user", mAccount);
                break;
            case R.id.mine_message_rela:
                UmengRecordUtil.getInstance().startRecord("CLICK_MESSAGE");
                intent = new Intent(mMainActivity, MyMessageActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
            case R.id.mine_setting_rela:
                UmengRecordUtil.getInstance().startRecord("CLICK_SETTING");
                intent = new Intent(mMainActivity, SettingActivity.class);
                break;
            case R.id.my_class_rela:
                intent = new Intent(mMainActivity,ClassesActivity.class);
                break;
            case R.id.growth_layout:
                H5Router.growthDetail(mMainActivity, mAccount.getUserID(), mAccount.getUser().getRole());
                // Growth details open through H5Router, so no intent is started here.
                return;
            default:
                break;
        }
        mMainActivity.startActivity(intent);
    }

    private void unReadMessage() {
        int num = ConversationEvent.getInstance().getUnReadMessageNumber();
        mDataBinding.setUnReadMessageNumber(num);
    }

    private void classSize() {
        ContactLoader contactLoader = ContactLoader.getLoader(mMainActivity);
        mDataBinding.setClassSize(contactLoader.getContact().getUserGroups().size());
    }

    @Override
    public void update(Observable observable, Object o) {
        if (observable instanceof MessageEvent) {
            unReadMessage();
        } else if (observable instanceof ContactEvent || observable instanceof GroupEvent) {
            classSize();
        } else if (observable instanceof GrowthEvent) {
            // A GroupEvent.NotifyType payload triggers a fresh growth request, while a Growth
            // payload is bound directly.
            if (o instanceof GroupEvent.NotifyType) {
                updateGrowth();
            } else if (o instanceof Growth) {
                mDataBinding.setGrowth((Growth) o);
            }
        } else if (observable instanceof GlobalEvent) {
            // A GlobalEvent needs a non-null EventType payload; null is ignored before the cast.
            if (o == null) {
                return;
            }
            GlobalEvent.EventType eventType = (GlobalEvent.EventType) o;
            if (GlobalEvent.EventType.GET_APPS == eventType) {
            }
        } else if (observable instanceof NetworkEvent) {
            boolean connected = NetWorkUtil.isNetWorkConnected(mMainActivity);
            if (connected && mAppsVOs.size() == 0) {
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 200 is handled. The path comes from the "url" extra, and a
        // null path leaves the avatar unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 200) {
            Bundle bun = data.getExtras();
            String path = bun.getString("url");
            if (path != null) {
                HeadImageUtil headImageUtil = new HeadImageUtil();
                headImageUtil.updateHeadImage(path, mMainActivity, mDataBinding.headerImageview);
            }
        }
    }

    private ArrayList<AppsVO> mAppsVOs = new ArrayList<AppsVO>();

    //application icon callback
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onItemClick(AppsVO appsVO) {
        String url = appsVO.url;
        // userid is appended only when the URL has no query string. For example, ".../app" with
        // user 42 becomes ".../app?userid=42", while URLs that already contain "?" and null URLs
        // pass through unchanged.
        if (url != null && url.indexOf("?") == -1) {
            url = String.format("%s?userid=%d", url, mAccount.getUserID());
        }
        startActivity(WebActivity.intentWeb(getActivity(), url, false).putExtra("backbutton", false));
    }
}
