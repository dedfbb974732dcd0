/*
 * Lets the user paste a page link, fetches that page with Jsoup on a background task, reads a
 * video address from its og:video or og:video:url meta tag, and hands it to the system
 * DownloadManager, saving into a folder under the public Pictures directory. The Download button
 * routes input: empty text shows a toast, links containing youtube/youtu or blogger/blogspot open
 * an information dialog instead of being fetched, and anything else starts CallGetShareChatData.
 * onPostExecute registers onDownloadComplete before enqueueing and stores the id in downloadID,
 * which the receiver matches before refreshing the two-column grid of saved files built by
 * getData. The grid is also rebuilt on restart and on an activity result code of 1.
 */
package com.mitetro.downloadsnaptube.downloaderActivities;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.mitetro.downloadsnaptube.DownloaderAds;
import com.mitetro.downloadsnaptube.R;
import com.mitetro.downloadsnaptube.downloaderAdapters.DownloaderSavedImages;
import com.mitetro.downloadsnaptube.downloaderAdapters.DownloaderVideosAdapters;
import com.mitetro.downloadsnaptube.downloaderModels.DownloaderSavedModel;
import com.mitetro.downloadsnaptube.downloaderModels.DownloaderVideosModel;
import com.mitetro.downloadsnaptube.downloaderUtils.DownloaderConstants;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class RoposoDownloader extends AppCompatActivity {
    public static String playurl;
    BottomSheetDialog bottomSheerDialog;
    BottomSheetDialog bottomSheerDialog1;
    ArrayList<DownloaderVideosModel> dataModelArrayList;
    EditText inputURl;
    RecyclerView.LayoutManager layoutManager;
    String downloadurls;    //location of file to download
    AlertDialog alertDialog;
    private RecyclerView recyclerView;
    private DownloaderVideosAdapters rvAdapter;
    private RecyclerView recyclerView1;
    private DownloaderSavedImages recyclerViewAdapter;
    /**
     * Id returned by the latest enqueue, which the receiver compares against. A second download
     * started before the first finishes overwrites it, so only the latest completion triggers the
     * refresh and the unregister.
     */
    private long downloadID;
    /**
     * Listing of the download folder, refilled on each getData call and left null when the folder
     * does not exist.
     */
    private File[] files;
    InterstitialAd mInterstitialAd;
    /**
     * Registered just before each enqueue in onPostExecute and unregistered once the matching
     * download finishes, or at onDestroy. The grid is then rebuilt so the new file appears.
     */
    private BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //Fetching the download id received with the broadcast
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            //Checking if the received broadcast is for our enqueued download by matching download id
            if (downloadID == id) {
                Toast.makeText(context, "Download completed", Toast.LENGTH_SHORT).show();

                // Building a new adapter from getData rescans the folder, so the finished file
                // appears first in the newest-first grid.
                recyclerViewAdapter = new DownloaderSavedImages(RoposoDownloader.this, getData());
                recyclerView1.setAdapter(recyclerViewAdapter);
                // One registration serves one download; the next onPostExecute registers the
                // receiver again before its enqueue.
                context.unregisterReceiver(onDownloadComplete);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.downloader_roposo);
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        this.recyclerView1 = findViewById(R.id.recycler_view);
        this.recyclerView1.setHasFixedSize(true);
        // Two columns of saved items.
        this.layoutManager = new GridLayoutManager(this, 2);
        this.recyclerView1.setLayoutManager(this.layoutManager);
        this.recyclerViewAdapter = new DownloaderSavedImages(this, getData());
        this.recyclerView1.setAdapter(this.recyclerViewAdapter);
        this.recyclerViewAdapter.notifyDataSetChanged();
        this.inputURl = findViewById(R.id.url);
        DownloaderAds.LoadInter(this);
        DownloaderAds.LoadBanner(this, findViewById(R.id.banner_container));
        // A link already held in sharedDownloader.url prefills the input field.
        if (!TextUtils.isEmpty(sharedDownloader.url)) {
            this.inputURl.setText("");
            this.inputURl.setText(sharedDownloader.url);
        }

        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RoposoDownloader.this.finish();
                // Same exit animation as onBackPressed uses.
                RoposoDownloader.this.overridePendingTransition(R.anim.nothing, R.anim.bottom_down);
            }
        });
        findViewById(R.id.past).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // The paste button toggles: with text present it only clears the field and
                    // returns; an empty field is filled from the clipboard.
                    if (RoposoDownloader.this.inputURl.getText().toString().length() != 0) {
                        RoposoDownloader.this.inputURl.getText().clear();
                        return;
                    }
                    ClipboardManager clipboard = (ClipboardManager) RoposoDownloader.this.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = clipboard.getPrimaryClip();
                    if (clip != null) {
                        // Only the first clip item is used; an item without text makes getText()
                        // null, and the resulting exception is swallowed by the empty catch.
                        RoposoDownloader.this.inputURl.setText(clip.getItemAt(0).getText().toString());
                    }
                } catch (Exception ex) {
                }

            }
        });
        findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RoposoDownloader.this.mInterstitialAd != null && RoposoDownloader.this.mInterstitialAd.isLoaded()) {
                    RoposoDownloader.this.mInterstitialAd.show();
                }
                // The raw field text is stored first; for fetched links onPostExecute later
                // replaces it with the extracted video address.
                RoposoDownloader.this.downloadurls = RoposoDownloader.this.inputURl.getText().toString();
                if (RoposoDownloader.this.downloadurls.isEmpty()) {
                    Toast.makeText(RoposoDownloader.this.getApplicationContext(), "Please enter link", Toast.LENGTH_SHORT).show();
                } else if (RoposoDownloader.this.downloadurls.contains("youtube") || RoposoDownloader.this.downloadurls.contains("youtu")) {


                    // YouTube links are never fetched; a dialog inflated from
                    // downloader_fst_dialog is shown instead.
                    ViewGroup viewGroup = RoposoDownloader.this.findViewById(android.R.id.content);
                    LayoutInflater layoutInflater = LayoutInflater.from(RoposoDownloader.this);
                    View dialogView = layoutInflater.inflate(R.layout.downloader_fst_dialog, viewGroup, false);
                    AlertDialog.Builder builder = new AlertDialog.Builder(RoposoDownloader.this);
                    builder.setView(dialogView);
                    ImageView close = dialogView.findViewById(R.id.close);

                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener reads the alertDialog field at click time, when it
                            // already holds the dialog created a few lines below.
                            if (alertDialog.isShowing()) {
                                alertDialog.dismiss();
                            }
                        }
                    });

                    alertDialog = builder.create();
                    alertDialog.show();


                } else if (RoposoDownloader.this.downloadurls.contains("blogger") || RoposoDownloader.this.downloadurls.contains("blogspot")) {


                    // Blogger and blogspot links get the downloader_popup dialog and are likewise
                    // not fetched.
                    ViewGroup viewGroup = RoposoDownloader.this.findViewById(android.R.id.content);
                    LayoutInflater layoutInflater = LayoutInflater.from(RoposoDownloader.this);
                    View dialogView = layoutInflater.inflate(R.layout.downloader_popup, viewGroup, false);
                    AlertDialog.Builder builder = new AlertDialog.Builder(RoposoDownloader.this);
                    builder.setView(dialogView);
                    ImageView close = dialogView.findViewById(R.id.close);

                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (alertDialog.isShowing()) {
                                alertDialog.dismiss();
                            }
                        }
                    });

                    alertDialog = builder.create();
                    alertDialog.show();
                } else {
                    // Every other non-empty link is fetched; the field text is read again here and
                    // equals the value just stored in downloadurls.
                    new CallGetShareChatData().execute(RoposoDownloader.this.inputURl.getText().toString());
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.nothing, R.anim.bottom_down);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A download still running when the screen closes leaves the receiver registered.
        try {
            this.unregisterReceiver(this.onDownloadComplete);
        } catch (IllegalArgumentException e) {
            // Not registered: no download is pending.
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code of exactly 1 rebuilds the grid from the folder; any other code leaves
        // it as is.
        if (resultCode == 1) {
            this.recyclerViewAdapter = new DownloaderSavedImages(this, getData());
            this.recyclerView1.setAdapter(this.recyclerViewAdapter);
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Returning to this screen rescans the folder, so files added or deleted while it was
        // hidden show up correctly.
        this.recyclerViewAdapter = new DownloaderSavedImages(this, getData());
        this.recyclerView1.setAdapter(this.recyclerViewAdapter);
    }

    /**
     * Lists the download folder under external Pictures and wraps each file in a
     * DownloaderSavedModel, naming them from 1 in newest-first order. If the folder is missing,
     * listFiles returns null, Arrays.sort throws, and the catch leaves the list empty; an
     * exception inside the loop keeps the models added before it.
     */
    private ArrayList<DownloaderSavedModel> getData() {
        ArrayList<DownloaderSavedModel> list = new ArrayList<>();
        this.files = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_PICTURES + "/" + DownloaderConstants.downloadpath).listFiles();
        try {
            // newest files first
            Arrays.sort(this.files, new Comparator<File>() {
                // Compares timestamps instead of subtracting them, so large gaps cannot overflow
                // an int; equal times return 0 and, since Arrays.sort is stable for objects, keep
                // their listing order.
                public int compare(File o1, File o2) {
                    if (o1.lastModified() > o2.lastModified()) {
                        return -1;
                    }
                    if (o1.lastModified() < o2.lastModified()) {
                        return 1;
                    }
                    return 0;
                }
            });
            for (int i = 0; i < this.files.length; i++) {
                File file = this.files[i];
                DownloaderSavedModel model = new DownloaderSavedModel();
                // Labels follow sorted position: with three files the newest is "Saved Stories: 1"
                // and the oldest "Saved Stories: 3", so every label shifts when a new file
                // arrives.
                model.setName("Saved Stories: " + (i + 1));
                model.setFilename(file.getName());
                model.setUri(Uri.fromFile(file));
                model.setPath(this.files[i].getAbsolutePath());
                list.add(model);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;

    }

    private void setupRecycler() {
        this.rvAdapter = new DownloaderVideosAdapters(this, this.dataModelArrayList);
        this.recyclerView.setAdapter(this.rvAdapter);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false));
        this.bottomSheerDialog.show();
    }


    /**
     * The page fetch runs off the main thread in doInBackground; onPostExecute then reads the meta
     * tags, registers the receiver and enqueues the download on the main thread. The document
     * travels both as the return value and through the roposoDoc field.
     */
    public class CallGetShareChatData extends AsyncTask<String, Void, Document> {
        Document roposoDoc;

        @Override
        protected Document doInBackground(String... strings) {
            try {
                // Only the first argument is used. On IOException the field stays null, and
                // onPostExecute's catch shows "Invalid URL" for the resulting NullPointerException.
                this.roposoDoc = Jsoup.connect(strings[0]).get();
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("ContentValues", "doInBackground: Error");
            }
            return this.roposoDoc;
        }

        @Override
        protected void onPostExecute(Document document) {
            try {
                // The last og:video tag wins. A missing tag, or a tag without content, yields "".
                Element video = document.select("meta[property=\"og:video\"]").last();
                RoposoDownloader.this.downloadurls = video == null ? "" : video.attr("content");
                // If og:video:url is also absent, last() returns null and attr throws; the outer
                // catch turns that into the "Invalid URL" toast.
                if (RoposoDownloader.this.downloadurls == null || RoposoDownloader.this.downloadurls.equals("")) {
                    // Falls back to the last og:video:url tag when og:video is missing or empty.
                    RoposoDownloader.this.downloadurls = document.select("meta[property=\"og:video:url\"]").last().attr("content");
                }

                // Logs the chosen address at error level whether or not a download follows.
                Log.e("onPostExecute: ", RoposoDownloader.this.downloadurls);
                // A fallback tag that exists but has empty or missing content gives "" from attr,
                // so nothing is downloaded and no toast appears.
                if (!RoposoDownloader.this.downloadurls.equals("")) {
                    // Registering before enqueue means the completion broadcast cannot arrive
                    // while nothing is listening.
                    RoposoDownloader.this.registerReceiver(RoposoDownloader.this.onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                    DownloadManager downloadManager = (DownloadManager) RoposoDownloader.this.getLayoutInflater().getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                    // A parsed address that is not http or https makes the Request constructor
                    // throw IllegalArgumentException, which ends in the "Invalid URL" toast.
                    Uri Download_Uri = Uri.parse(RoposoDownloader.this.downloadurls);
                    DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
                    // The notification shows during the download and stays after it completes.
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    File file = new File(Environment.DIRECTORY_PICTURES + "/" + DownloaderConstants.downloadpath);
                    if (file.isDirectory()) {
                        file.mkdirs();
                        // Every download is requested under the fixed name downloader.mp4 inside
                        // the same folder that getData lists.
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, "/" + DownloaderConstants.downloadpath + "/" + "downloader.mp4");
                    } else {
                        file.mkdirs();
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, "/" + DownloaderConstants.downloadpath + "/" + "downloader.mp4");
                    }
                    Toast.makeText(RoposoDownloader.this.getApplicationContext(), "Download Started", Toast.LENGTH_SHORT).show();
                    // The id is saved only after enqueue succeeds; onDownloadComplete compares
                    // each broadcast against it.
                    RoposoDownloader.this.downloadID = downloadManager.enqueue(request);
                }

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(RoposoDownloader.this.getApplicationContext(), "Invalid URL", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
