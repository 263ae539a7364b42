package com.alpha.mp4cutter;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;

/**
 * Browses external storage. A tap on a folder opens it and back goes up again; a tap on a file
 * returns its absolute path in the "file" extra. Main checks that the file is an MP4.
 */
public class VideoChooser extends ListActivity {

    File root, dir;
    File[] files;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = rootDir();
        showDir(root);
    }

    File rootDir() {
        return Environment.getExternalStorageDirectory();
    }

    void showDir(File folder) {
        dir = folder;
        files = folder.listFiles();
        if (files == null)
            files = new File[0];
        Arrays.sort(files);
        String[] names = new String[files.length];
        for (int i = 0; i < files.length; i++)
            names[i] = files[i].isDirectory() ? files[i].getName() + "/" : files[i].getName();
        setTitle(folder.getAbsolutePath());
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        File file = files[position];
        if (file.isDirectory()) {
            showDir(file);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("file", file.getAbsolutePath()));
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (dir.equals(root))
            super.onBackPressed();
        else
            showDir(dir.getParentFile());
    }
}
