/*
 * Stores one cached response body per key as an encoded, encrypted file in the app's disk cache
 * directory, and tracks freshness in two ways. write encodes the UTF-8 text with PhoneUtil,
 * encrypts it with the key bytes of ENCRYPT_KEY and overwrites the file, and read reverses those
 * steps: decrypt, then decode. Whether the file is current lives in the shared in-memory
 * validCaches map, which write sets. The last-modified date lives in preferences.
 */
package com.car.record.framework.cache;

import android.text.TextUtils;

import com.car.record.MyApplication;
import com.car.record.support.manager.PreferenceManager;
import com.car.record.support.util.FileUtil;
import com.car.record.support.util.PhoneUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DataDiskCacheImpl extends ADataDiskCache {

    private String fileName;

    /**
     * One preference key for every instance, so all caches share a single stored date whatever
     * their cacheKey.
     */
    private static final String LAST_MODIFIED_KEY = "lastModified";
    private static final String ENCRYPT_KEY = "encrypt_key_placeholder";
    
    public DataDiskCacheImpl(String cacheKey) {
        super(cacheKey);
    }
    
    @Override
    String getFileName() {
        // Computed once and memoized; the same key always maps to the same file, so repeated
        // DataTasks on one URL share it.
        if (TextUtils.isEmpty(fileName)) {
            fileName = PhoneUtil.hash(Long.toString(0) + cacheKey);
        }
        return fileName;
    }

    @Override
    public void write(String content) {
        File cacheDir = FileUtil.getDiskCacheDir(MyApplication.appContext);
        try {
            if (cacheDir != null) {
                byte[] bytes = null;
                try {
                    bytes = PhoneUtil.encode(content.getBytes("utf-8"));

                    bytes = PhoneUtil.encrypt(PhoneUtil.getKeyBytes(ENCRYPT_KEY), bytes);
                } catch (Exception e) {
                    // nothing is written, and the file keeps what it held
                    e.printStackTrace();
                    return;
                }
                try (FileOutputStream fos = new FileOutputStream(new File(cacheDir, getFileName()))) {
                    fos.write(bytes);
                    fos.flush();
                }
                // Validity is marked only after the bytes were written and flushed; an IO failure
                // above skips it, so the next request still goes to the network.
                markValid();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String read() {
        String content = null;

        File cacheDir = FileUtil.getDiskCacheDir(MyApplication.appContext);
        if (cacheDir != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;
            try (FileInputStream fis = new FileInputStream(new File(cacheDir, getFileName()))) {
                // Reads 1024-byte chunks until read returns -1 at end of file.
                while ((read = fis.read(buffer, 0, 1024)) > 0) {
                    baos.write(buffer, 0, read);
                }
                byte[] bytes = baos.toByteArray();

                // A missing file, a read error or a decrypt or decode failure is printed and
                // leaves content null.
                bytes = PhoneUtil.decrypt(PhoneUtil.getKeyBytes(ENCRYPT_KEY), bytes);
                content = PhoneUtil.decode(bytes);
                baos.flush();
                baos.close();
                
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return content;
    }

    @Override
    public String getLastModified() {
        // Returns "0" when no date has been stored yet.
        return PreferenceManager.getString(LAST_MODIFIED_KEY, "0");
    }

    @Override
    public void setLastModified(String lastModified) {
        PreferenceManager.putString(LAST_MODIFIED_KEY, lastModified);
    }

    @Override
    public boolean isValid() {
        // The null check comes first because unboxing a missing entry would throw; entries live
        // only in memory, so a new process starts with every cache invalid.
        return validCaches.get(getFileName()) != null && validCaches.get(getFileName());
    }

    @Override
    public void markValid() {
        validCaches.put(getFileName(), true);
    }

}
