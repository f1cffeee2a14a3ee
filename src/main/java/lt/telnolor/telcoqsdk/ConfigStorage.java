/*
 * Persists one TelcoqSDKConfiguration with Java serialization in a speedtest_config file inside a
 * speedtest folder of the app's files directory. save overwrites that file, and load reads it
 * back, returning null instead of throwing on any read or deserialization problem. getConfigFile
 * creates the folder and an empty file on demand.
 */
package lt.telnolor.telcoqsdk;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

final class ConfigStorage {

    public static final String TAG = ConfigStorage.class.getSimpleName();

    private ConfigStorage() {
    }

    public static TelcoqSDKConfiguration load(Context context) {
        TelcoqSDKConfiguration config;
        try {
            // getConfigFile creates the file when missing, so this usually holds; an empty,
            // never-saved file makes the ObjectInputStream header read throw an IOException, and
            // the outer catch returns null.
            if (getConfigFile(context).exists()) {
                try (FileInputStream fileIn = new FileInputStream(getConfigFile(context))) {

                    ObjectInputStream objectInputStream = new ObjectInputStream(fileIn);
                    Object stored;
                    try {
                        // An unknown class, a changed serialized form or corrupt data ends here
                        // and also yields null.
                        stored = objectInputStream.readObject();
                    } catch (Exception e) {
                        return null;
                    }

                    objectInputStream.close();
                    config = (TelcoqSDKConfiguration) stored;
                }
            } else {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return config;
    }

    public static void save(Context context, TelcoqSDKConfiguration config) {
        try {

            // Passing false truncates the file, so each save fully replaces the previous
            // configuration.
            FileOutputStream fileOut = new FileOutputStream(getConfigFile(context), false);
            ObjectOutputStream out = new ObjectOutputStream(fileOut);
            out.writeObject(config);
            Log.d(TAG, "speedtest_config written to file");
            out.close();
            fileOut.close();
        } catch (FileNotFoundException ee) {
            ee.printStackTrace();
        } catch (IOException ee) {
            ee.printStackTrace();
        }

    }

    public static File getConfigFile(Context context) {
        File ret;
        try {
            File configDir = getConfigDir(context);
            ret = new File(configDir, "speedtest_config");
            if (!ret.exists()) {
                // The new file is empty, which load then treats as no configuration.
                ret.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
            ret = null;
        }
        return ret;
    }

    public static File getConfigDir(Context context) {
        File filesDir = context.getFilesDir();
        File ret = new File(filesDir, "speedtest");
        if (!ret.exists()) {
            ret.mkdir();
        }
        return ret;
    }
}
