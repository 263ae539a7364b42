/*
 * Hosts one screen that lets the user pick an MP4, play it on a SurfaceView, mark a start and an
 * end time with two seek bars, preview that range and write the trimmed clip to a folder on
 * external storage. Picking goes through a source dialog, a storage-permission round trip
 * remembered in isFile, and onActivityResult, which passes a path to videoSelected. videoSelected
 * replaces the MediaPlayer and prepares it, and the prepared callback sizes both bars to the
 * duration in milliseconds. While isViewOn is true, a background SeekBarHandler polls the player
 * and moves the start bar along with playback. Saving reads both bar positions, runs CutUtil.cut
 * on a pool thread in CutTask, and then offers to share or open the written file.
 */
package com.alpha.mp4cutter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

public class Main extends AppCompatActivity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, SurfaceHolder.Callback {

    /**
     * Request codes for startActivityForResult. onActivityResult uses them to tell a gallery
     * result from a file-chooser result.
     */
    private static final int SELECT_FILE = 200, SELECT_GALLERY = 201;

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    static final int PERMISSIONS_STORAGE = 202;
    TextView start, end, startEnd, endEnd;
    SeekBar seekStart, seekEnd;
    MediaPlayer mediaPlayer;
    /**
     * True from onResume until onPause. It ends the SeekBarHandler loop and stops showVideoData
     * from touching the views while the screen is hidden.
     */
    boolean isViewOn = false;
    /**
     * Path of the current MP4, set only after Util.isMp4 accepts it. It is the player's data
     * source, the preview and cut input, and the basis of the title.
     */
    String filePath;
    Handler handler;

    AdView adView;

