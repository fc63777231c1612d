/*
 * Registers, through all, the handlers for feeds, comments, praise, follows, messages, group
 * topics and the training square on the given LocalServer, keeping every record as a map row in
 * the server's named tables such as feeds, comments, praises, follows, messages, topics, votes and
 * stAttends. Comment and praise counts, the viewer's praised flag and vote tallies are not stored;
 * feed, comment and topic recount them from those tables on each read. Actions aimed at another
 * user add a row to messages through message, which skips a recipient of 0 and a user messaging
 * themselves.
 */
package stubserver;

import java.util.*;
import java.util.function.Predicate;

import static stubserver.LocalServer.*;

/** Feeds, comments, praise, follows, messages, topics and groups, the training square, stats. */
final class RoutesSns {
    private RoutesSns() {
    }

    /** Message types as the app's message list reads them. */
    static final int MSG_INFO_COMMENT = 1, MSG_PROGRAM_COMMENT = 2, MSG_FEED_REPLY = 3, MSG_PRAISE_FEED = 4, MSG_THANK_FEED = 5,
            MSG_FOLLOW = 6, MSG_TOPIC_COMMENT = 8, MSG_TOPIC_REPLY = 9, MSG_PRAISE_TOPIC = 10, MSG_THANK_TOPIC = 11, MSG_PRAISE_COMMENT = 12, MSG_AT = 16, MSG_FEED_COMMENT = 17;

    static void message(LocalServer s, long to, long from, int type, Map<String, Object> content) {
        if (to == from || to == 0) return;
        content.put("userId", from);
        s.insert("messages", m("userId", to, "type", type, "read", false, "content", Json.write(content)));
    }

    /** A feed as the viewer sees it: counts and the viewer's praise. */
    static Map<String, Object> feed(LocalServer s, Map<String, Object> f, long viewer) {
        Map<String, Object> o = new LinkedHashMap<>(f);
        o.put("commentCount", s.find("comments", eq("kind", "feed", "targetId", id(f))).size());
        o.put("praiseCount", s.find("praises", eq("kind", "feed", "targetId", id(f))).size());
        o.put("praised", s.first("praises", eq("kind", "feed", "targetId", id(f), "userId", viewer)) != null);
        o.put("shareCount", s.find("logs", eq("path", "/logShareHistory", "feedId", id(f))).size());
        return o;
    }

    static List<Map<String, Object>> feeds(LocalServer s, Req r, Predicate<Map<String, Object>> f) {
        long viewer = r.uid();
        return Routes.mapList(s.find("feeds", x -> num(x.get("deleted")) == 0 && (num(x.get("priv")) == 0 || num(x.get("userId")) == viewer) && f.test(x)),
                x -> feed(s, x, viewer));
    }

    static boolean hasTag(Map<String, Object> f, String tag) {
        Object extra = Json.tryParse((String) f.get("extra"));
        if (!(extra instanceof List)) return false;
        for (Object e : (List<?>) extra)
            if (e instanceof Map && (tag.equals(String.valueOf(((Map<?, ?>) e).get("tag"))) || tag.equals(String.valueOf(((Map<?, ?>) e).get("tagId")))))
                return true;
        return false;
    }

    /** Comment kinds with their target table and id param. */
    static final String[][] KINDS = {{"feed", "feeds", "feed_id"}, {"info", "infos", "info_id"}, {"program", "programs", "program_id"}, {"topic", "topics", "topic_id"}};

    static Map<String, Object> comment(LocalServer s, Map<String, Object> c, long viewer) {
        Map<String, Object> o = new LinkedHashMap<>(c);
        String kind = c.get("kind") + "Comment";
        o.put("praiseCount", s.find("praises", eq("kind", kind, "targetId", id(c))).size());
        o.put("praised", s.first("praises", eq("kind", kind, "targetId", id(c), "userId", viewer)) != null);
        return o;
    }

