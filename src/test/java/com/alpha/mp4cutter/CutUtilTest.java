/*
 * Cuts a bundled clip from 1500 to 3000 ms with CutUtil, reads the output back with mp4parser, and
 * checks that the tracks survive and that the start moved back to the key frame.
 */
package com.alpha.mp4cutter;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.container.mp4.MovieCreator;

import java.io.File;
import java.util.List;

public class CutUtilTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theCutStartsAtTheKeyFrameBeforeTheStartAndKeepsTheAudio() throws Exception {
        String clip = new File(getClass().getResource("/clip.mp4").toURI()).getPath();
        File out = folder.newFile("cut.mp4");
        // The fixture has a key frame every second: a start of 1500 ms moves back to 1000 ms.
        CutUtil.cut(clip, out.getPath(), 1500, 3000);

        List<Track> tracks = MovieCreator.build(out.getPath()).getTracks();
        // Both tracks must remain, and each must last about 2 s (3000 − 1000 ms), measured as
        // duration over timescale, within 0.1 s.
        assertEquals(2, tracks.size());
        for (Track track : tracks)
            assertEquals(2.0, (double) track.getDuration() / track.getTrackMetaData().getTimescale(), 0.1);
    }
}
