// Stand-in for Bmob's table row: save adds the bean as a JSON row of its class's table, update writes its fields back onto its row.
package cn.bmob.v3;

import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Date;
import java.util.Map;
import java.util.UUID;

public class BmobObject {
    private String objectId;
    private String createdAt;
    private String updatedAt;

    public String getObjectId() {
        return objectId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void save(SaveListener<String> listener) {
        Bmob.call(() -> {
            String table = getClass().getSimpleName();
            JsonArray rows = Bmob.read(table);
            // Here the objectId is made locally from a random UUID, where Bmob's server assigns
            // it.
            objectId = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
            createdAt = updatedAt = new BmobDate(new Date()).getDate();
            rows.add(Bmob.GSON.toJsonTree(this));
            Bmob.write(table, rows);
            return objectId;
        }, listener::done);
    }

    /** Like the SDK, sends only the fields that are not null. */
    public void update(UpdateListener listener) {
        Bmob.call(() -> {
            String table = getClass().getSimpleName();
            JsonArray rows = Bmob.read(table);
            for (JsonElement row : rows) {
                JsonObject stored = row.getAsJsonObject();
                if (Bmob.GSON.toJsonTree(objectId).equals(stored.get("objectId"))) {
                    updatedAt = new BmobDate(new Date()).getDate();
                    for (Map.Entry<String, JsonElement> field : Bmob.GSON.toJsonTree(this).getAsJsonObject().entrySet()) {
                        stored.add(field.getKey(), field.getValue());
                    }
                    Bmob.write(table, rows);
                    return null;
                }
            }
            throw new BmobException("object not found: " + table + " " + objectId);
        }, (result, e) -> listener.done(e));
    }
}
