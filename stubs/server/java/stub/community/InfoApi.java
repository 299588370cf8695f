package stub.community;

import static stub.community.CommunityServer.ok;

import com.google.gson.JsonObject;

/** rest/info/*: information types (db "info_type_list", a tree by child_list) and the posts of each (db "infos"). */
final class InfoApi {

    static void add(CommunityServer s) {
        s.on("rest/info/queryInfoType", true, r -> {
            JsonObject o = ok();
            o.add("info_type_list", s.list("info_type_list"));
            return o;
        });
    }
}
