/*
 * Checks saving a cut from Main: with auto naming on and off, with no range chosen, with a source
 * that cannot be parsed, and through the Settings checkbox that sets App.auto_name. select sets
 * the range through the bars, and awaitCropCompleted polls until the completion dialog shows,
 * since the cut finishes on its own schedule.
 */
package com.alpha.mp4cutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SaveTest {

    @Test
    public void saveWithAutoNamingCutsTheRangeAndOffersShareAndOpen() throws Exception {
        App.auto_name = true;
        Main main = TestVideos.mainWithClip("clip.mp4").get();
        // With no range chosen yet, saving is refused with an Invalid Selection dialog.
        shadowOf(main).clickMenuItem(R.id.action_save);
        assertEquals("Invalid Selection!", latestMessage());

        select(main, 1000, 3000);
        shadowOf(main).clickMenuItem(R.id.action_save);
        awaitCropCompleted();
        // Auto naming prefixes the source name, so clip.mp4 becomes Trimmed-clip.mp4 in Main's
        // root folder. The range 1000 to 3000 ms must give 2 s, within 0.05.
        File saved = new File(main.getRootDir(), "Trimmed-clip.mp4");
        assertEquals(2.0, TestVideos.videoSeconds(saved), 0.05);
        // The saved path must have been handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));

        ShadowAlertDialog done = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // In the done dialog, item 0 shares the file with ACTION_SEND and item 1 opens it with
        // ACTION_VIEW. Both are wrapped in choosers, and each URI path is the saved file.
        done.clickOnItem(0);
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(saved.getAbsolutePath(), share.<android.net.Uri>getParcelableExtra(Intent.EXTRA_STREAM).getPath());
        done.clickOnItem(1);
        Intent open = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(saved.getAbsolutePath(), open.getData().getPath());

        // Saving again under a taken name puts (1) before the source name: Trimmed-(1)clip.mp4.
        shadowOf(main).clickMenuItem(R.id.action_save);
        awaitCropCompleted();
        assertTrue(new File(main.getRootDir(), "Trimmed-(1)clip.mp4").exists());
    }

    @Test
    public void withoutAutoNamingTheNameIsAskedAndAnEmptyOneCancels() throws Exception {
        Main main = TestVideos.mainWithClip("clip.mp4").get();
        select(main, 1000, 3000);
        shadowOf(main).clickMenuItem(R.id.action_save);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Enter Name", shadowOf(ask).getTitle());
        EditText name = (EditText) shadowOf(ask).getView();
        // The field is prefilled with the auto name without extension, and the name typed gets
        // .mp4 added.
        assertEquals("Trimmed-clip", name.getText().toString());
        name.setText("my cut");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitCropCompleted();
        assertTrue(new File(main.getRootDir(), "my cut.mp4").exists());

        shadowOf(main).clickMenuItem(R.id.action_save);
        ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText("");
        // An empty name cancels with a toast and writes nothing, so the folder still holds only my
        // cut.mp4.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Invalid Name,cancelled saving video!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, new File(main.getRootDir()).list().length);
    }

    @Test
    public void aSourceThatIsNotAReadableMp4FailsToSave() throws Exception {
        App.auto_name = true;
        Main main = TestVideos.mainWithClip("bad.mp4").get();
        // The file is overwritten with text after it has loaded, so the cut cannot parse it. The
        // failure dialog appears and no output file is left.
        Files.write(new File(main.filePath).toPath(), "not a video".getBytes());
        select(main, 1000, 3000);
        shadowOf(main).clickMenuItem(R.id.action_save);
        TestVideos.waitFor(() -> "Failed to save file!".equals(latestMessage()));
        assertFalse(new File(main.getRootDir(), "Trimmed-bad.mp4").exists());
    }

    @Test
    public void theSettingsCheckboxSetsAutoNamingAndKeepsIt() {
        assertFalse(App.auto_name);
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        ListView list = settings.getListView();
        // Row 0 is the auto_name checkbox. A click stores true in the default preferences, and
        // App's change listener copies it into App.auto_name.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(App.auto_name);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("auto_name", false));
    }

    static void select(Main main, int startMs, int endMs) {
        // Both values are in ms. Setting the progress runs the bars' listeners, which is how Main
        // learns the range.
        main.seekEnd.setProgress(endMs);
        main.seekStart.setProgress(startMs);
    }

    static String latestMessage() {
        CharSequence message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
        // A dialog without a message, such as a list dialog, yields null here instead of throwing.
        return message == null ? null : message.toString();
    }

    /** Waits for CutTask to end in the "Video Crop Completed" dialog. */
    static void awaitCropCompleted() throws Exception {
        // Polls the title of the newest dialog until it reads Video Crop Completed.
        TestVideos.waitFor(() -> "Video Crop Completed".equals(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
    }
}
