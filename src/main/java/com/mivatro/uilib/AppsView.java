/*
 * A LinearLayout that inflates apps_layout through data binding and shows a title, an icon and a
 * grid of AppsVO entries. setData replaces the list and refreshes the grid adapter. A click on a
 * grid cell sends the AppsVO at that position to the registered listener. The adapter, the click
 * handler and setData all share the appsModel list.
 */
package com.mivatro.uilib;

import android.annotation.TargetApi;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.mivatro.uilib.common.TitleIconView;
import com.mivatro.uilib.databinding.AppsLayoutBinding;
import com.mivatro.uilib.vo.AppsVO;

import java.util.ArrayList;

public class AppsView extends LinearLayout {

    private AppsLayoutBinding appsLayoutBinding;
    /**
     * Owned by this view; setData copies entries into it and never keeps the caller's list.
     */
    private ArrayList<AppsVO> appsModel = new ArrayList<>();
    private OnAppClickListener onAppClickListener;

    public AppsView(Context context) {
        this(context, null);
    }

    public AppsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The three-argument LinearLayout constructor with defStyleAttr needs API 11 (Honeycomb).
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public AppsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupView();
    }

    private void setupView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated layout becomes a child of this view.
        appsLayoutBinding = DataBindingUtil.inflate(inflater, R.layout.apps_layout, this,
                true);
        appsLayoutBinding.appsGridview.setAdapter(new GridViewAdapter());
        appsLayoutBinding.appsGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(onAppClickListener != null)
                    onAppClickListener.onItemClick(appsModel.get(position));
            }
        });
    }

    public void setTitle(String title) {
        appsLayoutBinding.setTitle(title);
    }

    public void setIcon(@DrawableRes int icon){
        appsLayoutBinding.icon.setImageResource(icon);
    }

    private class GridViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return appsModel.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the AppsVO; code that needs the entry reads appsModel.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TitleIconView appsItemView;
            if (convertView == null) {
                appsItemView = new TitleIconView(getContext());
            } else {
                // The cast assumes the grid only recycles views this adapter made, which are all
                // TitleIconView.
                appsItemView = (TitleIconView) convertView;
            }
            // AppsVO extends TitleIconVO, so each item is passed as it is.
            appsItemView.setTitleIconVO(appsModel.get(position));
            //icon设置：icon字符串优先，其次资源id，最后默认图标
            if(!TextUtils.isEmpty(appsModel.get(position).icon)){
                appsItemView.setIcon(appsModel.get(position).icon);
            }else if(0 != appsModel.get(position).iconResId){
                appsItemView.setIcon(appsModel.get(position).iconResId);
            }else{
                appsItemView.setIcon(R.drawable.default_app_icon);
            }
            return appsItemView;
        }
    }

    public void setData(ArrayList<AppsVO> appsModels) {
        appsModel.clear();
        // A null argument just empties the grid.
        if (appsModels != null)
            appsModel.addAll(appsModels);
        ((GridViewAdapter) appsLayoutBinding.appsGridview.getAdapter()).notifyDataSetChanged();
    }

    public void setOnAppClickListener(OnAppClickListener onAppClickListener){
        this.onAppClickListener = onAppClickListener;
    }

    public interface OnAppClickListener{
        void onItemClick(AppsVO appsVO);
    }

}
