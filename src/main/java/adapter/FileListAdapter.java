/*
 * Displays directory entries from two parallel lists. The adapter's own items are the paths, so
 * getItem returns a path, while each row's label comes from names at the same index. Directory
 * rows get a trailing slash, and the two sentinel names become fixed navigation labels.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.Galmelio.Yilaidan.R;

import java.io.File;
import java.util.List;

// 文件列表："b1" 回到根目录，"b2" 回到上一级，目录名后加 "/"
public class FileListAdapter extends ArrayAdapter<String> {

    /**
     * Labels that run parallel to the paths passed to super. The list must hold at least as many
     * entries as paths, since getView indexes it by the adapter position.
     */
    private final List<String> names;

    public FileListAdapter(Context context, List<String> names, List<String> paths) {
        super(context, 0, paths);
        this.names = names;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_file, parent, false);
        }
        String name = names.get(position);
        String text;
        if (name.equals("b1")) {
            text = "返回根目录";
        } else if (name.equals("b2")) {
            text = "返回上一级";
        } else if (new File(getItem(position)).isDirectory()) {
            text = name + "/";
        } else {
            text = name;
        }
        ((TextView) convertView.findViewById(R.id.item_file_name)).setText(text);
        return convertView;
    }
}
