/*
 * Robolectric tests drive Main through its preview button and its menu, then check the dialog,
 * list or web page that each one opens. Each test builds its own activities, and two of them first
 * copy the fixture clip onto the shadow storage with TestVideos. The main looper is idled by hand
 * so that posted work runs before the assertions.
 */
package com.alpha.mp4cutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;

/** Preview, the saved list and the policy page. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void previewPlaysTheRangeAndStopsAtItsEnd() throws Exception {
        Main main = TestVideos.mainWithClip("clip.mp4").get();
        main.findViewById(R.id.butPreview).performClick();
        // Before any range is selected, preview is expected to refuse with a message.
        assertEquals("Invalid Selection!", SaveTest.latestMessage());

        SaveTest.select(main, 1000, 3000);
        main.findViewById(R.id.butPreview).performClick();
        PreviewDialog preview = (PreviewDialog) ShadowDialog.getLatestDialog();
        VideoView video = preview.findViewById(R.id.videoView);
        ShadowVideoView shadow = shadowOf(video);
        assertEquals(main.filePath, shadow.getVideoPath());
        // The shadow player never prepares itself, so firing onPrepared by hand lets the dialog
        // start playback and seek to the range start of 1000 ms.
        shadow.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        assertEquals(1000, video.getCurrentPosition());

        video.seekTo(3000);
        // Seeking to the range end at 3000 ms and then advancing the looper 200 ms lets work that
        // the dialog posted notice the end and pause.
        shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(ShadowVideoView.PAUSE, shadow.getCurrentVideoState());
        preview.dismiss();
        // Dismissal effects run on the looper, so it must be idled before checking that the player
        // stopped.
        ShadowLooper.idleMainLooper();
        assertEquals(ShadowVideoView.STOP, shadow.getCurrentVideoState());
    }

    @Test
    public void savedListShowsTheSavedVideosAndOpensOne() throws Exception {
        // The file is copied before Main is built, so the saved folder already holds exactly one
        // video when the list loads.
        TestVideos.copy("trimmed_videos/Trimmed-clip.mp4");
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.saved_list);
        Intent started = shadowOf(main).getNextStartedActivity();
        SavedList list = Robolectric.buildActivity(SavedList.class, started).setup().get();

        ListView view = list.getListView();
        assertEquals(1, view.getAdapter().getCount());
        assertEquals("Trimmed-clip.mp4", view.getAdapter().getItem(0));
        view.performItemClick(null, 0, 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("video/mp4", open.getType());
        // The viewer gets a URI from the app's FileProvider authority instead of a raw path.
        assertEquals("com.alpha.mp4cutter.fileprovider", open.getData().getAuthority());
    }

    @Test
    public void policyLoadsItsPageAndToastsAnError() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_policy);
        Policy policy = Robolectric.buildActivity(Policy.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        WebView web = (WebView) shadowOf(policy).getContentView();
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("privacy_mp4Cutter.html"));
        // A load error is fed to the page's client, and its description is expected to come back
        // as a toast.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "Host not found", "");
        assertEquals("Host not found", ShadowToast.getTextOfLatestToast());
    }
}
