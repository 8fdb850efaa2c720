/*
 * Lists the audio files that FileCategoryHelper finds in its Music category, sorted by date. Each
 * file's name is shown in a plain ListView, and the full path of the tapped file goes back to the
 * caller. The names and paths lists are filled together from the same cursor row, so a clicked
 * position indexes the matching path.
 */
package com.syrarel.umooc.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.syrarel.dongcai.R;
import com.syrarel.files.FileCategoryHelper;
import com.syrarel.files.FileSortHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Dialog that lists the audio files on the phone, newest first. A tap returns RESULT_OK with the
 * file's path in the "path" extra (the spoken homework file HomeWorkListener uploads).
 */
public class ExDialog extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.text_choose_audio_file);
        final List<String> paths = new ArrayList<String>();
        List<String> names = new ArrayList<String>();
        Cursor cursor = new FileCategoryHelper(this).query(FileCategoryHelper.FileCategory.Music,
                FileSortHelper.SortMethod.date);
        while (cursor.moveToNext()) {
            paths.add(cursor.getString(1));
            names.add(new File(cursor.getString(1)).getName());
        }
        // The cursor is closed once both lists are filled. The adapter and the click handler then
        // work only from these copied strings.
        cursor.close();
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(RESULT_OK, new Intent().putExtra("path", paths.get(position)));
                finish();
            }
        });
        setContentView(listView);
    }
}
