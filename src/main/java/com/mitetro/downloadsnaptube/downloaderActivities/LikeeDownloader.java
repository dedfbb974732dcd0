/*
 * Takes a link typed or pasted by the user, fetches that page, pulls a video address out of a JSON
 * object in the page's inline script and hands it to the system DownloadManager, while a
 * two-column grid lists files already saved in the download folder. The download button filters
 * the link first: empty input gets a toast, links containing certain host words get an
 * informational dialog, and anything else runs CallGetShareChatData. That task loads the page with
 * Jsoup off the main thread, then parses and enqueues on the main thread. The enqueue stores its
 * id in downloadID and registers onDownloadComplete, which rebuilds the grid from getData when
 * that id finishes. getData also fills the grid at creation, on restart and after an activity
 * result of 1.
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
import android.widget.LinearLayout;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class LikeeDownloader extends AppCompatActivity {
    // Matches the JSON object assigned to window.data in the page source
    Pattern pattern = Pattern.compile("window\\.data \\s*=\\s*(\\{.+?\\});");
    public static String playurl;
    ArrayList<DownloaderVideosModel> dataModelArrayList;
    AlertDialog alertDialog;
    private DownloaderVideosAdapters rvAdapter;
    BottomSheetDialog bottomSheerDialog, bottomSheerDialog1;
    /**
     * Holds the typed link while the button handler runs, then is overwritten in onPostExecute
     * with the extracted video address.
     */
    String downloadurls;
    /**
     * Id of the most recently enqueued download; each enqueue overwrites it, so the receiver
     * reacts only to the latest one.
     */
    private long downloadID;
    private RecyclerView recyclerView, recyclerView1;
    RecyclerView.LayoutManager layoutManager;
    private DownloaderSavedImages recyclerViewAdapter;
    /**
     * Set by each getData call to the folder listing, or null when the folder doesn't exist.
     */
    private File[] files;
    InterstitialAd mInterstitialAd;
    EditText inputURl;
    /**
     * While registered it receives every completed system download, not only this screen's; the id
     * check below filters the rest out.
     */
    private BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (downloadID == referenceId) {
                Toast toast = Toast.makeText(ctxt, "Download completed", Toast.LENGTH_SHORT);
                toast.show();
                // Rebuilding the adapter from getData puts the new file first in the grid, since
                // getData sorts newest first.
                recyclerViewAdapter = new DownloaderSavedImages(LikeeDownloader.this, getData());
                recyclerView1.setAdapter(recyclerViewAdapter);
                // The receiver unregisters itself after the matching download, so it fires at most
                // once for each registration. onDestroy unregisters it too.
                ctxt.unregisterReceiver(onDownloadComplete);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.downloader_likee);
        // Installs a VM policy with no checks enabled, so file URIs built with Uri.fromFile in
        // getData raise no StrictMode violation when handed on.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        recyclerView1 = findViewById(R.id.recycler_view);
        recyclerView1.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(LikeeDownloader.this, 2);
        recyclerView1.setLayoutManager(layoutManager);
        recyclerViewAdapter = new DownloaderSavedImages(LikeeDownloader.this, getData());
        recyclerView1.setAdapter(recyclerViewAdapter);
        recyclerViewAdapter.notifyDataSetChanged();
        inputURl = findViewById(R.id.url);
        DownloaderAds.LoadInter(this);
        LinearLayout llBanner = findViewById(R.id.banner_container);
        DownloaderAds.LoadBanner(this, llBanner);
        if (!TextUtils.isEmpty(sharedDownloader.url)) {
            inputURl.setText("");
            inputURl.setText(sharedDownloader.url);
        }
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
                overridePendingTransition(R.anim.nothing, R.anim.bottom_down);
            }
        });
        findViewById(R.id.past).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // One button toggles: a non-empty field is cleared, an empty one is filled
                    // from the clipboard.
                    if (inputURl.getText().toString().length() != 0) {
                        inputURl.getText().clear();
                    } else {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = clipboard.getPrimaryClip();
                        if (clip != null) {
                            // Only the first clip item is used; an item with no text makes
                            // getText() return null, and the resulting exception is swallowed by
                            // the empty catch, leaving the field unchanged.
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
            public void onClick(View v) {
                if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
                downloadurls = inputURl.getText().toString();
                // Checks run in order, so the host-word tests are reached only for non-empty
                // input, and a link matching the first word test never reaches the second.
                if (downloadurls.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Please enter link", Toast.LENGTH_SHORT).show();
                } else if (downloadurls.contains("youtube") || downloadurls.contains("youtu")) {
                    ViewGroup viewGroup = findViewById(android.R.id.content);
                    View dialogView = LayoutInflater.from(LikeeDownloader.this).inflate(R.layout.downloader_fst_dialog, viewGroup, false);
                    AlertDialog.Builder builder = new AlertDialog.Builder(LikeeDownloader.this);
                    builder.setView(dialogView);
                    ImageView imageView = dialogView.findViewById(R.id.close);
                    // The close icon reads the alertDialog field at click time; the field is
                    // assigned just below, before show, so it is set by the time the icon can be
                    // tapped.
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (alertDialog.isShowing()) {
                                alertDialog.dismiss();
                            }
                        }
                    });
                    alertDialog = builder.create();
                    alertDialog.show();
                } else if (downloadurls.contains("blogger")||downloadurls.contains("blogspot")) {

                    ViewGroup viewGroup = findViewById(android.R.id.content);
                    View dialogView = LayoutInflater.from(LikeeDownloader.this).inflate(R.layout.downloader_popup, viewGroup, false);
                    AlertDialog.Builder builder = new AlertDialog.Builder(LikeeDownloader.this);
                    builder.setView(dialogView);
                    ImageView imageView = dialogView.findViewById(R.id.close);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (alertDialog.isShowing()) {
                                alertDialog.dismiss();
                            }
                        }
                    });
                    alertDialog = builder.create();
                    alertDialog.show();
                }

                else {

                    // This handler returns at once; the outcome reaches the user only through the
                    // task's toasts.
                    CallGetShareChatData callDownloadJSON = new CallGetShareChatData();
                    callDownloadJSON.execute(inputURl.getText().toString());

            }
            }
        });

    }

    /**
     * Inner class so it can reach pattern, downloadurls, downloadID and the receiver of the
     * enclosing screen; its single argument is the page address.
     */
    public class CallGetShareChatData extends AsyncTask<String, Void, Document> {

        Document likeeDoc;

        @Override
        protected Document doInBackground(String... strings) {
            try {
                // Only IOException is caught here; whatever is returned goes straight to
                // onPostExecute.
                likeeDoc = Jsoup.connect(strings[0]).get();
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("ContentValues", "doInBackground: Error");
            }
            // On an IOException likeeDoc stays null. onPostExecute then throws on doc.toString(),
            // and its catch shows "Invalid URL", so nothing is downloaded.
            return likeeDoc;
        }

        @Override
        protected void onPostExecute(Document document) {
            try {

                // The pattern needs at least one whitespace character after data, and . excludes
                // line breaks, so the object must sit on one line; the lazy .+? ends the match at
                // the first }; after the opening brace.
                Matcher matcher = pattern.matcher(document.toString());
                String line = "";
                // Only the last match is kept. If nothing matches, line stays "", JSONObject
                // throws, and the catch shows "Invalid URL" with no download.
                while (matcher.find()) {
                    line = matcher.group();
                    // group() holds the whole match, so the prefix and semicolons are stripped:
                    // window.data = {"video_url":"v"}; becomes {"video_url":"v"}. replace removes
                    // every semicolon in the text, not only the trailing one.
                    line = line.replaceFirst("window\\.data\\s*=\\s*", "");
                    line = line.replace(";", "");
                }
                // A missing video_url key makes getString throw as well, also ending in the
                // Invalid URL toast.
                JSONObject obj = new JSONObject(line);
                downloadurls = obj.getString("video_url");
                // Every occurrence of _4 is removed, for example .../clip_4.mp4 becomes
                // .../clip.mp4.
                downloadurls = downloadurls.replace("_4", "");
                Log.e("onPostExecute: ", downloadurls);
                // An empty video_url value skips the download with no message.
                if (!downloadurls.equals("")) {
                    // Registered before enqueue so the completion broadcast can't arrive first;
                    // the receiver unregisters itself once the matching id completes.
                    registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                    DownloadManager downloadManager = (DownloadManager) getLayoutInflater().getContext().getSystemService(DOWNLOAD_SERVICE);
                    Uri Download_Uri = Uri.parse(downloadurls);
                    DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    String path = Environment.DIRECTORY_PICTURES + "/" + DownloaderConstants.downloadpath;
                    File folder = new File(path);
                    if (!folder.isDirectory()) {
                        folder.mkdirs();
                        // Every download gets the same file name downloader.mp4 inside
                        // Pictures/downloadpath, the folder getData lists.
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, "/" + DownloaderConstants.downloadpath + "/" + "downloader.mp4");
                    }
                    else {
                        folder.mkdirs();
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, "/" + DownloaderConstants.downloadpath + "/" + "downloader.mp4");
                    }
                    Toast.makeText(getApplicationContext(), "Download Started", Toast.LENGTH_SHORT).show();
                    // The returned id is the value onDownloadComplete compares against.
                    downloadID = downloadManager.enqueue(request);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Invalid URL", Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Same exit animation as the back button in the toolbar.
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
        // Only a result code of 1 refreshes the grid; any other code leaves it as it is.
        if (resultCode == 1) {
            recyclerViewAdapter = new DownloaderSavedImages(LikeeDownloader.this, getData());
            recyclerView1.setAdapter(recyclerViewAdapter);
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Returning to this screen relists the folder so files added or removed meanwhile show up.
        recyclerViewAdapter = new DownloaderSavedImages(LikeeDownloader.this, getData());
        recyclerView1.setAdapter(recyclerViewAdapter);
    }

    private ArrayList<DownloaderSavedModel> getData() {
        // Same location the download request writes to: the public Pictures directory plus
        // downloadpath, under external storage.
        String pathName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_PICTURES + "/" + DownloaderConstants.downloadpath;
        ArrayList<DownloaderSavedModel> saveImageInClasses = new ArrayList<>();
        File directory = new File(pathName);
        // listFiles returns null when the folder is missing or unreadable; Arrays.sort then
        // throws, the catch swallows it and an empty list is returned.
        files = directory.listFiles();
        try {
            // Newest files first
            Arrays.sort(files, (fileA, fileB) -> {
                if (fileA.lastModified() > fileB.lastModified()) {
                    return -1;
                }
                if (fileA.lastModified() < fileB.lastModified()) {
                    return 1;
                }
                return 0;
            });

            for (int i = 0; i < files.length; ++i) {
                File file = files[i];
                DownloaderSavedModel saveImageInClass = new DownloaderSavedModel();
                // Labels count from 1 in sorted order, so the newest file is labelled Saved
                // Stories: 1.
                saveImageInClass.setName("Saved Stories: " + (i + 1));
                saveImageInClass.setFilename(file.getName());
                saveImageInClass.setUri(Uri.fromFile(file));
                saveImageInClass.setPath(files[i].getAbsolutePath());
                saveImageInClasses.add(saveImageInClass);
            }
        } catch (Exception e) {

            e.printStackTrace();

        }
        return saveImageInClasses;
    }

    private void setupRecycler() {
        rvAdapter = new DownloaderVideosAdapters(LikeeDownloader.this, dataModelArrayList);
        recyclerView.setAdapter(rvAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false));
        bottomSheerDialog.show();
    }
}
