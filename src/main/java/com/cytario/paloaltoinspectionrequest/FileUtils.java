/*
 * Static helpers that copy packaged app assets onto the device file system. fileFromAsset copies
 * one asset into the cache directory through copy and returns the new file. copyAssetFolder walks
 * an asset folder recursively and copies each entry through copyAsset and copyFile. All copies use
 * a 1024-byte buffer and overwrite any existing file at the target.
 */
package com.cytario.paloaltoinspectionrequest;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    private FileUtils() {
    } //private constructor, static helpers only

    /* Read the file from assets and return it as a File object */
    public static File fileFromAsset(Context context, String assetName) throws IOException {
        // The asset name becomes a path under the cache directory, so "fonts/a.ttf" lands in
        // cache/fonts/a.ttf. Calling this again overwrites the earlier copy.
        File outFile = new File(context.getCacheDir(), assetName);
        if (assetName.contains("/"))
        {
            outFile.getParentFile().mkdirs();
        }

        // copy closes both the asset stream opened here and the output file.
        copy(context.getAssets().open(assetName), outFile);

        return outFile;
    }

    /* Copy the assets to the file system so that it can be read from there */
    public static void copy(InputStream in, File dst) throws IOException {
        FileOutputStream out= null;
        try{
            out = new FileOutputStream(dst);

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) out.write(buf, 0, len);
        }
        finally{
            // The nested finally closes the input first, and still closes the output if closing
            // the input throws.
            try {
                if (in != null) in.close();
            }
            finally {
                if (out != null) out.close();
            }
        }

    }

    private static boolean copyAssetFolder(AssetManager assetManager, String fromAssetPath, String toPath) {
        try {
            String[] files = assetManager.list(fromAssetPath);
            boolean res = true;
            new File(toPath).mkdirs();
            for (String file : files)
            {
                // Names that contain a dot are copied as files; all other names are treated as
                // folders and recursed into.
                if (file.contains("."))
                {
                    // res stays true only if every copy below succeeds. A failure does not stop
                    // the remaining entries from being copied.
                    res &= copyAsset(assetManager, fromAssetPath + "/" + file, toPath + "/" + file);
                }
                else
                {
                    res &= copyAssetFolder(assetManager, fromAssetPath + "/" + file, toPath + "/" + file);
                }
            }
            return res;
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including a failure to list the folder, prints its stack trace and
            // returns false.
            return false;
        }
    }
    private static boolean copyAsset(AssetManager assetManager, String fromAssetPath, String toPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = assetManager.open(fromAssetPath);
            new File(toPath).createNewFile();
            out = new FileOutputStream(toPath);
            copyFile(in, out);
            in.close();
            out.flush();
            out.close();
            return true;
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }



}