    static void all(LocalServer s) {
        // ---- feeds (daka = post)
        Object[][] daka = {{"/dakaProgram", 1}, {"/dakaVideo", 2}, {"/dakaCustomTraining", 3}, {"/dakaShareLife", 4}, {"/dakaRun", 5},
                {"/daka", 6}, {"/dakaSt", 7}};
        for (Object[] d : daka)
            s.onU((String) d[0], r -> {
                if (r.has("uuid")) {
                    Map<String, Object> dup = s.first("feeds", eq("userId", r.uid(), "uuid", r.s("uuid")));
                    if (dup != null) return m("id", id(dup), "feed", feed(s, dup, r.uid()));
                }
                Map<String, Object> f = m("userId", r.uid(), "type", d[1], "deleted", 0, "priv", 0, "shareCount", 0, "elite", 0);
                copy(r, f, "content", "image", "image_desc", "uuid", "priv", "extra", "address", "s_adcode", "s_lat", "s_lon", "feel", "plan_id",
                        "plan_title", "plan_temp_id", "program_id", "program_daily_id", "program_mode", "program_round", "program_daily_play_count",
                        "video_id", "video_play_count", "training_type", "training_volume", "timer_title", "uthid", "map_priv", "sf_id");
                for (String k : new String[]{"sAdcode", "sLat", "sLon"}) if (f.containsKey(k)) f.put(Character.toLowerCase(k.charAt(1)) + k.substring(2), f.remove(k));
                if (f.containsKey("sfId")) f.put("squareFeedId", f.remove("sfId"));
                if (!(f.get("image") instanceof String)) f.remove("image");
                s.insert("feeds", f);
                Object extra = Json.tryParse((String) f.get("extra"));
                if (extra instanceof List)
                    for (Object e : (List<?>) extra)
                        if (e instanceof Map && ((Map<?, ?>) e).get("userId") != null)
                            message(s, num(((Map<?, ?>) e).get("userId")), r.uid(), MSG_AT, m("feedId", id(f), "authorId", r.uid()));
                return m("id", id(f), "feed", feed(s, f, r.uid()));
            });
        s.onU("/delFeed", r -> {
            Map<String, Object> f = s.must("feeds", r.l("feed_id", 0));
            if (num(f.get("userId")) != r.uid()) throw no("not your feed");
            f.put("deleted", 1);
            return null;
        });
        s.onU("/updateFeedPriv", r -> {
            Map<String, Object> f = s.must("feeds", r.l("feed_id", 0));
            if (num(f.get("userId")) != r.uid()) throw no("not your feed");
            f.put("priv", r.l("priv", 0));
            return null;
        });
        s.on("/refreshUserFeed /loadMoreUserFeed", r -> {
            long user = r.l("user_id", 0);
            Set<Long> types = new HashSet<>(r.ids("type"));
            String key = r.s("key");
            boolean photo = "1".equals(r.s("photo_only")), elite = "1".equals(r.s("elite"));
            return page("feeds", feeds(s, r, f -> (user == 0 || num(f.get("userId")) == user) && (types.isEmpty() || types.contains(num(f.get("type"))))
                    && (!photo || f.get("image") != null) && (!elite || num(f.get("elite")) == 1)
                    && (key == null || holds(f.get("content"), key))), r);
        });
        s.onU("/refreshFollowFeed /loadMoreFollowFeed", r -> {
            Set<Long> ids = new HashSet<>();
            for (Map<String, Object> f : Routes.followFeeds(s, r.uid())) ids.add(id(f));
            return page("feeds", feeds(s, r, f -> ids.contains(id(f))), r);
        });
        s.on("/refreshProgramFeed /loadMoreProgramFeed", r -> page("feeds", feeds(s, r, f -> num(f.get("programId")) == r.l("program_id", -1)), r));
        s.on("/refreshTagFeed /loadMoreTagFeed", r -> page("feeds", feeds(s, r, f -> hasTag(f, tagName(s, "feedTags", r.s("tag_id", "")))
                && (!"1".equals(r.s("elite")) || num(f.get("elite")) == 1)), r));
        s.on("/loadNearbyFeeds", r -> page("feeds", feeds(s, r, f -> f.get("lat") != null), r));
        s.on("/loadFeedsByUserIds", r -> {
            Set<Long> ids = new HashSet<>(r.ids("user_ids"));
            return m("feeds", feeds(s, r, f -> ids.contains(num(f.get("userId")))));
        });
        s.on("/getFeedById", r -> {
            Map<String, Object> f = s.must("feeds", r.l("id", 0));
            return m("feed", feed(s, f, r.uid()));
        });
        s.on("/getFeedByIds", r -> {
            Set<Long> ids = new HashSet<>(r.ids("id"));
            return m("feeds", Routes.mapList(s.find("feeds", f -> ids.contains(id(f))), f -> feed(s, f, r.uid())));
        });
        s.on("/listFeedTags", r -> m("tags", new ArrayList<>(s.t("feedTags").values())));
        s.on("/loadFeedTagUserPage", r -> {
            String name = tagName(s, "feedTags", r.s("tagId", ""));
            Set<Long> users = new LinkedHashSet<>();
            for (Map<String, Object> f : feeds(s, r, f -> hasTag(f, name))) users.add(num(f.get("userId")));
            List<Map<String, Object>> out = new ArrayList<>();
            for (long u : users) out.add(m("id", u, "userId", u, "tagId", r.l("tagId", 0), "user", Routes.pub(s.get("users", u))));
            return page("data", out, r);
        });

        // ---- comments on feeds, articles, programs, topics
        for (String[] k : KINDS) {
            String kind = k[0], param = k[2], cap = Character.toUpperCase(kind.charAt(0)) + kind.substring(1);
            String post = kind.equals("topic") ? "/commentGroupTopic" : "/comment" + cap;
            s.onU(post, r -> {
                long target = r.l(param, 0);
                Map<String, Object> t = s.must(k[1], target);
                Map<String, Object> c = copy(r, m("kind", kind, "targetId", target, "userId", r.uid()), param, "comment", "image", "image_desc", "imageDesc",
                        "extra", "to_user_id", "to_comment_id", "st_rating", "st_label", "uid");
                if (c.get("comment") == null && c.get("image") == null && c.get("stRating") == null) throw no("empty comment");
                s.insert("comments", c);
                long author = num(t.get(kind.equals("info") ? "author" : "userId"));
                int type = kind.equals("feed") ? MSG_FEED_COMMENT : kind.equals("info") ? MSG_INFO_COMMENT : kind.equals("program") ? MSG_PROGRAM_COMMENT : MSG_TOPIC_COMMENT;
                Map<String, Object> content = m(camel(param), target, "commentId", id(c), "toUserId", c.get("toUserId"), "toCommentId", c.get("toCommentId"), "comment", c.get("comment"));
                message(s, author, r.uid(), type, content);
                if (c.get("toUserId") != null && num(c.get("toUserId")) != author)
                    message(s, num(c.get("toUserId")), r.uid(), kind.equals("topic") ? MSG_TOPIC_REPLY : kind.equals("feed") ? MSG_FEED_REPLY : type, new LinkedHashMap<>(content));
                return m("id", id(c), "comment", comment(s, c, r.uid()));
            });
            String list = kind.equals("topic") ? "GroupTopicComments" : cap + "Comments";
            String pageP = kind.equals("topic") ? "/loadTopicCommentPage" : "/load" + cap + "CommentPage";
            s.on("/refresh" + list + " /loadMore" + list + " " + pageP, r -> {
                long target = r.l(param, 0);
                List<Map<String, Object>> cs = Routes.mapList(s.find("comments", eq("kind", kind, "targetId", target)), c -> comment(s, c, r.uid()));
                if ("1".equals(r.s("hot"))) cs.sort((a, b) -> Long.compare(num(b.get("praiseCount")), num(a.get("praiseCount"))));
                return page("comments", cs, r);
            });
            String byIds = kind.equals("topic") ? "/getGroupTopicCommentByIds" : "/get" + cap + "CommentByIds";
            s.on(byIds, r -> {
                Set<Long> ids = new HashSet<>(r.ids("id"));
                return m("comments", Routes.mapList(s.find("comments", c -> ids.contains(id(c)) && kind.equals(c.get("kind"))), c -> comment(s, c, r.uid())));
            });
            String del = kind.equals("topic") ? "/delGroupTopicComment" : "/del" + cap + "Comment";
            s.onU(del, r -> {
                Map<String, Object> c = s.must("comments", r.l("comment_id", 0));
                Map<String, Object> t = s.get(k[1], num(c.get("targetId")));
                if (num(c.get("userId")) != r.uid() && (t == null || num(t.get("userId")) != r.uid())) throw no("not your comment");
                s.t("comments").remove(id(c));
                return null;
            });
        }

        // ---- praise: feeds, articles, programs, topics and their comments
        String[][] praise = {{"/praiseFeed /cancelPraiseFeed", "feed", "feed_id", "feeds"}, {"/praiseInfo /cancelPraiseInfo", "info", "info_id", "infos"},
                {"/praiseProgram /cancelPraiseProgram", "program", "program_id", "programs"}, {"/praiseTopic /cancelPraiseTopic", "topic", "topic_id", "topics"},
                {"/praiseFeedComment /cancelPraiseFeedComment", "feedComment", "id", "comments"}, {"/praiseInfoComment /cancelPraiseInfoComment", "infoComment", "id", "comments"},
                {"/praiseProgramComment /cancelPraiseProgramComment", "programComment", "id", "comments"},
                {"/praiseTopicComment /cancelPraiseTopicComment", "topicComment", "id", "comments"}};
        for (String[] p : praise)
            s.onU(p[0], r -> {
                long target = r.l(p[2], 0);
                Map<String, Object> t = s.must(p[3], target);
                Map<String, Object> old = s.first("praises", eq("kind", p[1], "targetId", target, "userId", r.uid()));
                if (r.path.startsWith("/cancel")) {
                    if (old != null) s.t("praises").remove(id(old));
                    return null;
                }
                if (old != null) return m("id", id(old));
                Map<String, Object> pr = s.insert("praises", m("kind", p[1], "targetId", target, "userId", r.uid(), "thank", 0,
                        camel(p[1].endsWith("Comment") ? "comment_id" : p[2]), target));
                if (p[1].endsWith("Comment")) pr.put(camel(p[1].replace("Comment", "") + "_id"), t.get("targetId"));
                int type = p[1].equals("feed") ? MSG_PRAISE_FEED : p[1].equals("topic") ? MSG_PRAISE_TOPIC : MSG_PRAISE_COMMENT;
                if (!p[1].equals("info") && !p[1].equals("program"))
                    message(s, num(t.get("userId")), r.uid(), type, m(camel(p[2].equals("id") ? "comment_id" : p[2]), target, "praiseId", id(pr)));
                return m("id", id(pr));
            });
        String[][] thank = {{"/thankPraiseFeed", "praise_feed_id", "feed"}, {"/thankPraiseTopic", "praise_topic_id", "topic"},
                {"/thankPraiseFeedComment", "praise_feed_comment_id", ""}, {"/thankPraiseInfoComment", "praise_info_comment_id", ""},
                {"/thankPraiseProgramComment", "praise_program_comment_id", ""}, {"/thankPraiseTopicComment", "praise_topic_comment_id", ""}};
        for (String[] t : thank)
            s.onU(t[0], r -> {
                Map<String, Object> pr = s.must("praises", r.l(t[1], 0));
                pr.put("thank", 1);
                message(s, num(pr.get("userId")), r.uid(), t[2].equals("topic") ? MSG_THANK_TOPIC : MSG_THANK_FEED,
                        m("feedId", r.l("feed_id", 0), "praiseFeedId", id(pr), "praiseId", id(pr)));
                return null;
            });
        s.on("/refreshPraiseFeed /loadMorePraiseFeed", r -> page("praiseFeeds", s.find("praises", eq("kind", "feed", "targetId", r.l("feed_id", 0))), r));
        s.on("/refreshPraiseTopic /loadMorePraiseTopic", r -> page("praiseTopics", s.find("praises", p -> "topic".equals(p.get("kind"))
                && (!r.has("topic_id") || num(p.get("targetId")) == r.l("topic_id", 0)) && (!r.has("user_id") || num(p.get("userId")) == r.l("user_id", 0))), r));
        String[][] praiseByIds = {{"/getPraiseFeedByIds", "feed", "praiseFeeds"}, {"/getPraiseTopicByIds", "topic", "praiseTopics"},
                {"/getPraiseFeedCommentByIds", "feedComment", "praises"}, {"/getPraiseInfoCommentByIds", "infoComment", "praises"},
                {"/getPraiseProgramCommentByIds", "programComment", "praises"}, {"/getPraiseTopicCommentByIds", "topicComment", "praises"}};
        for (String[] p : praiseByIds)
            s.on(p[0], r -> {
                Set<Long> ids = new HashSet<>(r.ids("id"));
                return m(p[2], s.find("praises", x -> ids.contains(id(x)) && p[1].equals(x.get("kind"))));
            });
        s.onU("/isInfoPraised /isProgramPraised /isFeedPraised", r -> {
            String kind = r.path.contains("Info") ? "info" : r.path.contains("Feed") ? "feed" : "program";
            return m("result", s.first("praises", eq("kind", kind, "targetId", r.l(kind + "_id", 0), "userId", r.uid())) != null);
        });

        // ---- stats
        s.on("/getProgramStat /getProgramStats", r -> {
            List<Long> ids = r.ids(r.has("program_id") ? "program_id" : "id");
            List<Object> out = new ArrayList<>();
            for (long id : ids)
                out.add(m("programId", id, "playCount", s.find("histories", eq("programId", id)).size(),
                        "commentCount", s.find("comments", eq("kind", "program", "targetId", id)).size(),
                        "praiseCount", s.find("praises", eq("kind", "program", "targetId", id)).size()));
            return m("programStat", out.isEmpty() ? null : out.get(0), "stats", out);
        });
        s.on("/getInfoStat /getInfoStats", r -> {
            List<Object> out = new ArrayList<>();
            for (long id : r.ids("info_id"))
                out.add(m("infoId", id, "viewCount", s.find("logs", eq("path", "/logViewInfo", "infoId", id)).size(),
                        "commentCount", s.find("comments", eq("kind", "info", "targetId", id)).size(),
                        "favCount", s.find("favInfos", eq("infoId", id)).size(), "praiseCount", s.find("praises", eq("kind", "info", "targetId", id)).size()));
            return m("infoStat", out.isEmpty() ? null : out.get(0), "infoStats", out);
        });

        // ---- follows
        s.onU("/follow", r -> {
            long to = r.l("user_id", 0);
            s.must("users", to);
            if (to == r.uid()) throw no("cannot follow yourself");
            if (s.first("follows", eq("fromUserId", r.uid(), "toUserId", to)) == null) {
                s.insert("follows", m("fromUserId", r.uid(), "toUserId", to, "isNew", true));
                message(s, to, r.uid(), MSG_FOLLOW, m("fromUserId", r.uid(), "toUserId", to));
            }
            return m("userStat", Routes.stat(s, to, r.uid()));
        });
        s.onU("/cancelFollow", r -> {
            Map<String, Object> f = s.first("follows", eq("fromUserId", r.uid(), "toUserId", r.l("user_id", 0)));
            if (f != null) s.t("follows").remove(id(f));
            return null;
        });
        s.on("/refreshFans /loadMoreFans", r -> page("follows", s.find("follows", eq("toUserId", r.l("user_id", r.uid()))), r));
        s.on("/refreshFollows /loadMoreFollows", r -> page("follows", s.find("follows", eq("fromUserId", r.l("user_id", r.uid()))), r));
        s.onU("/refreshNewFans", r -> {
            List<Map<String, Object>> fresh = s.find("follows", f -> num(f.get("toUserId")) == r.uid() && Boolean.TRUE.equals(f.get("isNew")));
            Map<String, Object> out = page("follows", Routes.mapList(fresh, LinkedHashMap::new), r);
            for (Map<String, Object> f : fresh) f.put("isNew", false);
            return out;
        });
        s.onU("/followsWeekTrainingTotal /followsMonthTrainingTotal", r -> {
            long since = System.currentTimeMillis() - (r.path.contains("Week") ? 7L : 30L) * 86400000L;
            List<Long> ids = new ArrayList<>();
            ids.add(r.uid());
            for (Map<String, Object> f : s.find("follows", eq("fromUserId", r.uid()))) ids.add(num(f.get("toUserId")));
            List<Map<String, Object>> out = new ArrayList<>();
            for (long u : ids) {
                long time = 0;
                for (Map<String, Object> h : s.find("histories", eq("userId", u))) if (num(h.get("createTime")) >= since) time += num(h.get("costTime"));
                out.add(m("userId", u, "totalTime", time));
            }
            out.sort((a, b) -> Long.compare(num(b.get("totalTime")), num(a.get("totalTime"))));
            return m("followTrains", out);
        });
        s.on("/unionWeekTrainingTotal /unionMonthTrainingTotal", r -> m("followTrains", new ArrayList<>()));

        // ---- messages
        s.onU("/refreshMessages /loadMoreMessages /loadRecentMessages", r -> {
            Set<Long> types = new HashSet<>(r.ids("type"));
            Map<String, Object> out = page("messages", s.find("messages", x -> num(x.get("userId")) == r.uid() && (types.isEmpty() || types.contains(num(x.get("type"))))), r);
            List<Map<String, Object>> shown = Routes.mapList((List<Map<String, Object>>) out.get("messages"), LinkedHashMap::new);
            for (Map<String, Object> x : (List<Map<String, Object>>) out.get("messages")) x.put("read", true);
            out.put("messages", shown);
            return out;
        });
        s.onU("/delMessage", r -> {
            Map<String, Object> x = s.must("messages", r.l("id", 0));
            if (num(x.get("userId")) != r.uid()) throw no("not your message");
            s.t("messages").remove(id(x));
            return null;
        });

        // ---- groups and topics
        s.on("/getAllGroups", r -> {
            List<Object> stats = new ArrayList<>();
            for (long g : s.t("groups").keySet()) stats.add(groupStat(s, g));
            return m("groups", new ArrayList<>(s.t("groups").values()), "groupStats", stats, "hotIds", new ArrayList<>(s.t("groups").keySet()));
        });
        s.on("/getGroupStat", r -> {
            List<Object> stats = new ArrayList<>();
            for (long g : r.ids("group_id")) stats.add(groupStat(s, g));
            return m("groupStat", groupStat(s, r.l("group_id", 0)), "groupStats", stats);
        });
        s.on("/getJoinedGroups", r -> {
            List<Object> out = new ArrayList<>();
            List<Map<String, Object>> joined = s.find("groupUsers", eq("userId", r.l("user_id", r.uid())));
            for (Map<String, Object> gu : joined) out.add(s.get("groups", num(gu.get("groupId"))));
            return m("groups", out, "groupUsers", joined);
        });
        s.onU("/joinGroup", r -> {
            long g = id(s.must("groups", r.l("group_id", 0)));
            Map<String, Object> gu = s.first("groupUsers", eq("groupId", g, "userId", r.uid()));
            if (gu == null) gu = s.insert("groupUsers", m("groupId", g, "userId", r.uid()));
            return m("groupUser", gu);
        });
        s.onU("/leaveGroup", r -> {
            Map<String, Object> gu = s.first("groupUsers", eq("groupId", r.l("group_id", 0), "userId", r.uid()));
            if (gu != null) s.t("groupUsers").remove(id(gu));
            return null;
        });
        s.on("/refreshGroupUsers /loadMoreGroupUsers", r -> page("groupUsers", s.find("groupUsers", eq("groupId", r.l("group_id", 0))), r));
        s.onU("/publishGroupTopic", r -> {
            s.must("groups", r.l("group_id", 0));
            Map<String, Object> t = s.insert("topics", copy(r, m("userId", r.uid(), "type", 0, "elite", 0, "recommend", 0), "group_id", "content"));
            return m("groupTopic", topic(s, t, r.uid()), "id", id(t));
        });
        s.on("/loadGroupTopicPage /refreshGroupTopic /loadMoreGroupTopic", r -> {
            long g = r.l("group_id", 0), u = r.l("user_id", 0);
            String key = r.s("key");
            List<Map<String, Object>> ts = Routes.mapList(s.find("topics", t -> (g == 0 || num(t.get("groupId")) == g) && (u == 0 || num(t.get("userId")) == u)
                    && (!"1".equals(r.s("elite")) || num(t.get("elite")) == 1) && (key == null || holds(t.get("content"), key))), t -> topic(s, t, r.uid()));
            if ("1".equals(r.s("hot"))) ts.sort((a, b) -> Long.compare(num(b.get("commentCount")) + num(b.get("praiseCount")), num(a.get("commentCount")) + num(a.get("praiseCount"))));
            return page("groupTopics", ts, r);
        });
        s.on("/getTopicById", r -> m("groupTopic", topic(s, s.must("topics", r.l("id", 0)), r.uid())));
        s.on("/getTopicByIds", r -> {
            List<Object> out = new ArrayList<>();
            for (Object t : Routes.byIds(s, "topics", r.ids("id"))) out.add(topic(s, (Map<String, Object>) t, r.uid()));
            return m("groupTopics", out);
        });
        s.onU("/voteGroupTopic", r -> {
            Map<String, Object> t = s.must("topics", r.l("topic_id", 0));
            if (s.first("votes", eq("topicId", id(t), "userId", r.uid())) != null) throw no("already voted");
            s.insert("votes", m("topicId", id(t), "userId", r.uid(), "choice", r.s("choice")));
            Map<String, Object> c = null;
            if (r.has("comment"))
                c = s.insert("comments", m("kind", "topic", "targetId", id(t), "topicId", id(t), "userId", r.uid(), "comment", r.s("comment")));
            return m("groupTopic", topic(s, t, r.uid()), "groupTopicComment", c);
        });
        s.on("/loadPartakeTopics", r -> page("partakeTopics", partakes(s, "topic", r.l("user_id", r.uid())), r));
        s.on("/loadPartakeInfos", r -> page("partakeInfos", partakes(s, "info", r.l("user_id", r.uid())), r));
        s.on("/loadUserSnsProfile", r -> {
            long u = r.l("user_id", r.uid());
            List<Map<String, Object>> fs = feeds(s, r, f -> num(f.get("userId")) == u);
            List<Map<String, Object>> ts = s.find("topics", eq("userId", u));
            List<Map<String, Object>> pt = partakes(s, "topic", u), pi = partakes(s, "info", u);
            return m("userId", u, "feeds", fs.subList(0, Math.min(fs.size(), 6)), "totalFeeds", fs.size(), "publishTopics", ts, "totalPublishTopics", ts.size(),
                    "partakeTopics", pt, "totalPartakeTopics", pt.size(), "partakeInfos", pi, "totalPartakeInfos", pi.size(),
                    "hasPublishInfo", !s.find("infos", eq("author", u)).isEmpty());
        });

        // ---- training square (feeds that publish a custom training)
        s.on("/listStSquareTags", r -> m("tags", new ArrayList<>(s.t("stSquareTags").values()), "last", true));
        s.onU("/submitStSquare", r -> {
            Map<String, Object> st = s.must("structs", r.l("st_id", 0));
            Map<String, Object> f = copy(r, m("userId", r.uid(), "type", 8, "deleted", 0, "priv", 0, "elite", 0, "structId", id(st)),
                    "st_id", "st_time", "st_part", "st_title", "st_summary", "st_desc", "st_matters");
            s.insert("feeds", f);
            return m("feed", feed(s, f, r.uid()));
        });
        s.on("/recommendWeekStSquare", r -> {
            List<Map<String, Object>> sq = feeds(s, r, f -> f.get("stId") != null);
            return m("hotFeeds", sq, "eliteFeeds", feeds(s, r, f -> f.get("stId") != null && num(f.get("elite")) == 1));
        });
        s.on("/refreshStSquareTagFeed /loadMoreStSquareTagFeed", r -> page("feeds", feeds(s, r, f -> f.get("stId") != null
                && (!r.has("tag_id") || Arrays.asList(String.valueOf(f.get("stPart")).split(",")).contains(tagName(s, "stSquareTags", r.s("tag_id"))))
                && (!"1".equals(r.s("elite")) || num(f.get("elite")) == 1)), r));
        s.on("/searchSqureFeed", r -> page("feeds", feeds(s, r, f -> f.get("stId") != null && holds(f.get("stTitle"), r.s("query", ""))), r));
        s.on("/searchStSquareFeedPage", r -> page("data", feeds(s, r, f -> f.get("stId") != null && (!r.has("part") || String.valueOf(f.get("stPart")).contains(r.s("part")))
                && num(f.get("stTime")) >= r.l("minDuration", 0) && num(f.get("stTime")) <= r.l("maxDuration", Long.MAX_VALUE)), r));
        s.onU("/startStSquareTraining", r -> {
            if (s.first("stAttends", eq("feedId", r.l("feed_id", 0), "userId", r.uid())) == null)
                s.insert("stAttends", m("feedId", r.l("feed_id", 0), "stId", r.l("st_id", 0), "userId", r.uid()));
            return null;
        });
        s.onU("/exitStSquareTraining", r -> {
            Map<String, Object> a = s.first("stAttends", eq("feedId", r.l("feed_id", 0), "userId", r.uid()));
            if (a != null) s.t("stAttends").remove(id(a));
            return null;
        });
        s.on("/listAttendStSquare", r -> {
            Set<Long> ids = new HashSet<>();
            for (Map<String, Object> a : s.find("stAttends", eq("userId", r.l("user_id", r.uid())))) ids.add(num(a.get("feedId")));
            return m("feeds", feeds(s, r, f -> ids.contains(id(f))));
        });
        s.on("/loadStSquareUserPage", r -> page("data", Routes.mapList(s.find("stAttends", eq("feedId", r.l("feedId", 0))),
                a -> m("id", id(a), "userId", a.get("userId"), "user", Routes.pub(s.get("users", num(a.get("userId")))))), r));
        s.onU("/getStSquareCommentHint", r -> {
            List<Map<String, Object>> mine = s.find("comments", eq("kind", "feed", "targetId", r.l("feed_id", 0), "userId", r.uid()));
            return m("trainCnt", s.find("histories", eq("userId", r.uid(), "squareFeedId", r.l("feed_id", 0))).size(),
                    "lastRating", mine.isEmpty() ? 0 : num(mine.get(0).get("stRating")), "labels", mine.isEmpty() ? null : mine.get(0).get("stLabel"));
        });
    }

