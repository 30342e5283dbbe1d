/*
 * Serializes one object per file name with Java object streams into the app's files directory and
 * reads it back; both sides resolve the path through getFile and close their streams with
 * try-with-resources.
 */
package com.taldator.weike.util;

import android.content.Context;

import com.taldator.weike.scene.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 把可序列化对象(通常是 JSON 字符串)保存到应用私有的内部 files 目录下的指定文件, 或读回。
 */
public class FileUtils {

    private static File getFile(String fileName) {
        Context context = MyApplication.appContext;
        return new File(context.getFilesDir(), fileName);
    }

    public static boolean saveObjectToSdcard(String fileName, Object object) {
        // The object must be Serializable; any failure is logged and reported as false.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getFile(fileName)))) {
            out.writeObject(object);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** 文件不存在或读取失败时返回 null */
    public static Object getObjectFromSdcard(String fileName) {
        File file = getFile(fileName);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // The caller casts the result back to the type that was saved.
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
