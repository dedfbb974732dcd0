package com.mitetro.downloadsnaptube.downloaderActivities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.mitetro.downloadsnaptube.R;

/**
 * The launcher, and the target of other apps' shared text links. A shared link is kept in url,
 * where each downloader screen reads it to pre-fill its field.
 */
public class sharedDownloader extends AppCompatActivity {
    public static String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.downloader_shared);

        Intent intent = getIntent();
        if (Intent.ACTION_SEND.equals(intent.getAction()) && "text/plain".equals(intent.getType())) {
            url = intent.getStringExtra(Intent.EXTRA_TEXT);
        }

        open(R.id.facebook, facebookDownloader.class);
        open(R.id.likee, LikeeDownloader.class);
        open(R.id.roposo, RoposoDownloader.class);
    }

    private void open(int buttonId, final Class<?> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(sharedDownloader.this, screen));
                overridePendingTransition(R.anim.bottom_up, R.anim.nothing);
            }
        });
    }
}
