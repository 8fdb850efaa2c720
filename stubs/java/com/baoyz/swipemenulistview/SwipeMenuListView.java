// Stand-in for SwipeMenuListView (a ListView with a menu per row).
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows carry the created menu items at their end; a swipe left on a row shows them, a
 * swipe right hides them, a tap on one reports it.
 */
public class SwipeMenuListView extends ListView {
    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private BaseAdapter wrapper;
    private int openPosition = -1;
    private int downPosition;
    private float downX;

    public SwipeMenuListView(Context context) {
        super(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(final ListAdapter adapter) {
        wrapper = adapter == null ? null : new BaseAdapter() {
            {
                adapter.registerDataSetObserver(new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onInvalidated() {
                        notifyDataSetInvalidated();
                    }
                });
            }

            public int getCount() {
                return adapter.getCount();
            }

            public Object getItem(int position) {
                return adapter.getItem(position);
            }

            public long getItemId(int position) {
                return adapter.getItemId(position);
            }

            @Override
            public int getViewTypeCount() {
                return adapter.getViewTypeCount();
            }

            @Override
            public int getItemViewType(int position) {
                return adapter.getItemViewType(position);
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                LinearLayout row = (LinearLayout) convertView;
                View content = null;
                if (row == null) {
                    row = new LinearLayout(getContext());
                } else {
                    content = row.getChildAt(0);
                    row.removeAllViews();
                }
                row.addView(adapter.getView(position, content, row), new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                addMenu(row, position);
                return row;
            }
        };
        super.setAdapter(wrapper);
    }

    private void addMenu(LinearLayout row, final int position) {
        final SwipeMenu menu = new SwipeMenu();
        if (menuCreator != null) {
            menuCreator.create(menu);
        }
        for (int i = 0; i < menu.items.size(); i++) {
            SwipeMenuItem item = menu.items.get(i);
            ImageView button = new ImageView(getContext());
            button.setImageResource(item.icon);
            button.setBackground(item.background);
            button.setScaleType(ImageView.ScaleType.CENTER);
            // In this stub, buttons simply switch between shown and gone when openMenu rebuilds
            // the rows, with no slide. The library's row instead animates its content aside to
            // uncover the menu.
            button.setVisibility(position == openPosition ? VISIBLE : GONE);
            final int index = i;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onMenuItemClickListener == null || !onMenuItemClickListener.onMenuItemClick(position, menu, index)) {
                        openMenu(-1);
                    }
                }
            });
            row.addView(button, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
        }
    }

    private void openMenu(int position) {
        openPosition = position;
        if (wrapper != null) {
            wrapper.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downPosition = pointToPosition((int) ev.getX(), (int) ev.getY()) - getHeaderViewsCount();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && downPosition >= 0
                && Math.abs(ev.getX() - downX) > getWidth() / 5f) {
            openMenu(ev.getX() < downX ? downPosition : -1);
        }
        return super.onTouchEvent(ev);
    }
}
