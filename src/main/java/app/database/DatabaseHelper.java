/*
 * Provides a single shared SQLiteOpenHelper for the database file dbhelper.db, opened at version 1
 * with empty create and upgrade hooks. Private static helpers read and write one int in a file
 * named database.version, using a relative path, through DataInput and DataOutput streams.
 * closeQuietly closes those streams and only prints any close error.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "dbhelper.db";
    public static final String VERSION_FILE_NAME = "database.version";
    private static int DATABASE_VERSION = 1;
    private static DatabaseHelper instance;

    /**
     * The first call creates the helper with the given context. Every later call returns that same
     * instance and ignores its context argument.
     */
    public static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static int readVersionFile() {
        File versionFile = new File(VERSION_FILE_NAME);
        if (versionFile.exists()) {
            int version;
            DataInputStream stream = null;
            try {
                stream = new DataInputStream(new FileInputStream(versionFile));
                // readInt consumes four big-endian bytes. A shorter file throws EOFException,
                // which is an IOException, so version falls back to 1.
                version = stream.readInt();
            } catch (IOException e) {
                version = 1;
                e.printStackTrace();
            } catch (Throwable t) {
                closeQuietly(stream);
                throw t;
            }
            closeQuietly(stream);
            return version;
        }
        return 1;
    }

    private void writeVersionFile(int version) {
        File versionFile = new File(VERSION_FILE_NAME);
        // An existing file is removed first, so the new int is written into a newly created file.
        if (versionFile.exists()) {
            versionFile.delete();
        }
        DataOutputStream stream = null;
        try {
            versionFile.createNewFile();
            stream = new DataOutputStream(new FileOutputStream(versionFile));
            // Writes four big-endian bytes, the same layout readVersionFile reads back with
            // readInt.
            stream.writeInt(version);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable t) {
            closeQuietly(stream);
            throw t;
        }
        closeQuietly(stream);
    }

    private static void closeQuietly(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
