package com.alpha.mp4cutter;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Lists the videos saved in Main's folder, external storage /trimmed_videos, as VideoChooser
 * lists a folder. A tap opens the video in a player.
 */
public class SavedList extends VideoChooser {

    @Override
    File rootDir() {
        return new File(Environment.getExternalStorageDirectory(), "trimmed_videos");
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider.getUriForFile(this,
                "com.alpha.mp4cutter.fileprovider", files[position]), "video/mp4");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }
}
