/*
 * Pressing back at the root finishes without setting a result, so the caller gets RESULT_CANCELED
 * and no path list. In multiple mode, OK with nothing ticked still returns RESULT_OK with an empty
 * list.
 */
package com.android.king.fileselector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the FileSelector library's screen (the library is not served by any registry
 * reachable here), built in code since stubs own no resources. It lists the folders (marked
 * with "/") and files of the current folder, folders first, with ".." to go up while below the
 * root; tapping a folder opens it. The chosen files' absolute paths are returned with RESULT_OK
 * in the extra FileSelector.RESULT_FILE_PATH_LIST.
 */
public class FileSelectorActivity extends Activity {
    private File root;
    private File current;
    private boolean multiple;
    private final List<File> entries = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView listView;
    private TextView pathView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String rootPath = getIntent().getStringExtra(FileSelector.EXTRA_FILE_ROOT);
        root = rootPath != null ? new File(rootPath) : Environment.getExternalStorageDirectory();
        multiple = getIntent().getBooleanExtra(FileSelector.EXTRA_IS_MULTIPLE, false);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        pathView = new TextView(this);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        pathView.setPadding(pad, pad, pad, pad);
        layout.addView(pathView);
        listView = new ListView(this);
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        adapter = new ArrayAdapter<>(this, multiple ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        listView.setChoiceMode(multiple ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            File file = entries.get(position);
            if (file == null) {
                open(current.getParentFile());
            } else if (file.isDirectory()) {
                open(file);
            } else if (!multiple) {
                finishWith(Collections.singletonList(file));
            }
        });
        if (multiple) {
            Button ok = new Button(this);
            ok.setText(android.R.string.ok);
            ok.setOnClickListener(v -> {
                List<File> chosen = new ArrayList<>();
                SparseBooleanArray checked = listView.getCheckedItemPositions();
                for (int i = 0; i < entries.size(); i++) {
                    if (checked.get(i) && entries.get(i) != null && entries.get(i).isFile()) {
                        chosen.add(entries.get(i));
                    }
                }
                finishWith(chosen);
            });
            layout.addView(ok);
        }
        setContentView(layout);
        open(root);
    }

    private void open(File dir) {
        current = dir;
        entries.clear();
        List<String> names = new ArrayList<>();
        if (!dir.equals(root)) {
            entries.add(null);
            names.add("..");
        }
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1)
                    : a.getName().compareToIgnoreCase(b.getName()));
            for (File file : files) {
                entries.add(file);
                names.add(file.isDirectory() ? file.getName() + "/" : file.getName());
            }
        }
        listView.clearChoices();
        adapter.clear();
        adapter.addAll(names);
        pathView.setText(dir.getAbsolutePath());
    }

    private void finishWith(List<File> files) {
        ArrayList<String> paths = new ArrayList<>();
        for (File file : files) {
            paths.add(file.getAbsolutePath());
        }
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(FileSelector.RESULT_FILE_PATH_LIST, paths));
        finish();
    }

    @Override
    public void onBackPressed() {
        if (current != null && !current.equals(root)) {
            open(current.getParentFile());
        } else {
            super.onBackPressed();
        }
    }
}
