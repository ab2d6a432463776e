/*
 * Extracts one raw resource to a plain file in getFilesDir and returns that file, streaming the
 * bytes through a fixed buffer.
 */
package com.galtatro.android.mkcommons;

import android.content.res.Resources;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ResourceUtil {

    /**
     * Copies a raw resource to a file of the same name in the app's own storage and returns it,
     * for libraries that can only open files. The copy is made on every call, so it always matches
     * the resource of the installed version.
     */
    public static File getFileFromRawResources(int resourceId) throws IOException {
        final Resources resources = Android.getApplication().getResources();
        // The file is named after the resource entry name, which has no extension, so a raw
        // resource words.txt becomes a file named words; an unknown id throws before any file is
        // opened.
        final File file = new File(Android.getApplication().getFilesDir(), resources.getResourceEntryName(resourceId));
        final InputStream input = resources.openRawResource(resourceId);
        // The nested finally blocks close the output before the input, and close the input even
        // when the output file cannot be opened.
        try {
            // An existing file of the same name is overwritten from the start.
            final OutputStream output = new FileOutputStream(file);
            try {
                final byte[] buffer = new byte[8192];
                int count;
                while ((count = input.read(buffer)) > 0) {
                    output.write(buffer, 0, count);
                }
            } finally {
                output.close();
            }
        } finally {
            input.close();
        }
        return file;
    }
}
