package stubserver;

import java.util.*;

import static stubserver.LocalServer.*;

/** Account, start-up, config, programs, videos, movements and articles. */
final class Routes {
    private Routes() {
    }

    static void all(LocalServer s) {
        account(s);
        content(s);
        RoutesSns.all(s);
        RoutesMore.all(s);
    }

    // ------------------------------------------------------------------ users

    /** The user as others see it (no secrets); the token only for the owner's own login reply. */
    static Map<String, Object> pub(Map<String, Object> u) {
        if (u == null) return null;
        Map<String, Object> o = new LinkedHashMap<>(u);
        o.remove("token");
        return o;
    }

    static Map<String, Object> users(LocalServer s, List<Long> ids) {
        List<Object> out = new ArrayList<>();
        for (long id : ids) if (s.get("users", id) != null) out.add(pub(s.get("users", id)));
        return m("users", out, "total", out.size());
    }

    /** UserStatBean: relation 0 none, 1 viewer follows, 2 follows viewer, 3 both. */
    static Map<String, Object> stat(LocalServer s, long userId, long viewer) {
        boolean a = s.first("follows", eq("fromUserId", viewer, "toUserId", userId)) != null;
        boolean b = s.first("follows", eq("fromUserId", userId, "toUserId", viewer)) != null;
        Map<String, Object> u = s.get("users", userId);
        return m("userId", userId, "id", userId, "username", u == null ? null : u.get("username"), "avatar", u == null ? null : u.get("avatar"),
                "relation", (a ? 1 : 0) | (b ? 2 : 0),
                "fansCount", s.find("follows", eq("toUserId", userId)).size(),
                "followCount", s.find("follows", eq("fromUserId", userId)).size(),
                "feedCount", s.find("feeds", eq("userId", userId, "deleted", 0)).size(),
                "vip", s.vip.getOrDefault(userId, 0));
    }

    /** UserTrainingStatBean totals from the user's finished trainings. */
    static Map<String, Object> trainStat(LocalServer s, long userId) {
        List<Map<String, Object>> h = s.find("histories", eq("userId", userId));
        Set<String> days = new HashSet<>();
        long time = 0, cal = 0;
        for (Map<String, Object> x : h) {
            days.add(String.valueOf(num(x.get("createTime")) / 86400000L));
            time += num(x.get("costTime"));
            cal += num(x.get("kcal"));
        }
        return m("userId", userId, "totalDays", days.size(), "totalCounts", h.size(), "totalTime", time, "totalCal", cal,
                "updateTime", System.currentTimeMillis());
    }

    static Map<String, Object> login(LocalServer s, Map<String, Object> u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        s.tokens.values().removeIf(v -> v == id(u));
        s.tokens.put(token, id(u));
        u.put("token", token);
        Map<String, Object> o = new LinkedHashMap<>(u);
        return m("user", o);
    }

    static Map<String, Object> newUser(LocalServer s, String field, String value) {
        Map<String, Object> u = m(field, value, "username", null, "avatar", null, "gender", 0, "firstTimeLogin", 1);
        s.insert("users", u);
        u.put("username", "user" + id(u));
        return u;
    }

    /** A code the server issued for this account, sent plain or as its MD5. */
    static void checkCode(LocalServer s, String account, String code) {
        String want = account == null ? null : s.codes.get(account);
        if (want == null || code == null || !(code.equals(want) || code.equalsIgnoreCase(md5(want))))
            throw no("wrong verify code");
    }

    static Map<String, Object> byAccount(LocalServer s, String mobile, String email) {
        if (mobile != null) return s.first("users", eq("mobile", mobile));
        if (email != null) return s.first("users", eq("email", email));
        return null;
    }

