/*
 * Serves the app's training, plan, favourite, body-data, QR-login, points, medal, shop and payment
 * requests from the LocalServer's in-memory tables, its vip map, its purchased keys and its shared
 * seq counter; all registers every route and then hands on to shop and payments. A finished
 * training of any kind goes through finish, which stamps day, week and month keys on a new history
 * row, can mark a plan item, and adds points only when the row names a program or a video. Shop
 * checkout prices entries through amount, which adds up sku prices, member savings, the largest
 * postage of the items and one coupon. Order creation then lowers stock, marks any given coupon
 * used and removes the ordered skus from the cart. Pay routes return unsigned pay strings, the
 * verify routes refuse, and nothing here moves an order or a product order past unpaid.
 */
package stubserver;

import java.math.BigDecimal;
import java.util.*;

import static stubserver.LocalServer.*;

/** Training records, plans, custom trainings, timers, favourites, body data, points/medals, shop, purchases. */
final class RoutesMore {
    private RoutesMore() {
    }

    static Map<String, Object> finish(LocalServer s, Req r, Map<String, Object> h) {
        h.put("userId", r.uid());
        h.put("stageType", 2);
        if (h.containsKey("itemId")) h.put("planItemId", h.remove("itemId"));
        java.time.LocalDate d = java.time.LocalDate.now();
        h.put("dayKey", d.toString());
        h.put("weekKey", weekKey(d));
        h.put("monthKey", d.toString().substring(0, 7));
        h.putIfAbsent("costTime", 0L);
        h.putIfAbsent("kcal", 0L);
        s.insert("histories", h);
        if (r.has("plan_id") && r.has("item_id")) markPlanItem(s, r, id(h));
        Map<String, Object> out = m("userTrainingId", id(h), "length", s.find("histories", eq("userId", r.uid())).size(), "trainingStat", Routes.trainStat(s, r.uid()),
                "history", h);
        // points for a finished program day (record template 12) or video (template 13), told in the reply's pointDesc
        Map<String, Object> p = m("userId", r.uid(), "points", POINTS_PER_TRAINING);
        if (h.get("programId") != null) p.putAll(m("templateId", 12, "referenceId", h.get("programDailyId"),
                "requireObjProgramDaily", m("programId", h.get("programId"), "programDailyId", h.get("programDailyId"))));
        else if (h.get("videoId") != null) p.putAll(m("templateId", 13, "referenceId", h.get("videoId")));
        else return out;
        s.insert("points", p);
        out.put("pointDesc", Json.write(m("title", "Training done", "desc", "+" + POINTS_PER_TRAINING + " points", "score", POINTS_PER_TRAINING)));
        return out;
    }

    static final int POINTS_PER_TRAINING = 10;

    /** The app's week key (TimeUtils.getWeekKey): whole weeks since 1433001600000 (2015-05-31 00:00 at +8). */
    static String weekKey(java.time.LocalDate d) {
        return String.valueOf((d.atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli() - 1433001600000L) / 604800000L);
    }

    static void markPlanItem(LocalServer s, Req r, long uthid) {
        Map<String, Object> plan = s.get("userPlans", r.l("plan_id", 0));
        if (plan == null || num(plan.get("userId")) != r.uid()) return;
        s.insert("planItems", m("planId", id(plan), "itemId", r.l("item_id", 0), "uthid", uthid, "userId", r.uid()));
    }

