/*
 * Starts PostSplitActivity with three copied part videos and taps cells to select the first and
 * third. It then checks the grid marks, the two share buttons and saving into a picked folder. The
 * save test registers FolderProvider under a test authority, so a picked document tree maps onto a
 * temporary folder. It then waits for the copies to land there from a thread other than the
 * test's.
 */
package com.alpha.mp4cutter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsProvider;
import android.widget.CheckedTextView;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PostSplitActivityTest {

    PostSplitActivity activity;
    GridView grid;

    /** Started as another version starts it, with three videos; the first and the third tapped. */
    void startWithThreeVideosAndSelectTwo() throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        for (String name : Arrays.asList("Part-1.mp4", "Part-2.mp4", "Part-3.mp4"))
            paths.add(TestVideos.copy("parts/" + name).getAbsolutePath());
        Bundle bundle = new Bundle();
        // The paths go into a Bundle under KEY_PATHS, and that Bundle is itself the intent extra
        // under the same key.
        bundle.putSerializable("KEY_PATHS", paths);
        Intent intent = new Intent().putExtra("KEY_PATHS", bundle);
        activity = Robolectric.buildActivity(PostSplitActivity.class, intent).setup().get();
        grid = activity.findViewById(R.id.gridView);
        // Taps on positions 0 and 2 select Part-1 and Part-3, leaving Part-2 unselected.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 2, 2);
    }

    boolean shownSelected(int position) {
        // Draws the cell afresh with no recycled view, so the check mark reflects the item's flag
        // as it is now.
        return ((CheckedTextView) grid.getAdapter().getView(position, null, grid)).isChecked();
    }

    @Test
    public void aTapTogglesAVideosSelectionInTheGrid() throws Exception {
        startWithThreeVideosAndSelectTwo();
        assertEquals(3, grid.getAdapter().getCount());
        assertTrue(shownSelected(0));
        assertFalse(shownSelected(1));
        assertTrue(shownSelected(2));
        // A second tap on the same cell clears its selection again.
        grid.performItemClick(null, 2, 2);
        assertFalse(shownSelected(2));
    }

    @Test
    public void theSelectedVideosAreSharedAsContentUris() throws Exception {
        startWithThreeVideosAndSelectTwo();
        activity.findViewById(R.id.btnShareWhatsapp).performClick();
        // Each share is wrapped in a chooser, and the send intent itself sits in its EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // The first button aims the send at one fixed app package, while the other share leaves
        // the package unset so any app may take it.
        assertEquals("com.whatsapp", send.getPackage());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        // Files are shared through the app's FileProvider authority in grid order, so the second
        // URI is Part-3.
        assertEquals("com.alpha.mp4cutter.fileprovider", uris.get(0).getAuthority());
        assertTrue(uris.get(1).getPath().endsWith("Part-3.mp4"));

        activity.findViewById(R.id.btnShareOthers).performClick();
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertNull(send.getPackage());

        // Unselecting both leaves nothing to share: a toast appears and no activity starts.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 2, 2);
        activity.findViewById(R.id.btnShareOthers).performClick();
        assertEquals("No Videos Selected!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theSelectedVideosAreSavedIntoThePickedFolder() throws Exception {
        File folder = Files.createTempDirectory("picked").toFile();
        // DocumentsProvider refuses to attach unless the provider is exported, grants URI
        // permissions and requires MANAGE_DOCUMENTS for read and write.
        ProviderInfo info = new ProviderInfo();
        info.authority = "test.documents";
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        FolderProvider provider = Robolectric.buildContentProvider(FolderProvider.class).create(info).get();
        // The folder is set after create and before the activity can reach the provider.
        provider.folder = folder;
        startWithThreeVideosAndSelectTwo();

        activity.findViewById(R.id.btnSaveVideos).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.getAction());
        // A tree URI on the root document plays the part of the user's pick.
        Uri tree = DocumentsContract.buildTreeDocumentUri("test.documents", "root");
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(tree));
        // The videos are copied on a thread of their own, not on the main thread.
        TestVideos.waitFor(() -> provider.writer != null);
        assertNotSame(Thread.currentThread(), provider.writer);
        // Joining waits for the copying thread to end before the folder is listed.
        provider.writer.join();

        File[] saved = folder.listFiles();
        // Two selected videos give exactly two files, and each must equal the fixture clip byte
        // for byte.
        assertEquals(2, saved.length);
        byte[] clip = Files.readAllBytes(new File(getClass().getResource("/clip.mp4").toURI()).toPath());
        for (File file : saved)
            assertArrayEquals(clip, Files.readAllBytes(file.toPath()));
    }

    /** The device's documents provider behind a picked tree: one folder, documents named by their number. */
    public static class FolderProvider extends DocumentsProvider {
        File folder;
        /**
         * Volatile, since openDocument sets it on the copying thread while the test thread polls
         * it.
         */
        volatile Thread writer;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String createDocument(String parentId, String mimeType, String name) {
            // Ids are parentId/count-name, where the count is the files already in the folder. The
            // first Part-1.mp4 created under root becomes root/0-Part-1.mp4.
            return parentId + "/" + folder.list().length + "-" + name;
        }

        @Override
        public boolean isChildDocument(String parentId, String documentId) {
            // A document counts as a child of the tree by id prefix, so ids made by createDocument
            // are accepted under the picked root.
            return documentId.startsWith(parentId + "/");
        }

        @Override
        public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal) {
            writer = Thread.currentThread();
            try {
                // substring(5) drops the five characters of "root/", leaving the file name in the
                // folder. parseMode turns a mode string such as "w" into open flags.
                return ParcelFileDescriptor.open(new File(folder, documentId.substring(5)),
                        ParcelFileDescriptor.parseMode(mode));
            } catch (Exception e) {
                // Checked exceptions from opening are rethrown unchecked, since the override
                // declares none.
                throw new IllegalStateException(e);
            }
        }

        @Override
        public Cursor queryRoots(String[] projection) {
            // Any query ends in an exception, so a call here fails the test loudly.
            throw new UnsupportedOperationException();
        }

        @Override
        public Cursor queryDocument(String documentId, String[] projection) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Cursor queryChildDocuments(String parentId, String[] projection, String sortOrder) {
            throw new UnsupportedOperationException();
        }
    }
}
