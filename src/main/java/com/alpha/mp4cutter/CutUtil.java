package com.alpha.mp4cutter;

import org.mp4parser.Container;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.ClippedTrack;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Cuts a range of an MP4 into a new MP4 with mp4parser. All tracks are cut at the same times, so
 * video and audio stay together.
 */
public class CutUtil {

    public static void cut(String src, String dst, int startMs, int endMs) throws IOException {
        Movie movie = MovieCreator.build(src);
        List<Track> tracks = movie.getTracks();
        movie.setTracks(new ArrayList<Track>());

        long[][] sampleStarts = new long[tracks.size()][];
        for (int i = 0; i < tracks.size(); i++)
            sampleStarts[i] = sampleStartsMs(tracks.get(i));

        // A cut can only begin on a sync sample (a key frame), so the start moves back to the
        // last one at or before startMs.
        long start = startMs;
        for (int i = 0; i < tracks.size(); i++) {
            long[] sync = tracks.get(i).getSyncSamples();
            if (sync == null || sync.length == 0)
                continue;
            long[] starts = sampleStarts[i];
            long keyStart = 0;
            for (long sample : sync) {
                // Sync sample numbers count from 1.
                if (starts[(int) sample - 1] <= startMs)
                    keyStart = Math.max(keyStart, starts[(int) sample - 1]);
            }
            start = Math.min(start, keyStart);
        }

        for (int i = 0; i < tracks.size(); i++) {
            long[] starts = sampleStarts[i];
            int from = 0, to = 0;
            while (from < starts.length && starts[from] < start)
                from++;
            while (to < starts.length && starts[to] < endMs)
                to++;
            movie.addTrack(new ClippedTrack(tracks.get(i), from, to));
        }

        // The output file is only opened once the cut movie is built.
        Container out = new DefaultMp4Builder().build(movie);
        FileOutputStream fos = new FileOutputStream(dst);
        try {
            out.writeContainer(fos.getChannel());
        } finally {
            fos.close();
        }
    }

    /** The start time of each sample of the track, in milliseconds. */
    static long[] sampleStartsMs(Track track) {
        long[] durations = track.getSampleDurations();
        long[] starts = new long[durations.length];
        long time = 0;
        for (int i = 0; i < durations.length; i++) {
            starts[i] = time * 1000 / track.getTrackMetaData().getTimescale();
            time += durations[i];
        }
        return starts;
    }
}
