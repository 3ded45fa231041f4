// Stand-in of the APM SDK's file helper: zips files into one archive.
package com.bytedance.apm.util;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class FileUtils {
    private FileUtils() {
    }

    public static void zip(List<String> files, String zipPath) throws Exception {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath))) {
            for (String path : files) {
                File file = new File(path);
                out.putNextEntry(new ZipEntry(file.getName()));
                out.write(Files.readAllBytes(file.toPath()));
                out.closeEntry();
            }
        }
    }
}
