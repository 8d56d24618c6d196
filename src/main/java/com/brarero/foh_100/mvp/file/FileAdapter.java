/*
 * Backs a RecyclerView of files, each row showing the file name and an icon chosen by
 * FileIconUtil.fileIcon. The list comes from setData, and a tap reports the row's position to the
 * registered OnItemClickListener so the owner can look the file up in its own list.
 */
package com.brarero.foh_100.mvp.file;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brarero.foh_100.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileAdapter extends RecyclerView.Adapter<FileAdapter.ViewHolder> {

    private List<File> files = new ArrayList<>();

    /**
     * Keeps the given list itself, not a copy, and does not refresh; the owner changes that list
     * and calls notifyDataSetChanged.
     */
    public void setData(List<File> files) {
        this.files = files;
    }

    @NonNull
    @Override
    public FileAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_manager_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final File file = files.get(position);
        holder.fileNameTV.setText(file.getName());
        holder.fileIconIV.setImageResource(FileIconUtil.fileIcon(file));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override  // 每点击一个项目，就把它的位置传递过去
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // Reads the position at tap time rather than the bound position, so a row that
                    // moved since binding still reports where it now sits.
                    onItemClickListener.onItemClick(holder.getLayoutPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return files.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        // 每个 item 展示图标和文件名
        TextView fileNameTV;
        ImageView fileIconIV;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            fileNameTV = itemView.findViewById(R.id.file_name);
            fileIconIV = itemView.findViewById(R.id.file_icon);
        }
    }

    private FileAdapter.OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(FileAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
