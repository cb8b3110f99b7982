package im.micro.dimm.hibox.provision.util;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import im.micro.dimm.hibox.provision.services.models.filteredDeviceConfig.ChangeBuildPropParam;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import okhttp3.ResponseBody;

public class FileUtils {

    private static final String TAG = "FileUtils";

    public static List<String> readLines(String filePath) {
        final List<String> lines = new ArrayList<>();
        try {
            BufferedReader br = new BufferedReader(new FileReader(new File(filePath)));
            String line;
            while ((line = br.readLine()) != null) {
                lines.add(line);
            }
            br.close();

        } catch (Exception e) {
            Log.e(TAG, "readLines: " + e.getMessage(), e);
        }

        return lines;
    }

    public static String readFirstLine(String filePath) {
        try {
            final BufferedReader reader = new BufferedReader(new FileReader(new File(filePath)));
            final String text = reader.readLine();
            reader.close();
            return text;
        } catch (FileNotFoundException e) {
            // a missing file yields an empty string
        } catch (Exception e) {
            Log.e(TAG, "readFirstLine: " + e.getMessage(), e);
        }

        return "";
    }

    /** Writes the {@link ResponseBody} to local directory
     *
     * @param body     the body containing the file stream
     * @param fileName name of the file to save in external storage
     * @return the file
     */
    @Deprecated
    public static File writeResponseBodyToDisk(ResponseBody body, String fileName) {
        try {
            File file = new File(getPath(), fileName);

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] buffer = new byte[4096];
                inputStream = body.byteStream();
                outputStream = new FileOutputStream(file);

                while (true) {
                    int read = inputStream.read(buffer);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(buffer, 0, read);

                }
                outputStream.flush();

                return file;
            } catch (IOException e) {
                Log.e(TAG, "writeResponseBodyToDisk: ", e);
                return null;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "writeResponseBodyToDisk: ", e);
            return null;
        }
    }

    /** Writes the {@link ResponseBody} to local directory, logging the progress
     *
     * @param body     the {@link ResponseBody}
     * @param fileName the file name
     * @return the written {@link File}
     */
    public static File writeLargeResponseBodyToDisk(ResponseBody body, String fileName) {
        try {
            File dir = new File(getPath());
            try {
                dir.mkdir();
            } catch (Exception e) {
            }
            File file = new File(getPath(), fileName);

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] buffer = new byte[4096];

                long fileSize = body.contentLength();
                int fileSizeDownloaded = 0;
                Log.d(TAG, "File Size=" + fileSize);

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(file);

                while (true) {
                    int read = inputStream.read(buffer);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(buffer, 0, read);

                    fileSizeDownloaded += read;

                    Log.d(TAG, "Progress: "+fileSizeDownloaded + "/" + body.contentLength() + " >>>> " + (float) fileSizeDownloaded / body.contentLength() * 100.0f + "%");

                }

                outputStream.flush();
                Log.d(TAG, "File saved successfully!");
                return file;
            } catch (IOException e) {
                e.printStackTrace();
                Log.d(TAG, "Failed to save the file!");
                return null;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "Failed to save the file!");
            return null;
        }
    }

    /** Updating buildprop file
     *
     * @param paramList List of {@link ChangeBuildPropParam}
     *                  createTempFile - creating a temporary file in the app's temp directory. Linux Shell comm
     *                  writeChanges - reading / changing build.prop params and writing to propreplace
     */
    public static void updateBuildPropParams(List<ChangeBuildPropParam> paramList) {

        String tmpPropFilePath = getTempPath("buildprop.tmp");

        createTempFile(tmpPropFilePath);

        writeChanges(paramList, tmpPropFilePath);

    }

    /** Returns the device's ROM size
     * @return the device's ROM size (MB)
     */
    public static long getROM() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        long ROM = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 ?
                (long) statFs.getBlockSize() * statFs.getBlockCount() : statFs.getTotalBytes();

        return ROM / 1024 / 1024;
    }

    /** Returns the device's RAM size
     * Read file / proc / meminfo
     * @return the device's RAM size (MB)
     */
    public static int getRAM() {

        List<String> lines = FileUtils.readLines("/proc/meminfo");

        for (String data : lines) {
            if (data.contains("MemTotal")) {

                return RegexUtils.getDigit(data).intValue() / 1024;
            }
        }
        return 0;
    }

    /** The method creates a temporary file and grants rights to it
     * @param pathBuildpropFile the path to the file in the app's temp directory
     */
    private static void createTempFile(String pathBuildpropFile) {
        Process process = null;
        DataOutputStream data = null;
        // a copy left by an earlier change must not stand in for one that fails now
        new File(pathBuildpropFile).delete();
        try {
            process = Runtime.getRuntime().exec("su");
            data = new DataOutputStream(process.getOutputStream());

            data.writeBytes("mount -o rw,remount /system\n");
            data.writeBytes("cp -f /system/build.prop " + pathBuildpropFile + "\n");
            data.writeBytes("chmod 666 " + pathBuildpropFile + "\n");
            data.writeBytes("exit\n");
            data.flush();
            process.waitFor();
        } catch (Exception e) {
            Log.e(TAG, "Error creating temp prop file: " + e.getMessage());
        } finally {
            try {
                if (data != null) {
                    data.close();
                }
                process.destroy();
            } catch (Exception e) {
                Log.e(TAG, "Temp prop file write stream closing error: " + e.getMessage());
            }
        }
    }

    /** Writing/ re-writing params
     * @param paramList        list of changes - KEY + VALUE (example 'sendtouchmode','devfreq,cpu')
     * @param pathBuildPropTmp path to the temporary copy of build.prop
     */
    private static void writeChanges(List<ChangeBuildPropParam> paramList, String pathBuildPropTmp) {

        // reading the temporary copy of build.prop
        Properties props = new Properties();
        try {
            FileInputStream is = new FileInputStream(new File(pathBuildPropTmp));
            props.load(new InputStreamReader(is, "UTF-8"));
            is.close();
        } catch (IOException e) {
            // without the copy, writing would push a build.prop holding only the changes
            Log.e(TAG, "Temp prop file read error: " + e.getMessage());
            return;
        }

        // Replacing the values
        for (ChangeBuildPropParam buildProp : paramList) {
            String paramName = buildProp.getParamName();
            String paramValue = buildProp.getParamNewValue();
            if (!TextUtils.isEmpty(paramName) && !TextUtils.isEmpty(paramValue)
                    && !paramName.contains(" ")) {
                props.setProperty(paramName, paramValue);
            }
        }

        // Writing changes to temporary build.prop
        try {
            FileOutputStream os = new FileOutputStream(new File(pathBuildPropTmp));
            // through a writer, store leaves non-ASCII characters as they are, not as escapes
            props.store(new OutputStreamWriter(os, "UTF-8"), null);
            os.close();

            // Path of the cleaned-up file in the app's temp directory
            String pathPropreplaceTmp = getTempPath("propreplace.txt");

            replaceInFile(pathBuildPropTmp, pathPropreplaceTmp);

            transferFileToSystem(pathPropreplaceTmp);

        } catch (IOException e) {
            Log.e(TAG, "Propreplace file write error: " + e.getMessage());
        }
    }

    private static void replaceInFile(String buildPropTmp, String propreplaceTmp) throws IOException {
        // copy line by line, dropping the "\" that Properties.store puts before a character
        File file = new File(buildPropTmp);
        File file2 = new File(propreplaceTmp);
        FileWriter fw = new FileWriter(file2);

        FileReader fr = new FileReader(file);
        BufferedReader br = new BufferedReader(fr);

        while (br.ready()) {
            fw.write(br.readLine().replaceAll("\\\\(.)", "$1") + "\n");
        }

        fw.close();
        br.close();
        fr.close();
    }

    /** Copying the file to the system directory on the device
     * @param pathPropreplace - path to the file in the app's temp directory
     */
    private static void transferFileToSystem(String pathPropreplace) {
        Process process = null;
        DataOutputStream data = null;
        try {
            process = Runtime.getRuntime().exec("su");
            data = new DataOutputStream(process.getOutputStream());
            data.writeBytes("mount -o rw,remount /system\n");
            data.writeBytes("mv -f /system/build.prop /system/build.prop.bak\n");
            data.writeBytes("busybox cp -f " + pathPropreplace + " /system/build.prop\n");
            data.writeBytes("chmod 644 /system/build.prop\n");
            data.writeBytes("mount -o ro,remount /system\n");
            data.writeBytes("exit\n");
            data.flush();
            process.waitFor();
        } catch (Exception e) {
            Log.e(TAG, "Prop file write error: " + e.getMessage());
        } finally {
            try {
                if (data != null) {
                    data.close();
                }
                process.destroy();
            } catch (Exception e) {
                Log.e(TAG, "Prop file write stream closing error: " + e.getMessage());
            }
        }
        Log.d(TAG, "Prop file update complete");
    }

    private static String getPath() {
        return Environment.getExternalStorageDirectory().toString() + File.separator + "Download";
    }

    private static String getTempPath(String fileName) {
        return new File(System.getProperty("java.io.tmpdir"), fileName).getAbsolutePath();
    }
}
