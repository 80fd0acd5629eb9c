package com.android.sys.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 文件操作工具类
 * 
 */
public class FileUtils {

    /**
     * Returns null if the path does not exist. Otherwise line breaks are dropped, because readLine
     * strips them and the lines are appended directly: "a\nb" reads as "ab". After a read error,
     * whatever was read so far is returned.
     */
    public static String readFile(String strFilePath) {
        File file = new File(strFilePath);
        if (!file.exists()) {
            return null;
        }

        String s = null;
        StringBuffer result = new StringBuffer();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(file));
            while ((s = br.readLine()) != null) {
                result.append(s);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result.toString();
    }

    /**
     * The path is plain concatenation, so folder needs its trailing separator: "/data/x/" plus
     * "cfg" gives "/data/x/cfg.json". Any existing file is deleted first, so the content replaces
     * it entirely.
     */
    public static void writeFile(String folder, String content, String docName) {
        File temp = new File(folder + docName + ".json");
        temp.delete();

        try {
            temp.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        BufferedWriter bw = null;
        try {
            bw = new BufferedWriter(new FileWriter(temp));
            bw.write(content.toString());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
