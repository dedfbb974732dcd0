/*
 * Adapter that shows each DownloaderSavedModel as a row with its label and file name, and turns a
 * tap on a row into an Intent for SavedVideoDownloader that carries that file's path. It keeps a
 * reference to the list it is given and reads it on every bind and count, so whoever owns that
 * list must notify the adapter after changing it.
 */
package com.mitetro.downloadsnaptube.downloaderAdapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mitetro.downloadsnaptube.R;
import com.mitetro.downloadsnaptube.downloaderActivities.SavedVideoDownloader;
import com.mitetro.downloadsnaptube.downloaderModels.DownloaderSavedModel;

import java.util.ArrayList;

/**
 * The saved-files grid. A tap opens the file in SavedVideoDownloader.
 */
public class DownloaderSavedImages extends RecyclerView.Adapter<DownloaderSavedImages.ViewHolder> {
    private final Context context;
    private final ArrayList<DownloaderSavedModel> savedList;

    /**
     * The list is stored as given, not copied, so later changes to it show up at the next bind.
     */
    public DownloaderSavedImages(Context context, ArrayList<DownloaderSavedModel> savedList) {
        this.context = context;
        this.savedList = savedList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.downloader_saved_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Declared final so the click listener below can capture it; each bind captures the model
        // for that position.
        final DownloaderSavedModel model = savedList.get(position);
        holder.name.setText(model.getName());
        holder.filename.setText(model.getFilename());
        // A listener is set again on every bind because recycled holders would otherwise still
        // open the file of an earlier position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SavedVideoDownloader.class);
                // SavedVideoDownloader reads the absolute path from "urls", as SavedFilesTest
                // checks, and plays, shares or deletes that file.
                intent.putExtra("urls", model.getPath());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return savedList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView filename;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            filename = itemView.findViewById(R.id.filename);
        }
    }
}