    /** The text of the tag with this id (the feeds carry the text); the id itself when no such tag. */
    static String tagName(LocalServer s, String table, String id) {
        Map<String, Object> tag = s.get(table, num(id));
        return tag == null ? id : String.valueOf(tag.get("tag"));
    }

    /** Topics or articles the user took part in (commented on), newest first, as the app's partake beans. */
    static List<Map<String, Object>> partakes(LocalServer s, String kind, long u) {
        Map<Long, Object> last = new LinkedHashMap<>();
        for (Map<String, Object> c : s.find("comments", eq("kind", kind, "userId", u))) last.putIfAbsent(num(c.get("targetId")), c.get("createTime"));
        List<Map<String, Object>> out = new ArrayList<>();
        last.forEach((id, time) -> out.add(m("id", id, kind + "Id", id, "userId", u, "updateTime", time)));
        return out;
    }

    static Map<String, Object> groupStat(LocalServer s, long g) {
        long today = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
        return m("groupId", g, "memberCount", s.find("groupUsers", eq("groupId", g)).size(), "topicCount", s.find("topics", eq("groupId", g)).size(),
                "topicCountNew", String.valueOf(s.find("topics", t -> num(t.get("groupId")) == g && num(t.get("createTime")) >= today).size()));
    }

    static Map<String, Object> topic(LocalServer s, Map<String, Object> t, long viewer) {
        Map<String, Object> o = new LinkedHashMap<>(t);
        o.put("commentCount", s.find("comments", eq("kind", "topic", "targetId", id(t))).size());
        o.put("praiseCount", s.find("praises", eq("kind", "topic", "targetId", id(t))).size());
        o.put("praised", s.first("praises", eq("kind", "topic", "targetId", id(t), "userId", viewer)) != null);
        Object article = Json.tryParse((String) t.get("content"));
        o.put("contentArticele", article instanceof Map ? article : article instanceof List ? m("sections", article) : null);
        Map<String, Long> votes = new LinkedHashMap<>();
        for (Map<String, Object> v : s.find("votes", eq("topicId", id(t)))) votes.merge(String.valueOf(v.get("choice")), 1L, Long::sum);
        List<Object> summary = new ArrayList<>();
        votes.forEach((k, n) -> summary.add(m("id", num(k), "count", n)));
        o.put("voteSummaryOb", summary);
        Map<String, Object> mine = s.first("votes", eq("topicId", id(t), "userId", viewer));
        if (mine != null) o.put("choice", mine.get("choice"));
        return o;
    }
}
