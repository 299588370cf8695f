package stub.community;

import static stub.community.CommunityServer.ok;
import static stub.community.CommunityServer.refuse;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** restV101/work/*: the work guide (db "works": work_id, work_title, work_time, work_content and the page work_detail, HTML). */
final class WorkApi {

    static void add(CommunityServer s) {
        s.on("restV101/work/queryWorkList", true, r -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : s.list("works")) {
                JsonObject work = e.getAsJsonObject().deepCopy();
                work.remove("work_detail");
                list.add(work);
            }
            JsonObject o = ok();
            o.add("data", list);
            return o;
        });
        s.on("restV101/work/queryWorkDetail", true, r -> {
            String id = r.s("work_id");
            JsonObject work = id == null ? null : s.find("works", "work_id", id);
            if (work == null) throw refuse("办事指南不存在");
            JsonObject o = ok();
            o.add("data", work.get("work_detail"));
            return o;
        });
    }
}
