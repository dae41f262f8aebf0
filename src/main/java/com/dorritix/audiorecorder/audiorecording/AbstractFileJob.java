/*
 * Holds where a file-producing job writes its output, fixed at construction as a Path; a File
 * argument is first turned into its absolute path.
 */
package com.dorritix.audiorecorder.audiorecording;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * A {@link AbstractJob} that creates an output file.
 */
public abstract class AbstractFileJob extends AbstractJob {

    private final Path mOutputFilePath;

    protected AbstractFileJob(File outputFile) {
        mOutputFilePath = Paths.get(outputFile.getAbsolutePath());
    }

    protected AbstractFileJob(Path outputPath) {
        mOutputFilePath = outputPath;
    }

    public Path getOutputFilePath() {
        return mOutputFilePath;
    }

}