    @SuppressWarnings("unchecked")
    static void account(LocalServer s) {
        s.on("/getVerifyCode", r -> {
            String acc = r.s("mobile", r.s("email"));
            if (acc == null) throw no("mobile or email needed");
            boolean exists = byAccount(s, r.s("mobile"), r.s("email")) != null;
            if ("1".equals(r.s("check_exist")) && exists) throw no("already registered");
            String code = String.format("%06d", new Random().nextInt(1000000));
            s.codes.put(acc, code);
            log("verify code for " + acc + ": " + code);
            return null;
        });
        s.on("/checkVerifyCode", r -> {
            checkCode(s, r.s("mobile", r.s("email")), r.s("code"));
            return null;
        });
        s.on("/mobileLogin /emailLogin", r -> {
            Map<String, Object> u = byAccount(s, r.s("mobile"), r.s("email"));
            if (u == null) throw no("no such account");
            String pw = s.passwords.get(id(u));
            if (pw == null || !pw.equalsIgnoreCase(r.s("password", ""))) throw no("wrong password");
            u.put("firstTimeLogin", 0);
            return login(s, u);
        });
        s.on("/mobileRegister /emailRegister", r -> {
            String mobile = r.s("mobile"), email = r.s("email"), acc = mobile != null ? mobile : email;
            if (byAccount(s, mobile, email) != null) throw no("already registered");
            if (r.s("password") == null) throw no("password needed");
            checkCode(s, acc, r.s("code"));
            s.codes.remove(acc);
            Map<String, Object> u = newUser(s, mobile != null ? "mobile" : "email", acc);
            s.passwords.put(id(u), r.s("password").toLowerCase());
            return login(s, u);
        });
        s.on("/mobileRegisterOrLogin", r -> {
            String mobile = r.s("mobile");
            String code = s.codes.get(mobile);
            if (code == null || !(code.equals(r.s("password")) || md5(code).equalsIgnoreCase(r.s("password", "")) || code.equals(r.s("code"))))
                throw no("wrong verify code");
            s.codes.remove(mobile);
            Map<String, Object> u = byAccount(s, mobile, null);
            if (u == null) u = newUser(s, "mobile", mobile);
            else u.put("firstTimeLogin", 0);
            return login(s, u);
        });
        s.on("/changePassword", r -> {
            Map<String, Object> u = r.user != null ? r.user : byAccount(s, r.s("mobile"), r.s("email"));
            if (u == null) throw no("no such account");
            checkCode(s, r.s("mobile", r.s("email")), r.s("code"));
            s.passwords.put(id(u), r.s("password", "").toLowerCase());
            return null;
        });
        s.on("/uidLogin", r -> login(s, s.must("users", r.l("uid", 0))));
        s.onU("/logout", r -> {
            s.tokens.values().removeIf(v -> v == r.uid());
            return null;
        });
        // third-party sign-in: the third id finds or makes the account
        String[][] third = {{"/wxLogin", "wx_id", "wxId"}, {"/qqLogin", "qq_id", "qqId"}, {"/sinaLogin", "sina_id", "sinaId"},
                {"/miLogin", "mi_uid", "miUid"}, {"/miRegister", "mi_uid", "miUid"}, {"/hwLogin", "unionId", "hwUnionId"},
                {"/hwLoginOnly", "hwUnionId", "hwUnionId"}, {"/hwRegister", "hw_union_id", "hwUnionId"}, {"/fbLogin", "fb_id", "fbId"}};
        for (String[] t : third)
            s.on(t[0], r -> {
                String v = r.s(t[1]);
                if (v == null) throw no(t[1] + " needed");
                Map<String, Object> u = s.first("users", eq(t[2], v));
                if (u == null) {
                    if (t[0].equals("/hwLoginOnly")) throw no("not registered");
                    u = newUser(s, t[2], v);
                    copy(r, u, "username", "avatar", "sign", "gender", "adcode", "wx_open_id", "wx_union_id");
                    if (r.has("disPlayName")) u.put("username", r.s("disPlayName"));
                    if (r.has("photoUrl")) u.put("avatar", r.s("photoUrl"));
                    if (r.has("mobile")) {
                        checkCode(s, r.s("mobile"), r.s("code"));
                        u.put("mobile", r.s("mobile"));
                    }
                }
                return login(s, u);
            });
        String[][] bind = {{"/wxBind", "wx_id wx_open_id wx_union_id wx_name"}, {"/wxBindFix", "wx_open_id wx_union_id"},
                {"/qqBind", "qq_id qq_name"}, {"/sinaBind", "sina_id sina_name"}, {"/miBind", "mi_uid"}};
        for (String[] b : bind)
            s.onU(b[0], r -> {
                String first = b[1].split(" ")[0];
                Map<String, Object> other = s.first("users", eq(camel(first), r.s(first, "")));
                if (other != null && id(other) != r.uid()) throw no("already bound to another account");
                copy(r, r.user, b[1].split(" "));
                return null;
            });
        String[][] unbind = {{"/wxUnbind", "wxId wxOpenId wxUnionId wxName"}, {"/qqUnbind", "qqId qqName"}, {"/sinaUnbind", "sinaId sinaName"}};
        for (String[] b : unbind)
            s.onU(b[0], r -> {
                for (String k : b[1].split(" ")) r.user.remove(k);
                return null;
            });
        s.onU("/bindMobile /bindEmail", r -> {
            String f = r.has("mobile") ? "mobile" : "email", v = r.s(f);
            Map<String, Object> other = s.first("users", eq(f, v));
            if (other != null && id(other) != r.uid()) throw no("already bound to another account");
            checkCode(s, v, r.s("code"));
            r.user.put(f, v);
            if (r.has("password")) s.passwords.put(r.uid(), r.s("password").toLowerCase());
            return null;
        });
        s.onU("/unbindMobile /unbindEmail", r -> {
            String f = r.path.equals("/unbindMobile") ? "mobile" : "email";
            checkCode(s, String.valueOf(r.user.get(f)), r.s("code"));
            if (r.user.get("mobile") == null || r.user.get("email") == null) throw no("the last sign-in way cannot be removed");
            r.user.remove(f);
            return null;
        });
        s.onU("/bindWithOldUser", r -> {
            Map<String, Object> old = s.must("users", r.l("old_user_id", 0));
            copy(r, old, "sina_id", "wx_id", "wx_open_id", "wx_union_id", "qq_id");
            return login(s, old);
        });
        s.onU("/update", r -> {
            for (Map.Entry<String, List<String>> e : r.p.entrySet()) {
                String k = e.getKey();
                if (Arrays.asList("token", "proj", "client", "ver", "device_id", "channel", "brand", "model", "idc", "idcp", "id", "mobile", "email").contains(k))
                    continue;
                if (k.equals("username") && s.first("users", o -> r.s("username").equals(o.get("username")) && id(o) != r.uid()) != null)
                    throw no("nickname taken");
                copy(r, r.user, k);
            }
            return m("user", pub(r.user));
        });
        s.onU("/loadMyProfile", r -> m("user", pub(r.user), "stat", trainStat(s, r.uid())));
        s.on("/loadUserProfile", r -> m("user", pub(s.must("users", r.l("user_id", 0))), "stat", trainStat(s, r.l("user_id", 0))));
        s.on("/getUserByIds", r -> users(s, r.ids("id")));
        s.onU("/getUserByMobile", r -> {
            Map<String, Object> u = s.first("users", eq("mobile", r.s("mobile", "")));
            if (u == null) throw no("no such user");
            return m("user", pub(u));
        });
        s.onU("/getUserInvitingInfo", r -> m("user", pub(r.user)));
        s.on("/searchUsers /refreshUsers /loadMoreUsers", r -> {
            String q = r.s("name", "");
            return page("users", mapList(s.find("users", u -> holds(u.get("username"), q)), Routes::pub), r);
        });
        s.on("/getUserStatByIds", r -> {
            List<Object> out = new ArrayList<>();
            for (long id : r.ids("id")) out.add(stat(s, id, r.uid()));
            return m("userStats", out);
        });
        s.onU("/addLabels", r -> {
            r.user.put("labels", new ArrayList<>(r.p.getOrDefault("labels", new ArrayList<>())));
            return null;
        });
        s.on("/loadAllLabels", r -> m("labels", s.seed.get("labels")));
        s.onU("/queryUserConfig /updateUserConfig", r -> {
            Map<String, Object> c = s.first("userConfigs", eq("userId", r.uid()));
            if (c == null) c = s.insert("userConfigs", m("userId", r.uid(), "flagPraise", 1, "flagAt", 1, "flagComment", 1, "flagFollow", 1,
                    "flagSystem", 1, "flagAddress", 1, "flagSina", 1, "flagNearby", 1, "flagStranger", 1, "flagCustomize", 1));
            for (String k : new ArrayList<>(c.keySet())) {
                String snake = k.replaceAll("([A-Z])", "_$1").toLowerCase();
                if (r.has(k) || r.has(snake)) c.put(k, r.l(r.has(k) ? k : snake, 1));
            }
            return m("userConfig", c);
        });
        s.onU("/updateDeviceToken", r -> {
            r.user.put("deviceToken", r.s("device_token"));
            return null;
        });
        s.onU("/startup", r -> {
            List<Object> plans = new ArrayList<>();
            for (Map<String, Object> p : s.find("userPlans", eq("userId", r.uid()))) plans.add(id(p));
            long lastFollowFeed = 0;
            for (Map<String, Object> f : followFeeds(s, r.uid())) lastFollowFeed = Math.max(lastFollowFeed, id(f));
            List<Map<String, Object>> coupons = s.find("userCoupons", eq("userId", r.uid()));
            // the billboard until the user has been shown it (the app reports /showBillboard)
            Map<String, Object> board = (Map<String, Object>) s.seed.get("billboard");
            if (board != null && s.first("logs", eq("path", "/showBillboard", "userId", r.uid(), "bid", id(board))) != null) board = null;
            return m("vip", s.vip.getOrDefault(r.uid(), 0), "planIds", plans, "lastFollowFeedId", lastFollowFeed, "billboard", board,
                    "lastCouponId", coupons.isEmpty() ? 0 : id(coupons.get(0)), "unions", new ArrayList<>(),
                    "topicHasComment", 0, "topicHasPraise", 0, "topicHasPublish", s.find("topics", eq("userId", r.uid())).isEmpty() ? 0 : 1);
        });
        s.on("/loadRecommendUsers /loadRecommendUsersIncludingNear", r -> {
            List<Object> out = new ArrayList<>();
            Set<Long> shown = new HashSet<>(r.ids("showed_ids"));
            for (Map<String, Object> u : s.find("users", u -> id(u) != r.uid() && !shown.contains(id(u))))
                if (s.first("follows", eq("fromUserId", r.uid(), "toUserId", id(u))) == null && out.size() < r.i("count", 20))
                    out.add(m("userId", id(u), "type", 1, "reason", "new here", "user", pub(u)));
            return m("recommendUsers", out);
        });
        s.onU("/loadNearbyUsers", r -> m("userLocations", new ArrayList<>()));
        // contacts (mobile) or Weibo friends (sinaId) matched against accounts; auto_follow=1 follows them
        s.onU("/syncAddress /syncSina", r -> {
            Object data = Json.tryParse(r.s("data", "[]"));
            String key = r.path.equals("/syncAddress") ? "mobile" : "sinaId";
            List<Object> records = new ArrayList<>(), found = new ArrayList<>();
            if (data instanceof List)
                for (Object o : (List<?>) data) {
                    if (!(o instanceof Map)) continue;
                    Map<String, Object> rec = new LinkedHashMap<>((Map<String, Object>) o);
                    Object v = rec.get(key.equals("mobile") ? "mobile" : "id");
                    Map<String, Object> u = v == null ? null : s.first("users", eq(key, String.valueOf(v)));
                    if (u != null && id(u) != r.uid()) {
                        rec.put("userId", id(u));
                        found.add(pub(u));
                        if ("1".equals(r.s("auto_follow")) && s.first("follows", eq("fromUserId", r.uid(), "toUserId", id(u))) == null)
                            s.insert("follows", m("fromUserId", r.uid(), "toUserId", id(u), "isNew", true));
                    }
                    records.add(rec);
                }
            return m("records", records, "users", found);
        });
    }

