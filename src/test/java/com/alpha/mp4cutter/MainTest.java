/*
 * Drives Main under Robolectric through its start-up Select Video dialog, the storage permission
 * request, the file chooser and gallery paths, playback controls and the activity lifecycle. Each
 * test builds the activity and hands it the results other activities would return through
 * receiveResult. It then idles the main looper so that posted work runs before the title, seek bar
 * ranges, labels and media player state are checked.
 */
package com.alpha.mp4cutter;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Test
    public void launcherStartsMainWithSelectVideo() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.alpha.mp4cutter");
        // The launcher intent must resolve to Main. Setup (create, start, resume) must then leave
        // a dialog open with two items, Gallery first and Select File second.
        assertEquals(Main.class.getName(), launcher.getComponent().getClassName());
        Main main = Robolectric.buildActivity(Main.class, launcher).setup().get();

        ShadowAlertDialog shadow = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Select Video", shadow.getTitle());
        assertEquals(2, shadow.getAdapter().getCount());
        assertEquals("Gallery", shadow.getAdapter().getItem(0).toString());
        assertEquals("Select File", shadow.getAdapter().getItem(1).toString());
        // The Gallery row carries a drawable in the left compound slot, an icon beside its text.
        TextView gallery = (TextView) shadow.getAdapter().getView(0, null, new FrameLayout(main));
        assertNotNull(gallery.getCompoundDrawables()[0]);
        assertNotNull(main.getSupportActionBar());
    }

    @Test
    public void selectFileAsksPermissionThenLoadsTheMp4PickedInTheChooser() throws Exception {
        TestVideos.copy("movies/clip.mp4");
        TestVideos.playerKnowsClips();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Item 1 is Select File. It requests the storage permission before any chooser is started,
        // so the grant has to come first.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        grantRequestedPermission(main);

        // The chooser is built from the very intent Main started. Its result goes back with that
        // same request, so Main sees its own request code.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        VideoChooser chooser = Robolectric.buildActivity(VideoChooser.class, request).setup().get();
        // pick matches rows by the text shown, so a folder is entered by its name with the
        // trailing slash that VideoChooser adds.
        pick(chooser, "movies/");
        pick(chooser, "clip.mp4");
        shadowOf(main).receiveResult(request, shadowOf(chooser).getResultCode(),
                shadowOf(chooser).getResultIntent());
        // Loading finishes in posted work, so the looper is idled before the title and bars are
        // read.
        ShadowLooper.idleMainLooper();

        assertEquals("clip.mp4", main.getTitle().toString());
        // Both bars span the clip's length in ms, 4000 for a 4 s clip, and the end label shows it
        // as minutes:seconds, 0:4.
        assertEquals(4000, main.seekStart.getMax());
        assertEquals(4000, main.seekEnd.getMax());
        assertEquals("0:4", main.endEnd.getText().toString());
    }

    @Test
    public void aFileThatIsNotMp4IsRefusedAndBackingOutRestartsMain() throws Exception {
        Main main = TestVideos.mainWithClip("clip.mp4").get();
        Object player = main.mediaPlayer;
        // The permission is granted up front, so showFileOpenActivity goes straight to starting
        // the chooser.
        shadowOf(main.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);

        main.showFileOpenActivity();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra("file", "/sdcard/notes.txt"));
        // A non-MP4 path is refused with a toast, and the loaded clip, title and player are left
        // as they were.
        assertEquals("Vdieo Not MP4 format!", ShadowToast.getTextOfLatestToast());
        assertEquals("clip.mp4", main.getTitle().toString());
        assertSame(player, main.mediaPlayer);

        main.showFileOpenActivity();
        request = shadowOf(main).getNextStartedActivityForResult().intent;
        // Backing out of the chooser with no result finishes this Main and starts a fresh one.
        shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());
        assertEquals(Main.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void galleryLoadsTheVideoAtTheMediaStorePath() throws Exception {
        // The clip is copied onto storage so that the cursor's DATA column can point at a real
        // file.
        final File clip = TestVideos.copy("DCIM/clip.mp4");
        TestVideos.playerKnowsClips();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        shadowOf(main.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, request.getAction());
        assertEquals("video/*", request.getType());
        Uri picked = Uri.parse("content://gallery/video/7");
        // The fake cursor answers only the DATA column, at index 0, always with the clip's path;
        // any other column name gets -1. Its close does nothing.
        shadowOf(main.getContentResolver()).setCursor(picked, new BaseCursor() {
            public boolean moveToFirst() {
                return true;
            }

            public int getColumnIndex(String column) {
                return column.equals(MediaStore.Video.Media.DATA) ? 0 : -1;
            }

            public String getString(int column) {
                return clip.getAbsolutePath();
            }

            public void close() {
            }
        });
        // The picked URI comes back as the result's data, and Main resolves it through the content
        // resolver to the path.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowLooper.idleMainLooper();

        assertEquals("clip.mp4", main.getTitle().toString());
        assertEquals(4000, main.seekEnd.getMax());
    }

    @Test
    public void aDeniedPermissionShowsADialogWhoseYesAsksAgain() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // The request must carry Main.PERMISSIONS_STORAGE, the code the denial is answered with.
        assertEquals(Main.PERMISSIONS_STORAGE, request.requestCode);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PERMISSION_DENIED});

        // A denial shows a dialog that cannot be cancelled. Its positive button asks again, which
        // shows up as a new last-request object.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("App need storage access"));
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNotSame(request, shadowOf(main).getLastRequestedPermission());
    }

    @Test
    public void menuOpenStopsThePlayerAndAsksForAVideoAgain() throws Exception {
        Main main = TestVideos.mainWithClip("clip.mp4").get();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        // The open menu item releases the player, so the field becomes null, and shows a new
        // Select Video dialog rather than the first one again.
        shadowOf(main).clickMenuItem(R.id.action_open_song);
        assertNull(main.mediaPlayer);
        assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Select Video", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void playPausesAndTheBarsSeekAndLabel() throws Exception {
        // Earlier tests leave their activities resumed, so their SeekBarHandler loops would hold
        // AsyncTask's shared serial executor: this test's tasks get threads of their own.
        ShadowPausedAsyncTask.overrideExecutor(Executors.newCachedThreadPool());
        Main main = TestVideos.mainWithClip("clip.mp4").get();
        Button play = main.findViewById(R.id.butPlay);
        // Play flips the button to Pause. While playing, the start bar follows playback, so after
        // 1.5 s of looper time its progress must reach at least 1500 ms; waitFor polls because the
        // bar is updated from another thread.
        play.performClick();
        assertTrue(main.mediaPlayer.isPlaying());
        assertEquals("Pause", play.getText().toString());
        shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(1500));
        TestVideos.waitFor(() -> main.seekStart.getProgress() >= 1500);
        play.performClick();
        assertFalse(main.mediaPlayer.isPlaying());
        assertEquals("Play", play.getText().toString());

        // A user move of the start bar (fromUser true) seeks the player to that many ms, and the
        // label shows whole seconds: 2500 ms reads 0:2.
        main.onProgressChanged(main.seekStart, 2500, true);
        ShadowLooper.idleMainLooper();
        assertEquals(2500, main.mediaPlayer.getCurrentPosition());
        assertEquals("Start 0:2", main.start.getText().toString());
        // Setting the end bar from code relabels the end at once, 3000 ms reading 0:3, with no
        // idle needed.
        main.seekEnd.setProgress(3000);
        assertEquals("End 0:3", main.end.getText().toString());
    }

    @Test
    public void pauseBackAndDestroyStopThePlayer() throws Exception {
        ActivityController<Main> controller = TestVideos.mainWithClip("clip.mp4");
        Main main = controller.get();
        main.playVideo();
        // Pausing the activity pauses playback and resets the button text, and back then releases
        // the player and finishes.
        controller.pause();
        assertFalse(main.mediaPlayer.isPlaying());
        assertEquals("Play", ((Button) main.findViewById(R.id.butPlay)).getText().toString());

        controller.resume();
        main.onBackPressed();
        assertNull(main.mediaPlayer);
        assertTrue(main.isFinishing());

        // Destroyed by the system or a rotation, without back.
        controller = TestVideos.mainWithClip("clip.mp4");
        // The player is taken before the lifecycle runs so that its shadow can be checked
        // afterwards. END is the state MediaPlayer enters after release.
        MediaPlayer player = controller.get().mediaPlayer;
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    /**
     * Grants the permission in the shadow application first, then reports success for the last
     * request, as the system would once the user allows it.
     */
    private static void grantRequestedPermission(Main main) {
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        shadowOf(main.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PERMISSION_GRANTED});
    }

    /**
     * Clicks each row whose text equals name. The row view is passed as null, since only the
     * position is used.
     */
    private static void pick(VideoChooser chooser, String name) {
        ListView list = chooser.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i).equals(name))
                list.performItemClick(null, i, i);
    }
}
