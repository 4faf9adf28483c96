package com.dalnolor.leaf;

import android.content.Context;

import java.io.File;

public final class FileSizeCalculator {
    public final Context context;

    public FileSizeCalculator(Context context) {
        this.context = context;
    }

    /** Returns the size of a file, or the summed size of everything under a directory. */
    public static long sizeOf(File file) {
        // Anything not a directory reports File.length(), which is 0 for a missing path.
        if (!file.isDirectory()) return file.length();

        long size = 0;
        // listFiles returns null on an I/O error or denied access. Such a directory adds 0.
        File[] files = file.listFiles();

        if (files != null) {
            for (int i = 0; i < files.length; i++)
                size += sizeOf(files[i]);
        }

        return size;
    }
}
