package app.helper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class TextFileUtil {
    public static void writeFile(String path, String text) throws IOException {
        try (FileWriter writer = new FileWriter(path)) {
            writer.write(text);
        }
    }

    /** 删除文件或整个目录 */
    public static void deleteFile(String path) {
        File file = new File(path);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteFile(child.getPath());
        }
        file.delete();
    }
}