    @SuppressWarnings("unchecked")
    static void all(LocalServer s) {
        // ---- trainings and history
        s.onU("/startProgramDaily", r -> {
            s.must("programs", r.l("program_id", 0));
            Map<String, Object> j = s.first("joined", eq("userId", r.uid(), "programId", r.l("program_id", 0)));
            if (j == null) j = s.insert("joined", m("userId", r.uid(), "programId", r.l("program_id", 0)));
            j.put("lastDailyId", r.l("program_daily_id", 0));
            j.put("updateTime", System.currentTimeMillis());
            s.insert("starts", copy(r, m("userId", r.uid()), "program_id", "program_daily_id", "plan_id", "item_id"));
            return null;
        });
        s.onU("/startSingleVideoTraining /startStTraining", r -> {
            s.insert("starts", copy(r, m("userId", r.uid()), "video_id", "st_id", "plan_id", "item_id"));
            return null;
        });
        s.onU("/finishProgramDaily", r -> {
            Map<String, Object> p = s.must("programs", r.l("program_id", 0));
            long daily = r.l("program_daily_id", 0), time = 0, kcal = 0;
            for (Map<String, Object> d : (List<Map<String, Object>>) p.getOrDefault("programDailyList", new ArrayList<>()))
                if (id(d) == daily) {
                    Map<String, Object> v = s.get("videos", num(d.get("videoId")));
                    if (v != null) {
                        time = num(v.get("time"));
                        kcal = num(v.get("kcal"));
                    }
                }
            return finish(s, r, copy(r, m("trainType", 1, "costTime", time, "kcal", kcal, "time", time), "program_id", "program_daily_id", "plan_id", "item_id"));
        });
        s.onU("/finishSingleVideoTraining", r -> {
            Map<String, Object> v = s.must("videos", r.l("video_id", 0));
            return finish(s, r, copy(r, m("trainType", 2, "costTime", num(v.get("time")), "kcal", num(v.get("kcal"))), "video_id", "plan_id", "item_id"));
        });
        s.onU("/finishStTraining", r -> finish(s, r, copy(r, m("trainType", 4), "st_id", "kcal", "cost_time", "plan_id", "item_id")));
        s.onU("/finishRunTraining", r -> finish(s, r, copy(r, m("trainType", 3), "run_mode", "kcal", "cost_time", "distance", "map_priv", "run_data",
                "run_image", "run_image_desc", "plan_id", "item_id")));
        s.onU("/markFinish4Tp", r -> {
            markPlanItem(s, r, 0);
            return null;
        });
        s.on("/getUserProgramStats", r -> {
            Map<String, Long> counts = new LinkedHashMap<>();
            for (Map<String, Object> h : s.find("histories", eq("userId", r.l("user_id", r.uid()), "trainType", 1)))
                counts.merge(h.get("programId") + ":" + h.get("programDailyId"), 1L, Long::sum);
            List<Object> out = new ArrayList<>();
            counts.forEach((k, v) -> out.add(m("programId", Long.parseLong(k.split(":")[0]), "programDailyId", Long.parseLong(k.split(":")[1]), "count", v, "praiseCount", 0)));
            return m("stats", out);
        });
        s.on("/getUserVideoStats", r -> {
            Map<Long, Long> counts = new LinkedHashMap<>();
            for (Map<String, Object> h : s.find("histories", eq("userId", r.l("user_id", r.uid()))))
                if (h.get("videoId") != null) counts.merge(num(h.get("videoId")), 1L, Long::sum);
            List<Object> out = new ArrayList<>();
            counts.forEach((k, v) -> out.add(m("videoId", k, "count", v, "updateTime", System.currentTimeMillis())));
            return m("stats", out);
        });
        s.onU("/listRecentDistinctUserProgramHistory", r -> {
            Map<Long, Map<String, Object>> last = new LinkedHashMap<>();
            for (Map<String, Object> h : s.find("histories", eq("userId", r.uid(), "trainType", 1)))
                if (!r.has("program_id") || num(h.get("programId")) == r.l("program_id", 0)) last.putIfAbsent(num(h.get("programId")), h);
            return m("histories", new ArrayList<>(last.values()));
        });
        s.onU("/refreshUserProgramHistory /loadMoreUserProgramHistory", r -> page("histories", s.find("histories", h -> num(h.get("userId")) == r.uid()
                && (!r.has("program_id") || num(h.get("programId")) == r.l("program_id", 0))
                && (!r.has("program_daily_id") || num(h.get("programDailyId")) == r.l("program_daily_id", 0))), r));
        s.onU("/loadUserTrainingHistoryPage /loadUserTrainingHistories", r -> {
            Set<Long> ids = new HashSet<>(r.ids("id")), types = new HashSet<>(r.ids("train_type"));
            // type 1, 2, 3: the day, week or month of the key
            String period = new String[]{null, "dayKey", "weekKey", "monthKey"}[(int) r.l("type", 0)];
            return page("data", s.find("histories", h -> num(h.get("userId")) == r.uid() && (ids.isEmpty() || ids.contains(id(h)))
                    && (types.isEmpty() || types.contains(num(h.get("trainType"))))
                    && (period == null || !r.has("key") || r.s("key").equals(String.valueOf(h.get(period))))), r);
        });
        s.onU("/loadUserTrainingHistory", r -> m("history", s.must("histories", r.l("id", 0))));
        for (String k : new String[]{"Daily", "Weekly", "Monthly"})
            s.on("/loadUser" + k + "TrainingStat /loadUser" + k + "TrainingStatByKeys", r -> {
                long u = r.l("user_id", r.uid());
                Map<String, Map<String, Object>> by = new LinkedHashMap<>();
                java.time.ZoneId z = java.time.ZoneId.systemDefault();
                for (Map<String, Object> h : s.find("histories", eq("userId", u))) {
                    java.time.LocalDate d = java.time.Instant.ofEpochMilli(num(h.get("createTime"))).atZone(z).toLocalDate();
                    String key = k.equals("Daily") ? d.toString() : k.equals("Monthly") ? d.toString().substring(0, 7) : weekKey(d);
                    if (r.has("key") && !r.ids("key").isEmpty() && !r.p.get("key").contains(key)) continue;
                    Map<String, Object> st = by.computeIfAbsent(key, x -> m("id", (long) x.hashCode() & 0xffffffL, "userId", u, k.equals("Daily") ? "dayKey" : k.equals("Weekly") ? "weekKey" : "monthKey", x, "totalCounts", 0L, "totalTime", 0L, "totalCal", 0L));
                    st.put("totalCounts", num(st.get("totalCounts")) + 1);
                    st.put("totalTime", num(st.get("totalTime")) + num(h.get("costTime")));
                    st.put("totalCal", num(st.get("totalCal")) + num(h.get("kcal")));
                }
                return page("data", new ArrayList<>(by.values()), r);
            });

        // ---- joined programs
        s.onU("/programPlanJoin /batchProgramPlanJoin", r -> {
            for (long p : r.ids("program_id")) {
                s.must("programs", p);
                if (s.first("joined", eq("userId", r.uid(), "programId", p)) == null) s.insert("joined", m("userId", r.uid(), "programId", p, "lastDailyId", 0));
            }
            return null;
        });
        s.onU("/programPlanExit", r -> {
            Map<String, Object> j = s.first("joined", eq("userId", r.uid(), "programId", r.l("program_id", 0)));
            if (j != null) s.t("joined").remove(id(j));
            return null;
        });
        s.onU("/listProgramPlan /getUserProgramHistory", r -> m("userPrograms", s.find("joined", eq("userId", r.uid()))));
        s.onU("/recoverProgram", r -> m("program", null));

        // ---- training plans
        s.on("/loadTrainingPlanTemplatesWithoutItems /loadTrainingPlanTemplatesWithoutItems4Jftv", r -> m("templates",
                Routes.mapList(new ArrayList<>(s.t("planTemplates").values()), t -> {
                    Map<String, Object> o = new LinkedHashMap<>(t);
                    o.remove("items");
                    o.remove("subitems");
                    return o;
                })));
        s.on("/loadTrainingPlanTemplates", r -> m("templates", Routes.byIds(s, "planTemplates", r.ids("templateIds"))));
        s.onU("/addUserTrainingPlan", r -> {
            Map<String, Object> t = s.must("planTemplates", r.l("templateId", 0));
            if (num(t.get("free")) == 0 && s.vip.getOrDefault(r.uid(), 0) != 1 && !s.purchased.contains(r.uid() + ":plan:" + id(t)))
                throw no("this plan needs a purchase");
            for (Map<String, Object> p : s.find("userPlans", eq("userId", r.uid()))) s.t("userPlans").remove(id(p));
            return m("id", id(s.insert("userPlans", m("userId", r.uid(), "templateId", id(t), "startDate", r.l("startDate", System.currentTimeMillis())))));
        });
        s.onU("/loadUserTrainingPlan", r -> {
            // without a planId: the user's current plan (the app's default plan), or none
            List<Map<String, Object>> mine = s.find("userPlans", eq("userId", r.uid()));
            if (!r.has("planId") && mine.isEmpty()) return m("plan", null);
            Map<String, Object> p = r.has("planId") ? s.must("userPlans", r.l("planId", 0)) : mine.get(mine.size() - 1);
            Map<String, Object> plan = new LinkedHashMap<>(p);
            plan.put("items", s.find("planItems", eq("planId", id(p))));
            return m("plan", plan, "planContent", s.get("planTemplates", num(p.get("templateId"))), "bodyMeasurements", s.find("body", eq("userId", r.uid())));
        });
        s.onU("/forceDeleteUserTrainingPlan", r -> {
            Map<String, Object> p = s.must("userPlans", r.l("planId", 0));
            if (num(p.get("userId")) != r.uid()) throw no("not your plan");
            s.t("userPlans").remove(id(p));
            return null;
        });
        s.onU("/canShiftToTemplate", r -> m("result", s.find("userPlans", eq("userId", r.uid())).isEmpty() ? 0 : 1));
        s.onU("/shiftToTemplate", r -> {
            Map<String, Object> t = s.must("planTemplates", r.l("templateId", 0));
            List<Map<String, Object>> ps = s.find("userPlans", eq("userId", r.uid()));
            if (ps.isEmpty()) throw no("no current plan");
            ps.get(0).put("templateId", id(t));
            return m("id", id(ps.get(0)));
        });
        s.onU("/getPlanReport", r -> {
            Map<String, Object> rep = s.first("planReports", eq("planId", r.l("planId", 0), "beginDay", r.l("beginDay", 0)));
            return m("report", rep);
        });
        s.onU("/setPlanReport", r -> {
            Map<String, Object> rep = s.first("planReports", eq("planId", r.l("planId", 0), "beginDay", r.l("beginDay", 0)));
            if (rep == null) rep = s.insert("planReports", m("userId", r.uid()));
            copy(r, rep, "planId", "beginDay", "endDay", "photos");
            return m("report", rep);
        });
        s.onU("/needSubmitCampDetail", r -> m("result", 0));

        // ---- custom trainings
        s.onU("/addStructuredTraining", r -> {
            Map<String, Object> st = copy(r, m("userId", r.uid(), "driverId", r.uid(), "passengerCount", 0), "title", "count_down", "content", "repeat",
                    "parent_id", "status", "want_be_driver");
            st.put("contentObj", Json.tryParse((String) st.get("content")));
            return m("id", id(s.insert("structs", st)));
        });
        s.onU("/updateStructuredTraining", r -> {
            Map<String, Object> st = s.must("structs", r.l("id", 0));
            if (num(st.get("userId")) != r.uid()) throw no("not yours");
            copy(r, st, "title", "count_down", "content", "repeat", "status", "want_be_driver", "wbd_title", "wbd_content");
            st.put("contentObj", Json.tryParse(String.valueOf(st.get("content"))));
            st.put("updateTime", System.currentTimeMillis());
            return null;
        });
        s.onU("/deleteStructuredTraining", r -> {
            Map<String, Object> st = s.must("structs", r.l("id", 0));
            if (num(st.get("userId")) != r.uid()) throw no("not yours");
            s.t("structs").remove(id(st));
            return null;
        });
        s.on("/getStructuredTrainings", r -> m("trainings", s.find("structs", eq("userId", r.l("user_id", r.uid())))));
        s.on("/loadStructuredTrainings", r -> m("trainings", Routes.byIds(s, "structs", r.ids("id"))));
        s.on("/getDefaultStructuredTrainings", r -> m("trainings", s.seed.get("defaultStructuredTrainings")));
        // old drivers' trainings: those whose authors applied to drive them (want_be_driver), handed out as shared
        // copies (userId -1) with the author as driver
        s.on("/loadOldDrivers", r -> page("trainings", Routes.mapList(s.find("structs", st -> num(st.get("wantBeDriver")) == 1), st -> {
            Map<String, Object> c = new LinkedHashMap<>(st);
            c.put("userId", -1);
            c.put("driverId", st.get("userId"));
            return c;
        }), r));

        // ---- timers backup
        s.onU("/backupTimer", r -> {
            s.timers.put(String.valueOf(r.uid()), r.s("content", ""));
            return null;
        });
        s.onU("/recoverTimer", r -> m("timer", s.timers.get(String.valueOf(r.uid()))));

        // ---- favourites
        s.onU("/addFavVideo", r -> {
            Map<String, Object> old = s.first("favVideos", eq("userId", r.uid(), "videoId", r.l("video_id", 0), "programDailyId", r.l("program_daily_id", 0)));
            return m("id", id(old != null ? old : s.insert("favVideos", copy(r, m("userId", r.uid(), "programDailyId", 0L, "programId", 0L), "video_id", "program_id", "program_daily_id"))));
        });
        s.onU("/removeFavVideo", r -> {
            Map<String, Object> f = s.first("favVideos", eq("userId", r.uid(), "id", r.l("id", 0)));
            if (f != null) s.t("favVideos").remove(id(f));
            return null;
        });
        s.onU("/listFavVideo", r -> m("favs", s.find("favVideos", eq("userId", r.uid()))));
        s.onU("/addFavInfo", r -> {
            s.must("infos", r.l("info_id", 0));
            if (s.first("favInfos", eq("userId", r.uid(), "infoId", r.l("info_id", 0))) == null)
                s.insert("favInfos", m("userId", r.uid(), "infoId", r.l("info_id", 0)));
            return null;
        });
        s.onU("/removeFavInfo", r -> {
            Map<String, Object> f = s.first("favInfos", eq("userId", r.uid(), "infoId", r.l("info_id", 0)));
            if (f != null) s.t("favInfos").remove(id(f));
            return null;
        });
        s.on("/listFavInfo", r -> m("userFavs", s.find("favInfos", eq("userId", r.l("user_id", r.uid())))));
        s.onU("/backupFavInfo", r -> {
            for (long i : r.ids("info_id_add"))
                if (s.first("favInfos", eq("userId", r.uid(), "infoId", i)) == null) s.insert("favInfos", m("userId", r.uid(), "infoId", i));
            for (long i : r.ids("info_id_cancel")) s.t("favInfos").values().removeIf(eq("userId", r.uid(), "infoId", i));
            return null;
        });
        s.onU("/recoverFavInfo", r -> {
            List<Object> ids = new ArrayList<>();
            for (Map<String, Object> f : s.find("favInfos", eq("userId", r.uid()))) ids.add(f.get("infoId"));
            return m("favInfo", Json.write(ids));
        });
        s.on("/loadUserTrainingStat", r -> m("stat", Routes.trainStat(s, r.l("user_id", r.uid()))));

        // ---- body data
        s.onU("/getBodyMeasurements", r -> m("measurements", s.find("body", eq("userId", r.uid())), "bodyMeasurements", s.find("body", eq("userId", r.uid()))));
        s.onU("/modifyBodyMeasurements", r -> {
            Map<String, Object> b = s.first("body", eq("userId", r.uid(), "date", r.s("date", "")));
            if (b == null) b = s.insert("body", m("userId", r.uid(), "date", r.s("date", "")));
            copy(r, b, "weight", "bfr", "bust", "waist", "hips", "upper_arm", "thigh", "shin", "photo_id");
            if (b.get("date") instanceof String && ((String) b.get("date")).matches("\\d+")) b.put("date", Long.parseLong((String) b.get("date")));
            return null;
        });

        // ---- feedback, QR codes, misc
        s.onU("/feedback", r -> {
            s.insert("feedbacks", copy(r, m("userId", r.uid()), "content", "image", "image_desc", "bad_url", "type", "feed_id", "topic_id"));
            return null;
        });
        s.on("/getFeedbacks", r -> m("feedbacks", s.find("feedbacks", eq("userId", r.uid()))));
        s.on("/tvQueryTvQRCode /wx/checkUserLogin /wxjw/checkUserLogin /wxwd/checkUserLogin /wxyg/checkUserLogin", r -> {
            Map<String, Object> q = s.first("qrcodes", eq("uuid", r.s("uuid", "")));
            Map<String, Object> u = q == null || q.get("userId") == null ? null : s.get("users", num(q.get("userId")));
            return m("tvQRCode", q, "user", u == null ? null : Routes.login(s, u).get("user"));
        });
        s.on("/wx/requestLoginQR /wxjw/requestLoginQR /wxwd/requestLoginQR /wxyg/requestLoginQR", r -> {
            Map<String, Object> q = s.insert("qrcodes", m("uuid", r.s("uuid", UUID.randomUUID().toString()), "status", 0));
            return m("url", s.host + "/base/qr/" + q.get("uuid"), "tvQRCode", q);
        });
        s.onU("/qrCodeLogin /tvNotifyLoginQRCode /tvNotifyWxLoginQRCode /tvNotifyDakaQRCode /tvNotifyCommentQRCode /updateQRCodeStatus", r -> {
            Map<String, Object> q = s.first("qrcodes", eq("uuid", r.s("uuid", "")));
            if (q == null) q = s.insert("qrcodes", m("uuid", r.s("uuid", "")));
            q.put("userId", r.uid());
            q.put("status", r.l("status", 1));
            if (r.has("uthid")) q.put("uthid", r.l("uthid", 0));
            return null;
        });
        s.onU("/queryWechatInvites", r -> m("logs", new ArrayList<>()));

        // ---- points and medals
        s.onU("/getUserTotalPoints", r -> {
            long total = 0;
            for (Map<String, Object> p : s.find("points", eq("userId", r.uid()))) total += num(p.get("points"));
            return m("totalPoints", total);
        });
        s.onU("/getUserPointsList", r -> page("data", s.find("points", eq("userId", r.uid())), r));
        s.on("/medal/getAll /medal/getShow", r -> {
            long u = r.l("user_id", r.uid());
            int n = s.find("histories", eq("userId", u)).size();
            long minutes = num(Routes.trainStat(s, u).get("totalTime")) / 60;
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> md : s.t("medals").values()) {
                Map<String, Object> o = new LinkedHashMap<>(md);
                // a count of trainings, or for the training levels the minutes trained (UserTrainingStatBean.levels)
                boolean got = md.containsKey("needMinutes") ? minutes >= num(md.get("needMinutes")) : n >= num(md.get("needTrainings"));
                o.put("gotTime", got ? System.currentTimeMillis() : null);
                if (got || r.path.endsWith("getAll")) out.add(o);
            }
            return m("medalList", out);
        });

