/*
 * Keeps a bounded list of SDK log records in memory and mirrors it to one journal file, with each
 * record AES-encrypted through Codecs and ending in a newline. open creates a single shared
 * instance. It loads an existing journal into the list, or clears the directory and writes a fresh
 * journal from the empty list. addOneLog appends and flushes one record at a time. When the count
 * reaches logSize it drops the oldest half and rewrites the whole file. close drops both the
 * writer and the shared instance, so the next open reloads from disk.
 */
package com.snail.util;

import com.snail.statistic.code.Codecs;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public final class LogDiskLruCache implements Closeable {
    /** SDK日志的临时文件名 */
    static final String SDKLOG_FILE_TMP = "sdklogfile.tmp";
    /** SDK日志的文件名 */
    static final String SDKLOG_FILE = "sdklogfile";
    private static final int IO_BUFFER_SIZE = 8 * 1024;
    /**
     * Plain text of every record in the journal, oldest first; rebuildJournal regenerates the file
     * from this list alone.
     */
    private List<String> logs = new ArrayList<String>();
    public static LogDiskLruCache instance;
    /**
     * Public and mutable; addOneLog trims the list once its size reaches this value.
     */
    public static int logSize = 500;
    private Writer sdklogWriter;

    private final File directory;
    private final File sdklogFile;
    private final File sdklogFileTmp;

    private LogDiskLruCache(File directory) {
        this.directory = directory;
        this.sdklogFile = new File(directory, SDKLOG_FILE);
        this.sdklogFileTmp = new File(directory, SDKLOG_FILE_TMP);
    }

    /**
     * Once an instance exists, the directory argument is ignored and the existing instance is
     * returned.
     */
    public static synchronized LogDiskLruCache open(File directory) throws IOException {
        if (instance == null) {

            instance = new LogDiskLruCache(directory);
            if (instance.sdklogFile.exists()) {
                try {
                    instance.readJournal();
                    // If a record fails to decode, readJournal has already called rebuildJournal,
                    // which opens the writer; otherwise an append writer is opened here.
                    if (instance.sdklogWriter == null) { // 日志损坏时readJournal已重建并打开
                        instance.sdklogWriter = new BufferedWriter(
                                new FileWriter(instance.sdklogFile, true),
                                IO_BUFFER_SIZE);
                    }
                    return instance;
                } catch (IOException journalIsCorrupt) {
                    // A journal that cannot be read is handled by deleting every file under the
                    // directory and starting a new, empty instance below.
                    instance.delete();
                }
            }

            directory.mkdirs();
            instance = new LogDiskLruCache(directory);
            instance.rebuildJournal();
        }
        return instance;
    }

    public void delete() throws IOException {
        close();
        deleteContents(directory);
    }

    public static void deleteContents(File dir) throws IOException {
        File[] files = dir.listFiles();
        // listFiles returns null when the path is not a directory or cannot be listed.
        if (files == null) {
            throw new IllegalArgumentException("not a directory: " + dir);
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            if (!file.delete()) {
                throw new IOException("failed to delete file: " + file);
            }
        }
    }

    private synchronized void rebuildJournal() throws IOException {
        if (sdklogWriter != null) {
            sdklogWriter.close();
        }

        // The full list is written to the temp file first, then renamed over the journal, and a
        // fresh append writer is opened.
        Writer writer = new BufferedWriter(new FileWriter(sdklogFileTmp),
                IO_BUFFER_SIZE);
        if (logs != null && logs.size() > 0) {
            for (String log : logs) {
                writer.write(Codecs.aesEncryptHex(log, "PLACEHOLDER_KEY_") + '\n');
            }
        }

        writer.close();
        sdklogFileTmp.renameTo(sdklogFile);
        sdklogWriter = new BufferedWriter(new FileWriter(sdklogFile, true),
                IO_BUFFER_SIZE);

    }

    /**
     * Reads records until EOF. Any other exception, such as a decode failure, keeps the records
     * already loaded and rewrites the journal from them, dropping the rest.
     */
    private void readJournal() throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(sdklogFile),
                IO_BUFFER_SIZE);
        try {
            while (true) {
                String line = readAsciiLine(in);
                String log = Codecs.aesDecryptHex(line, "PLACEHOLDER_KEY_");
                logs.add(log);
            }
        } catch (EOFException e) {
            // it is ok
        } catch (Exception e) {
            rebuildJournal();
        } finally {
            closeQuietly(in);
        }
    }

    public synchronized void addOneLog(String log) throws IOException {

        // After close, or when open never succeeded, records are silently dropped.
        if (sdklogWriter == null) { // 没有初始化
            return;
        }
        try {
            logs.add(log);
            int size = logs.size();
            // With logSize 500, the 500th add removes the 250 oldest records, leaving 250, and
            // rewrites the file.
            if (size >= logSize) {
                for (int i = 0; i < size / 2; i++) {
                    logs.remove(0);
                }
                rebuildJournal();
            } else {
                sdklogWriter.write(Codecs.aesEncryptHex(log, "PLACEHOLDER_KEY_") + '\n');
                sdklogWriter.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On a write failure the whole file is rebuilt from the list, which already holds the
            // new record.
            rebuildJournal();
        }

    }

    public static String readAsciiLine(InputStream in) throws IOException {
        StringBuilder result = new StringBuilder(80);
        while (true) {
            // Each byte becomes one char. Hitting end of stream before '\n' throws EOFException
            // and discards the partial line.
            int c = in.read();
            if (c == -1) {
                throw new EOFException();
            } else if (c == '\n') {
                break;
            }

            result.append((char) c);
        }
        int length = result.length();
        // Strips a trailing '\r' so CRLF-terminated lines decode the same as LF ones.
        if (length > 0 && result.charAt(length - 1) == '\r') {
            result.setLength(length - 1);
        }
        return result.toString();
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (RuntimeException rethrown) {
                // Runtime exceptions propagate; checked exceptions from close are swallowed.
                throw rethrown;
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public synchronized void close() throws IOException {
        if (sdklogWriter != null) {
            sdklogWriter.close();
            sdklogWriter = null;
            // The shared instance is cleared only when a writer was open.
            instance = null;
        }
    }
}