    MenuItem menu_save;
    SurfaceView surfaceView;
    /**
     * isFile records which picker was asked for when a permission request interrupted it.
     * isMediaPrepared turns on after the first successful prepare and stays on.
     */
    boolean isFile = false, isMediaPrepared = false;
    /**
     * Saving dialog created by showProgress and dismissed by cancelProgress. It holds only the
     * most recent dialog.
     */
    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.progress_view);
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        Toolbar toolbar = findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        Button play = findViewById(R.id.butPlay);
        Button preview = findViewById(R.id.butPreview);
        play.setOnClickListener(this);
        preview.setOnClickListener(this);

        seekStart = findViewById(R.id.seekStart);
        seekEnd = findViewById(R.id.seekEnd);
        seekStart.setOnSeekBarChangeListener(this);
        seekEnd.setOnSeekBarChangeListener(this);
        start = findViewById(R.id.tvStart);
        startEnd = findViewById(R.id.tvStartTimeEnd);
        end = findViewById(R.id.tvEnd);
        endEnd = findViewById(R.id.tvEndTimeEnd);

        handler = new Handler();
        isMediaPrepared = false;
        surfaceView = findViewById(R.id.surfaceview);
        // The surface callbacks only log. The display is attached to the player in playVideo.
        surfaceView.getHolder().addCallback(this);
        setOverFlow();
        // onCreate calls this every time, so each new or recreated screen starts by asking for a
        // video.
        showOpenMenu();
        loadAd();
    }

    @SuppressLint("NewApi")
    boolean havePermissions() {
        // Checks only WRITE_EXTERNAL_STORAGE. Both pickers call this before they open anything.
        return ContextCompat.checkSelfPermission(Main.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    void checkPermission() {
        // A request is made only while the permission is missing. Both rationale branches issue
        // the same request with the same code.
        if (ContextCompat.checkSelfPermission(Main.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(Main.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(Main.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSIONS_STORAGE);
            } else {
                ActivityCompat.requestPermissions(Main.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSIONS_STORAGE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // isFile was set by whichever picker bailed out, so the matching picker
                    // reopens once access is granted.
                    if (isFile)
                        showFileOpenActivity();
                    else
                        chooseFromGallery();

                } else {
                    // Runs on denial or on an empty result. The dialog cannot be dismissed by
                    // tapping outside. Yes calls checkPermission again, and Cancel leaves the
                    // screen without a video.
                    askGrantPermission();
                }
            }
            break;
        }
    }

    void askGrantPermission() {
        DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == AlertDialog.BUTTON_POSITIVE) {
                    checkPermission();
                }
            }
        };

        new AlertDialog.Builder(this).
                setMessage("App need storage access to open and cut videos, grant access now ?").
                setPositiveButton("Yes", click).
                setCancelable(false).
                setNegativeButton("Cancel", click).show();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    void setOverFlow() {
        //force menu option to display even when not phone have option button
        Field overflow;
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            // Reflection on the private static field sHasPermanentMenuKey. Forcing it to false
            // makes the toolbar show an overflow button even on devices with a hardware menu key.
            // The field is static, so the config argument to setBoolean is ignored. If the field
            // is missing, the exception is swallowed and the default menu behaviour stays.
            overflow = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");

            if (overflow != null) {
                overflow.setAccessible(true);
                overflow.setBoolean(config, false);

            }
        } catch (Exception e) {
        }
    }

    void loadAd() {
        adView = findViewById(R.id.adView);
        // The two device ids come from string resources and are registered as test devices for
        // this request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(getString(R.string.test_device))
                .addTestDevice(getString(R.string.test_device1))
                .build();

        adView.loadAd(adRequest);
    }

    void showOpenMenu() {

        // The click handler tells these entries apart by their label text, so the labels must stay
        // distinct.
        final Item[] items = {
                new Item("Gallery", R.drawable.gallery),
                new Item("Select File", R.drawable.x_folder),
        };

        ArrayAdapter<Item> adapter = new ArrayAdapter<Item>(this,
                android.R.layout.select_dialog_item, android.R.id.text1, items) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = view.findViewById(android.R.id.text1);
                // put the image on the text view
                textView.setCompoundDrawablesWithIntrinsicBounds(
                        items[position].icon, 0, 0, 0);

                // Converts 5 dp to pixels with rounding. For example, at density 2.0: 5 × 2 + 0.5
                // = 10.5, which truncates to 10 px.
                textView.setCompoundDrawablePadding((int) (5 * getResources()
                        .getDisplayMetrics().density + 0.5f));

                return view;
            }
        };

        DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                String selected = items[item].toString();
                if (selected.equals(items[0].toString())) {//gallery
                    chooseFromGallery();
                } else if (selected.equals(items[1].toString())) {//select file
                    showFileOpenActivity();
                }

            }
        };

        // The dialog cannot be cancelled and has no cancel button, so a source must be chosen
        // before the screen can be used.
        new AlertDialog.Builder(this).
                setTitle("Select Video").setCancelable(false).setAdapter(adapter, click).show();
    }

    void chooseFromGallery() {
        // Without access, the permission is requested and this picker is remembered.
        // onRequestPermissionsResult calls back here after a grant.
        if (!havePermissions()) {
            isFile = false;
            checkPermission();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("video/*");
        try {
            startActivityForResult(intent, SELECT_GALLERY);
        } catch (ActivityNotFoundException aex) {
            Toast.makeText(this, "Gallery app not found!", Toast.LENGTH_LONG).show();
        }
    }

    void showFileOpenActivity() {
        if (!havePermissions()) {
            isFile = true;
            checkPermission();
            return;
        }
        // The chooser's result carries a plain path in the "file" extra, which onActivityResult
        // reads.
        startActivityForResult(new Intent(this, VideoChooser.class),
                SELECT_FILE);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        if (requestCode == SELECT_FILE && resultCode == RESULT_OK) {
            String path = data.getStringExtra("file");
            Log.i("New file", "" + path);
            videoSelected(path);
            return;
        } else if (requestCode == SELECT_GALLERY && resultCode == RESULT_OK) {
            try {
                Uri videoUri = data.getData();
                // The content Uri is resolved to a file path through the MediaStore DATA column.
                // Any exception along the way is printed, and nothing is loaded.
                String resultingPath = getRealPathFromURI(videoUri);
                File file = new File(resultingPath);
                String path = file.getAbsolutePath();
                videoSelected(path);
                Log.i("New file", "" + path);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        //restart activity
        Intent intent = getIntent();
        // Any other outcome, such as a cancelled picker or an unknown code, finishes the screen
        // and relaunches the same intent. onCreate then shows the source dialog again.
        finish();
        startActivity(intent);
    }

    private String getRealPathFromURI(Uri contentUri) {
        // Queries every column of the Uri's row. The finally block closes the cursor even when the
        // column lookup throws.
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        try {
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
        } finally {
            cursor.close();
        }
    }

    void videoSelected(String file) {
        // A rejected path leaves filePath and the current player untouched.
        if (!Util.isMp4(file)) {
            Toast.makeText(this, "Vdieo Not MP4 format!", Toast.LENGTH_LONG).show();
            return;
        }
        filePath = file;
        // The previous player is released before the new one replaces it.
        stopVideo();
        mediaPlayer = new MediaPlayer();
        setVideo();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        menu_save = menu.findItem(R.id.action_save);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.action_open_song) {
            stopVideo();
            showOpenMenu();
        } else if (item.getItemId() == R.id.action_save) {
            showSaveOption();
        } else if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, Settings.class));
        } else if (item.getItemId() == R.id.saved_list) {
            startActivity(new Intent(this, SavedList.class));
        } else if (item.getItemId() == R.id.action_policy) {
            startActivity(new Intent(this, Policy.class));
        }
        // The superclass result is returned even for items handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing this lets SeekBarHandler leave its loop at its next wake, at most about 400 ms
        // later.
        isViewOn = false;

        if (adView != null) {
            adView.pause();
        }

        if (null != mediaPlayer && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            ((Button) findViewById(R.id.butPlay)).setText("Play");
        }
    }

    @Override
    protected void onResume() {
        isViewOn = true;

        if (adView != null) {
            adView.resume();
        }

        // A new poller starts on every resume, because the previous one leaves its loop once
        // onPause clears isViewOn.
        new SeekBarHandler().execute();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        // Also releases the player when the system or a rotation destroys the screen.
        stopVideo();
        super.onDestroy();
    }

    void setVideo() {

        // The listener is registered before prepare so the duration-based setup runs once the
        // player is ready. isMediaPrepared is set only after showVideoData has reset the bars.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                showVideoData();
                isMediaPrepared = true;
            }
        });

        try {
            mediaPlayer.setDataSource(filePath);
            // prepare blocks the main thread until the file is parsed. A failure is only printed,
            // and the bars keep their previous range.
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void showVideoData() {
        if (!isViewOn)
            return;
        // Both bars count milliseconds, so a bar's progress is a time offset. getStartMs and
        // getEndMs return it unchanged.
        seekStart.setMax(mediaPlayer.getDuration());
        seekEnd.setMax(mediaPlayer.getDuration());
        seekStart.setProgress(0);
        // The title becomes the bare file name. getNameAdjusted and saveWithCustomName reuse it
        // for the output name and its extension.
        setTitle(filePath.indexOf('/') >= 0 ? filePath.substring(filePath
                .lastIndexOf('/') + 1) : filePath);

        // Minutes and seconds with no zero padding. For example, 125000 ms is shown as "2:5".
        startEnd.setText(String.format("%d:%d",
                getMinutesFromMilli(mediaPlayer.getDuration()),
                getSecondsFromMilli(mediaPlayer.getDuration())));
        endEnd.setText(startEnd.getText());

        Log.i("mp3 Length im milli", "" + mediaPlayer.getDuration());
    }

    void stopVideo() {
        if (null != mediaPlayer) {
            // The player is stopped, detached from the surface and released. Nulling the field
            // makes every later null check skip it.
            mediaPlayer.stop();
            mediaPlayer.setDisplay(null);
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    void playVideo() {
        if (mediaPlayer == null)
            return;

        // One button toggles between pause and start, and its label always names the next action.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            ((Button) findViewById(R.id.butPlay)).setText("Play");
        } else {
            try {
                mediaPlayer.start();
                ((Button) findViewById(R.id.butPlay)).setText("Pause");

                // The surface is attached at each start, not at prepare time, so no frame appears
                // until Play is pressed.
                if (surfaceView != null)
                    mediaPlayer.setDisplay(surfaceView.getHolder());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Releases the player before finishing instead of relying on the default back handling.
        stopVideo();
        finish();
    }

    void preview() {
        // playVideo toggles, so this pauses running playback before the preview opens.
        if (mediaPlayer != null && mediaPlayer.isPlaying())
            playVideo();
        // Equal positions count as invalid too, and both bars sit at 0 until moved.
        if (getEndMs() <= getStartMs()) {
            showMessage("Error", "Invalid Selection!");
            return;
        }

        // PreviewDialog receives the source path and the two positions in milliseconds.
        new PreviewDialog(this, filePath, seekStart.getProgress(),
                seekEnd.getProgress()).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.butPlay:
                playVideo();
                break;
            case R.id.butPreview:
                preview();
                break;
        }
    }

    String getRootDir() {
        // Output folder at the root of external storage, created on demand. The result of mkdirs
        // is not checked.
        File file = new File(android.os.Environment
                .getExternalStorageDirectory().toString()
                + "/trimmed_videos");
        if (!file.exists())
            file.mkdirs();
        return file.getAbsolutePath();
    }

    void showSaveOption() {


        if (getEndMs() <= getStartMs()) {
            showMessage("Error", "Invalid Selection!");
            return;
        }

        File file = new File(getRootDir());
        // App.auto_name chooses between a generated free name and a prompt for the user to type
        // one.
        if (App.auto_name)
            saveVideo(makeVideoFilename(file));
        else
            saveWithCustomName(file);
    }

    private String makeVideoFilename(File path) {
        File outPath = new File(path, getNameAdjusted(path));
        return outPath.getAbsolutePath();
    }

    String getNameAdjusted(File path) {
        String basepath = path.getAbsolutePath();
        // The title is the source file name with its extension. For a title "a.mp4", the
        // candidates are "Trimmed-a.mp4", then "Trimmed-(1)a.mp4", "Trimmed-(2)a.mp4" and so on,
        // until one does not exist in the folder.
        String addName = "Trimmed-", title = getTitle().toString(),
                name = addName + title;
        int count = 1;

        while (new File(basepath, name).exists()) {
            name = addName + "(" + count + ")" + title;
            count++;
        }

        return name;
    }

    void saveWithCustomName(final File path) {
        // The title is kept only so its extension can be added to the typed name.
        final String name = getTitle().toString();
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("Enter Name");

        // Set an EditText view to get user input
        final EditText input = new EditText(this);
        alert.setView(input);

        String dName = getNameAdjusted(path);
        // The suggested free name is shown without its extension. For example, "Trimmed-(1)a.mp4"
        // is shown as "Trimmed-(1)a".
        input.setText(dName.subSequence(0, dName.lastIndexOf('.')));
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String iname = input.getText().toString();
                if (!TextUtils.isEmpty(iname)) {
                    // The source extension is appended. For example, typing "clip" while the title
                    // is "a.mp4" saves to "clip.mp4" in the output folder.
                    iname = iname + name.substring(name.lastIndexOf('.'));
                    saveVideo(new File(path, iname).getAbsolutePath());
                } else {
                    Toast.makeText(Main.this, "Invalid Name,cancelled saving video!",
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        alert.show();
    }

    @SuppressLint("NewApi")
    private void saveVideo(final String outPath) {
        Log.i("Save path", "" + outPath);

        // Needs a loaded video. Playback is paused so the button label stays in step.
        if (mediaPlayer == null)
            return;
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            ((Button) findViewById(R.id.butPlay)).setText("Play");
        }
        // The thread-pool executor is needed because SeekBarHandler occupies AsyncTask's default
        // serial executor for as long as the screen is visible. A CutTask started with execute
        // would wait behind it.
        new CutTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, outPath);
    }

    /**
     * Label and drawable pair for the dialog rows. toString returns the label, which ArrayAdapter
     * displays and the click handlers compare.
     */
    public static class Item {
        public final String text;
        public final int icon;

        public Item(String text, Integer icon) {
            this.text = text;
            this.icon = icon;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    public void showProgress() {
        pd = new ProgressDialog(this);
        pd.setMessage("Saving Video ......");
        pd.setCancelable(false);
        pd.show();
    }

    public void cancelProgress() {
        try {
            // Any exception from dismissing is ignored, so a dialog that is already gone cannot
            // stop the result handling.
            if (pd != null)
                pd.dismiss();
        } catch (Exception e) {
        }
    }

    void saveComplete(final String savedFile) {
        // Util.reScan receives the new path before the result dialog appears.
        Util.reScan(savedFile, this);

        final Item[] items = {
                new Item("Share", android.R.drawable.ic_menu_share),
                new Item("Open", R.drawable.open),
        };

        ArrayAdapter<Item> adapter = new ArrayAdapter<Item>(this,
                android.R.layout.select_dialog_item, android.R.id.text1, items) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = view.findViewById(android.R.id.text1);
                // put the image on the text view
                textView.setCompoundDrawablesWithIntrinsicBounds(
                        items[position].icon, 0, 0, 0);

                textView.setCompoundDrawablePadding((int) (5 * getResources()
                        .getDisplayMetrics().density + 0.5f));

                return view;
            }
        };

        DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                String selected = items[item].toString();
                // Entry 0 shares the file and entry 1 opens it, matched by label.
                if (selected.equals(items[0].toString())) {
                    share(savedFile);
                } else if (selected.equals(items[1].toString())) {
                    open(savedFile);
                }

            }
        };

        new AlertDialog.Builder(this).
                setTitle("Video Crop Completed").setAdapter(adapter, click).show();
    }

    @SuppressLint("NewApi")
    void share(String file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("video/mp4");
        // The clip is passed as a file Uri stream extra, with the video/mp4 type shown in the
        // share chooser.
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(file)));
        startActivity(Intent.createChooser(intent, "Share via"));
    }

    @SuppressLint("NewApi")
    void open(String file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method m = StrictMode.class.getMethod(
                        "disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(file));
            // This replaces the data set in the constructor with a file Uri and the mp4 type. A
            // failure to start any viewer is ignored silently.
            intent.setDataAndType(Uri.fromFile(new File(file)), "video/mp4");
            startActivity(Intent.createChooser(intent, "Complete action using"));
        } catch (Exception e) {
        }
    }

    /**
     * onPreExecute shows the progress dialog on the main thread, and doInBackground runs the cut.
     * onPostExecute treats the output file's existence as success.
     */
    private class CutTask extends AsyncTask<String, Void, Void> {
        String outPath;

        @Override
        protected Void doInBackground(String... params) {
            try {
                outPath = params[0];
                try {
                    // The positions are read from the bars when the task runs, in milliseconds,
                    // just as preview and the save check read them.
                    int startMs = getStartMs();
                    int endMs = getEndMs();
                    Log.i("Writeing", "from " + startMs + ", to " + endMs);
                    // Errors are only printed, so a failed cut shows up only as a missing output
                    // file in onPostExecute.
                    CutUtil.cut(filePath, outPath, startMs, endMs);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            cancelProgress();
            if (new File(outPath).exists()) {
                saveComplete(outPath);
            } else {
                showMessage("Error", "Failed to save file!");
            }
        }

    }


    int getStartMs() {
        // Progress is in milliseconds because showVideoData set the bar's max to the duration.
        return seekStart.getProgress();
    }

    int getEndMs() {
        return seekEnd.getProgress();
    }

    void showMessage(String head, String msg) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg).setCancelable(false).setTitle(head)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    void showStartProgress(int ms) {
        start.setText(String.format("Start %d:%d",
                getMinutesFromMilli(ms),
                getSecondsFromMilli(ms)));

    }

    void showEndProgress(int ms) {
        end.setText(String.format("End %d:%d",
                getMinutesFromMilli(ms),
                getSecondsFromMilli(ms)));

    }

    public static long getMinutesFromMilli(int ms) {
        // TimeUnit truncates. For example, 125999 ms gives 2 minutes.
        return TimeUnit.MILLISECONDS.toMinutes(ms);
    }

    public static long getSecondsFromMilli(int ms) {
        // Seconds left over within the minute. For 125999 ms: 125 − 120 = 5.
        return TimeUnit.MILLISECONDS.toSeconds(ms) -
                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(ms));
    }

    @Override
    public void onProgressChanged(SeekBar seekbar, int progress, boolean fromTouch) {
        // Ignored until the first clip is prepared, including showVideoData's own reset to 0.
        if (!isMediaPrepared)
            return;
        // Bars are compared by id, and any bar other than the end bar counts as the start bar.
        if (seekbar.getId() == seekEnd.getId()) {
            showEndProgress(progress);
        } else {
            // Only user drags move the player. Updates from SeekBarHandler arrive with fromTouch
            // false, so they refresh the label without seeking back into the player.
            if (fromTouch && mediaPlayer != null)
                mediaPlayer.seekTo(progress);
            showStartProgress(progress);

        }
    }

    /**
     * doInBackground wakes every 400 ms while isViewOn is true and publishes only while the player
     * is playing. onProgressUpdate then moves the start bar on the main thread, which calls
     * onProgressChanged to refresh the start label.
     */
    public class SeekBarHandler extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            // Runs on the main thread, where the player may have been released since the check.
            if (mediaPlayer != null)
                seekStart.setProgress(mediaPlayer.getCurrentPosition());
            super.onProgressUpdate(values);
        }

        @Override
        protected Void doInBackground(Void... params) {
            while (isViewOn) {
                try {
                    // An interrupt is printed, and the loop keeps going.
                    Thread.sleep(400);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                try {
                    // The player is queried from the worker thread. Any exception is printed, and
                    // polling continues.
                    if (mediaPlayer != null && mediaPlayer.isPlaying())
                        publishProgress();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            return null;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.i("surfaceChanged", "surfaceChanged");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.i("surfaceCreated", "surfaceCreated");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