    static List<Map<String, Object>> followFeeds(LocalServer s, long uid) {
        Set<Long> ids = new HashSet<>();
        ids.add(uid);
        for (Map<String, Object> f : s.find("follows", eq("fromUserId", uid))) ids.add(num(f.get("toUserId")));
        return s.find("feeds", f -> ids.contains(num(f.get("userId"))) && num(f.get("deleted")) == 0);
    }

    static List<Map<String, Object>> mapList(List<Map<String, Object>> in, java.util.function.Function<Map<String, Object>, Map<String, Object>> f) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> o : in) out.add(f.apply(o));
        return out;
    }

    static List<Object> byIds(LocalServer s, String table, List<Long> ids) {
        List<Object> out = new ArrayList<>();
        for (long id : ids) if (s.get(table, id) != null) out.add(s.get(table, id));
        return out;
    }

    // ------------------------------------------------------------------ config, programs, videos, articles

    @SuppressWarnings("unchecked")
    static void content(LocalServer s) {
        s.on("/systemConfig", r -> m("configs", s.seed.get("config")));
        s.on("/getAdvers", r -> m("advers", new ArrayList<>(), "startIndex", 0, "interval", 0));
        s.on("/getPrograms", r -> {
            List<Object> out = new ArrayList<>();
            Set<Long> status = new HashSet<>(r.ids("status"));
            // fee=1 asks for the paid programs too; without it only free ones come back
            for (Map<String, Object> p : s.t("programs").values())
                if ((status.isEmpty() || status.contains(num(p.get("status")))) && (num(p.get("flagFee")) == 0 || "1".equals(r.s("fee")))) out.add(p);
            return m("programs", out);
        });
        s.on("/getProgramByIds", r -> m("programs", byIds(s, "programs", r.ids("id"))));
        s.on("/getProgramCat", r -> (Map<String, Object>) s.seed.get("programCat"));
        s.on("/getProgramCatByType", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> c : s.seedList("programCatsByType")) if (r.s("type", "").equals(String.valueOf(c.get("type")))) out.add(c);
            return m("categories", out);
        });
        s.onU("/logProgramCategory /clickBillboard /showBillboard /clickRecommend /logPush /logShareHistory /logViewInfo /eventLog /setRankSnapshot",
                r -> m("id", String.valueOf(s.insert("logs", copy(r, m("userId", r.uid(), "path", r.path), "id", "bid", "rid", "info_id", "feed_id", "log")).get("id"))));
        s.on("/listTrainingRecommends", r -> m("recommends", s.seed.get("trainingRecommends")));
        // the user's labels pick the recommendations (an entry with no labels is for everyone), ids merged by type
        s.onU("/listTrainingRecommendsByExpr", r -> {
            Object mine = r.user.get("labels");
            Map<String, Set<Object>> byType = new LinkedHashMap<>();
            for (Map<String, Object> e : s.seedList("labelRecommends")) {
                List<?> want = (List<?>) e.get("labels");
                if (want.isEmpty() || mine instanceof List && want.stream().anyMatch(((List<?>) mine)::contains))
                    byType.computeIfAbsent((String) e.get("type"), k -> new LinkedHashSet<>()).addAll((List<?>) e.get("typeIds"));
            }
            List<Object> out = new ArrayList<>();
            byType.forEach((type, ids) -> out.add(m("type", type, "typeIds", new ArrayList<>(ids))));
            return m("recommends", out);
        });
        s.on("/getAllVideos", r -> m("videos", new ArrayList<>(s.t("videos").values())));
        s.on("/getVideos", r -> m("videos", byIds(s, "videos", r.ids("id"))));
        s.on("/getVideoUrl", r -> {
            Map<String, Object> v = s.must("videos", r.l("id", 0));
            return m("data", r.i("hd", 0) == 1 && v.get("hdUrl") != null ? v.get("hdUrl") : v.get("url"));
        });
        s.on("/getRecommendVideo", r -> {
            List<Long> ids = new ArrayList<>(s.t("videos").keySet());
            return m("id", ids.isEmpty() ? 0 : ids.get((int) (System.currentTimeMillis() / 86400000L % ids.size())));
        });
        s.on("/getMovements", r -> {
            List<Object> out = new ArrayList<>();
            Set<String> parts = new LinkedHashSet<>(), instr = new LinkedHashSet<>();
            for (Map<String, Object> mv : s.t("movements").values()) {
                // the male and female coach lists; a movement of no coach gender (0) is listed once, as the male coach's
                if (r.has("gender") && Math.max(num(mv.get("gender")), 1) != r.l("gender", 0)) continue;
                out.add(mv);
                if (mv.get("part") != null) parts.addAll(Arrays.asList(String.valueOf(mv.get("part")).split(",")));
                if (mv.get("instrument") != null) instr.addAll(Arrays.asList(String.valueOf(mv.get("instrument")).split(",")));
            }
            return m("movements", out, "partCats", new ArrayList<>(parts), "instrumentCats", new ArrayList<>(instr));
        });
        s.on("/getMovementByIds", r -> m("movements", byIds(s, "movements", r.ids("id"))));
        s.on("/listSharePosters", r -> m("posters", s.seed.get("sharePosters")));
        s.on("/getChannels", r -> m("channels", s.seed.get("channels")));
        s.on("/listMeditationPlans", r -> m("plans", new ArrayList<>(s.t("meditationPlans").values())));
        s.on("/getMeditations", r -> m("meditations", byIds(s, "meditations", r.ids("id"))));
        s.onU("/startMeditation", r -> m("id", s.insert("meditationLogs", copy(r, m("userId", r.uid()), "meditation_plan_id", "meditation_id")).get("id")));
        s.on("/listProgramPasters", r -> m("pasters", new ArrayList<>()));
        s.on("/listStickerGroups", r -> m("groups", s.seed.get("stickerGroups"), "stickerGroups", s.seed.get("stickerGroups")));
        s.on("/listRecommends /listRecommends4Tv /listRecommends4TvExit", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> x : s.seedList("recommends")) if (!r.has("pos") || r.s("pos").equals(String.valueOf(x.get("pos")))) out.add(x);
            return m("recommends", out);
        });
        // articles
        s.on("/refreshInfos /loadMoreInfos /loadInfos", r -> {
            List<Long> cats = r.ids("cat");
            String key = r.s("key");
            long author = r.l("author_id", 0);
            return page("infos", s.find("infos", i -> (cats.isEmpty() || cats.contains(num(i.get("cat"))))
                    && (key == null || holds(i.get("title"), key)) && (author == 0 || num(i.get("author")) == author)), r);
        });
        s.on("/getInfoByIds", r -> m("infos", byIds(s, "infos", r.ids("id"))));
        s.on("/getNowVideoInfo", r -> {
            List<Map<String, Object>> v = s.find("infos", i -> i.get("video") != null);
            return m("info", v.isEmpty() ? null : v.get(0));
        });
        // the video articles by category: 100 questions, 101 eating, 102 tips
        s.on("/getNewVideoInfos", r -> m("qaInfos", s.find("infos", eq("cat", "100")), "eatInfos", s.find("infos", eq("cat", "101")),
                "tipsInfos", s.find("infos", eq("cat", "102"))));
        s.on("/refreshInfoFeeds /loadMoreInfoFeeds", r -> page("infoFeeds",
                mapList(s.find("infos", i -> true), i -> m("id", id(i), "infoId", id(i), "createTime", i.get("createTime"))), r));
        s.onU("/queryLatestInfoChange", r -> {
            long last = 0;
            for (Map<String, Object> f : followFeeds(s, r.uid())) if (num(f.get("userId")) != r.uid()) last = Math.max(last, id(f));
            return m("lastFollowFeedId", last);
        });
        for (String k : new String[]{"Feed", "Info", "Train"})
            s.on("/getHot" + k + "Keys", r -> m("keys", ((Map<String, Object>) s.seed.get("hotKeys")).get(k.toLowerCase())));
    }
}
