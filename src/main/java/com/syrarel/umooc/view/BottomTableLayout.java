/*
 * A bottom tab bar with four tabs (course, resource, activity, mine) that keeps exactly one tab
 * styled as selected and reports each selection as a tag string. initView inflates the layout,
 * fills the annotated fields through xUtils injection and routes clicks on the four tab containers
 * to onClick. onClick and setDefault both lead to one of the four click methods, and each of those
 * restyles every tab and then notifies the listener. The bar can also show two red dots and a
 * blurred shadow overlay.
 */
package com.syrarel.umooc.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.syrarel.dongcai.R;
import com.syrarel.umooc.util.ImageUtil;
import com.syrarel.umooc.util.ViewUtil;

public class BottomTableLayout extends LinearLayout implements View.OnClickListener{

    /**
     * These view fields are filled by ViewUtils.inject in initView and stay null until it has run.
     */
    @ViewInject(R.id.course_rela)
    private RelativeLayout course_rela;
    @ViewInject(R.id.course_img)
    private ImageView course_img;
    @ViewInject(R.id.course_tv)
    private TextView course_tv;
    @ViewInject(R.id.resource_rela)
    private RelativeLayout resource_rela;
    @ViewInject(com.mivatro.uilib.R.id.resource_img)
    private ImageView resource_img;
    @ViewInject(com.mivatro.uilib.R.id.recource_tv)
    private TextView recource_tv;
    @ViewInject(R.id.activity_rela)
    private RelativeLayout activity_rela;
    @ViewInject(R.id.activity_img)
    private ImageView activity_img;
    @ViewInject(R.id.activity_tv)
    private TextView activity_tv;
    @ViewInject(R.id.mine_rela)
    private RelativeLayout mine_rela;
    @ViewInject(R.id.mine_img)
    private ImageView mine_img;
    @ViewInject(R.id.mine_tv)
    private TextView mine_tv;
    /**
     * Shown and hidden by showActivityPoint; mine_red_point below belongs to showMinePoint.
     */
    @ViewInject(R.id.red_point)
    private TextView red_point;
    @ViewInject(R.id.mine_red_point)
    private TextView mine_red_point;
    /**
     * Overlay that showShadow fills with a blurred snapshot of this bar.
     */
    @ViewInject(R.id.shadow_img)
    private ImageView shadow_img;

    /**
     * The tag passed in is one of "course_click", "recource_click", "activity_click" or
     * "mine_click", the same strings setDefault accepts.
     */
    public interface OnTableClickListener{
        public void OnTableClicked(String tag);
    }

    /**
     * May stay null; every click method checks it before calling, so selecting a tab with no
     * listener only restyles the bar.
     */
    public OnTableClickListener listener;

    public void setListener(OnTableClickListener listener) {
        this.listener = listener;
    }

    /**
     * Both constructors run initView, so the bar works whether it is created in code or inflated
     * from XML.
     */
    public BottomTableLayout(Context context) {
        super(context);
        initView();
    }

    public BottomTableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @SuppressWarnings("deprecation")
    public void initView(){
        // Inflation must come before injection, because the ids that inject resolves exist only in
        // the inflated children.
        ViewUtil.inflate(getContext(), this, R.layout.bottom_table_layout);
        ViewUtils.inject(this);

        // Only the four tab containers are wired, and their clicks are dispatched by id in
        // onClick.
        course_rela.setOnClickListener(this);
        resource_rela.setOnClickListener(this);
        activity_rela.setOnClickListener(this);
        mine_rela.setOnClickListener(this);
    }

    public void showShadow(boolean show){
        if(show) {
            // If blur returns null, the overlay keeps its previous bitmap but is still made
            // visible.
            Bitmap bitmap = ImageUtil.blur(this);
            if(bitmap!=null){
                shadow_img.setImageBitmap(bitmap);
            }
            shadow_img.setVisibility(View.VISIBLE);
        }else{
            shadow_img.setVisibility(View.GONE);
        }

    }

    public void showActivityPoint(boolean show){
        red_point.setVisibility(show?VISIBLE:GONE);
    }

