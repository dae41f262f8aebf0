package com.dorritix.audiorecorder;

import android.support.annotation.NonNull;

import com.dorritix.internal.utils.Functional;

import java.io.File;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

/**
 * Used for creating and updating WAV file content as audio data is passed in.
 */
public class WAVFileStream implements AutoCloseable {

    /**
     * Samples are always 16-bit PCM; ByteRate, BlockAlign and BitsPerSample in the header all
     * derive from this.
     */
    private static final int BYTES_PER_SAMPLE = 2; // 16 bit
    /**
     * Header length: 12 for RIFF/WAVE, 24 for the fmt chunk, 8 for the data chunk header.
     */
    private static final int INITIAL_FILESIZE = 44;
    private static final int SUBCHUNK_START_SIZE = 8;
    private static final int START_HEADER_SIZE = 12;
    private static final int FMT_SUBCHUNK_SIZE = 16; //Raw format fmt chunk always 16.
    private static final short FMT_AUDIO_FORMAT = 1; //Raw format fmt chunk always 1.
    /**
     * Offset of the data chunk size: 12 + 24 + 4 for the "data" id.
     */
    private static final int DATA_SUBCHUNK_SIZE_POSITION = 40;
    /**
     * Offset of the RIFF chunk size, right after "RIFF".
     */
    private static final int OVERALL_CHUNK_SIZE_POSITION = 4;
    private final FileChannel mChannel;
    /**
     * Scratch buffer shared by readInt and writeInt for the two size fields.
     */
    private final ByteBuffer mIntReadWriteBuffer = ByteBuffer.allocateDirect(4);

    /**
     * Creates a new WAV File.
     * @param filePath The path of the wav file to save.
     * @param numChannels The number of channels of the audio data
     * @param samplesPerSecond The sample rate of the audio data.
     * @throws IOException If there is an error creating the audio file.
     */
    public WAVFileStream(@NonNull Path filePath, short numChannels, int samplesPerSecond) throws IOException {
        // WAV fields are little-endian, so the order must be set before the buffer is used.
        mIntReadWriteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        // Creates missing parent directories when the path has a parent.
        Functional.runIfParameterNotNull(File::mkdirs, filePath.toFile().getParentFile());
        // READ is needed because the size fields are read back before each update.
        mChannel = FileChannel.open(filePath,
                StandardOpenOption.CREATE,
                StandardOpenOption.WRITE,
                StandardOpenOption.READ);

        //Write the parameters/sections of the WAV file.
        final ByteBuffer output = ByteBuffer.allocateDirect(INITIAL_FILESIZE);
        output.order(ByteOrder.LITTLE_ENDIAN);
        writeHeaderStartTo(output);
        writeFMTSubChunkTo(output, numChannels, samplesPerSecond);
        writeDataSubChunkStartTo(output);
        ((Buffer) output).position(0);
        mChannel.write(output);
    }

    /**
     * Writes data to the file stream.
     * @param data The data to write.
     * @return The number of bytes written.
     * @throws IOException If there is an error writing the audio data.
     */
    public int writeRecordedData(byte[] data) throws IOException {
        return writeRecordedData(data, 0, data.length);
    }

    /**
     * Writes data to the audio stream
     * @param data The data to write
     * @param offset The offset in the array that data begins at
     * @param length The length of the data to be written
     * @return The number of bytes written.
     * @throws IOException If there is an issue writing the data.
     */
    public int writeRecordedData(byte[] data, int offset, int length) throws IOException {
        // Audio goes at the channel position, which stays after the header because the positional
        // size writes never move it.
        final int bytesWritten = mChannel.write(ByteBuffer.wrap(data, offset, length));
        // Both sizes grow by the bytes actually written; after 1,000 bytes the RIFF size is 1,036
        // and the data size is 1,000.
        addIntToPosition(OVERALL_CHUNK_SIZE_POSITION, bytesWritten);
        addIntToPosition(DATA_SUBCHUNK_SIZE_POSITION, bytesWritten);
        return bytesWritten;
    }


