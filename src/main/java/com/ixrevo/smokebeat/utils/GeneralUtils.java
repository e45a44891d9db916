/*
 * Static helpers with no shared state. They add a scheme to URLs, turn wear sensor JSON batches
 * into flat server records, and append and zip a daily wear log on external storage. They also
 * read app info, parse timestamps, read whole files and compare calendar days. Sensor conversion
 * runs from getWearSensorsDataAsServerJson through createSensorData to SensorData.getAsJSON. Log
 * zipping runs from createZipFile through getStorageForFilesDir, whose folder comes from
 * getApplicationName, to zip.
 */
package com.ixrevo.smokebeat.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ixrevo.com.comutils.logger.Logger;

/**
 * Class containing valuable general functions
 */
public class GeneralUtils {

    /**
     * Returns a url with default pre fix of 'http'
     */
    public static String getRightUrl(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return "http://" + url;
        }

        return url;
    }

    /**
     * Each batch is keyed by the decimal string of an Android sensor type constant. An
     * accelerometer key takes priority over a gyroscope key, so a batch with both yields only ACC
     * records, and a batch with neither adds nothing.
     */
    public static JSONArray getWearSensorsDataAsServerJson(JSONArray wearData) {
        JSONArray serverArray = new JSONArray();
        try {
            for (int i = 0; i < wearData.length(); i++) {
                JSONObject batchObj = wearData.getJSONObject(i);
                // The inner catch skips only the failing batch, such as one with a malformed
                // sample. The outer catch ends the loop at a bad batch element and returns the
                // records gathered so far.
                try {
                    if (batchObj.has(Integer.toString(Sensor.TYPE_ACCELEROMETER))) {
                        createSensorData(serverArray, batchObj.getJSONArray(Integer.toString(Sensor.TYPE_ACCELEROMETER)), "ACC");
                    } else if (batchObj.has(Integer.toString(Sensor.TYPE_GYROSCOPE))) {
                        createSensorData(serverArray, batchObj.getJSONArray(Integer.toString(Sensor.TYPE_GYROSCOPE)), "GYRO");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return serverArray;
    }

    /**
     * Each entry is a string "x,y,z,t". x, y and z are divided by MULTIPLE and t is multiplied by
     * DIVIDE_TIME, so "12345,-20000,9810,3" gives about 1.2345, -2.0, 0.981 and 3000000. Fewer
     * than four fields or a non-number throws. Records added before that point stay in
     * serverArray.
     */
    public static void createSensorData(JSONArray serverArray, JSONArray sensorArray, String type) throws JSONException {
        for (int i = 0; i < sensorArray.length(); i++) {
            String sensorData = sensorArray.getString(i);
            String[] sensorValues = sensorData.split(",");
            SensorData data = new SensorData();
            data.setKx(Float.valueOf(sensorValues[0]) / SensorData.MULTIPLE);
            data.setKy(Float.valueOf(sensorValues[1]) / SensorData.MULTIPLE);
            data.setKz(Float.valueOf(sensorValues[2]) / SensorData.MULTIPLE);
            data.setKt(Float.valueOf(sensorValues[3]) * SensorData.DIVIDE_TIME);
            data.setType(type);
            serverArray.put(data.getAsJSON());
        }
    }

    /**
     * Returns null when the package manager does not find the app's own package.
     */
    public static PackageInfo getAppInfo(Context context) {
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(
                    context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Append the given content to today's wear log file and zip it.
     * This will create the zip file under
     * "/wearlog" of the application folder and return the zip file
     *
     * @param context - application context
     * @param content - the content to write in the file
     * @return the zip file
     */
    public static File createZipFile(Context context, String content, long userId) {

        Logger.d("sendWearLogToServer getting the file");
        Logger.d("Trying to send wear log file");

        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, hence the +1 below. With zero padding, month index 2 and
        // day 7 become "03" and "07", so the date part of the name is always yyyyMMdd.
        int thisMonth = now.get(Calendar.MONTH);
        int thisDay = now.get(Calendar.DAY_OF_MONTH);

        String fileYear = String.format("%04d", thisYear);
        String fileMonth = String.format("%02d", thisMonth + 1);
        String fileDay = String.format("%02d", thisDay);

        String fileNameDate = fileYear + fileMonth + fileDay;

        File dir = getStorageForFilesDir(context, "wearlog");

        File wearlogFile = new File(dir, userId + "_wearlog_" + fileNameDate + ".txt");

        try {
            // Append mode makes repeated calls on the same day add to one file, and a new day
            // starts a new file.
            BufferedWriter out = new BufferedWriter(new FileWriter(wearlogFile, true));
            out.append(content);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        String[] files = {wearlogFile.getAbsolutePath()};

        Logger.d("ZipAndSendWearLogToServer zipping the file");
        // The zip is rewritten on each call and holds only today's log, stored under its bare file
        // name.
        zip(files, dir + "/logwear.zip");

        File zipFile = new File(dir, "logwear.zip");

        Logger.d("Trying to send the file from  = " + zipFile.getAbsolutePath());

        return zipFile;
    }

    /**
     * Builds the path external storage/appName/folder and creates any missing parents. The
     * directory is returned even if mkdirs did not create it.
     */
    @NonNull
    public static File getStorageForFilesDir(Context context, String folder) {
        String appName = GeneralUtils.getApplicationName(context);

        File sdCard = Environment.getExternalStorageDirectory();

        File dir = new File(sdCard.getAbsolutePath() + "/" + appName + "/" + folder);

        dir.mkdirs();
        return dir;
    }

    /**
     * Each path becomes an entry named by the text after its last "/", copied in 2048-byte chunks,
     * and an existing zip is overwritten. Any exception is printed and swallowed, which can leave
     * a partial zip with no signal to the caller.
     */
    public static void zip(String[] _files, String zipFileName) {
        try {
            BufferedInputStream origin = null;
            FileOutputStream dest = new FileOutputStream(zipFileName);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
                    dest));
            byte data[] = new byte[2048];

            for (int i = 0; i < _files.length; i++) {
                Log.d("add:", _files[i]);
                Log.v("Compress", "Adding: " + _files[i]);
                FileInputStream fi = new FileInputStream(_files[i]);
                origin = new BufferedInputStream(fi, 2048);

                ZipEntry entry = new ZipEntry(_files[i].substring(_files[i].lastIndexOf("/") + 1));
                out.putNextEntry(entry);
                int count;

                while ((count = origin.read(data, 0, 2048)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
            }

            out.close();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public static String getApplicationName(Context context) {
        String defValue = "ixrevo";
        if (context != null) {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            int stringId = applicationInfo.labelRes;
            // If there is no label resource, the raw label is used with its spaces removed. A
            // resource label is returned as it is. A null context yields "ixrevo".
            return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString().replaceAll(" ", "") : context.getString(stringId);
        } else {
            return defValue;
        }
    }

    public static Timestamp convertStringToTimestamp(String strDate) {
        try {
            // The date is parsed in the device's default time zone. A string that does not match
            // the pattern, or any other failure, yields null.
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            Date date = formatter.parse(strDate);
            return new Timestamp(date.getTime());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Read file into byte[]
     *
     * @param file - the file to read
     * @return bytes
     * @throws IOException
     */
    public static byte[] readFile(File file) throws IOException {
        // Open file
        RandomAccessFile f = new RandomAccessFile(file, "r");
        try {
            // Get and check length
            long longlength = f.length();
            // Narrowing to int and comparing back detects files longer than Integer.MAX_VALUE
            // bytes before the array is allocated.
            int length = (int) longlength;
            if (length != longlength)
                throw new IOException("File size >= 2 GB");
            // Read file and return data
            byte[] data = new byte[length];
            f.readFully(data);
            return data;
        } finally {
            f.close();
        }
    }

    /**
     * Both instants are split into day, month and year in the default time zone. The result is
     * true only when month and year match and day2's day of month equals day1's plus daysDiff. For
     * example, daysDiff 1 matches the 10th and the 11th of the same month.
     */
    public static boolean isSameDay(long day1, long day2, int daysDiff) {
        // get first day
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(day1);
        int day1int = cal1.get(Calendar.DAY_OF_MONTH);
        int month1 = cal1.get(Calendar.MONTH);
        int year1 = cal1.get(Calendar.YEAR);

        // get second day
        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(day2);
        int day2int = cal2.get(Calendar.DAY_OF_MONTH);
        int month2 = cal2.get(Calendar.MONTH);
        int year2 = cal2.get(Calendar.YEAR);
        return ((day1int + daysDiff) == day2int && month1 == month2 && year1 == year2);
    }

}
