/*
 * Lets the user browse external storage and pick a .txt file, starting in a folder chosen by the
 * int extra area, which defaults to 2, the storage root. Each listing rebuilds two parallel lists
 * of display names and full paths, which a FileListAdapter shows. A click on a directory lists it;
 * a click on a file returns its path as extra file with RESULT_OK and closes.
 */
package com.Galmelio.Yilaidan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Galmelio.Yilaidan.Base.BaseListActivity;
import com.Galmelio.Yilaidan.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import adapter.FileListAdapter;

public class FileBrowserActivity extends BaseListActivity {
    /**
     * Parallel lists: row i shows nameList entry i and opens pathList entry i, so both must be
     * added to together.
     */
    private List<String> nameList, pathList;
    private TextView pathText;
    private String rootPath, startPath;
    private int area;

    /**
     * Areas 1 and 0 try candidate folders in order and keep the first whose listFiles is not null,
     * or the last candidate if none lists. Area 2 is the root. Any other area leaves the path
     * empty, and an exception returns null.
     */
    private String resolveStartPath() {
        String path = "";
        try {
            switch (area) {
                case 1: // QQ
                    path = rootPath + "/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv/";
                    if (new File(path).listFiles() == null) {
                        path = rootPath + "/tencent/QQfile_recv";
                    }
                    break;
                case 2: // SDCard
                    path = rootPath;
                    break;
                case 0: // WeiXin
                    path = rootPath + "/Android/data/com.tencent.mm/MicroMsg/Download/";
                    if (new File(path).listFiles() == null) {
                        path = rootPath + "/tencent/MicroMsg/Download";
                    }
                    if (new File(path).listFiles() == null) {
                        path = rootPath + "/Download/WeiXin";
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            return null;
        }
        return path;
    }

    private void initData() {
        Intent intent = getIntent();
        // rootPath is set before resolveStartPath runs, since every candidate is built from it.
        area = intent.getIntExtra("area", 2);
        rootPath = Environment.getExternalStorageDirectory().getPath();
        startPath = resolveStartPath();
        Log.e("Varnel", "Path= " + startPath);
        if(rootPath==null){
            Toast.makeText(this, "请授予权限", Toast.LENGTH_SHORT).show();
            finish();
        }else {
            showDirectory(startPath);
        }
    }

    private void showDirectory(String path) {
        Log.e("FileBrowserActivity", "getFileDir:==== " + path);
        pathText.setText(path);
        nameList = new ArrayList<String>();
        pathList = new ArrayList<String>();
        File dir = new File(path);
        File[] files = dir.listFiles();

        // When the path is not exactly rootPath, rows named b1 and b2 lead to the root and the
        // parent. A start path with a trailing slash never equals rootPath, so it gets them too.
        if (!path.equals(rootPath)) {
            nameList.add("b1");
            pathList.add(rootPath);
            nameList.add("b2");
            pathList.add(dir.getParent());
        }
        // If the folder cannot be listed, a toast is shown and the screen closes without a result.
        if(files==null){
            Toast.makeText(this, "文件不存在！", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Rows follow listFiles order, which is not sorted.
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (isVisibleFile(file)) {
                nameList.add(file.getName());
                pathList.add(file.getPath());
            }
        }
        setListAdapter(new FileListAdapter(this, nameList, pathList));

    }

    // 只显示目录和 txt 文件
    public boolean isVisibleFile(File file) {
        // The extension is the text after the last dot, lowercased, or the whole name when there
        // is no dot: notes.TXT gives txt, and a file named just txt also passes.
        String name = file.getName();
        String ext = name.substring(name.lastIndexOf(".") + 1).toLowerCase();
        Log.d("FileBrowserActivity", "checkShapeFile: " + ext);
        if (file.isDirectory()) {
            return true;
        } else {
            if (ext.equals("txt")) {
                return true;
            }
        }
        return false;
    }

    private void bindViews() {
        pathText = findViewById(R.id.curPath);
    }

    /**
     * Closes with no result set, so the caller receives RESULT_CANCELED.
     */
    public void bt_break(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_browser);
        initWindow();
        bindViews();
        initData();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Directories, including the b1 and b2 rows, are listed in place; for a file, the returned
        // intent carries only the path in extra file.
        File file = new File(pathList.get(position));
        if (file.isDirectory())
            showDirectory(file.getPath());
        else {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("file", file.getPath());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

}
