/*
 * Offers the fixed values 1 to 10 in a data-bound list and marks the passed-in value as checked.
 * The tapped value is returned as the "growth" result and the screen closes. The growth field
 * holds the current value: getView compares each row with it while binding, and the click handler
 * overwrites it just before sending it back.
 */
package com.syrarel.umooc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.syrarel.dongcai.R;
import com.syrarel.dongcai.databinding.SelectGrowthListItemBinding;
import com.syrarel.umooc.view.GenericHeaderView;

/** Picks the growth points an activity is worth: the current value (extra "growth") is checked; a tap returns the chosen one. */
public class SelectGrowthActivity extends BaseActivity {
    private static final int[] GROWTHS = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
    private int growth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_growth);
        // Without a "growth" extra, the row for 3 is checked.
        growth = getIntent().getIntExtra("growth", 3);
        GenericHeaderView header = (GenericHeaderView) findViewById(R.id.generic_header_view);
        header.setTitle(R.string.title_select_growth);
        header.showBackButton();
        ListView listView = (ListView) findViewById(R.id.growth_listview);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return GROWTHS.length;
            }

            @Override
            public Object getItem(int position) {
                return GROWTHS[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row reuses the binding already attached to convertView, and only a
                // new row inflates one. The parent is passed with attach set to false, so the
                // ListView adds the root itself.
                SelectGrowthListItemBinding binding = convertView == null
                        ? SelectGrowthListItemBinding.inflate(getLayoutInflater(), parent, false)
                        : (SelectGrowthListItemBinding) android.databinding.DataBindingUtil.getBinding(convertView);
                binding.setGrowth(GROWTHS[position]);
                binding.setChecked(GROWTHS[position] == growth);
                // Applies the bindings now instead of on the next frame, so the returned row
                // already shows this position's value and check state.
                binding.executePendingBindings();
                return binding.getRoot();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                growth = GROWTHS[position];
                setResult(RESULT_OK, new Intent().putExtra("growth", growth));
                finish();
            }
        });
    }
}
