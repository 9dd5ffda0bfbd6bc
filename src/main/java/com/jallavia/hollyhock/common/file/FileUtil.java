package com.jallavia.hollyhock.common.file;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class FileUtil {

    private static Map<String, String> map = new HashMap<>();

    public static Map<String, String> readLuaFile(String path, String fileName) throws IOException {
        File file = new File(path);
        if (file.isDirectory()) {
            String[] lists = file.list();
            for (String s : lists) {
                readLuaFile(path + "/" + s, s);
            }
        } else if (path.contains(".lua")) {
            String data = "";
            StringBuffer sb = new StringBuffer("");
            try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(path)))) {
                while ((data = br.readLine()) != null) {
                    if (data.length() > 0) {
                        sb.append(data).append("\n");
                    }
                }
            }
            map.put(file.getName(), sb.toString());
        }
        return map;
    }

}
