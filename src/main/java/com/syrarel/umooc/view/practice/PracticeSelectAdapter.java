/*
 * Renders each choice option as a list row with its letter, its HTML title and an optional audio
 * clip or image. It colours or marks each row from the selection state. The selectedOptions list
 * it draws from is handed in by setSelected and is also changed by the owning view, so a
 * notifyDataSetChanged there is enough to redraw picks. Before setRightAnswer, picked rows get a
 * highlight background; after it, every row is white and picked rows get a right or wrong icon.
 * setMyAnswer must supply a non-null string before the first getView.
 */
package com.syrarel.umooc.view.practice;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.syrarel.common.view.AudioPlayer;
import com.syrarel.dongcai.R;
import com.syrarel.umooc.util.FileUtil;
import com.syrarel.umooc.util.HtmlHelper;
import com.syrarel.umooc.util.ImageUtil;
import com.syrarel.umooc.util.StringUtil;
import com.syrarel.umooc.util.StyleUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PracticeSelectAdapter extends BaseAdapter {

  private Context context = null;
  /**
   * Flips to true in setRightAnswer, and nothing here sets it back.
   */
  private boolean isShowRight = false;
  private List<PracticeBean> datas = null;
  private String rightAnswer;
  private String _myAnswer;
  private List<String> selectedOptions = new ArrayList<>();

  public PracticeSelectAdapter(Context context, List<PracticeBean> datas) {
    this.datas = datas;
    this.context = context;
  }

  public void setSelected(List<String> selectedOptions) {
    this.selectedOptions = selectedOptions;
  }

  public void setMyAnswer(String myAnswer) {
    this._myAnswer = myAnswer;
  }

  public void setRightAnswer(String answer) {
    this.rightAnswer = answer;
    isShowRight = true;
  }

  public void clearMyAnswer() {
    // Emptied so getView stops seeding the selection from the saved answer.
    this._myAnswer = "";
  }

  @Override
  public int getCount() {
    return datas == null ? 0 : datas.size();
  }

  @Override
  public Object getItem(int position) {
    return datas.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The row id is the position, which is also what the option letter is derived from.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    ViewHolder viewHolder = null;

    // Inflates a row and caches its child views in a ViewHolder only when there is no recycled row
    // to reuse.
    if (convertView == null) {
      convertView = LayoutInflater.from(context).inflate(R.layout.practice_listview_item_layout,
          null);
      viewHolder = new ViewHolder();
      viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
      viewHolder.check_img = (ImageView) convertView.findViewById(R.id.check_img);
      viewHolder.line_number = (TextView) convertView.findViewById(R.id.line_number);
      viewHolder.practiceImageView =
          (ImageView) convertView.findViewById(R.id.practice_image_view);
      viewHolder.audioPlayer = (AudioPlayer) convertView.findViewById(R.id.audio_player);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }


    PracticeBean practiceBean = datas.get(position);
    // Same letter rule as the owning view: position 1 gives 'B'.
    String option = "" + (char) (position + 65);
    // Seeds the shared selection from the saved answer as rows are drawn. With a saved "AC",
    // drawing rows 0 and 2 adds A and C, and the contains check keeps a letter from being added
    // twice.
    if (_myAnswer.contains(option) && !selectedOptions.contains(option)) {
      selectedOptions.add(option);
    }
    if (isShowRight) {
      viewHolder.check_img.setVisibility(View.VISIBLE);
      convertView.setBackgroundColor(
          context.getResources().getColor(com.mivatro.uilib.R.color.white_bg));

      if (selectedOptions.contains(option)) {
        // A pick counts as right when its letter appears anywhere in the answer string. With
        // answer "BD", a picked B gets the right icon and a picked C gets the wrong one.
        if (rightAnswer.contains(option)) {
          viewHolder.check_img.setBackgroundResource(R.drawable.question_right);
        } else {
          viewHolder.check_img.setBackgroundResource(R.drawable.question_wrong);
        }
      } else {
        // Unpicked rows show no icon, even when they belong to the right answer.
        viewHolder.check_img.setVisibility(View.GONE);
      }
    } else {
      // Both branches set icon visibility and background, because a recycled row keeps whatever
      // state it was last drawn with.
      viewHolder.check_img.setVisibility(View.GONE);
      if (selectedOptions.contains(option)) {
        convertView.setBackgroundColor(
            context.getResources()
                .getColor(com.mivatro.uilib.R.color.question_item_focus_bg_color));
      } else {
        convertView.setBackgroundColor(
            context.getResources().getColor(com.mivatro.uilib.R.color.white_bg));
      }
    }

    // 设置控件
    viewHolder.line_number.setTextColor(StyleUtil.getLearnPageTextColor());
    viewHolder.line_number.setTextSize(TypedValue.COMPLEX_UNIT_SP, StyleUtil.getLearnPageTextSize());
    viewHolder.line_number.setText(option + ".");

    viewHolder.tvTitle.setTextColor(StyleUtil.getLearnPageTextColor());
    viewHolder.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, StyleUtil.getLearnPageTextSize());
    viewHolder.tvTitle.setText(HtmlHelper.fromHtml(practiceBean.getTitle()));

    // The media shown is chosen from the option's link by file type.
    if (StringUtil.valid(practiceBean.getLink())) {// 存在Item资源

      // 问题选项类型判断（音频、图片、视频）
      if (FileUtil.isAudioFile(practiceBean.getLink())) {
        viewHolder.practiceImageView.setVisibility(View.GONE);
        viewHolder.audioPlayer.setStyle(AudioPlayer.StyleNormal);
        viewHolder.audioPlayer.setVisibility(View.VISIBLE);
        viewHolder.audioPlayer.setAudio(practiceBean.getLink());
      } else if (FileUtil.isImageFile(practiceBean.getLink())) {
        viewHolder.audioPlayer.setVisibility(View.GONE);
        viewHolder.practiceImageView.setVisibility(View.VISIBLE);
        // 网页或本地
        if (practiceBean.getLink().startsWith("http")) {
          Glide.with(context).load(practiceBean.getLink() + ImageUtil.getLim()).fitCenter()
              .diskCacheStrategy(DiskCacheStrategy.ALL).error(R.drawable.default_cover)
              .placeholder(R.drawable.default_cover).into(viewHolder.practiceImageView);
        } else {
          File file = new File(practiceBean.getLink());
          Glide.with(context).load(file).fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL)
              .error(R.drawable.default_cover).placeholder(R.drawable.default_cover)
              .into(viewHolder.practiceImageView);
        }
      } else if (FileUtil.isVideoFile(practiceBean.getLink())) {
        // 视频选项不做处理
      }
    } else {
      // Without a link, only the image view is hidden.
      viewHolder.practiceImageView.setVisibility(View.GONE);
    }

    return convertView;
  }

  /**
   * Holds a row's child views on the row's tag, so recycled rows skip findViewById.
   */
  public static class ViewHolder {

    public TextView tvTitle;
    public TextView line_number;
    public Object data;
    public ImageView practiceImageView;
    public ImageView check_img;
    public AudioPlayer audioPlayer;
  }

  public List<PracticeBean> getDatas() {
    return datas;
  }
}
