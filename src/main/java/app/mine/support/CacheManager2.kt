/*
 * Measures, formats and empties cache directories by walking file trees recursively.
 * getFormattedFolderSize feeds getFolderSize into formatSize for display, and clearCache hands the
 * current activity's cache directory to deleteDirectory.
 */
package app.mine.support

import android.content.Context
import android.os.Environment
import com.base.common.BaseActivity
import java.io.File
import java.math.BigDecimal

class CacheManager2 {
    companion object CacheHelper {


        //清理缓存
        fun clearCache(context: Context) {
            // Deletion runs only while external storage reports MEDIA_MOUNTED, and the target is
            // the cache directory of BaseActivity.activity.
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                deleteDirectory(BaseActivity.activity.cacheDir)
            }
        }

        // 清空一个文件夹功能
        fun deleteDirectory(directory: File) {
            // Removes every file at any depth but keeps the directories themselves. A missing path
            // or a plain file does nothing.
            if (directory.exists() && directory.isDirectory) {
                for (file in directory.listFiles()) {
                    if (file.isDirectory) {
                        deleteDirectory(file)
                    } else {
                        file.delete()
                    }
                }
            }
        }


        /**
         * 读取缓存大小
         */
        fun getFormattedFolderSize(file: File): String {
            return formatSize(getFolderSize(file))
        }

        // 获得当前文件夹下的所有文件大小
        fun getFolderSize(file: File): Long {
            var size: Long = 0
            // Any failure, such as listFiles returning null for an unreadable directory, is
            // caught, and the bytes summed up to that point are returned.
            try {
                val fileList = file.listFiles()
                for (i in fileList.indices) {
                    // 如果下面还有文件
                    if (fileList[i].isDirectory) {
                        size += getFolderSize(fileList[i])
                    } else {
                        size += fileList[i].length()
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            return size
        }

        // 将字节转化为合理单位
        fun formatSize(size: Long): String {
            // Units step by 1024, and the first unit whose value stays below 1024 is used, rounded
            // half up to two places. For example, 1536 bytes gives "1.50 KB", 5242880 gives "5.00
            // MB", and 512 gives "0.50 KB".
            val kiloByte = size / 1024.0
            val megaByte = kiloByte / 1024.0
            if (megaByte < 1) {
                return BigDecimal(kiloByte.toString())
                    .setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() +
                        " KB"

            }

            val gigaByte = megaByte / 1024.0
            if (gigaByte < 1) {
                return BigDecimal(megaByte.toString())
                    .setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() +
                        " MB"
            }

            val teraBytes = gigaByte / 1024.0
            return if (teraBytes < 1) {
                BigDecimal(gigaByte.toString()).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + " GB"
            } else BigDecimal(teraBytes).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + " TB"
        }
    }

}
