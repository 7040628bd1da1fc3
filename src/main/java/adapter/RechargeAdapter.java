/*
 * Shows selectable plan rows in a RecyclerView, where each row is a string array of price,
 * duration and a selection flag. Binding reads the flag and paints the row: the selected row gets
 * white text on blue, and the others get blue text on the check colour. Clicks go to the one
 * registered listener with the holder's current position. setData swaps the whole list and redraws
 * every row.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.Galmelio.Yilaidan.R;

import java.util.List;

// 套餐列表，每行 {价格, 时长, 选中为 "1"}
public class RechargeAdapter extends RecyclerView.Adapter<RechargeAdapter.ViewHolder> {

    private List<String[]> data;
    private final Context context;
    private OnItemClickListener onItemClickListener;

    public RechargeAdapter(List<String[]> data, Context context) {
        this.data = data;
        this.context = context;
    }

    public void setData(List<String[]> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_recharge, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String[] row = data.get(position);
        // Only the exact string "1" selects a row; any other value, null included, leaves it
        // unselected. Each row must have at least three elements.
        boolean selected = "1".equals(row[2]);
        holder.price.setText(row[0]);
        holder.duration.setText(row[1]);
        int text = ContextCompat.getColor(context, selected ? R.color.white : R.color.blue);
        holder.price.setTextColor(text);
        holder.duration.setTextColor(text);
        holder.itemView.setSelected(selected);
        holder.itemView.setBackgroundColor(ContextCompat.getColor(context, selected ? R.color.blue : R.color.checkColor));
        // The listener must be set before any row is clicked. The position is read at click time,
        // so it reflects moves made since binding.
        holder.itemView.setOnClickListener(v -> onItemClickListener.onItemClick(v, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        // data must be non-null from construction on, because its size is read directly.
        return data.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView price;
        final TextView duration;

        ViewHolder(View itemView) {
            super(itemView);
            price = itemView.findViewById(R.id.item_recharge_price);
            duration = itemView.findViewById(R.id.item_recharge_duration);
        }
    }
}
