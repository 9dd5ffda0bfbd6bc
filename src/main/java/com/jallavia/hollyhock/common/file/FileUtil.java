/*
 * Loads Lua scripts from one file or a whole folder tree into a map from a relative key to the
 * script text. Folders are walked by recursion, and each child's map is merged into the parent's.
 */
package com.jallavia.hollyhock.common.file;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class FileUtil {

    /**
     * The scripts of a file or folder, each call its own: a sub-folder's under their path from the folder.
     */
    public static Map<String, String> readLuaFile(String path, String fileName) throws IOException {
        Map<String, String> map = new HashMap<>();
        File file = new File(path);
        if (file.isDirectory()) {
            String[] lists = file.list();
            for (String s : lists) {
                // Example: readLuaFile("scripts", "") on scripts/sub/b.lua recurses as
                // ("scripts/sub", "sub"), then ("scripts/sub/b.lua", "sub/b.lua"), so the key is
                // sub/b.lua.
                map.putAll(readLuaFile(path + "/" + s, fileName.isEmpty() ? s : fileName + "/" + s));
            }
        } else if (path.contains(".lua")) {
            String data = "";
            StringBuffer sb = new StringBuffer("");
            try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(path)))) {
                while ((data = br.readLine()) != null) {
                    // Blank lines are dropped and each kept line gets a newline, so the text can
                    // differ from the file's bytes.
                    if (data.length() > 0) {
                        sb.append(data).append("\n");
                    }
                }
            }
            map.put(fileName.isEmpty() ? file.getName() : fileName, sb.toString());
        }
        return map;
    }

}
