/*
 * Static helpers that pack a file or directory tree into a temporary zip in the app cache, copy or
 * move a file with one FileChannel transfer, and read classpath resources as a temp file, a string
 * or a JSON object. zipWithVersion writes a version entry first, then passes one shared buffer and
 * a fixed name-prefix length down through addDirectoryToZip and addFileToZip. copyFile and
 * moveFile both check with prepareCopy before touching the destination, and every resource reader
 * opens its stream through openResource.
 */
package com.cyletec.internal;

import android.content.Context;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class FileUtils {

    private static final String TAG = "d6";

    private FileUtils() {
        // Not meant to be instantiated.
    }

    /**
     * Also the read length in addFileToZip, so any buffer passed there must hold at least this
     * many bytes.
     */
    private static final int BUFFER_SIZE = 8192;

    /**
     * Creates a zipped version of a file or whole directory, including a "version.txt" entry.
     *
     * @param context   Context whose cache directory holds the zip and is left out of it.
     * @param directory file or directory to zip.
     * @return returns the zipped directory as File, or null if it does not exist or zipping failed.
     */
    @SuppressWarnings("UnstableApiUsage")
    public static File zipWithVersion(Context context, File directory) {
        if (!directory.exists()) {
            return null;
        }

        try {
            File zippedFile = File.createTempFile("temp", ".zip", context.getCacheDir());
            zippedFile.deleteOnExit();

            try (final FileOutputStream output = new FileOutputStream(zippedFile)) {
                try (final ZipOutputStream zipOut = new ZipOutputStream(new BufferedOutputStream(output))) {
                    byte[] buffer = new byte[BUFFER_SIZE];

                    // Written first as a fixed UTF-8 string; the next putNextEntry, or finish if
                    // nothing else is added, closes this entry.
                    zipOut.putNextEntry(new ZipEntry("version.txt"));
                    zipOut.write("17.18.0".getBytes(StandardCharsets.UTF_8));

                    if (directory.isDirectory()) {
                        // The root path length makes entry names relative to the root: for root
                        // "/data/logs" (10 chars), "/data/logs/a/b.txt" becomes "a/b.txt". The
                        // cache directory is passed as the child to skip, so the zip being written
                        // there is left out when that directory is found in the tree.
                        addDirectoryToZip(directory, zipOut, directory.getPath().length(), buffer, context.getCacheDir());
                    } else {
                        // For a single file the prefix is its parent, so "/data/logs/x.txt"
                        // becomes the entry "x.txt"; a path with no parent adds nothing, and the
                        // zip holds only the version entry.
                        final String parent = directory.getParent();
                        if (parent == null) {
                            directory.getAbsolutePath();
                        } else {
                            addFileToZip(directory, zipOut, parent.length(), buffer);
                        }
                    }

                    zipOut.finish();
                }
            }

            return zippedFile;
        } catch (final IOException ex) {
        }

        // Any IOException from creating or writing the zip ends here; a partly written zip stays
        // in the cache until JVM exit.
        return null;
    }

    /**
     * Extracts a resource from the classpath and saves it to a temp directory.
     *
     * @param resourceName Name of the classpath resource
     * @return Temp file in the OS File system, marked as "deleteOnExit", or null on failure
     */
    public static File extractResourceToTemp(final String resourceName) {
        final File extracted;
        try {
            // The last path segment of the resource name is used as the temp file's suffix.
            extracted = File.createTempFile("temp", resourceName.substring(resourceName.lastIndexOf('/') + 1));
        } catch (final IOException e) {
            return null;
        }

        extracted.deleteOnExit();

        try (final FileOutputStream fos = new FileOutputStream(extracted);
             final InputStream toCopy = openResource(resourceName)) {
            StreamUtils.copy(toCopy, fos);
        } catch (IOException e) {
            // On failure the created file is left in place, still marked for deletion at exit.
            return null;
        }

        return extracted;
    }

    /**
     * Reads a JSON resource from the classpath and reads it as Java Class {@code T}
     *
     * @param resourceName Name of the classpath resource
     * @param clazz        Java Class the file is deserialized to
     * @param mapper       Jackson {@link ObjectMapper} instance to use
     */
    public static <T> T readJsonResource(
            final String resourceName,
            final Class<T> clazz,
            final ObjectMapper mapper
    ) throws IOException {
        // Unlike the other resource readers, failures are not mapped to null or an empty string:
        // IOExceptions, Jackson's parse errors included, reach the caller after both streams are
        // closed.
        try (final InputStream inputStream = openResource(resourceName);
             final InputStreamReader reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8)) {
            return mapper.readValue(reader, clazz);
        }
    }

    /**
     * The entry name is the path minus its first pathChars + 1 characters, the extra one dropping
     * the separator after the prefix. The file is opened before putNextEntry, so an unreadable
     * file throws without leaving an empty entry, and data moves in BUFFER_SIZE chunks through the
     * caller's shared buffer.
     */
    @SuppressWarnings("UnstableApiUsage")
    private static void addFileToZip(final File file, final ZipOutputStream zipOut, final int pathChars, final byte[] buffer) throws IOException {
        try (final FileInputStream fis = new FileInputStream(file);
             BufferedInputStream b = new BufferedInputStream(fis, BUFFER_SIZE)) {
            String fileName = file.getPath().substring(pathChars + 1);
            zipOut.putNextEntry(new ZipEntry(fileName));
            int length;
            while ((length = b.read(buffer, 0, BUFFER_SIZE)) != -1) {
                zipOut.write(buffer, 0, length);
            }
        }
    }

    /**
     * Recurses and adds only files, so empty directories leave no entry; pathChars keeps the
     * top-level prefix length at every depth. The skip check uses File.equals, which compares path
     * strings rather than resolved files.
     */
    @SuppressWarnings("UnstableApiUsage")
    private static void addDirectoryToZip(
        final File directory,
        final ZipOutputStream zipOut,
        final int pathChars,
        final byte[] buffer,
        final File tempFile
    ) throws IOException {
        final File[] children = directory.listFiles();
        // listFiles returns null when the path cannot be listed; that subtree is then skipped
        // without error.
        if (children == null) {
            directory.isDirectory();
            return;
        }

        for (final File file : children) {
            if (tempFile.equals(file)) {
                // the excluded directory (the cache holding the zip) is skipped
                tempFile.getAbsolutePath();
            } else if (file.isDirectory()) {
                // A FileNotFoundException inside a subdirectory drops the rest of that
                // subdirectory and the walk continues with its siblings; other IOExceptions, or
                // any from files directly under the root, abort the whole zip.
                try {
                    addDirectoryToZip(file, zipOut, pathChars, buffer, tempFile);
                } catch (final FileNotFoundException e) {
                    file.getAbsolutePath();
                }
            } else {
                file.getAbsolutePath();
                addFileToZip(file, zipOut, pathChars, buffer);
            }
        }
    }

    @SuppressWarnings("UnstableApiUsage")
    public static boolean copyFile(File src, File dst) {
        if (!prepareCopy(src, dst, false)) {
            return false;
        }

        try (final FileChannel inputChannel = new FileInputStream(src).getChannel();
             final FileChannel outputChannel = new FileOutputStream(dst).getChannel()) {
            outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
            return true;
        } catch (final IOException e) {
            return false;
        }
    }

    /**
     * True only if src exists, any existing dst was allowed to be and was deleted (overwrite
     * true), and dst's parent exists or could be created; a dst with no parent, such as a bare
     * relative name, fails. copyFile passes false, so it never replaces an existing file.
     */
    private static boolean prepareCopy(File src, File dst, boolean overwrite) {
        if (!src.exists()) {
            return false;
        }

        if (dst.exists() && (!overwrite || !dst.delete())) {
            return false;
        }

        final File dstContainer = dst.getParentFile();
        if (dstContainer != null && (dstContainer.exists() || dstContainer.mkdirs())) {
            return true;
        }
        if (dstContainer != null) {
            dstContainer.getAbsolutePath();
        }

        return false;
    }

    /**
     * A missing resource gives null rather than an exception; readResourceAsString turns that into
     * an empty string.
     */
    public static InputStream openResource(final String resourceName) throws IOException {
        final ClassLoader classLoader = FileUtils.class.getClassLoader();
        if (classLoader == null) {
            throw new IOException("Unexpected error, classloader should not be able to be null?");
        }
        return classLoader.getResourceAsStream(resourceName);
    }

    @SuppressWarnings("UnstableApiUsage")
    public static boolean moveFile(File src, File dst, boolean overwrite) {
        if (!prepareCopy(src, dst, overwrite)) {
            return false;
        }

        try (final FileChannel inputChannel = new FileInputStream(src).getChannel();
             final FileChannel outputChannel = new FileOutputStream(dst).getChannel()) {
            outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
            // Both channels are closed before deleting src so the source is no longer held open;
            // the automatic close afterwards does nothing on closed channels.
            inputChannel.close();
            outputChannel.close();

            // If src cannot be deleted while the copy exists, src is marked for deletion at JVM
            // exit instead; true is returned once the transfer has finished, whichever branch
            // runs.
            if (dst.exists() && src.delete()) {
                dst.getAbsolutePath();
            } else if (dst.exists()){
                src.deleteOnExit();
            }

            return true;
        } catch (final IOException e) {
        }

        return false;
    }

    public static String readResourceAsString(final String resourceName) {
        try (
            final InputStream inputStream = openResource(resourceName);
            final Scanner scanner = new Scanner(inputStream == null ? new ByteArrayInputStream(new byte[0]) : inputStream, StandardCharsets.UTF_8.toString())
        ) {
            // The delimiter \A matches only at the start of input, so next returns the whole
            // stream as one token; empty input has no token and yields "".
            Scanner usedScanner = scanner.useDelimiter("\\A");
            return usedScanner.hasNext() ? usedScanner.next() : "";
        } catch (final IOException ex) {
            return "";
        }
    }
}
