/*
 * An Android screen that downloads the video behind a pasted page link and shows earlier downloads
 * in a two-column grid. A download click rejects empty links, answers YouTube-like and
 * Blogger-like links with an info dialog, and otherwise fetches the page off the UI thread and
 * reads its og:video meta tag. A non-empty tag value is handed straight to DownloadManager. An
 * empty value sends the typed link to a lookup service, whose returned links fill a bottom sheet
 * where tapping a row starts that download. Each download registers a completion receiver before
 * enqueueing and stores the returned ID in downloadID, and the receiver matches against that ID to
 * rebuild the grid from the download folder.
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
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.mitetro.downloadsnaptube.DownloaderAds;
import com.mitetro.downloadsnaptube.R;
import com.mitetro.downloadsnaptube.downloaderAdapters.DownloaderSavedImages;
import com.mitetro.downloadsnaptube.downloaderAdapters.DownloaderVideosAdapters;
import com.mitetro.downloadsnaptube.downloaderModels.DownloaderSavedModel;
import com.mitetro.downloadsnaptube.downloaderModels.DownloaderVideosModel;
import com.mitetro.downloadsnaptube.downloaderUtils.DownloaderConstants;
import com.mitetro.downloadsnaptube.downloaderUtils.RecyclerTouchListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class facebookDownloader extends AppCompatActivity {
    /**
     * Holds the typed link at click time, is then overwritten with the og:video content in
     * onPostExecute, and is reset to "" after a direct download is enqueued.
     */
    String downloadurls;
    private DownloaderSavedImages recyclerViewAdapter;
    private RecyclerView recyclerView1;
    RecyclerView.LayoutManager layoutManager;
    /**
     * ID of the most recent enqueue. The completion receiver compares against it, so a later
     * enqueue replaces the earlier ID and only the latest download's completion is matched.
     */
    private long downloadID;
    /**
     * Filled from the lookup response and read by position in the bottom-sheet touch listener. The
     * same list is given to the sheet's adapter, so row positions and models line up.
     */
    ArrayList<DownloaderVideosModel> dataModelArrayList;
    private DownloaderVideosAdapters rvAdapter;
    /**
     * Listing of the download folder from the last getData call. It is sorted in place there.
     */
    private File[] files;
    private RecyclerView recyclerView;
    AlertDialog alertDialog;
    InterstitialAd mInterstitialAd;
    BottomSheetDialog bottomSheerDialog;
    BottomSheetDialog bottomSheerDialog1;
    /**
     * First link of the most recent lookup response. The sheet's watch button passes it to
     * PlayVideoDownloader.
     */
    public static String playurl;

    EditText inputURl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.downloader_facebook);

        // Empty VM policy, so file:// URIs can be handed to other apps
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());


        recyclerView1 = findViewById(R.id.recycler_view);
        recyclerView1.setHasFixedSize(true);
        // Two-column grid of files already saved in the download folder, newest first.
        layoutManager = new GridLayoutManager(this, 2);
        recyclerView1.setLayoutManager(layoutManager);
        recyclerViewAdapter = new DownloaderSavedImages(this, getData());
        recyclerView1.setAdapter(recyclerViewAdapter);
        recyclerViewAdapter.notifyDataSetChanged();


        inputURl = findViewById(R.id.url);
        DownloaderAds.LoadInter(this);
        LinearLayout bannerContainer = findViewById(R.id.banner_container);
        DownloaderAds.LoadBanner(this, bannerContainer);

        // A non-empty static url on sharedDownloader prefills the field, so a link handed over
        // before this screen opens is ready to download.
        if (!TextUtils.isEmpty(sharedDownloader.url)) {
            inputURl.setText("");
            inputURl.setText(sharedDownloader.url);
        }

        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.nothing, R.anim.bottom_down);
            }
        });
        // Toggle: a non-empty field is cleared, an empty one gets the first clipboard item. Any
        // exception, such as from a clip item with no text, is swallowed and leaves the field as
        // it was.
        findViewById(R.id.past).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (inputURl.getText().toString().length() != 0) {
                        inputURl.getText().clear();
                    } else {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        ClipData clip = clipboard.getPrimaryClip();
                        if (clip != null) {
                            ClipData.Item item = clip.getItemAt(0);
                            String text = item.getText().toString();
                            inputURl.setText(text);
                        }
                    }
                } catch (Exception e) {

                }
            }
        });

        findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }

                // Read at click time, so later edits to the field do not affect a fetch already
                // started.
                downloadurls = inputURl.getText().toString();

                // Empty, YouTube-like and Blogger-like links are answered here; any other link is
                // fetched as a page.
                if (downloadurls.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Please enter link", Toast.LENGTH_SHORT).show();
                }
                else if (downloadurls.contains("youtube")||downloadurls.contains("youtu")){
                    final ViewGroup viewGroup = findViewById(android.R.id.content);
                    View dialogView = LayoutInflater.from(facebookDownloader.this).inflate(R.layout.downloader_fst_dialog, viewGroup, false);
                    AlertDialog.Builder builder = new AlertDialog.Builder(facebookDownloader.this);
                    builder.setView(dialogView);
                    ImageView close=dialogView.findViewById(R.id.close);
                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // alertDialog is assigned at create() below before the dialog is
                            // shown, so it is set by the time the close icon can be tapped.
                            if (alertDialog.isShowing()) {
                                alertDialog.dismiss();
                            }
                        }
                    });

                    alertDialog = builder.create();
                    alertDialog.show();
                }

                else if (downloadurls.contains("blogger")||downloadurls.contains("blogspot")){
                    final ViewGroup viewGroup = findViewById(android.R.id.content);
                    View dialogView = LayoutInflater.from(facebookDownloader.this).inflate(R.layout.downloader_popup, viewGroup, false);
                    AlertDialog.Builder builder = new AlertDialog.Builder(facebookDownloader.this);
                    builder.setView(dialogView);
                    ImageView image=dialogView.findViewById(R.id.close);
                    image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (alertDialog.isShowing()) {
                                alertDialog.dismiss();
                            }
                        }
                    });

                    alertDialog = builder.create();
                    alertDialog.show();
                }
                else {
                    // A new task is built on every click, because an AsyncTask instance can be
                    // executed only once. The page fetch runs in doInBackground, and the result is
                    // handled on the UI thread in onPostExecute.
                    new CallGetFacebookData().execute(downloadurls);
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
            unregisterReceiver(onDownloadComplete);
        } catch (IllegalArgumentException e) {
            // Not registered: no download is pending.
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on resultCode, not requestCode, so any started activity that returns result
        // code 1 triggers a grid refresh.
        switch (resultCode) {
            case 1:
                recyclerViewAdapter = new DownloaderSavedImages(this, getData());
                recyclerView1.setAdapter(recyclerViewAdapter);
        }
    }

    public void onRestart() {
        super.onRestart();
        // Rebuilds the adapter on return to this screen, so files saved while it was in the
        // background appear.
        recyclerViewAdapter = new DownloaderSavedImages(this, getData());
        recyclerView1.setAdapter(recyclerViewAdapter);
    }

    /**
     * Lists Pictures/<downloadpath> on external storage. If the folder is missing, listFiles
     * returns null, Arrays.sort throws, the catch prints it, and an empty list is returned, giving
     * an empty grid.
     */
    private ArrayList<DownloaderSavedModel> getData() {
        ArrayList<DownloaderSavedModel> data = new ArrayList<>();
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_PICTURES + "/" + DownloaderConstants.downloadpath;
        File directory = new File(path);
        files = directory.listFiles();

        try {
            // Newest files first
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {

                    // Descending by modification time. With times 2000 and 1000, the 2000 file
                    // gets -1 and comes first. Explicit comparison avoids the int overflow that
                    // subtracting long timestamps could cause.
                    if (o1.lastModified() > o2.lastModified()) {
                        return -1;
                    } else if (o1.lastModified() < o2.lastModified()) {
                        return +1;
                    } else {
                        return 0;
                    }
                }
            });
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                DownloaderSavedModel imageModel = new DownloaderSavedModel();
                // Numbering follows the sorted order, so the newest file is "Saved Stories: 1".
                imageModel.setName("Saved Stories: " + (i + 1));
                imageModel.setFilename(file.getName());
                imageModel.setUri(Uri.fromFile(file));
                imageModel.setPath(files[i].getAbsolutePath());

                data.add(imageModel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return data;
    }


    /**
     * Fetches and parses the page for one link, then either downloads the og:video target directly
     * or falls back to the lookup service and bottom sheet.
     */
    class CallGetFacebookData extends AsyncTask<String, Void, Document> {
        Document facebookDoc;

        @Override
        protected Document doInBackground(String... params) {


            try {
                // On IOException facebookDoc stays unassigned, so this new task returns null and
                // onPostExecute falls into its outer catch.
                facebookDoc = Jsoup.connect(params[0]).get();
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("ContentValues", "doInBackground: Error");
            }


            return facebookDoc;
        }

        @Override
        protected void onPostExecute(final Document document) {

            try {
                // Takes the last og:video meta tag. If the fetch failed, document is null, and if
                // there is no such tag, last() returns null. Either way this line throws and the
                // outer catch shows "Invalid URL". An empty content value goes to the
                // lookup-service branch instead.
                downloadurls = document.select("meta[property=\"og:video\"]").last().attr("content");
                Log.e("onPostExecute: ", downloadurls);
                // Non-empty tag content is treated as a direct media URL and downloaded without
                // the lookup service.
                if (!downloadurls.equals("")) {


                    // Registered before enqueue so the completion broadcast for this ID cannot
                    // arrive unheard. The receiver unregisters itself on a matching completion.
                    registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                    // The inflater's context is this activity, so this obtains the system
                    // DownloadManager.
                    DownloadManager downloadManager = (DownloadManager) getLayoutInflater().getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                    Uri uri = Uri.parse(downloadurls);
                    DownloadManager.Request request = new DownloadManager.Request(uri);

                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                    String path = Environment.DIRECTORY_PICTURES + "/" + DownloaderConstants.downloadpath;
                    File dest = new File(path);
                    // Both branches create the folder path and set the same destination,
                    // downloader.mp4 inside Pictures/<downloadpath>.
                    if (dest.isDirectory()) {
                        dest.mkdirs();
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, "/" + DownloaderConstants.downloadpath + "/downloader.mp4");

                    } else {
                        dest.mkdirs();
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, "/" + DownloaderConstants.downloadpath + "/downloader.mp4");

                    }

                    Toast.makeText(getApplicationContext(), "Download Started", Toast.LENGTH_SHORT).show();

                    // The returned ID is what onDownloadComplete waits for.
                    downloadID = downloadManager.enqueue(request);

                    // The sheet exists only after an earlier lookup.
                    if (bottomSheerDialog != null) {
                        bottomSheerDialog.dismiss();
                    }
                    downloadurls = "";
                } else {
                    // Empty og:video content: show a waiting dialog and build a bottom sheet that
                    // the lookup response will fill.
                    final ViewGroup viewGroup = findViewById(android.R.id.content);
                    View dialogView = LayoutInflater.from(facebookDownloader.this).inflate(R.layout.downloader_dialogs, viewGroup, false);
                    AlertDialog.Builder builder = new AlertDialog.Builder(facebookDownloader.this);
                    builder.setView(dialogView);

                    alertDialog = builder.create();
                    alertDialog.show();
                    bottomSheerDialog = new BottomSheetDialog(facebookDownloader.this);


                    View view = getLayoutInflater().inflate(R.layout.downloader_recorder,
                            null);

                    bottomSheerDialog.setContentView(view);

                    // Not cancelable, so only the close icon or a row tap dismisses the sheet.
                    bottomSheerDialog.setCancelable(false);

                    float peekHeightDp = 200;


                    int peekHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, peekHeightDp,getResources().getDisplayMetrics());

                    final LinearLayout watch = bottomSheerDialog.findViewById(R.id.watch);
                    ImageView bottomcancel=bottomSheerDialog.findViewById(R.id.close);
                    bottomcancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (bottomSheerDialog.isShowing()) {
                                bottomSheerDialog.dismiss();
                            }
                        }
                    });
                    recyclerView = bottomSheerDialog.findViewById(R.id.recycler);
                    // The lookup query appends the field's text as typed, because downloadurls now
                    // holds the empty tag value.
                    Log.e("strrrrrr", DownloaderConstants.lookupurl + inputURl.getText().toString());

                    StringRequest stringRequest = new StringRequest(Request.Method.GET,DownloaderConstants.lookupurl + inputURl.getText().toString(),

                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    Log.e("strrrrr", ">>" + response);

                                    // The waiting dialog is dismissed on every response before
                                    // parsing, so it does not outlive the request.
                                    if (alertDialog.isShowing()){
                                        alertDialog.dismiss();
                                    }
                                    try {
                                        // Expects an object with a "links" array whose entries
                                        // each have url, type, size and quality strings. A missing
                                        // key or a non-JSON body throws JSONException and shows
                                        // "Invalid URL".
                                        JSONObject object = new JSONObject(response);
                                        dataModelArrayList = new ArrayList<>();
                                        JSONArray jsonArray = object.getJSONArray("links");
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            DownloaderVideosModel dataModel = new DownloaderVideosModel();
                                            JSONObject dataObj = jsonArray.getJSONObject(i);
                                            dataModel.setUrl(dataObj.getString("url"));
                                            dataModel.setType(dataObj.getString("type"));
                                            dataModel.setSize(dataObj.getString("size"));
                                            dataModel.setQuality(dataObj.getString("quality"));
                                            dataModelArrayList.add(dataModel);
                                        }
                                        // With an empty "links" array this throws JSONException,
                                        // so setupRecycler is skipped and the sheet never appears.
                                        playurl=jsonArray.getJSONObject(0).getString("url");
                                        // The sheet is shown only here, after a successful parse,
                                        // so recyclerView and bottomSheerDialog from this same run
                                        // are already set.
                                        setupRecycler();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Toast.makeText(facebookDownloader.this, "Invalid URL", Toast.LENGTH_SHORT).show();
                                        if (alertDialog.isShowing()){
                                            alertDialog.dismiss();
                                        }
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network failure, an HTTP error status, or a timeout after the
                            // retries ends here with the same toast as a parse failure.
                            Toast.makeText(facebookDownloader.this, "Invalid URL", Toast.LENGTH_SHORT).show();
                            if (alertDialog.isShowing()){
                                alertDialog.dismiss();
                            }
                        }
                    });

                    RequestQueue requestQueue = Volley.newRequestQueue(facebookDownloader.this);
                    // 20000 ms initial timeout, with Volley's default retry count and backoff
                    // multiplier.
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    requestQueue.add(stringRequest);

                    watch.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Opens the player on the first link from the lookup response.
                            Intent intent = new Intent(facebookDownloader.this, PlayVideoDownloader.class);
                            intent.putExtra("playurl", playurl);
                            startActivity(intent);
                            overridePendingTransition(R.anim.bottom_up, R.anim.nothing);
                        }
                    });



                    // Attached before the adapter exists, but taps can only happen once
                    // setupRecycler has shown the sheet with dataModelArrayList, so position
                    // indexes that list.
                    recyclerView.addOnItemTouchListener(new RecyclerTouchListener(facebookDownloader.this, recyclerView, new RecyclerTouchListener.ClickListener() {
                        @Override
                        public void onClick(View view, int position) {
                            final DownloaderVideosModel dataModel = dataModelArrayList.get(position);

                            // Registered again for each tapped row, in the same order as the
                            // direct path: receiver first, then enqueue.
                            registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                            DownloadManager downloadManager = (DownloadManager) getLayoutInflater().getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                            Uri uri = Uri.parse(dataModel.getUrl());
                            DownloadManager.Request request = new DownloadManager.Request(uri);

                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                            String path = Environment.DIRECTORY_PICTURES + "/" + DownloaderConstants.downloadpath;
                            File dest = new File(path);
                            if (dest.isDirectory()) {
                                dest.mkdirs();
                                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, "/" + DownloaderConstants.downloadpath + "/downloader.mp4");

                            } else {
                                dest.mkdirs();
                                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, "/" + DownloaderConstants.downloadpath + "/downloader.mp4");

                            }

                            Toast.makeText(getApplicationContext(), "Download Started", Toast.LENGTH_SHORT).show();

                            downloadID = downloadManager.enqueue(request);

                            // Closes the sheet once the chosen link is enqueued.
                            bottomSheerDialog.dismiss();


                        }

                        @Override
                        public void onLongClick(View view, int position) {

                        }
                    }));
                }

            } catch (Exception e) {
                // Reached on a null document, a page without an og:video tag, or any failure while
                // setting up the direct download or the sheet.
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Invalid URL", Toast.LENGTH_SHORT).show();
            }

        }
    }

    private void setupRecycler() {
        // Relies on recyclerView and bottomSheerDialog having been set by the onPostExecute run
        // that called the lookup.
        rvAdapter = new DownloaderVideosAdapters(facebookDownloader.this, dataModelArrayList);
        recyclerView.setAdapter(rvAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        bottomSheerDialog.show();

    }

    private BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The extra defaults to -1 when absent, which does not match an ID returned by
            // enqueue. Completions of other downloads are ignored, and the receiver stays
            // registered.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (downloadID == id) {
                Toast.makeText(context, "Download completed", Toast.LENGTH_SHORT).show();
                // Rebuilds the grid from disk so the newly finished file appears first.
                recyclerViewAdapter = new DownloaderSavedImages(facebookDownloader.this, getData());
                recyclerView1.setAdapter(recyclerViewAdapter);
                // Unregisters after the first matching completion, or at onDestroy. Each download
                // start registers the receiver again.
                context.unregisterReceiver(onDownloadComplete);

            }
        }
    };

}
