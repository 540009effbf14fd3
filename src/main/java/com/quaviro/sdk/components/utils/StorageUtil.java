/*
 * Reports free storage space in a chosen unit. getPrimaryStorageFreeSpace picks the measurement by
 * API level: on Oreo and later it asks StorageStatsManager about the default volume, and on older
 * releases it reads StatFs block counts for the external storage directory. Both paths pass the
 * byte count through formatSize, which converts it to the unit and rounds it to three decimals.
 */
package com.quaviro.sdk.components.utils;

import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;

import com.quaviro.sdk.inner.bean.StorageUnit;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.UUID;

public class StorageUtil {

    /** KB与Byte的倍数 */
    private static final long KB = 1024L;
    /** MB与Byte的倍数 */
    private static final long MB = (long) Math.pow(KB, 2);
    /** GB与Byte的倍数 */
    private static final long GB = (long) Math.pow(KB, 3);
    /** TB与Byte的倍数 */
    private static final long TB = (long) Math.pow(KB, 4);

    /**
     * Divides by 1024 raised to the unit's power, so 1536 bytes in KB gives 1.5. A unit matching
     * no branch leaves the value in bytes.
     */
    public static float formatSize(long size, StorageUnit unit) {
        float result = size;
        if (unit == StorageUnit.KB) {
            result = result * 1.0f / KB;
        } else if (unit == StorageUnit.MB) {
            result = result * 1.0f / MB;
        } else if (unit == StorageUnit.GB) {
            result = result * 1.0f / GB;
        } else if (unit == StorageUnit.TB) {
            result = result * 1.0f / TB;
        }
        //保留3位小数
        BigDecimal bg = new BigDecimal(result);
        // The float goes into BigDecimal and comes back out after HALF_UP rounding to three
        // places, so 1.23456 becomes 1.235.
        return bg.setScale(3, RoundingMode.HALF_UP).floatValue();
    }

    public static long getFreeSpaceBelowOreo(File path) {
        StatFs stats = new StatFs(path.getPath());
        // Free bytes are the block size times the blocks available to the app.
        return stats.getBlockSizeLong() * stats.getAvailableBlocksLong();
    }

    public static float getPrimaryStorageFreeSpace(Context context, StorageUnit unit) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            File[] files = context.getExternalFilesDirs(null);
            float freeSpace = 0.0f;
            for (File file : files) {
                // Only the entry on the primary volume contributes; a null entry is a volume that
                // is not available. Its free space is read for UUID_DEFAULT. The result is 0 if no
                // entry is primary or if the read throws IOException.
                if (file != null && storageManager.getStorageVolume(file).isPrimary()) {
                    final UUID uuid = StorageManager.UUID_DEFAULT;
                    StorageStatsManager manager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
                    try {
                        freeSpace += formatSize(manager.getFreeBytes(uuid), unit);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return freeSpace;
        } else {
            // Before Oreo, the shared external storage directory stands in for the primary volume.
            return formatSize(getFreeSpaceBelowOreo(Environment.getExternalStorageDirectory()), unit);
        }
    }
}
