/*
 * Adapter that binds each DownloaderVideosModel to a row of three text fields. Rows get no
 * listeners of their own. A RecyclerTouchListener on the same RecyclerView reports adapter
 * positions, and those positions index the same list that backs this adapter.
 */
package com.mitetro.downloadsnaptube.downloaderAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mitetro.downloadsnaptube.R;
import com.mitetro.downloadsnaptube.downloaderModels.DownloaderVideosModel;

import java.util.ArrayList;

/**
 * The video links found on a page; taps are handled by the screen's RecyclerTouchListener.
 */
public class DownloaderVideosAdapters extends RecyclerView.Adapter<DownloaderVideosAdapters.ViewHolder> {
    private final Context context;
    private final ArrayList<DownloaderVideosModel> videosList;

    /**
     * The caller's list is kept by reference, so position n here is element n of the list the
     * screen uses to act on a tap.
     */
    public DownloaderVideosAdapters(Context context, ArrayList<DownloaderVideosModel> videosList) {
        this.context = context;
        this.videosList = videosList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.downloader_video_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // PageDownloadTest expects, for example, quality "720p", type "video/mp4" and size "10"
        // for a ten-byte file.
        DownloaderVideosModel model = videosList.get(position);
        holder.quality.setText(model.getQuality());
        holder.type.setText(model.getType());
        holder.size.setText(model.getSize());
    }

    @Override
    public int getItemCount() {
        return videosList.size();
    }

    /**
     * Looks up the three text views once per inflated row, so later binds only set their text.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView quality;
        TextView type;
        TextView size;

        ViewHolder(View itemView) {
            super(itemView);
            quality = itemView.findViewById(R.id.quality);
            type = itemView.findViewById(R.id.type);
            size = itemView.findViewById(R.id.size);
        }
    }
}
