/*
 * Registers three handlers on the server, each limited to the votes of the caller's community.
 * sendVote refuses a ballot outside the start and end times, a second ballot or an unknown option,
 * then appends one record. queryVoteDetail counts those records per option on a copy, so the
 * stored vote is left unchanged.
 */
package stub.community;

import static stub.community.CommunityServer.ok;
import static stub.community.CommunityServer.refuse;
import static stub.community.CommunityServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;

import stub.community.CommunityServer.Req;

/** rest/estate/ votes: each community's votes (db "votes", with option_list) and the ballots cast (db "vote_records"), one per resident record. */
final class VoteApi {

    static void add(CommunityServer s) {
        s.on("rest/estate/queryVoteList", true, r -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : s.list("votes")) {
                if (!String.valueOf(str(r.resident, "community_id")).equals(str(e.getAsJsonObject(), "community_id"))) continue;
                JsonObject item = e.getAsJsonObject().deepCopy();
                item.remove("option_list");
                list.add(item);
            }
            JsonObject o = ok();
            o.add("vote_list", list);
            return o;
        });
        // option_count: the ballots counted for each option; vote_ever and vote_option: the caller's ballot
        s.on("rest/estate/queryVoteDetail", true, r -> {
            JsonObject vote = vote(s, r), o = ok();
            vote.entrySet().forEach(e -> o.add(e.getKey(), e.getValue().deepCopy()));
            for (JsonElement e : o.getAsJsonArray("option_list")) {
                JsonObject option = e.getAsJsonObject();
                int count = 0;
                for (JsonElement b : s.list("vote_records")) {
                    JsonObject ballot = b.getAsJsonObject();
                    if (str(ballot, "vote_id").equals(str(vote, "vote_id")) && str(ballot, "option_index").equals(str(option, "option_index"))) count++;
                }
                option.addProperty("option_count", count);
            }
            JsonObject mine = ballot(s, r, vote);
            o.addProperty("vote_ever", mine == null ? "0" : "1");
            o.addProperty("vote_option", mine == null ? "" : str(mine, "option_index"));
            return o;
        });
        s.on("rest/estate/sendVote", true, r -> {
            JsonObject vote = vote(s, r);
            String now = LocalDateTime.now().format(InfoApi.TIME), option = r.s("option_index");
            if (now.compareTo(str(vote, "start_time")) < 0) throw refuse("投票尚未开始");
            if (now.compareTo(str(vote, "end_time")) > 0) throw refuse("投票已结束");
            if (ballot(s, r, vote) != null) throw refuse("您已投过票");
            boolean known = false;
            for (JsonElement e : vote.getAsJsonArray("option_list")) known |= str(e.getAsJsonObject(), "option_index").equals(option);
            if (!known) throw refuse("选项不能为空");
            JsonObject ballot = new JsonObject();
            ballot.add("vote_id", vote.get("vote_id"));
            ballot.addProperty("resident_id", str(r.resident, "resident_id"));
            ballot.addProperty("option_index", option);
            s.list("vote_records").add(ballot);
            return ok();
        });
    }

    /** The vote named by vote_id in the caller's community. */
    private static JsonObject vote(CommunityServer s, Req r) {
        String id = r.s("vote_id");
        JsonObject vote = id == null ? null : s.find("votes", "vote_id", id, "community_id", String.valueOf(str(r.resident, "community_id")));
        if (vote == null) throw refuse("投票不存在");
        return vote;
    }

    private static JsonObject ballot(CommunityServer s, Req r, JsonObject vote) {
        return s.find("vote_records", "vote_id", str(vote, "vote_id"), "resident_id", str(r.resident, "resident_id"));
    }
}
