/*
 * Drives VideoViewActivity under Robolectric to check its full-screen player, its
 * save-to-Downloads requests and its share-on-completion step. Each test builds a fresh activity
 * through start, which keeps the controller so a test can destroy it later. save clicks the save
 * button and reads back the request the shadow DownloadManager recorded under a given id. complete
 * delivers a completion broadcast and drains the main looper so the activity's receiver has run
 * before any assertion. Request ids count from 0 in every test, so each save's id must equal the
 * number of saves made before it.
 */
package utility.videosongs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager.ShadowRequest;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.lang.reflect.Field;

/** Starts VideoViewActivity as Android does, with the "pathone" and "title" extras. */
@RunWith(RobolectricTestRunner.class)
public class VideoViewActivityTest {
    /**
     * The space is deliberate: saveEnqueuesMp4IntoDownloads expects the enqueued URI to carry it
     * as %20.
     */
    private static final String MP4 = "http://example.com/my song.mp4";
    private ActivityController<VideoViewActivity> controller;

    private VideoViewActivity start(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("pathone", path).putExtra("title", "My Song");
        // setup() runs create, start, postCreate, resume and visible, so the loading dialog and
        // the views exist when start returns.
        controller = Robolectric.buildActivity(VideoViewActivity.class, intent).setup();
        return controller.get();
    }

    /** The first request after a reset gets id 0. */
    private ShadowRequest save(VideoViewActivity activity, long id) {
        activity.findViewById(R.id.btnsave).performClick();
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // getRequest gives the Request and the outer shadowOf exposes its recorded fields; e.g.
        // the second save in a test is read with id 1.
        return shadowOf(shadowOf(manager).getRequest(id));
    }

    private void complete(VideoViewActivity activity, long id) {
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // sendBroadcast only queues delivery; without idling, the receiver would not have run yet
        // and a missing share could not be told from a late one.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void openingShowsTitleAndPlaysOncePrepared() {
        VideoViewActivity activity = start(MP4);
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals("My Song", ((TextView) activity.findViewById(R.id.text)).getText().toString());
        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.videoView));
        assertEquals(MP4, video.getVideoPath());
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Loading...", shadowOf(dialog).getMessage().toString());
        assertTrue(dialog.isShowing());

        // Robolectric never prepares media, so the test fires the activity's prepared listener by
        // hand.
        video.getOnPreparedListener().onPrepared(null);
        assertFalse(dialog.isShowing());
        assertEquals(ShadowVideoView.START, video.getPrevVideoState());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void loadErrorDismissesLoadingDialog() {
        VideoViewActivity activity = start("http://example.com/missing.mp4");
        // what 1 is MediaPlayer.MEDIA_ERROR_UNKNOWN; only the dialog's dismissal is checked.
        shadowOf((VideoView) activity.findViewById(R.id.videoView)).getOnErrorListener().onError(null, 1, 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void saveEnqueuesMp4IntoDownloads() {
        ShadowRequest request = save(start(MP4), 0);
        assertEquals("http://example.com/my%20song.mp4", request.getUri().toString());
        assertEquals("video/*", request.getMimeType());
        File file = new File(request.getDestination().getPath());
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), file.getParentFile());
        // The number in the name varies, so only its digits-only shape is matched.
        assertTrue(file.getName().matches("videostatus_\\d+\\.mp4"));
        assertEquals("Downloading via Video Songs", request.getDescription().toString());
        assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED, request.getNotificationVisibility());
        assertEquals("Download Started", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveWithoutMp4NamesFileWithoutExtension() {
        ShadowRequest request = save(start("http://example.com/song"), 0);
        // Null means no MIME type was set on the request at all for a path that is not mp4.
        assertNull(request.getMimeType());
        File file = new File(request.getDestination().getPath());
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), file.getParentFile());
        assertTrue(file.getName().matches("videostatus_\\d+"));
    }

    @Test
    public void completionSharesOnlyTheLatestDownloadMarkedShare() throws Exception {
        VideoViewActivity activity = start(MP4);
        save(activity, 0);
        ShadowRequest latest = save(activity, 1);
        // With tags still unset, even the latest download's completion must start nothing.
        complete(activity, 1);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The field is private, so reflection stands in for whatever sets it inside the activity.
        Field tags = VideoViewActivity.class.getDeclaredField("tags");
        tags.setAccessible(true);
        tags.set(activity, "share");
        // Id 0 is an older download, so it is ignored even while tags is "share".
        complete(activity, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        complete(activity, 1);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The stream is the bare destination path parsed as a Uri, with no content or file scheme
        // added.
        assertEquals(Uri.parse(latest.getDestination().getPath()), share.getParcelableExtra(Intent.EXTRA_STREAM));
        // Exactly one share was started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        controller.destroy();
        // Destroying the activity must also unregister its completion receiver.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
    }

    @Test
    public void backFinishes() {
        VideoViewActivity activity = start(MP4);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