        shop(s);
        payments(s);
    }

    // ------------------------------------------------------------------ shop (mall service)

    static Map<String, Object> sku(LocalServer s, long skuId) {
        for (Map<String, Object> it : s.t("shopItems").values())
            for (Map<String, Object> k : (List<Map<String, Object>>) it.getOrDefault("skus", new ArrayList<>()))
                if (id(k) == skuId) return k;
        throw no("no such sku " + skuId);
    }

    static List<Map<String, Object>> entries(String json) {
        Object o = Json.tryParse(json);
        if (!(o instanceof List)) throw no("entry must be a JSON list");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object e : (List<?>) o) out.add((Map<String, Object>) e);
        return out;
    }

    /**
     * Amount detail of the entries with an optional coupon, as the checkout reads it: amount the goods, vipOff the
     * members' saving (members only), discounts by name, postage, total what is to pay.
     */
    static Map<String, Object> amount(LocalServer s, Req r, List<Map<String, Object>> entries, long couponId) {
        BigDecimal total = BigDecimal.ZERO, vipOff = BigDecimal.ZERO, postage = BigDecimal.ZERO;
        boolean member = s.vip.getOrDefault(r.uid(), 0) == 1;
        for (Map<String, Object> e : entries) {
            Map<String, Object> k = sku(s, num(e.get("skuId")));
            BigDecimal n = BigDecimal.valueOf(num(e.get("number")));
            total = total.add(new BigDecimal(String.valueOf(k.get("amount"))).multiply(n));
            if (member && k.get("vipOff") != null) vipOff = vipOff.add(new BigDecimal(String.valueOf(k.get("vipOff"))).multiply(n));
            Map<String, Object> item = s.get("shopItems", num(k.get("itemId")));
            if (item != null && item.get("postage") != null) postage = postage.max(new BigDecimal(String.valueOf(item.get("postage"))));
        }
        List<Object> discounts = new ArrayList<>();
        BigDecimal off = BigDecimal.ZERO;
        if (couponId != 0) {
            Map<String, Object> c = s.first("userCoupons", eq("userId", r.uid(), "id", couponId));
            if (c == null || !"Created".equals(c.get("status"))) throw no("coupon not usable");
            if (total.compareTo(new BigDecimal(String.valueOf(c.get("requirement")))) < 0) throw no("coupon requirement not met");
            off = new BigDecimal(String.valueOf(c.get("amount")));
            discounts.add(m("type", "coupon", "name", c.get("title"), "amount", off));
        }
        BigDecimal actual = total.subtract(vipOff).subtract(off).max(BigDecimal.ZERO);
        return m("amount", total, "current", actual, "vipOff", vipOff, "postage", postage, "discounts", discounts, "total", actual.add(postage));
    }

    static Map<String, Object> cart(LocalServer s, long uid) {
        Map<String, Object> c = s.first("carts", eq("userId", uid));
        if (c == null) c = s.insert("carts", m("userId", uid, "entries", new ArrayList<>()));
        Set<Long> itemIds = new LinkedHashSet<>();
        for (Map<String, Object> e : (List<Map<String, Object>>) c.get("entries")) itemIds.add(num(sku(s, num(e.get("skuId"))).get("itemId")));
        Map<String, Object> o = new LinkedHashMap<>(c);
        o.remove("id");
        o.remove("createTime");
        o.put("items", Routes.byIds(s, "shopItems", new ArrayList<>(itemIds)));
        return o;
    }

    static Map<String, Object> order(LocalServer s, Map<String, Object> o) {
        if (("Created".equals(o.get("status")) || "PaymentGenerated".equals(o.get("status"))) && num(o.get("payBefore")) < System.currentTimeMillis())
            o.put("status", "Canceled");
        Map<String, Object> out = new LinkedHashMap<>(o);
        out.put("services", s.find("services", eq("orderSerialId", o.get("serialId"))));
        return out;
    }

    static Map<String, Object> myOrder(LocalServer s, Req r) {
        Map<String, Object> o = s.first("orders", eq("serialId", r.s("serial_id", ""), "userId", r.uid()));
        if (o == null) throw no("no such order");
        return o;
    }

    static void shop(LocalServer s) {
        s.on("/item/get", r -> m("item", s.must("shopItems", r.l("id", 0))));
        s.on("/item/getBySkuId", r -> m("item", s.must("shopItems", num(sku(s, r.l("id", 0)).get("itemId")))));
        s.on("/sku/get", r -> m("sku", sku(s, r.l("id", 0))));
        s.on("/item/getByCategory", r -> m("items", s.find("shopItems", it -> ((List<Map<String, Object>>) it.getOrDefault("category", new ArrayList<>()))
                .stream().anyMatch(c -> num(c.get("id")) == r.l("id", 0)))));
        s.on("/item/search", r -> page("items", s.find("shopItems", it -> holds(it.get("title"), r.s("query", ""))), r));
        s.onU("/cart/get", r -> m("cartWithItemList", cart(s, r.uid())));
        s.onU("/cart/set", r -> {
            List<Map<String, Object>> es = entries(r.s("entry", "[]"));
            for (Map<String, Object> e : es) sku(s, num(e.get("skuId")));
            cart(s, r.uid());
            Map<String, Object> c = s.first("carts", eq("userId", r.uid()));
            es.removeIf(e -> num(e.get("number")) <= 0);
            c.put("entries", es);
            c.put("updateTime", System.currentTimeMillis());
            return m("cartWithItemList", cart(s, r.uid()));
        });
        s.onU("/amount/calculate", r -> m("amountDetail", amount(s, r, entries(r.s("entry", "[]")), r.l("coupon_id", 0))));
        // addresses
        s.onU("/address/getAll", r -> m("addresses", s.find("addresses", eq("userId", r.uid(), "deleted", 0))));
        s.onU("/address/get", r -> m("address", mine(s, "addresses", r)));
        s.onU("/address/add /address/update", r -> {
            Map<String, Object> a = r.path.endsWith("add") ? s.insert("addresses", m("userId", r.uid(), "deleted", 0, "isDefault", 0)) : mine(s, "addresses", r);
            copy(r, a, "name", "mobile", "province", "city", "region", "detail");
            if ("1".equals(r.s("default")) || s.find("addresses", eq("userId", r.uid(), "deleted", 0)).size() == 1) {
                for (Map<String, Object> x : s.find("addresses", eq("userId", r.uid()))) x.put("isDefault", 0);
                a.put("isDefault", 1);
            }
            return m("id", id(a), "address", a);
        });
        s.onU("/address/delete", r -> {
            mine(s, "addresses", r).put("deleted", 1);
            return null;
        });
        // coupons
        s.onU("/coupon/getAll", r -> m("coupons", s.find("userCoupons", eq("userId", r.uid()))));
        // claiming one of the user's coupons waiting to be claimed (ShopCoupon's states: Prepared, Created (usable), Used, Expired)
        s.onU("/coupon/activate", r -> {
            Map<String, Object> c = s.first("userCoupons", eq("userId", r.uid(), "id", r.l("coupon_id", 0)));
            if (c == null) throw no("no such coupon");
            if (!"Prepared".equals(c.get("status"))) throw no("already claimed");
            c.put("status", "Created");
            return null;
        });
        // a code is a key this stand-in holds none of: every code is refused
        s.onU("/coupon/redeem", r -> {
            throw no("invalid code");
        });
        s.onU("/coupon/match", r -> {
            List<Object> out = new ArrayList<>();
            List<Map<String, Object>> es = entries(r.s("entry", "[]"));
            for (Map<String, Object> c : s.find("userCoupons", eq("userId", r.uid(), "status", "Created")))
                try {
                    amount(s, r, es, id(c));
                    out.add(c);
                } catch (Fail ignored) {
                }
            return m("coupons", out);
        });
        // orders
        s.onU("/order/cmd/create /order/cmd/createWithAddress", r -> {
            List<Map<String, Object>> es = entries(r.s("entry", "[]"));
            if (es.isEmpty()) throw no("empty order");
            Map<String, Object> addr;
            if (r.has("address_id")) addr = s.must("addresses", r.l("address_id", 0));
            else addr = copy(r, m(), "name", "mobile", "detail");
            Map<String, Object> amt = amount(s, r, es, r.l("coupon_id", 0));
            List<Object> oes = new ArrayList<>();
            for (Map<String, Object> e : es) {
                Map<String, Object> k = sku(s, num(e.get("skuId")));
                if (num(k.get("stock")) < num(e.get("number"))) throw no("out of stock");
                k.put("stock", num(k.get("stock")) - num(e.get("number")));
                BigDecimal n = BigDecimal.valueOf(num(e.get("number")));
                boolean member = s.vip.getOrDefault(r.uid(), 0) == 1 && k.get("vipOff") != null;
                BigDecimal amount = new BigDecimal(String.valueOf(k.get("amount"))).multiply(n);
                BigDecimal off = member ? new BigDecimal(String.valueOf(k.get("vipOff"))).multiply(n) : BigDecimal.ZERO;
                oes.add(m("id", ++s.seq, "skuId", id(k), "number", e.get("number"), "item", s.get("shopItems", num(k.get("itemId"))), "status", "Created",
                        "amount", amount, "vipOff", off, "actualAmount", amount.subtract(off)));
            }
            if (r.l("coupon_id", 0) != 0) s.first("userCoupons", eq("id", r.l("coupon_id", 0))).put("status", "Used");
            String serial = "L" + (++s.seq);
            Map<String, Object> o = m("serialId", serial, "userId", r.uid(), "orderEntries", oes, "address", addr, "status", "Created",
                    "payBefore", System.currentTimeMillis() + 30 * 60000L, "remark", r.s("remark"), "payWay", r.s("pay_way"),
                    "isVip", s.vip.getOrDefault(r.uid(), 0) == 1, "discountsDetail", amt.get("discounts"));
            o.putAll(m("amount", amt.get("amount"), "actualAmount", amt.get("current"), "total", amt.get("total"), "postage", amt.get("postage"), "vipOff", amt.get("vipOff")));
            s.insert("orders", o);
            Map<String, Object> c = s.first("carts", eq("userId", r.uid()));
            if (c != null) ((List<Map<String, Object>>) c.get("entries")).removeIf(e -> es.stream().anyMatch(x -> num(x.get("skuId")) == num(e.get("skuId"))));
            return m("id", serial);
        });
        s.onU("/order/view/get", r -> m("order", order(s, myOrder(s, r))));
        s.onU("/order/view/getAll", r -> {
            List<String> st = r.p.getOrDefault("status", new ArrayList<>());
            return page("orders", Routes.mapList(s.find("orders", eq("userId", r.uid())), o -> order(s, o)).stream()
                    .filter(o -> st.isEmpty() || st.contains(String.valueOf(o.get("status")))).collect(java.util.stream.Collectors.toList()), r);
        });
        s.onU("/order/cmd/cancel", r -> {
            Map<String, Object> o = myOrder(s, r);
            if (!"Created".equals(o.get("status")) && !"PaymentGenerated".equals(o.get("status"))) throw no("cannot cancel now");
            o.put("status", "Canceled");
            return m("result", true);
        });
        s.onU("/order/cmd/sign", r -> {
            Map<String, Object> o = myOrder(s, r);
            if (!"Delivered".equals(o.get("status"))) throw no("not shipped");
            o.put("status", "Signed");
            return m("result", true);
        });
        // the pay string for the chosen way, with no working credentials: the pay stand-ins answer unpaid and no payment
        // reaches this server, so the order stays unpaid (a test ships an order with LocalServer.shipOrder)
        s.onU("/order/cmd/pay", r -> {
            Map<String, Object> o = myOrder(s, r);
            if (!UNPAID.contains(o.get("status"))) throw no("order not payable");
            String way = r.s("payway", String.valueOf(o.get("payWay")));
            String info = "Wechat".equalsIgnoreCase(way) ? Json.write(weChatPayInfo(o.get("serialId"))) : alipayInfo(o.get("serialId"), o.get("total"));
            return m("payway", way, "thirdPayStr", info);
        });
        // after-sales
        s.onU("/entry/service/exchange /entry/service/refund", r -> {
            Map<String, Object> o = myOrder(s, r);
            if (!"Signed".equals(o.get("status")) && !"Completed".equals(o.get("status"))) throw no("order not signed yet");
            Map<String, Object> sv = copy(r, m("userId", r.uid(), "type", r.path.endsWith("refund") ? "Refund" : "Exchange", "status", "Created"),
                    "serial_id", "entry_id", "number", "reason", "desc", "amount", "image");
            sv.put("orderEntryId", sv.remove("entryId"));
            // the app sends a refund's amount in cents and reads it back in yuan
            if (sv.get("amount") != null) sv.put("amount", new BigDecimal(String.valueOf(sv.get("amount"))).movePointLeft(2));
            sv.put("serialId", "S" + (++s.seq));
            sv.put("orderSerialId", o.get("serialId"));
            s.insert("services", sv);
            return m("id", sv.get("serialId"));
        });
        s.onU("/entry/service/get", r -> {
            Map<String, Object> sv = s.first("services", eq("serialId", r.s("serial_id", ""), "userId", r.uid()));
            if (sv == null) throw no("no such service");
            return m("service", sv);
        });
        s.onU("/entry/service/cancel /entry/service/sign /entry/service/sendback", r -> {
            Map<String, Object> sv = s.first("services", eq("serialId", r.s("serial_id", ""), "userId", r.uid()));
            if (sv == null) throw no("no such service");
            sv.put("status", r.path.endsWith("cancel") ? "Canceled" : r.path.endsWith("sign") ? "Signed" : "Sentback");
            copy(r, sv, "express_company", "tracking_no");
            return null;
        });
    }

    static final Set<Object> UNPAID = new HashSet<>(Arrays.asList("Created", "PaymentGenerated"));

    static Map<String, Object> productOrder(LocalServer s, Req r) {
        Map<String, Object> o = s.must("productOrders", r.l("order_id", 0));
        if (num(o.get("userId")) != r.uid()) throw no("not yours");
        return o;
    }

    /** An Alipay order string with no partner, app id or signature. */
    static String alipayInfo(Object orderId, Object amount) {
        return "out_trade_no=" + orderId + "&total_amount=" + amount;
    }

    /** A WeChat pay request with no app id, merchant id or signature. */
    static Map<String, Object> weChatPayInfo(Object orderId) {
        return m("prepayId", "local" + orderId, "noncestr", UUID.randomUUID().toString().replace("-", ""),
                "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "packageValue", "Sign=WXPay");
    }

    static Map<String, Object> mine(LocalServer s, String table, Req r) {
        Map<String, Object> a = s.must(table, r.l("id", 0));
        if (num(a.get("userId")) != r.uid()) throw no("not yours");
        return a;
    }

    // ------------------------------------------------------------------ membership, purchases, payment (ec service)

    static void payments(LocalServer s) {
        s.on("/getPayMember", r -> {
            long u = r.l("user_id", r.uid());
            int v = s.vip.getOrDefault(u, 0);
            // a user who holds no membership has no pay-member record (the app shows a record's expiry date)
            return m("payMember", v == 1 ? m("userId", u, "vip", v, "failureTime", System.currentTimeMillis() + 30L * 86400000L) : null);
        });
        s.on("/listProducts", r -> m("products", s.find("products", p -> !r.has("category_id") || num(p.get("categoryId")) == r.l("category_id", 0))));
        s.on("/getProductByIds", r -> m("products", Routes.byIds(s, "products", r.ids("id"))));
        s.on("/getProductByProgramIds", r -> {
            Set<Long> ids = new HashSet<>(r.ids("program_id"));
            return m("products", s.find("products", p -> ids.contains(num(p.get("programId")))));
        });
        s.on("/checkProgramPurchase", r -> {
            Map<String, Object> p = s.must("programs", r.l("id", 0));
            boolean free = num(p.get("flagFee")) == 0 || num(p.get("flagFeeVip")) == 0 && s.vip.getOrDefault(r.uid(), 0) == 1;
            boolean bought = s.purchased.contains(r.uid() + ":program:" + id(p));
            return m("purchaseStatus", free || bought ? 1 : 0, "payProgram", bought ? m("programId", id(p), "userId", r.uid()) : null,
                    "programProduct", s.first("products", eq("programId", id(p))), "memberProducts", s.find("products", eq("categoryId", 1)));
        });
        s.on("/checkTrainingPlanPurchase", r -> {
            Map<String, Object> t = s.must("planTemplates", r.l("tp_id", 0));
            boolean ok = num(t.get("free")) == 1 || s.vip.getOrDefault(r.uid(), 0) == 1 || s.purchased.contains(r.uid() + ":plan:" + id(t));
            return m("purchaseStatus", ok ? 1 : 0, "trainingPlanProduct", s.first("products", eq("tpId", id(t))), "memberProducts", s.find("products", eq("categoryId", 1)));
        });
        s.onU("/listPayPrograms", r -> {
            List<Object> out = new ArrayList<>();
            for (String k : s.purchased) if (k.startsWith(r.uid() + ":program:")) out.add(m("userId", r.uid(), "programId", Long.parseLong(k.split(":")[2])));
            return m("payPrograms", out);
        });
        s.onU("/listPayVideos", r -> m("payVideos", new ArrayList<>()));
        s.onU("/order /orderWithDevice", r -> {
            Map<String, Object> p = s.must("products", r.l("product_id", 0));
            Map<String, Object> o = s.insert("productOrders", copy(r, m("userId", r.uid(), "productId", id(p), "price", p.get("price"), "status", 0), "from", "from_id", "pay_way"));
            return r.path.equals("/order") ? m("order", o) : m("deviceOrder", o);
        });
        s.onU("/queryDeviceOrder", r -> m("deviceOrder", s.must("productOrders", r.l("device_order_id", 0))));
        s.onU("/getUnbindDeviceOrders", r -> m("orders", new ArrayList<>()));
        // payment info for the app's own order as the phone's pay ways read it, with no working credentials (unsigned,
        // no app or merchant id): the pay stand-ins answer unpaid unless a test says, and no payment ever reaches here
        s.onU("/getAlipayPaymentInfo", r -> {
            Map<String, Object> o = productOrder(s, r);
            return m("payInfo", alipayInfo(id(o), o.get("price")));
        });
        s.onU("/getWeChatPaymentInfo", r -> m("paynfo", weChatPayInfo(id(productOrder(s, r)))));
        s.onU("/getMiPaymentInfo", r -> {
            Map<String, Object> o = productOrder(s, r);
            return m("outTradeNo", String.valueOf(id(o)), "fee", o.get("price"));
        });
        // no payment arrives here, so a verify finds the order unpaid
        s.onU("/finishPayVerify", r -> {
            productOrder(s, r);
            throw no("order not paid");
        });
        s.on("/getAlipayTvPaymentInfo2 /getAlipayTvPaymentInfoSub /getAlipayWebQrPaymentInfoWithDeviceOrder"
                        + " /getQianxunTvPaymentInfo /getShafaPaymentInfo /getTclTvPaymentInfo /getTclTvPaymentInfo2 /getTclTvPaymentInfoSub /getWangSuTvPaymentInfo"
                        + " /getWeChatTvQrPaymentInfo_Platform /getYuemePaymentInfo /finishPay /finishPayVerifyWithDevice"
                        + " /getBestvPaymentInfo /getCoocaaPaymentInfo /getDangbeiPaymentInfo /getDangbeiPaymentInfo2 /getDomyPaymentInfo /getFunTvPaymentInfo"
                        + " /getHisensePaymentInfo /getHuanPaymentInfo /getJianguoPaymentInfo /getJimiPaymentInfo /getKinstalkPaymentInfo /getKonkaPaymentInfo"
                        + " /getLeTvPaymentInfo /getLenovoPaymentInfo /getMiTvPaymentInfo /uploadAmazonReceipt /app/v1/pay/status",
                r -> {
                    throw no("payment is not available on the local server");
                });
        s.on("/redeemCode /redeemAll", r -> {
            throw no("invalid code");
        });
        s.on("/listRewardItems", r -> m("items", s.seedList("rewardItems")));
        // a tip's payment info for the chosen way (1 Alipay, 2 WeChat as JSON), with no working credentials
        s.onU("/getAppRewardOrderPaymentInfo", r -> {
            Map<String, Object> o = s.insert("rewardOrders", copy(r, m("userId", r.uid(), "status", 0), "to_user_id", "pay_money", "pay_way", "to_user_name"));
            return m("payWay", r.l("pay_way", 1), "rewardOrder", o,
                    "paymentInfo", r.l("pay_way", 1) == 2 ? Json.write(weChatPayInfo(id(o))) : alipayInfo(id(o), o.get("payMoney")));
        });
        // a member has invites to give away for a paid program or plan
        s.onU("/getShareUrlAndCount", r -> m("url", s.host + "/base/share/" + r.s("type", "") + "/" + r.s("id", ""),
                "count", s.vip.getOrDefault(r.uid(), 0) == 1 ? 3 : 0));
        s.onU("/bindUserWithDevice /addDeviceOrderFailLog /cancelAliAutoSubDeviceOrder /cancelTclAutoSubDeviceOrder", r -> null);
        s.onU("/loadAliNextAutoSubDeviceOrder /loadTclNextAutoSubDeviceOrder", r -> m("deviceOrder", null));
        s.on("/getDakaToken", r -> m("token", UUID.randomUUID().toString()));
    }
}