    public void showMinePoint(boolean show){
        mine_red_point.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * The tag must not be null, because a switch on a null String throws NullPointerException. An
     * unknown tag matches no case and changes nothing. A matching tag also fires the listener,
     * just like a real click.
     */
    public void setDefault(String tag){
        switch (tag){
            case "course_click":
                courseClick();
                break;
            case "recource_click":
                resourceClick();
                break;
            case "activity_click":
                activityClick();
                break;
            case "mine_click":
                mineClick();
                break;
        }
    }

    /**
     * Each of the four click methods sets every tab, not only the chosen one, so the bar never
     * shows two selected tabs. The listener is called after the restyling.
     */
    public void courseClick(){
        course_img.setImageResource(R.drawable.course_click);
        course_tv.setTextColor(getContext().getResources().getColor(com.mivatro.uilib.R.color.main_color));
        resource_img.setImageResource(R.drawable.resource_normal);
        recource_tv.setTextColor(getContext().getResources().getColor(com.mivatro.uilib.R.color.text_main));
        activity_img.setImageResource(R.drawable.activity_normal);
        activity_tv.setTextColor(getContext().getResources().getColor(com.mivatro.uilib.R.color.text_main));
        mine_img.setImageResource(R.drawable.mine_people_normal);
        mine_tv.setTextColor(getContext().getResources().getColor(com.mivatro.uilib.R.color.text_main));
        if(listener!=null){
            listener.OnTableClicked("course_click");
        }
    }

    /**
     * Keeps the "recource_click" spelling, which must match setDefault and the listener's
     * handling.
     */
    public void resourceClick(){
        course_img.setImageResource(R.drawable.course_normal);
        course_tv.setTextColor(getContext().getResources().getColor(com.mivatro.uilib.R.color.text_main));
        resource_img.setImageResource(R.drawable.resource_click);
        recource_tv.setTextColor(getContext().getResources().getColor(com.mivatro.uilib.R.color.main_color));
        activity_img.setImageResource(R.drawable.activity_normal);
        activity_tv.setTextColor(getContext().getResources().getColor(com.mivatro.uilib.R.color.text_main));
        mine_img.setImageResource(R.drawable.mine_people_normal);
        mine_tv.setTextColor(getContext().getResources().getColor(com.mivatro.uilib.R.color.text_main));
        if(listener!=null){
            listener.OnTableClicked("recource_click");
        }
    }

    public void activityClick(){
        course_img.setImageResource(R.drawable.course_normal);
        course_tv.setTextColor(getContext().getResources().getColor(com.mivatro.uilib.R.color.text_main));
        resource_img.setImageResource(R.drawable.resource_normal);
        recource_tv.setTextColor(getContext().getResources().getColor(com.mivatro.uilib.R.color.text_main));
        activity_img.setImageResource(R.drawable.activity_click);
        activity_tv.setTextColor(getContext().getResources().getColor(com.mivatro.uilib.R.color.main_color));
        mine_img.setImageResource(R.drawable.mine_people_normal);
        mine_tv.setTextColor(getContext().getResources().getColor(com.mivatro.uilib.R.color.text_main));
        if(listener!=null){
            listener.OnTableClicked("activity_click");
        }
    }

    public void mineClick(){
        course_img.setImageResource(R.drawable.course_normal);
        course_tv.setTextColor(getContext().getResources().getColor(com.mivatro.uilib.R.color.text_main));
        resource_img.setImageResource(R.drawable.resource_normal);
        recource_tv.setTextColor(getContext().getResources().getColor(com.mivatro.uilib.R.color.text_main));
        activity_img.setImageResource(R.drawable.activity_normal);
        activity_tv.setTextColor(getContext().getResources().getColor(com.mivatro.uilib.R.color.text_main));
        mine_img.setImageResource(R.drawable.mine_people_click);
        mine_tv.setTextColor(getContext().getResources().getColor(com.mivatro.uilib.R.color.main_color));
        if(listener!=null){
            listener.OnTableClicked("mine_click");
        }
    }

    @Override
    public void onClick(View v) {
        // Ids other than the four containers fall through and are ignored.
        switch (v.getId()){
            case R.id.course_rela:
                courseClick();
                break;
            case R.id.resource_rela:
                resourceClick();
                break;
            case R.id.activity_rela:
                activityClick();
                break;
            case R.id.mine_rela:
                mineClick();
                break;
        }
    }

    /**
     * These getters expose the tab containers to callers, for example so they can position
     * something relative to a tab.
     */
    public RelativeLayout getMine_rela() {
        return mine_rela;
    }

    public RelativeLayout getActivity_rela() {
        return activity_rela;
    }

    public RelativeLayout getResource_rela() {
        return resource_rela;
    }

    public RelativeLayout getCourse_rela() {
        return course_rela;
    }
}
