package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Galmelio.Yilaidan.R;

import java.io.File;
import java.util.List;

// 文件列表："b1" 回到根目录，"b2" 回到上一级，目录名后加 "/"
public class FileListAdapter extends BaseAdapter {

    private final Context context;
    private final List<String> names;
    private final List<String> paths;

    public FileListAdapter(Context context, List<String> names, List<String> paths) {
        this.context = context;
        this.names = names;
        this.paths = paths;
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_file, parent, false);
        }
        String name = names.get(position);
        String text;
        if (name.equals("b1")) {
            text = "返回根目录";
        } else if (name.equals("b2")) {
            text = "返回上一级";
        } else if (new File(paths.get(position)).isDirectory()) {
            text = name + "/";
        } else {
            text = name;
        }
        ((TextView) convertView.findViewById(R.id.item_file_name)).setText(text);
        return convertView;
    }
}
