package com.alpha.mp4cutter;

import android.os.Environment;

import androidx.core.content.FileProvider;

import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.concurrent.Callable;

/** The 4 s MP4 fixture (video and audio, a key frame every second) on the device's storage. */
class TestVideos {

    static File copy(String path) throws Exception {
        forgetFileProviderRoots();
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (InputStream in = TestVideos.class.getResourceAsStream("/clip.mp4")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    /** FileProvider caches the roots it first saw, while each test has a storage folder of its own. */
    static void forgetFileProviderRoots() throws ReflectiveOperationException {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** The device's player (a shadow) reports every clip as 4000 ms long. */
    static void playerKnowsClips() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
    }

    /** Main started as the launcher starts it, with the fixture loaded as a picked file is. */
    static ActivityController<Main> mainWithClip(String path) throws Exception {
        playerKnowsClips();
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        controller.get().videoSelected(copy(path).getAbsolutePath());
        ShadowLooper.idleMainLooper();
        return controller;
    }

    static double videoSeconds(File mp4) throws IOException {
        for (Track track : MovieCreator.build(mp4.getAbsolutePath()).getTracks())
            if (track.getHandler().equals("vide"))
                return (double) track.getDuration() / track.getTrackMetaData().getTimescale();
        throw new AssertionError("no video track in " + mp4);
    }

    /** Runs the main looper until the condition holds, for background work such as CutTask. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1200 && !condition.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        if (!condition.call())
            throw new AssertionError("timed out");
    }
}
