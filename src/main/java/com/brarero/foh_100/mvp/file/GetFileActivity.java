/*
 * Lets the user browse external storage and pick an .xls file, returning its path as the "path"
 * extra with RESULT_OK. The directories the user has entered sit on a stack. The breadcrumb text
 * is rebuilt from that stack, and the back key climbs out of it, finishing the activity once the
 * stack is empty. Each directory change calls find, which lists entries on a worker thread and
 * posts the clear and the refill to the main thread. There a generation counter drops the posts of
 * any listing that a later one has superseded.
 */
package com.brarero.foh_100.mvp.file;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.brarero.foh_100.R;
import com.brarero.sdk.util.LogcatUtil;
import com.brarero.sdk.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Stack;

public class GetFileActivity extends AppCompatActivity implements View.OnClickListener {
    private FloatingActionButton fileNewFolderFloating;
    private TextView filePathTV;
    private RecyclerView recyclerView;
    private FileAdapter fileAdapter;
    private Stack<File> stack = new Stack<>();

    /**
     * Built as a field while the activity is constructed on the main thread, so runnables posted
     * to it from the listing thread run there; the override adds nothing to the base behaviour.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Handed to the adapter through setData and read by position on item clicks; the clear and the
     * refill in find run only inside handler posts, on the main thread.
     */
    private List<File> files = new ArrayList<>();

    /** Bumped on the main thread by each find(); only the latest listing may touch the list. */
    private int findGeneration;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_manager_activity);


        filePathTV =  findViewById(R.id.file_manager_path);

        fileNewFolderFloating =  findViewById(R.id.file_new_folder_floating);
        fileNewFolderFloating.setOnClickListener(this);
        fileNewFolderFloating.setVisibility(View.GONE);

        recyclerView = findViewById(R.id.file_manager_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        fileAdapter = new FileAdapter();

        File externalStorageDirectory = Environment.getExternalStorageDirectory();

        fileAdapter.setData(files);
        fileAdapter.setOnItemClickListener(onItemClickListener);
        recyclerView.setAdapter(fileAdapter);

        find(externalStorageDirectory);
    }


    @Override
    public void onClick(View v) {

    }

    private void updateFilePath() {

        StringBuilder stringBuilder = new StringBuilder();
        // For a stack holding Download and then reports this builds "<storage label> > Download >
        // reports > ", since iterating a Stack goes from the bottom (root side) to the top.
        stringBuilder.append(getString(R.string.file_storage)+" > ");

        for (File file : stack) {
            stringBuilder.append(file.getName()+" > ");
        }
        filePathTV.setText(stringBuilder.toString());
    }

    @Override
    public void onBackPressed() {
        // With no entered directories the default back behaviour closes the picker without a
        // result; otherwise one level is popped and the new top is listed, or the storage root
        // when the pop emptied the stack.
        if (stack.isEmpty()) {
            super.onBackPressed();
        } else {
            stack.pop();
            updateFilePath();
            find(stack.isEmpty() ? Environment.getExternalStorageDirectory() : stack.peek());
        }
    }

    /**
     * Lists the directory on a new thread. The list is cleared and then filled through the handler,
     * on the main thread where the adapter reads it, each with a refresh; then it scrolls to the top.
     */
    private void find(final File file) {
        // Example: tapping directory A (generation 1) and then B (generation 2) before A's listing
        // finishes makes both of A's posts return early, so A's entries never mix into B's list.
        final int generation = ++findGeneration;
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation != findGeneration) {
                            return;
                        }
                        files.clear();
                        fileAdapter.notifyDataSetChanged();
                    }
                });
                // The disk listing runs on the worker thread; only the two posts touch the list
                // and the views.
                final List<File> found = findFiles(file);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation != findGeneration) {
                            return;
                        }
                        files.addAll(found);
                        fileAdapter.notifyDataSetChanged();
                        recyclerView.scrollToPosition(0);

                    }
                });

            }
        }).start();
    }

    private List<File> findFiles(File file) {

        File[] files = file.listFiles();
        // An unreadable, missing or empty directory yields an empty list, so the screen simply
        // shows no rows.
        if (file == null || files == null || files.length == 0) {
            return new ArrayList<>();
        }
        List<File> fileList = new ArrayList<>();
        List<File> dirList = new ArrayList<>();
        for (int i = 0; i < files.length; i++) {
            // skip hidden entries
            if (files[i].getName().indexOf(".") == 0) {
                continue;
            }
            // Anything that is not a regular file goes to the directory group and is opened like a
            // folder when clicked.
            if (files[i].isFile()) {
                fileList.add(files[i]);
            } else {
                dirList.add(files[i]);
            }
        }
        // Each group is ordered by File.compareTo, which compares path text; directories then come
        // before files in the result.
        Collections.sort(fileList, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                return o1.compareTo(o2);
            }
        });
        Collections.sort(dirList, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                return o1.compareTo(o2);
            }
        });
        List<File> result = new ArrayList<>();
        result.addAll(dirList);
        result.addAll(fileList);
        return result;
    }

    private FileAdapter.OnItemClickListener onItemClickListener = new FileAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            File file = files.get(position);
            LogcatUtil.d(file.getName());
            // Non-files are entered: pushed onto the stack, listed and added to the breadcrumb.
            if (!file.isFile()) {
                stack.push(file);
                find(file);
                updateFilePath();
            }else {
                if (file.getName().lastIndexOf(".") == -1){
                    ToastUtil.getInstance().toastShowS(getString(R.string.file_select_xls));
                    return;
                }
                // The extension runs from the last dot and is compared case-sensitively, so
                // "report.xls" is returned to the caller while "report.XLS", "report.xlsx" or a
                // name with no dot only shows the prompt toast.
                String fileName = file.getName().substring(file.getName().lastIndexOf("."));
                if (fileName.equals(".xls")){
                    Intent intent = new Intent();
                    intent.putExtra("path",file.getPath());
                    setResult(RESULT_OK,intent);
                    finish();
                }else {
                    ToastUtil.getInstance().toastShowS(getString(R.string.file_select_xls));
                }

            }

        }
    };


}
