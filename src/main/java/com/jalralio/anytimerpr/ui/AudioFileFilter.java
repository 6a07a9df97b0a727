/*
 * Accepts file names ending in one of five audio extensions, comparing case-sensitively, so
 * "SONG.MP3" is rejected.
 */
package com.jalralio.anytimerpr.ui;

import java.io.File;
import java.io.FilenameFilter;

public final class AudioFileFilter implements FilenameFilter {

    @Override
    public final boolean accept(File dir, String filename) {
        return filename.endsWith(".3gp")
                || filename.endsWith(".ogg")
                || filename.endsWith(".mp3")
                || filename.endsWith(".wav")
                || filename.endsWith(".amr")
                ;
    }
}
