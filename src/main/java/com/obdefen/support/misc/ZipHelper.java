/*
 * Builds a zip archive from the files directly inside a folder, and extracts a zip stream into a
 * folder. zipFolder writes the archive into the folder being zipped and returns it, or returns
 * null when the path is not a directory or writing fails. unzip clears the hidden keys held by
 * ConfigManager, then records every entry name there. It refuses any entry whose resolved path
 * leaves the target folder.
 */
package com.obdefen.support.misc;

import com.brarera.iqos.helpers.config.ConfigManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipHelper
{
    private static ZipHelper sInstance;

    public static ZipHelper getInstance()
    {
        if(sInstance == null) {
            sInstance = new ZipHelper();
        }

        return sInstance;
    }

    /**
     * Creates the directory and any missing parents only when no directory already exists at that
     * path.
     */
    private void ensureDirectory(String path, String entryName) {
        File d = new File(path + File.separator + entryName);
        if (!d.isDirectory())
        {
            d.mkdirs();
        }
    }

    public  File zipFolder(String zipFileName, String zipPath, String HiddenFiles) {

        final int BUFFER_SIZE = 16384;

        FileInputStream fileInputStream = null;

        FileOutputStream outputStream = null;

        ZipOutputStream zipOutputStream = null;

        File filedirectory=new File(zipPath);

        String name=filedirectory.getName();
        if(filedirectory.isDirectory())
        {


            if (!filedirectory.exists())
            {
                filedirectory.mkdirs();
            }

            // An existing archive with the same name is deleted so the archive is rebuilt from
            // scratch.
            File file = new File(filedirectory.getAbsolutePath(), zipFileName);

            if(file.exists())
                file.delete();

            // listed before the archive is created so it does not include itself
            String files[] = filedirectory.list();

            try
            {
                outputStream = new FileOutputStream(file);
                zipOutputStream =new ZipOutputStream(outputStream);

                byte data[] = new byte[BUFFER_SIZE];

                for (String file2 : files) {
                    System.out.println("File Added : " + file2);

                    // Entries are named folderName/child, so extracting recreates the folder by
                    // name; only the folder's direct children are listed.
                    zipOutputStream.putNextEntry(new ZipEntry(name +File.separator+ file2));

                    try {
                        fileInputStream = new FileInputStream(zipPath +File.separator + file2);
                        int count;
                        while ((count = fileInputStream.read(data)) > 0) {
                            zipOutputStream.write(data, 0, count);
                        }
                    } finally {
                        if (fileInputStream != null) {
                            fileInputStream.close();
                        }
                    }
                }
                zipOutputStream.closeEntry();

                IoUtils.closeQuietly(zipOutputStream);

                IoUtils.closeQuietly(outputStream);


                System.out.println("Folder successfully compressed");

            } catch (IOException ex) {
                ex.printStackTrace();

                return null;
            }
            finally {

                // Closing again here covers the exception path, where the closes inside the try
                // block were skipped.
                IoUtils.closeQuietly(zipOutputStream);

                IoUtils.closeQuietly(outputStream);
            }


            return file;
        }
        return null;

    }
    public boolean unzip(InputStream zipFile , String extractFolder) throws IOException
    {
        System.currentTimeMillis();
        // Becomes true on the first entry, so an empty archive returns false.
        boolean added = false;

        FileOutputStream writer = null;

        ZipInputStream zin = null;
        try {
            zin = new ZipInputStream(zipFile);

            byte[] buffer = new byte[2048];

            ConfigManager configManager = ConfigManager.getInstance();
            configManager.resetHiddenKeys();

            ZipEntry ze = null;
            int count;
            while ((ze = zin.getNextEntry()) != null) {

                added = true;

                // Each name is recorded before the path check, so a rejected entry is still
                // registered.
                configManager.addHiddenKey(ze.getName());

                // reject entries that would resolve outside of the extract folder
                String rootPath = new File(extractFolder + File.separator).getCanonicalPath();
                String entryPath = new File(extractFolder + File.separator + ze.getName()).getCanonicalPath();
                // Canonical paths resolve .. and links. Appending the separator stops a sibling
                // such as /data/out2 from matching root /data/out. An entry ../x under /data/out
                // resolves to /data/x and throws.
                if (!entryPath.equals(rootPath)
                        && !entryPath.startsWith(rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator)) {
                    throw new IOException("Zip entry outside of target folder: " + ze.getName());
                }

                if(ze.isDirectory()) {
                    ensureDirectory(extractFolder , ze.getName());
                } else {
                    // Parent directories are created first because a file entry can arrive before
                    // its directory entry, or without one.
                    new File(extractFolder + File.separator + ze.getName()).getParentFile().mkdirs();
                    writer = new FileOutputStream(extractFolder + File.separator + ze.getName());
                    while ((count = zin.read(buffer)) != -1) {
                        writer.write(buffer, 0, count);
                    }
                    // Each writer is closed after its entry; the finally block also closes the
                    // last one if copying throws.
                    IoUtils.closeQuietly(writer);
                    zin.closeEntry();
                }
            }

        }finally{

            IoUtils.closeQuietly(zin);

            IoUtils.closeQuietly(writer);
        }
        return added;
    }

}