    /**
     * Close off the audio stream
     * @throws IOException If there is an error closing the file stream.
     */
    @Override
    public void close() throws IOException {
        // Flushes content and metadata to storage before closing.
        mChannel.force(true);
        mChannel.close();
    }

    /**
     * Gets the current size of the file stream
     * @return The current size of the wav file in bytes.
     * @throws IOException If there is an error getting the size of the file.
     */
    public long size() throws IOException {
        return mChannel.size();
    }

    /**
     * Helper method to set headers for the data being written.
     * @param output The buffer the header start is written to.
     */
    private static void writeHeaderStartTo(ByteBuffer output) {
        // RIFF - 4 char chunkID
        output.put(toAsciiBytes("RIFF"));
        // OverallChunkSize: 36 + SubChunk2Size, where dataSize = SubChunk2Size
        output.putInt(0x24); //36 = 0x24
        // WAVE - 4 char format
        output.put(toAsciiBytes("WAVE"));
    }

    /**
     * ByteRate example: 44,100 Hz stereo gives 44,100 × 2 × 2 = 176,400 bytes per second,
     * BlockAlign 4.
     */
    private static void writeFMTSubChunkTo(ByteBuffer output,
                                           short numChannels,
                                           int samplesPerSecond) {
        // fmt  - 4 char subChunkID
        output.put(toAsciiBytes("fmt "));
        // Subchunk1Size - sz: 16
        output.putInt(FMT_SUBCHUNK_SIZE);
        // audioFormat - 2 byte
        output.putShort(FMT_AUDIO_FORMAT);
        // NumChannels: Mono = 1, Stereo = 2, etc...
        output.putShort(numChannels);
        // SampleRate: 8000, 44100, etc...
        output.putInt(samplesPerSecond);
        // ByteRate: SampleRate * NumChannels * NumBytesPerSample
        output.putInt(samplesPerSecond * numChannels * BYTES_PER_SAMPLE);
        // BlockAlign - NumChannels *NumBytesPerSample
        output.putShort((short) (numChannels * BYTES_PER_SAMPLE));
        // BitsPerSample: Bits per sample
        output.putShort((short) (BYTES_PER_SAMPLE * 8));
    }

    /**
     * The data size starts at zero and is increased on every write.
     */
    private static void writeDataSubChunkStartTo(ByteBuffer output) {
        // data  - 4 char chunkID
        output.put(toAsciiBytes("data"));
        // SubChunk2Size
        output.putInt(0);
    }

    /**
     * Helper method to convert strings to ascii bytes.
     * @param stringIn The string to convert.
     * @return The bytes of the string in ascii encoding.
     */
    private static byte[] toAsciiBytes(String stringIn) {
        return stringIn.getBytes(Charset.forName("ascii"));
    }

    /**
     * Adds the given amount to the int stored at the given position in the file.
     * @param position The file position of the int to update.
     * @param addAmount The amount to add to the stored value.
     * @throws IOException If there is an error with the I/O operation of the file.
     */
    private void addIntToPosition(int position, int addAmount) throws IOException {
            // Read-modify-write in int arithmetic; the sum wraps past Integer.MAX_VALUE.
            final int toWrite = readInt(position) + addAmount;
            writeInt(position, toWrite);
    }

    /**
     * Reads an Integer value from the given position in the file.
     * @param position The position to read the Integer value from.
     * @return The value of the int at the given position.
     * @throws IOException If there is an error with the I/O operation of the file.
     */
    private int readInt(int position) throws IOException {
        ((Buffer) mIntReadWriteBuffer).position(0);
        // Positional read; getInt uses absolute index 0, independent of the buffer position.
        mChannel.read(mIntReadWriteBuffer, position);
        return mIntReadWriteBuffer.getInt(0);
    }

    /**
     * Writes the given integer to the given position in the file.
     * @param position The file position to write the int to.
     * @param value The value to write.
     * @throws IOException If there is an error with the I/O operation of the file.
     */
    private void writeInt(int position, int value) throws IOException {
        mIntReadWriteBuffer.putInt(0, value);
        ((Buffer) mIntReadWriteBuffer).position(0);
        // Positional write, so the channel position stays at the end of the audio data.
        mChannel.write(mIntReadWriteBuffer, position);
    }
}
