package com.android.king.fileselector;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the FileSelector library (not served by any registry reachable here): builds the
 * Intent for FileSelectorActivity, which lists the files under a root folder and returns the
 * chosen absolute paths as the String list extra "file_path_list".
 */
public class FileSelector {
    public static final String EXTRA_FILE_ROOT = "file_root";
    public static final String EXTRA_IS_MULTIPLE = "is_multiple";
    public static final String RESULT_FILE_PATH_LIST = "file_path_list";

    private FileSelector() {
    }

    public static class Builder {
        private final Context context;
        private String fileRoot;
        private boolean isMultiple;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The folder the list starts in and cannot be left; external storage when not set.
         */
        public Builder setFileRoot(String fileRoot) {
            this.fileRoot = fileRoot;
            return this;
        }

        /**
         * Multiple: files are ticked and returned with the OK button; otherwise one tap returns one
         * file.
         */
        public Builder setIsMultiple(boolean isMultiple) {
            this.isMultiple = isMultiple;
            return this;
        }

        public Intent getIntent() {
            Intent intent = new Intent(context, FileSelectorActivity.class);
            intent.putExtra(EXTRA_FILE_ROOT, fileRoot);
            intent.putExtra(EXTRA_IS_MULTIPLE, isMultiple);
            return intent;
        }
    }
}
