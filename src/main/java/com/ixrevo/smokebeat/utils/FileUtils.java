package com.ixrevo.smokebeat.utils;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import ixrevo.com.comutils.logger.Logger;

/**
 * In charge of program files reading / writing.
 */
public class FileUtils {

    /**
     * Each entry is named by the part after the last '/', so two paths with the same file name
     * give duplicate entry names.
     */
    public static void zip(String[] _files, String zipFileName) {
        try {
            // Any failure, including a missing input file, is only printed, so the zip may be
            // absent or partial.
            FileOutputStream dest = new FileOutputStream(zipFileName);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
                    dest));
            byte data[] = new byte[2048];

            for (int i = 0; i < _files.length; i++) {
                FileInputStream fi = new FileInputStream(_files[i]);
                BufferedInputStream origin = new BufferedInputStream(fi, 2048);

                ZipEntry entry = new ZipEntry(_files[i].substring(_files[i].lastIndexOf("/") + 1));
                out.putNextEntry(entry);
                int count;

                while ((count = origin.read(data, 0, 2048)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
            }

            // Streams are closed only on success; after an exception they stay open.
            out.close();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Create zip file of the given content.
     * This will create the zip file under
     * "/smokebeat" and return the zip file path
     *
     * @param context - application context
     * @param content - the content to write in the file
     * @return the zip file absolute path
     */
    public static String createZipFile(Context context, String content) {

        // saveToFile writes and zips the content; this method only computes the path of that zip.
        saveToFile(context, content);

        File sdCard = Environment.getExternalStorageDirectory();
        File dir = new File(sdCard.getAbsolutePath() + "/smokebeat");

        File zipFile = new File(dir, "somatixdata.zip");

        Logger.d("sendFileToServer Trying to send the file from  = " + zipFile.getAbsolutePath());

        return zipFile.getAbsolutePath();
    }


    /**
     * Save the given string to a file in the SDCard and zip it
     *
     * @param content - the string to write in the file
     */
    public static void saveToFile(Context context, String content) {
        Logger.d("Trying to save in a file");
        File sdCard = Environment.getExternalStorageDirectory();

        File dir = new File(sdCard.getAbsolutePath() + "/smokebeat");

        // mkdirs is not checked; if it fails, the write below throws and is only logged.
        dir.mkdirs();

        Logger.d("Trying to save in a file in path = " + sdCard.getAbsolutePath());
        File file = new File(dir, "somatixdata.txt");
        FileOutputStream fileOutput = null;
        try {
            fileOutput = new FileOutputStream(file);
            fileOutput.write(content.getBytes());
            fileOutput.close();
        } catch (FileNotFoundException e) {
            Logger.d("problem in saveing file 1");
            e.printStackTrace();
        } catch (IOException e) {
            Logger.d("problem in saveing file 2");
            e.printStackTrace();
        }

        // Zipping runs even if the text write failed, and overwrites any earlier zip.
        zip(new String[]{file.getAbsolutePath()}, dir + "/somatixdata.zip");
    }

    /**
     * Write the given bytes in a file in the phone internal storage
     *
     * @param context - application context
     * @param fileName - the name to call the file
     * @param bytes - the data to write to the file as bytes
     *
     * @return the path of the file
     */
    public static String writeFileOnInternalStorage(Context context, String fileName, byte[] bytes) {

        // Returns an empty string when writing fails, but writeBytesToFile catches its own
        // IOException, so that case mostly cannot be seen here.
        String path = "";

        File sdDir = new File(context.getFilesDir(), "ota");

        if (!sdDir.exists()) {
            sdDir.mkdir();
        }
        try {
            File file = new File(sdDir, fileName);
            path = file.getAbsolutePath();
            writeBytesToFile(bytes, file);
        } catch (Exception e) {
            path = "";
        }
        return path;
    }

    public static void writeBytesToFile(byte[] bytes, File file) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // Writes bytes from the specified byte array to this file output stream
            fos.write(bytes);
            fos.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * The parameter holds the data to hash, not a digest; the result is always 32 lowercase hex
     * digits.
     */
    public static String getMD5String(byte[] data) {

        MessageDigest md = null;

        try {
            // Create MessageDigest instance for MD5
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            System.out.println("Exception while encrypting to md5");
            e.printStackTrace();
        }

        //Update input string in message digest
        md.update(data, 0, data.length);

        // Converts message digest value in base 16 (hex)
        String convertedMd5String = new BigInteger(1, md.digest()).toString(16);
        // BigInteger drops leading zeros, e.g. a digest starting with byte 0x0a gives 31 digits,
        // so zeros are padded back to 32.
        while (convertedMd5String.length() < 32) {
            convertedMd5String = "0" + convertedMd5String;
        }

        return convertedMd5String;
    }

}
