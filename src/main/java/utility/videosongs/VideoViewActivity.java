/*
 * Plays a video whose path arrives in the launching intent, full-screen with media controls, and
 * lets the user save that video through the system download manager. onCreate reads "pathone" and
 * "title", starts playback and wires the save button to DownloadVideo. DownloadVideo picks a
 * destination in the public Downloads folder, stores it in path, enqueues the request, records its
 * id and registers the completion receiver once. The receiver checks the broadcast id against
 * latestDownloadId and, when tags contains "share", sends the saved file to another app. An
 * interstitial ad is loaded at start, reloaded after each close and shown when the user presses
 * back.
 */
package utility.videosongs;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

public class VideoViewActivity extends AppCompatActivity {

    VideoView videoView;
    String videoPath;
    String title;
    private String  tags;
    TextView text;

    private static final String TAG = VideoViewActivity.class.getSimpleName();
    private ProgressDialog progressDialog;
    ImageButton button;

    private InterstitialAd mInterstitialAd;
    /**
     * Id returned by the most recent enqueue; the receiver compares completion broadcasts against
     * it.
     */
    private long latestDownloadId;
    /**
     * Guards both registration and unregistration so registerReceiver runs at most once and
     * onDestroy only unregisters a registered receiver.
     */
    private boolean registered;

    int totalSize;
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // A missing extra yields -1; only the download from the latest enqueue matches,
            // because latestDownloadId is overwritten on every save.
            if (downloadId == latestDownloadId) {
                // tags is never null here, since the click handler sets it before DownloadVideo
                // registers this receiver.
                if(tags.contains("share")){
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("video/*");
                    sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // path is the destination chosen by the latest DownloadVideo call.
                    sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "");
                    startActivity(sendIntent);
                }
            }
        }
    };
    /**
     * Starts empty and is replaced by each save's destination path.
     */
    private String path = "";



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because window features cannot be requested once
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Loading starts here, so an ad may be ready by the time the user presses back.
        mInterstitialAd = newInterstitialAd();
        loadInterstitial();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        setContentView(R.layout.activity_videoview);

        Bundle extras = getIntent().getExtras();
        // The same value is both the playback source and the download URL used in DownloadVideo.
        videoPath = extras.getString("pathone");
        title = extras.getString("title");
        text=findViewById(R.id.text);
        text.setText(title);

        videoView = findViewById(R.id.videoView);
        videoView.setVideoPath(videoPath);

        MediaController mediaController = new MediaController(this);
        videoView.setMediaController(mediaController);
        mediaController.setAnchorView(videoView);
        videoView.requestFocus();
        // Playback is requested before the player is prepared; onPrepared starts it again once it
        // is ready.
        videoView.start();

        // Shown until the player reports prepared or an error, then dismissed there.
        progressDialog = ProgressDialog.show(this, "", "Loading...", true);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                progressDialog.dismiss();
                videoView.start();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                progressDialog.dismiss();
                // Returning false leaves the error unhandled, so VideoView carries on with its
                // default error handling.
                return false;
            }
        });
        button=findViewById(R.id.btnsave);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before DownloadVideo runs, so the receiver sees "download" and does not open
                // the share intent.
                tags="download";
                DownloadVideo();
            }
        });
    }

    private void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    private InterstitialAd newInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

            }

            @Override
            public void onAdClosed() {
                // Reloading here gives each later back press a fresh ad to show.
                loadInterstitial();
            }
        });
        return interstitialAd;
    }

    private void showInterstitial() {
        // If no ad has finished loading, nothing is shown and nothing waits.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    void DownloadVideo() {
        // Only spaces are encoded, for example "my clip.mp4" becomes "my%20clip.mp4"; other
        // characters pass through unchanged.
        String urlstring = videoPath.replaceAll(" ","%20");
        Log.e("urlstring", urlstring);

        // The millisecond timestamp gives each save its own file name, for example
        // "videostatus_12345".
        String filename = "videostatus_" + System.currentTimeMillis();

        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(urlstring));
        // Without ".mp4" the file is named without an extension.
        if (urlstring.contains(".mp4")) {
            request.setMimeType("video/*");
            // The name is rebuilt with a fresh timestamp plus the extension, for example
            // "videostatus_12346.mp4".
            filename = "videostatus_" + System.currentTimeMillis() + ".mp4";
        }

        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), filename);

        // Stored before enqueueing so the receiver can refer to the file when the download
        // completes.
        path = file.getPath();
        request.setDescription("Downloading via " + getString(R.string.app_name));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationUri(Uri.fromFile(file));
        // enqueue returns the id at once, and the transfer runs in the system download service.
        latestDownloadId = downloadManager.enqueue(request);

        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Registered once, on the first save, and unregistered in onDestroy.
        if (!registered) {
            registerReceiver(downloadReceiver, filter);
            registered = true;
        }

        Toast.makeText(getApplicationContext(), "Download Started", Toast.LENGTH_SHORT).show();

    }

    @Override
    protected void onDestroy() {
        if (registered) {
            // Runs before super.onDestroy, so a registered receiver is released while the activity
            // is still valid.
            unregisterReceiver(downloadReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // finish is called first, so the activity closes whether or not a loaded ad is shown.
        finish();
        showInterstitial();
    }
}
