/*
 * Stores and reloads JSON text as app-private files through the Context passed to the constructor.
 * addCacheData writes the whole string to a file named by assessmentId, and readCacheData reads
 * that same name back, so both calls must be given the same id. getFileName builds a separate name
 * that embeds UserManager's current personId.
 */
package com.hk1949.gdp.assessment.data.file;

import android.content.Context;

import com.hk1949.gdp.user.UserManager;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CacheAssessFactorManager {

    private static CacheAssessFactorManager instance = null;

    private Context mContext;


    public CacheAssessFactorManager(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Example: a personId of 42 gives cache_assess_factor_42.txt, so the name changes whenever the
     * current user changes.
     */
    public String getFileName() {
        return "cache_assess_factor_" + UserManager.getInstance().getPersonId() + ".txt";
    }

    public void addCacheData(String assessmentId, String json) {
        FileOutputStream out = null;
        try {
            // MODE_PRIVATE replaces any existing file of that name, so each write overwrites the
            // previous cache for that id.
            out = mContext.openFileOutput(assessmentId, Context.MODE_PRIVATE);
            out.write(json.getBytes());
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public String readCacheData(String assessmentId) {
        FileInputStream in = null;
        // Stays empty when the file is missing or a read fails, so callers cannot tell a missing
        // cache from an empty one.
        String result = "";
        try {
            in = mContext.openFileInput(assessmentId);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // fixed-size buffer so an empty file still reaches end of stream
            byte[] data = new byte[1024];
            int count = -1;
            while ((count = in.read(data)) != -1) {
                baos.write(data, 0, count);
            }
            // This is set only after the whole stream has been read, so a failure partway through
            // still returns the empty string. Decoding uses the platform default charset, the same
            // one json.getBytes uses when writing.
            result = new String(baos.toByteArray());

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }



}
