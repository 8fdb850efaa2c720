/*
 * Shows a list of class members in a RecyclerView, with one data-binding object per row. Callers
 * pass a new list, a sort mode and the viewing account through updateData, which triggers a full
 * rebind. onBindViewHolder then reads all three to set the avatar, the top-three badge and the
 * self and last-row flags. getItemCount returns 0 until a list has been supplied.
 */
package com.syrarel.umooc.adapter;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrarel.dongcai.R;
import com.syrarel.dongcai.databinding.ClassMemberItemViewLayoutBinding;
import com.syrarel.umooc.dto.ClassMemberDTO;
import com.syrarel.umooc.message.utils.UserUtils;
import com.syrarel.umooc.model.Account;
import com.syrarel.umooc.model.ClassMemberPO;

import java.util.List;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.BindingHolder>{

    private Account account;
    private List<ClassMemberDTO> mRecyclerItemList;
    /**
     * Sort mode. Only the value 0 turns on the ranking badge and the highlighted growth text in
     * onBindViewHolder.
     */
    private int sort;

    /**
     * Keeps the caller's list reference, so later changes to that list appear at the next bind.
     */
    public void updateData(List<ClassMemberDTO> classMemberDTOs,int sort,Account account){
        this.mRecyclerItemList = classMemberDTOs;
        this.sort = sort;
        this.account = account;
        notifyDataSetChanged();
    }

    @Override
    public BindingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ClassMemberItemViewLayoutBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.class_member_item_view_layout, parent, false);
        // The binding is stored on the holder so onBindViewHolder can reach the row's views
        // directly.
        BindingHolder holder = new BindingHolder(binding.getRoot());
        holder.setBinding(binding);
        return holder;
    }

    @Override
    public void onBindViewHolder(BindingHolder holder, int position) {
        Context context = holder.binding.headView.getContext();
        // Each item is read as a ClassMemberPO so its role, sex, avatar and position getters are
        // available.
        ClassMemberPO classMemberDTO = (ClassMemberPO) mRecyclerItemList.get(position);
        // Sex is held as text and parsed after trimming, so " 1" becomes 1 before the avatar is
        // chosen.
        UserUtils.setUserAvatar(context,
                classMemberDTO.getRole(),
                Integer.valueOf(classMemberDTO.getSex().trim()),
                holder.binding.headView,
                classMemberDTO.getAvatar());
        holder.getBinding().setItemData(mRecyclerItemList.get(position));

        // ranking badge only for the top three when sorted by growth
        if(sort == 0 && classMemberDTO.getPosition() >0 && classMemberDTO.getPosition() <4){
            holder.getBinding().positionImg.setVisibility(View.VISIBLE);
            // Position 1 keeps this first-place drawable; positions 2 and 3 replace it.
            int resId = R.drawable.growth_no1;
            if(classMemberDTO.getPosition() == 2){
                resId = R.drawable.growth_no2;
            }else if(classMemberDTO.getPosition() == 3){
                resId = R.drawable.growth_no3;
            }
            holder.getBinding().positionImg.setImageResource(resId);
            holder.getBinding().growthTextview.setTextColor(context.getResources().getColor(com.mivatro.uilib.R.color.main_color));
        }else{
            holder.getBinding().positionImg.setVisibility(View.GONE);
            holder.getBinding().growthTextview.setTextColor(context.getResources().getColor(com.mivatro.uilib.R.color.text_main));
        }

        // For a student account the first row is marked as the viewer's own entry. Other accounts
        // get no self row.
        if(account.isStu() && position == 0){
            holder.getBinding().setSelf(true);
        }else{
            holder.getBinding().setSelf(false);
        }
        // Marks only the final row; with 5 items, only position 4 is flagged as last.
        holder.getBinding().setLast(position == (mRecyclerItemList.size()-1));
        // Pushes the bound values into the views now rather than on the next frame, so the row is
        // correct when it is measured.
        holder.getBinding().executePendingBindings();
    }

    @Override
    public int getItemCount() {
        return mRecyclerItemList == null ? 0 : mRecyclerItemList.size();
    }


    public class BindingHolder extends RecyclerView.ViewHolder{

        private ClassMemberItemViewLayoutBinding binding;

        public BindingHolder(View itemView) {
            super(itemView);
        }

        public ClassMemberItemViewLayoutBinding getBinding() {
            return binding;
        }

        public void setBinding(ClassMemberItemViewLayoutBinding binding) {
            this.binding = binding;
        }
    }
}
