// Stand-in for Bmob's query: reads the table named by the listener's type argument and answers the rows whose columns equal the given values.
package cn.bmob.v3;

import cn.bmob.v3.listener.FindListener;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BmobQuery<T> {
    private final JsonObject where = new JsonObject();
    /**
     * Without setLimit this stub returns every matching row, unlike Bmob, whose queries return 10
     * by default.
     */
    private int limit = Integer.MAX_VALUE;

    public BmobQuery<T> addWhereEqualTo(String key, Object value) {
        where.add(key, Bmob.GSON.toJsonTree(value));
        return this;
    }

    public BmobQuery<T> setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    @SuppressWarnings("unchecked")
    public void findObjects(FindListener<T> listener) {
        Class<T> type = (Class<T>) ((ParameterizedType) listener.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        Bmob.call(() -> {
            List<T> list = new ArrayList<>();
            for (JsonElement row : Bmob.read(type.getSimpleName())) {
                if (list.size() == limit) break;
                boolean match = true;
                for (Map.Entry<String, JsonElement> condition : where.entrySet()) {
                    match &= condition.getValue().equals(row.getAsJsonObject().get(condition.getKey()));
                }
                if (match) list.add(Bmob.GSON.fromJson(row, type));
            }
            return list;
        }, listener::done);
    }
}
