/*
 * Lets the user browse external storage and pick an .xls file, returning its path under the extra
 * key path with RESULT_OK. The directories entered are kept on stack, whose top is the current
 * directory and whose empty state means the storage root; taps push, back presses pop, and each
 * move calls find to relist. find lists on a worker thread and posts the clear and the refill of
 * the shared files list to handler, using findGeneration so only the latest request changes it.
 * The floating button creates a folder, or an .xls table whose path is returned at once when
 * creation succeeds.
 */
package com.brarero.foh_100.mvp.file;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.brarero.foh_100.R;
import com.brarero.sdk.util.FileManagerUtils;
import com.brarero.sdk.util.LogcatUtil;
import com.brarero.sdk.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Stack;

public class FileManagerActivity extends AppCompatActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private FileAdapter fileAdapter;

    /**
     * The same list object the adapter reads; it is changed only from runnables posted to handler,
     * on the main thread.
     */
    private List<File> files = new ArrayList<>();
    private TextView filePathTV;
    private FloatingActionButton fileNewFolderFloating;
    private Stack<File> stack=new Stack<>();
    /** Incremented on each find(); only the latest listing may change the list. */
    private int findGeneration;
    /**
     * Its handleMessage does nothing; it is used only to post list updates onto the main thread,
     * whose looper it is bound to because the activity is constructed there.
     */
    private Handler handler =new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_manager_activity);
        filePathTV=findViewById(R.id.file_manager_path);
        fileNewFolderFloating=findViewById(R.id.file_new_folder_floating);
        fileNewFolderFloating.setOnClickListener(this);
        recyclerView = findViewById(R.id.file_manager_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this)); //默认垂直显示
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        //adapter 适配器
        fileAdapter = new FileAdapter();
        File primaryStorageDir = Environment.getExternalStorageDirectory();  //获取外部存储
        // setData hands over files itself, so the later clear and refill in find reach the adapter
        // without another setData call.
        fileAdapter.setData(files);
        fileAdapter.setOnItemClickListener(onItemClickListener);
        recyclerView.setAdapter(fileAdapter);
        // The first listing starts at the storage root with an empty stack.
        find(primaryStorageDir);
    }

    private FileAdapter.OnItemClickListener onItemClickListener = new FileAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            // position comes from the adapter's layout position and indexes the same files list.
            File file = files.get(position);
            LogcatUtil.d(file.getName()); //每次点击输出一个文件名
            // Anything that is not a regular file is treated as a directory to enter: it becomes
            // the new top of stack before relisting, and the path line is rebuilt.
            if (!file.isFile()) {
                stack.push(file);
                find(file);
                updateFilePath();
            } else {
                if (file.getName().lastIndexOf(".") == -1) {
                    ToastUtil.getInstance().toastShowS(getString(R.string.file_select_xls)
                    );
                    return;
                }
                // The suffix runs from the last dot and must equal .xls exactly, so report.v2.xls
                // is accepted while a.XLS and a.xlsx get the toast.
                String name = file.getName().substring(file.getName().lastIndexOf("."));
                if (name.equals(".xls")) { //过滤文件类型
//点击文件，并返回文件路径
                    Intent intent = new Intent();
                    intent.putExtra("path", file.getPath());
                    setResult(RESULT_OK, intent);
                    finish(); //关闭页面
                } else {
                    ToastUtil.getInstance().toastShowS(getString(R.string.file_select_xls)
                    );
                }
            }
        }
    };


    /**
     * Builds the breadcrumb from the storage label and the stacked names, bottom to top; with
     * Download then data on the stack it reads: storage label > Download > data >.
     */
    private void updateFilePath() {
        StringBuilder stringBuilder=new StringBuilder();
        stringBuilder.append(getString(R.string.file_storage)+" > ");
        for (File file:stack){
            stringBuilder.append(file.getName()+" > ");
        }
        filePathTV.setText(stringBuilder.toString());
    }
    @Override
    public void onBackPressed() {
        // At the root, back leaves the activity; otherwise it pops one level and relists the new
        // top, or the root when the stack is now empty.
        if (stack.isEmpty()){
            super.onBackPressed();
        }else {
            stack.pop();
            updateFilePath();
            find(stack.isEmpty()?Environment.getExternalStorageDirectory():stack.peek());
        }
    }

    /**
     * 在子线程中查找文件列表
     * 查找过程需要耗时。
     **/ 
    private void find(final File file) {
        // Tapping A then B quickly gives A generation 1 and B generation 2; A's later posts then
        // see findGeneration 2 and return, so A's files never mix into B's listing.
        final int generation = ++findGeneration;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Listing runs off the main thread. The list is cleared and refilled through
                // handler, on the main thread where the adapter reads it, each with a refresh.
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
                // Listing and sorting build a fresh list on the worker thread, leaving the shared
                // list untouched until the post below.
                final List<File> found = findFiles(file);
                // Both posts go from one thread to one handler, so the clear runs before this
                // refill.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation != findGeneration) {
                            return;
                        }
                        files.addAll(found);
                        fileAdapter.notifyDataSetChanged();
                        // A new listing starts at the top instead of at the scroll offset of the
                        // previous directory.
                        recyclerView.scrollToPosition(0);
                    }
                });
            }
        }).start();
    }

    /**
     * 查找文件并返回文件列表
     **/ 
    private List<File> findFiles(File file) {
        // listFiles yields null for a path that is not a readable directory; that case and an
        // empty directory both give an empty list.
        File[] itemFiles = file.listFiles(); //列出这个目录下的所有文件，加入列表
        if (file == null || itemFiles == null || itemFiles.length == 0) {
            return new ArrayList<>();
        } else {
            List<File> files = new ArrayList<>();
            List<File> filesSort = new ArrayList<>();
            List<File> dirSort = new ArrayList<>();
            for (int i = 0; i < itemFiles.length; i++) {
                File itemFile = itemFiles[i];
                // Names starting with a dot are skipped as hidden entries.
                if (itemFile.getName().indexOf(".") == 0)
                    continue;
                if (itemFile.isFile()) {
                    filesSort.add(itemFile);
                } else {
                    dirSort.add(itemFile);
                }
            }
            // File.compareTo compares the pathnames; all entries share one parent, so this orders
            // them by name, with case mattering on this platform.
            Collections.sort(filesSort, new Comparator<File>() {

                @Override
                public int compare(File o1, File o2) {
                    return o1.compareTo(o2);
                }
            });
            Collections.sort(dirSort, new Comparator<File>() {

                @Override
                public int compare(File o1, File o2) {
                    return o1.compareTo(o2);
                }
            });
            // Directories come before files: for b.xls, a directory A and a.txt the result is A,
            // a.txt, b.xls.
            files.addAll(dirSort);
            files.addAll(filesSort);

            return files;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.file_new_folder_floating:

                //弹框
                AlertDialog.Builder builder=new AlertDialog.Builder(this);
                // Item 0 creates a folder and item 1 a table; the index reaches alert as
                // whichType.
                builder.setItems(new String[]{
                        getString(R.string.file_create_file),getString(R.string.file_create_table)
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alert(which);
                    }
                });
                builder.show();
                break;
                default:
        }

    }

    private void alert(final int whichType) {
        View view= LayoutInflater.from(this).inflate(R.layout.layout_new_folder,null);
        EditText fileNameTE=view.findViewById(R.id.file_name_value);
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle(R.string.tips);
        builder.setView(view);
        builder.setNegativeButton(R.string.cancel,null);
        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String fileName=fileNameTE.getText().toString().trim();
                if(TextUtils.isEmpty(fileName)){
                    ToastUtil.getInstance().toastShowS(getString(R.string.tip_file_empty)
                    );
                }else {

                    File file=null;
                    // New items go into the directory being shown: the top of stack, or the
                    // storage root when the stack is empty.
                    if(stack.isEmpty()) {
                        file=Environment.getExternalStorageDirectory();
                    }else {
                        file= stack.peek();
                    }
                    String filePath=file.getAbsolutePath()+ File.separator+fileName;

                    switch (whichType){
                        case 0:
                            // Creating a folder keeps the user on this screen; find below relists
                            // the directory so the folder appears.
                            FileManagerUtils.newFolder(filePath);
                            break;
                        case 1:
                            // The .xls suffix is appended to the typed name, so plan becomes
                            // plan.xls in the current directory.
                            String newFileTemp=filePath+".xls";
                            boolean isOK= FileManagerUtils.newFile(newFileTemp);

                            save(isOK,newFileTemp);
                            break;
                        default:
                    }
                    // Relists the current directory after either choice.
                    find(file);
                }
            }
        });
        builder.show();
    }
    /**
     * 是否包含相同的文件
     *
     * @param path
     * @return
     */
    private boolean isContains(String path) {
        boolean isContains = false;
        File file = new File(path);
        for (int i = 0; i < files.size(); i++) {
            if (files.get(i).getName().equals(file.getName())) {
                isContains = true;
                break;
            }
        }
        return isContains;
    }

    /* 保存文件
     * */
    private void save(boolean isOK,String newFile) {
        // On failure the user stays on this screen with a toast; on success the new file's path is
        // returned the same way as when an existing .xls is tapped.
        if (isOK == false) {
            ToastUtil.getInstance().toastShowS(getString(R.string.tip_form_failed)
            );
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("path", newFile);
        setResult(RESULT_OK, intent);
        finish(); //如果保存成功就直接关闭页面
    }
}
