/*
 * Lets the user choose one of three font sizes, stored as an int under one key in a shared
 * preferences file. onCreate reads the stored value, defaulting to 1, before initView so the
 * matching row is highlighted. Each of small, normal and large resets the marks, highlights its
 * own row, commits its value and finishes. onDestroy writes fontSize once more, so closing the
 * screen without a choice stores the value it loaded.
 */
package com.syrarel.umooctea.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrarel.dongcai.R;
import com.syrarel.umooc.LEIApplication;
import com.syrarel.umooc.activity.BaseActivity;
import com.syrarel.umooc.view.GenericHeaderView;

public class FontSizeActivity extends BaseActivity {

    private GenericHeaderView mHeaderView;
    private int fontSize;
    private SharedPreferences mSharedPref;
    private ImageView im_s, im_m, im_l;
    private TextView tv_s, tv_m, tv_l;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fontsize);
        mSharedPref = LEIApplication.getInstance().getSharePref(
                "BankAppSharedPreference");
        // With no saved value the standard size, 1, is shown as selected.
        fontSize = mSharedPref.getInt(
                "BankAppSharedPreferenceKeySettingFont", 1);
        initView();
        mHeaderView.showBackButton();
        mHeaderView.setTitle(R.string.main_menu_setting_font_size);
        mHeaderView.setBackgroundColor(getResources().getColor(com.mivatro.uilib.R.color.white_bg));

    }

    protected void initView() {
        mHeaderView = (GenericHeaderView) findViewById(R.id.generic_header_view);
        tv_s = (TextView) findViewById(R.id.tv_s);
        tv_m = (TextView) findViewById(R.id.tv_m);
        tv_l = (TextView) findViewById(R.id.tv_l);

        im_s = (ImageView) findViewById(R.id.im_s);
        im_m = (ImageView) findViewById(R.id.im_m);
        im_l = (ImageView) findViewById(R.id.im_l);

        // 根据字体大小显示（0 小，1 标准，2 大）
        switch (fontSize) {
            // A stored value outside 0 to 2 falls to default, leaving no row marked.
            case 0:
                tv_s.setTextColor(getResources().getColor(com.mivatro.uilib.R.color.text_main));
                im_s.setImageResource(R.drawable.icon_choose_p);
                break;
            case 1:
                tv_m.setTextColor(getResources().getColor(com.mivatro.uilib.R.color.text_main));
                im_m.setImageResource(R.drawable.icon_choose_p);
                break;
            case 2:
                tv_l.setTextColor(getResources().getColor(com.mivatro.uilib.R.color.text_main));
                im_l.setImageResource(R.drawable.icon_choose_p);
                break;

            default:
                break;
        }
    }

    /**
     * The public method taking a View is the form a layout onClick handler must have.
     */
    public void small(View view) {
        reset();
        fontSize = 0;
        tv_s.setTextColor(getResources().getColor(com.mivatro.uilib.R.color.text_main));
        im_s.setImageResource(R.drawable.icon_choose_p);
        // commit writes synchronously, so the value is stored before finish closes the screen.
        mSharedPref.edit().putInt("BankAppSharedPreferenceKeySettingFont", fontSize).commit();
        finish();
    }

    public void normal(View view) {
        reset();
        fontSize = 1;
        tv_m.setTextColor(getResources().getColor(com.mivatro.uilib.R.color.text_main));
        im_m.setImageResource(R.drawable.icon_choose_p);
        mSharedPref.edit().putInt("BankAppSharedPreferenceKeySettingFont", fontSize)
                .commit();
        finish();
    }

    public void large(View view) {
        reset();
        fontSize = 2;
        tv_l.setTextColor(getResources().getColor(com.mivatro.uilib.R.color.text_main));
        im_l.setImageResource(R.drawable.icon_choose_p);
        mSharedPref.edit().putInt("BankAppSharedPreferenceKeySettingFont", fontSize)
                .commit();
        finish();
    }


    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy and saves fontSize again, whether it came from a choice or
        // from the value loaded in onCreate.
        mSharedPref.edit().putInt("BankAppSharedPreferenceKeySettingFont", fontSize)
                .commit();
        super.onDestroy();
    }

    /**
     * Puts every row back to the unselected icon so that only the row set afterwards shows as
     * chosen.
     */
    public void reset() {
        tv_l.setTextColor(getResources().getColor(com.mivatro.uilib.R.color.text_main));
        tv_s.setTextColor(getResources().getColor(com.mivatro.uilib.R.color.text_main));
        tv_m.setTextColor(getResources().getColor(com.mivatro.uilib.R.color.text_main));
        im_m.setImageResource(R.drawable.icon_choose_n);
        im_s.setImageResource(R.drawable.icon_choose_n);
        im_l.setImageResource(R.drawable.icon_choose_n);
    }
}
