/*
 * Turns a file of raw sample bytes into a WAV file by writing a 44-byte PCM header and then
 * copying the input after it. writeWav derives the header's size and rate fields from the input
 * length and the format arguments. It emits each field through the little-endian and ASCII
 * writers. The copy helpers stream the input through a fixed buffer into the same output.
 */
package app.audio;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class WavWriter {

    /**
     * The input length is read once, before copying, and used for both size fields. Example: 44100
     * Hz, 1 channel and 16 bits give a byte rate of 44100*1*16/8 = 88200 and a block align of 2.
     * 1000 data bytes give a RIFF size of 1036.
     */
    public static void writeWav(File inFile, java.io.File dstFile, int nNumChannels, int nSampleRate, int nNumBitsPerSample) throws IOException {
        int nTotalDataBytes = (int) inFile.length();
        
        try (OutputStream outputStream = new FileOutputStream(dstFile)) {
            // Write RIFF header
            writeAscii(outputStream, "RIFF");
            // 36 counts the header bytes after this field: 4 for WAVE, 8 for the fmt chunk header,
            // 16 for its body and 8 for the data chunk header.
            writeInt32LE(outputStream, 36 + nTotalDataBytes);
            writeAscii(outputStream, "WAVE");
            
            // Write format chunk
            writeAscii(outputStream, "fmt ");
            // 16 is the size of the PCM fmt body, and the 1 that follows is the PCM format tag.
            writeInt32LE(outputStream, 16);
            writeInt16LE(outputStream, (short) 1);
            writeInt16LE(outputStream, (short) nNumChannels);
            writeInt32LE(outputStream, nSampleRate);
            int nByteRate = nSampleRate * nNumChannels * nNumBitsPerSample / 8;
            writeInt32LE(outputStream, nByteRate);
            int nBlockAlign = nNumChannels * nNumBitsPerSample / 8;
            writeInt16LE(outputStream, (short) nBlockAlign);
            writeInt16LE(outputStream, (short) nNumBitsPerSample);
            
            // Write data chunk
            writeAscii(outputStream, "data");
            writeInt32LE(outputStream, nTotalDataBytes);
            
            // Copy audio data
            try (FileInputStream fileInputStream = new FileInputStream(inFile)) {
                copy(fileInputStream, outputStream);
            }
        }
    }

    public static long copy(InputStream inputStream, OutputStream outputStream) throws IOException {
        return copyBuffered(inputStream, outputStream, 10240);
    }
    
    /**
     * Writes only the bytesRead bytes of each pass, stops when read returns -1, and returns the
     * total number of bytes copied.
     */
    public static long copyBuffered(InputStream inputStream, OutputStream outputStream, int nBufferSize) throws IOException {
        long nTotalBytes = 0L;
        byte[] arrData = new byte[nBufferSize];
        while (true) {
            int bytesRead = inputStream.read(arrData);
            if (bytesRead == -1) {
                break;
            }
            outputStream.write(arrData, 0, bytesRead);
            nTotalBytes += bytesRead;
        }
        return nTotalBytes;
    }

    /**
     * write(int) keeps only the low 8 bits, so each shift emits one byte, least significant first.
     * 88236 (0x000158AC) comes out as AC 58 01 00.
     */
    public static void writeInt32LE(OutputStream outputStream, int nValue) throws IOException {
        outputStream.write(nValue >> 0);
        outputStream.write(nValue >> 8);
        outputStream.write(nValue >> 16);
        outputStream.write(nValue >> 24);
    }
    
    /**
     * Each char is written as its low byte, so only ASCII text comes out unchanged.
     */
    public static void writeAscii(OutputStream outputStream, String strText) throws IOException {
        for (int i = 0; i < strText.length(); ++i) {
            outputStream.write(strText.charAt(i));
        }
    }

    public static void writeInt16LE(OutputStream outputStream, short shValue) throws IOException {
        outputStream.write(shValue >> 0);
        outputStream.write(shValue >> 8);
    }
}
