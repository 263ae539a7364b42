/*
 * Shows the videos whose paths arrive in the launching intent in a grid, and lets the user share
 * or save the ones marked as selected. onCreate turns the path list into VideoItem objects, and
 * the adapter and the grid's click listener share that list. The share buttons send the selected
 * files through a chooser, and one of them limits the intent to the WhatsApp package. The save
 * button opens the system folder picker, and its result callback copies the selected files into
 * that folder on a background thread.
 */
package com.alpha.mp4cutter

import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.DocumentsContract
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.GridView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import documents.DocumentFileWrapper
import gallery.GridItemClickListener
import gallery.VideoGridAdapter
import gallery.VideoItem
import java.io.File
import java.io.IOException
import kotlin.concurrent.thread

@Suppress("DEPRECATION")
class PostSplitActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * This is assigned in onCreate after setContentView, so touching it earlier throws.
     */
    private lateinit var gridView: GridView

    private var progressDialog: ProgressDialog? = null
    private val logTag = "PostSplitActivity"

    /**
     * Holds every video passed in, not just the chosen ones, and share and save read each item's
     * selected flag from it.
     */
    private var selectedVideos: ArrayList<VideoItem> = ArrayList()


    // Receives the folder picked by the user and writes the selected videos into it
    private val treeLauncher = registerForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri: Uri? ->
        if (uri != null) {
            // The selection is fixed here on the main thread; if items 1 and 3 of three are
            // selected, two files are saved, named Part-1 and Part-2 after their place in this
            // filtered list.
            val files = ArrayList<File>()
            selectedVideos.filter { it.selected }.forEach { files.add(File(it.path)) }
            // Copying can take long, so it runs off the main thread.
            thread {
                saveVideosToTree(uri, files)
                runOnUiThread { progressDialog?.dismiss() }
            }
        }
    }

    override fun onClick(v: View) {
        if (v.id == R.id.btnShareWhatsapp) {
            shareVideos(true)
        } else if (v.id == R.id.btnShareOthers) {
            shareVideos(false)
        } else if (v.id == R.id.btnSaveVideos) {
            try {
                // The null argument gives the picker no starting folder; if no app can handle it,
                // nothing happens.
                treeLauncher.launch(null)
            } catch (_: ActivityNotFoundException) {
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The bundle extra and the list inside it both use the key "KEY_PATHS"; without the
        // bundle, the grid stays empty.
        val bundle = intent.getBundleExtra("KEY_PATHS")
        if (bundle != null) {
            val list = bundle.getSerializable("KEY_PATHS") as ArrayList<String>
            for (i in list) {
                // The list is rebuilt for each path before the adapter is created below, so the
                // adapter receives the finished list.
                this.selectedVideos = (selectedVideos + (VideoItem(i))) as ArrayList<VideoItem>
            }
        }
        setContentView(R.layout.activity_post_split)
        val materialToolbar: Toolbar = findViewById(R.id.materialToolbar)
        setSupportActionBar(materialToolbar)
        this.gridView = findViewById(R.id.gridView)
        findViewById<Button>(R.id.btnShareWhatsapp).setOnClickListener(this)
        findViewById<Button>(R.id.btnShareOthers).setOnClickListener(this)
        findViewById<Button>(R.id.btnSaveVideos).setOnClickListener(this)

        val videoGridAdapter = VideoGridAdapter(selectedVideos, this)
        gridView.adapter = videoGridAdapter
        this.gridView.onItemClickListener = GridItemClickListener(this@PostSplitActivity, videoGridAdapter)

        findViewById<AdView>(R.id.adView).loadAd(AdRequest.Builder().build())
    }

    companion object {
        const val NO_SELECTION = 0
    }


    private fun saveVideosToTree(treeUri: Uri, listOfVideos: ArrayList<File>) {
        Log.i(logTag, "Saving Videos to :${treeUri}")
        // createDocument needs the document URI of the picked folder, not the tree URI the picker
        // returned.
        val folderUri = DocumentsContract.buildDocumentUriUsingTree(
            treeUri, DocumentsContract.getTreeDocumentId(treeUri)
        )

        listOfVideos.forEachIndexed { index, it ->
            val documentPath = try {
                // Each created file is numbered from 1. If creation fails, the result is null and
                // this video is skipped without notice.
                DocumentsContract.createDocument(contentResolver, folderUri, "video/mp4", "Part-${index + 1}.mp4")
            } catch (e: Exception) {
                null
            }

            // The output stream is opened on the wrapper's uri rather than directly on the created
            // document.
            val videoDocumentFile = documentPath?.let { docPath ->
                DocumentFileWrapper(this, docPath)
            }

            videoDocumentFile?.uri?.let { videoUri ->
                Log.i(logTag, "Saving file to ${videoUri.path}")
                try {
                    // The video is copied in buffered chunks, and both streams close on failure too.
                    contentResolver.openOutputStream(videoUri)?.use { out ->
                        it.inputStream().use { input -> input.copyTo(out) }
                    }
                } catch (e: IOException) {
                    // A copy error for one file is only logged, and the loop moves on to the next
                    // video.
                    e.printStackTrace()
                }
            }
        }
    }

    private fun shareVideos(isWhatsapp: Boolean) {
        val shareIntent = Intent(Intent.ACTION_SEND_MULTIPLE)
        shareIntent.type = "video/*"
        if (isWhatsapp) {
            // With the package set, only WhatsApp can receive the intent; otherwise every app that
            // accepts video can.
            shareIntent.setPackage("com.whatsapp")
        }

        val videoUris = ArrayList<Uri>()
        selectedVideos.filter { it.selected }.forEach {
            // The authority must match the provider declared for this app, and the file must lie
            // inside its configured paths, or getUriForFile throws.
            videoUris.add(
                FileProvider.getUriForFile(
                    this, "com.alpha.mp4cutter.fileprovider", File(it.path)
                )
            )
        }

        // With nothing selected, a toast appears instead of the chooser.
        if (videoUris.isNotEmpty()) {
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, videoUris)
            startActivity(Intent.createChooser(shareIntent, "Share Via"))
        } else {
            Toast.makeText(this, "No Videos Selected!", Toast.LENGTH_SHORT).show()
        }
    }

}
