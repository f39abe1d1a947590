/*
 * Part of the stand-in for the company's server (see StubServer): the special screens. Vehicle
 * registrations and their weighings (site confirmation, sign-in, queues and calls, cards, photos,
 * sweep-code), scan decoding, scrap grading and secondary deduction, batch confirmation, SAP
 * contracts, call-car / loading / unloading, the store documents' scan, assay sources and PDF,
 * monitoring, the decision page, plate lookup and the OCR stand-in.
 */
package com.ixterel.enterprises.server;

import com.ixterel.enterprises.server.StubServer.Fail;
import com.ixterel.enterprises.server.StubServer.Msg;
import com.ixterel.enterprises.server.StubServer.Raw;
import com.ixterel.enterprises.server.StubServer.Req;
import com.ixterel.enterprises.server.StubServer.Session;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Site {
    static final String REG = "tr_registry";
    static final String WEIGH = "mm_weigh_sub";

    private Site() {
    }

    static void register(StubServer s) {
        // registrations and weighings
        s.on("POST", "/api/registry/tr-registry/site-operation", Site::siteOperation);
        s.on("POST", "/api/registry/tr-registry/site-save", Site::siteSave);
        s.on("POST", "/api/registry/tr-registry/confirm-all", Site::confirmAll);
        s.on("POST", "/api/registry/tr-registry/sign-in", Site::signIn);
        s.on("POST", "/api/registry/tr-registry/transition", r -> transition(r, "1"));
        s.on("POST", "/api/registry/tr-registry/cancel-transition", r -> transition(r, "0"));
        s.on("POST", "/api/registry/tr-registry/sample", Site::sample);
        s.on("PUT", "/api/registry/tr-registry/sample-card", Site::sampleCard);
        s.on("POST", "/api/registry/tr-registry/card/0101/{id}", Site::bindCard);
        s.on("POST", "/api/registry/tr-registry/send-msg", Site::sendMessage);
        s.on("POST", "/api/registry/tr-registry/call", r -> call(r, regBy(r, "numpCode", J.str(J.map(r.map().get("entitysub")).get("prefix_call"))), false));
        s.on("PUT", "/api/registry/tr-registry/chopping", r -> chop(r, "0", "1", "已截单"));
        s.on("PUT", "/api/registry/tr-registry/cancel-chopping", r -> chop(r, "1", "0", "未截单"));
        s.on("GET", "/api/registry/tr-registry/control-point/{dir}/{id}", Site::controlPointAsk);
        s.on("PUT", "/api/registry/tr-registry/control-point", Site::controlPoint);
        s.on("POST", "/api/registry/tr-registry/makeup", Site::makeup);
        s.on("POST", "/api/registry/tr-registry/qrc-code", Site::decode);
        s.on("POST", "/api/registry/tr-registry/upload/ocrPic/{id}", Site::ocrPicture);
        s.on("POST", "/api/registry/tr-registry/ocr/save", Site::ocrSave);
        s.on("POST", "/api/measure/mm-pr-weigh/confirm/sweep-code", Site::sweepCode);
        s.on("POST", "/api/material/as-factory/list", r -> r.st.query("as_factory", r.map(), r.session));
        s.on("POST", "/api/frontend/selectFactory", Site::selectFactory);
        s.on("GET", "/api/selection/modules/material/vehicle/select/{key}", Site::plates);
        // queues and calls
        s.on("POST", "/api/flow/inf/queue", Site::queueCall);
        s.on("POST", "/api/flow/infs/door/warehouse", Site::queues);
        s.on("POST", "/api/door/as-dischargeaddress/list", r -> r.st.query("as_dischargeaddress", r.map(), r.session));
        s.on("POST", "/api/registry/tr-registry/list/status3", r -> r.st.query(REG, r.map(), r.session));
        s.on("GET", "/api/registry/tr-registry/againMatch2/{id}", Site::rematch);
        s.on("POST", "/api/registry/tr-registry/callByPuRegistryId3", Site::callByIds);
        s.on("POST", "/api/registry/tr-registry/byPuRegistryIdupdataAddr2", Site::changeAddress);
        // files and photos
        s.open("GET", "/api/sys-file-type/img/{id}", Site::image);
        s.open("GET", "/api/sys-file-type/getImg/{id}", Site::image);
        s.on("GET", "/api/sys-file-type/delImg/{id}", Site::deleteImage);
        s.on("GET", "/api/sys-file-type/fileList/{busiId}", r -> J.of("fileList", fileIds(r.st, r.var(0), null)));
        s.on("POST", "/api/sys-file-type/photo/list", Site::photos);
        s.on("POST", "/api/sys-file-type/upload/confirm", r -> new Msg("上传成功", save(r, J.str(r.map().get("busiId")), J.str(r.map().get("type"), "CONFIRM"))));
        s.on("POST", "/api/sys-file-type/upload/scrap", r -> save(r, J.str(r.map().get("busiId")), "SCRAP"));
        s.open("POST", "/api/ocr/imageFile", Site::ocr);
        // scrap grading and deduction
        s.on("GET", "/api/measure/mm-pu-weigh/{id}", Site::scrap);
        s.on("GET", "/api/measure/mm-pu-weigh/weigh/{id}", Site::deductLoad);
        s.on("POST", "/api/measure/mm-pu-weigh/secondDeduct", Site::deduct);
        s.on("POST", "/api/measure/mm-pu-weigh/firstScrap", r -> grade(r, "0", "1", "定级完成"));
        s.on("POST", "/api/measure/mm-pu-weigh/secondScrap", r -> grade(r, "1", "2", "复判完成"));
        s.on("POST", "/api/measure/mm-pu-weigh/secscrap/list", r -> r.st.query("scrap_grade", r.map(), r.session));
        s.on("POST", "/api/material/as-defdoc/scrap", r -> r.st.query("scrap_class", r.map(), r.session));
        s.on("POST", "/api/material/as-inventory/v2/list", r -> r.st.query("as_inventory", r.map(), r.session));
        // batch confirmation
        for (String kind : new String[]{"sa", "pu"}) {
            String base = "/api/measure/confirm-" + kind + "-weigh/batch/";
            s.on("POST", base + "menu", r -> batchMenu(r, kind));
            s.on("POST", base + "list", r -> batchList(r, kind));
            s.on("POST", base + "confirm", r -> batch(r, kind, "0", "1", "确认"));
            s.on("POST", base + "cancel", r -> batch(r, kind, "1", "0", "取消确认"));
            s.on("POST", base + (kind.equals("sa") ? "empty" : "weigh"), r -> batch(r, kind, "0", "2", kind.equals("sa") ? "空车确认" : "计量确认"));
        }
        // contracts, call car, loading and unloading
        s.on("POST", "/api/sap-contract/list", Site::contracts);
        s.on("POST", "/api/dz/call-car/inventory", r -> callCarGoods(r, "invId", "invCode", "invName"));
        s.on("POST", "/api/dz/call-car/warehouse", r -> new ArrayList<Object>(r.st.scoped("as_warehouse", r.session)));
        s.on("POST", "/api/dz/call-car/list", Site::callCarList);
        s.on("POST", "/api/dz/call-car/save", Site::callCar);
        s.on("POST", "/api/dz/weigh/fixed/list", r -> loads(r, "ZC"));
        s.on("POST", "/api/dz/weigh/discharge/list", r -> loads(r, "XH"));
        s.on("POST", "/api/dz/weigh/supplement/list", r -> loads(r, "BH"));
        s.on("POST", "/api/dz/weigh/confirm/submit", Site::loadConfirm);
        s.on("POST", "/api/dz/weigh/bh/confirm", Site::supplementConfirm);
        // store documents, assay
        s.on("POST", "/api/store/st-io-item/scan", Site::storeScan);
        s.on("GET", "/api/optimus_prime/cg-format/weigh-sub/{id}", Site::assayTemplate);
        s.on("GET", "/api/quality/assay/source/{id}", r -> assay(r, "id", r.var(0)));
        s.on("GET", "/api/quality/assay/source/weigh-sub/{id}", r -> assay(r, "weighSubId", r.var(0)));
        s.on("POST", "/api/quality/qc-assay/assayCard", Site::assayCard);
        s.on("POST", "/api/quality/qc-assay/export", Site::assayExport);
        s.on("PUT", "/api/purchase/pu-notice/rise-price", Site::risePrice);
        s.open("GET", "/api/quality/pro-qc-assay/exportData/weighSub", Site::assayPdf);
        // monitoring and decision pages, plate report
        s.on("GET", "/api/monitor/list", r -> J.of("datas", new ArrayList<Object>(r.st.scoped("monitor", r.session))));
        s.on("GET", "/api/monitor/point/{id}", Site::monitorPoint);
        s.open("GET", "/jzjkApp", r -> Raw.text("text/html", MONITOR_PAGE));
        s.open("GET", "/jzjkApp/**", r -> Raw.text("text/html", MONITOR_PAGE));
        s.on("GET", "/jcpt", Site::decisionPage);
        s.on("GET", "/api/report/data/plate/{id}", Site::plateReport);
    }

    // ---------------------------------------------------------------- registrations

    static Map<String, Object> regBy(Req r, String key, String value) {
        for (Map<String, Object> row : r.st.scoped(REG, r.session)) if (value != null && value.equals(J.str(row.get(key)))) return row;
        throw new Fail("未找到车辆登记：" + (value == null ? "" : value));
    }

    static Map<String, Object> reg(Req r, String id) {
        return regBy(r, "id", id);
    }

    static Map<String, Object> weigh(Req r, Object id) {
        Map<String, Object> w = r.st.row(WEIGH, J.str(id));
        if (w == null) throw new Fail("磅单不存在：" + J.str(id, ""));
        return w;
    }

    /** Net weight: gross - tare - deduction, once both weighings are in. */
    static void net(Map<String, Object> w) {
        if (J.isNum(J.str(w.get("gross"))) && J.isNum(J.str(w.get("tare"))) && J.num(w.get("gross")) > 0 && J.num(w.get("tare")) > 0) {
            w.put("suttle", J.fmt(J.num(w.get("gross")) - J.num(w.get("tare")) - J.num(w.get("deductWeigh"))));
        }
    }

    /** Copies the values a page sent for the fields a stored row already has. */
    static void apply(Map<String, Object> row, Map<String, Object> values, String... skip) {
        List<String> no = Arrays.asList(skip);
        for (Map.Entry<String, Object> e : values.entrySet()) {
            if (row.containsKey(e.getKey()) && !no.contains(e.getKey()) && !e.getKey().equals("id") && !e.getKey().equals("pkOrg")
                    && !(e.getValue() instanceof Map) && !(e.getValue() instanceof List) && e.getValue() != null) {
                row.put(e.getKey(), J.str(e.getValue()));
            }
        }
    }

    /**
     * A weighing's button (CONFIRM, CONFIRM_NO, ...): the seed's registry module says in which
     * confirm states each may be pressed and the state it leads to.
     */
    static Object siteOperation(Req r) {
        Map<String, Object> entity = J.map(r.map().get("entity"));
        String but = J.str(entity.get("confirmSubBut"), "");
        Map<String, Object> rule = J.map(J.map(r.st.module(REG).def.get("subActions")).get(but));
        if (rule.isEmpty()) throw new Fail("不支持的现场操作：" + but);
        List<Object> regCodes = J.list(entity.get("regCodes"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> sub : J.maps(r.map().get("entitysub"))) {
            Object id = sub.get("weighSubId") != null ? sub.get("weighSubId") : sub.get("id");
            Map<String, Object> w = weigh(r, id);
            if (!regCodes.isEmpty() && !regCodes.contains(w.get("regCode"))) throw new Fail("磅单" + w.get("weighNo") + "不属于该车辆");
            if (!Arrays.asList(J.str(rule.get("when")).split(",")).contains(J.str(w.get("confirmStatus")))) {
                throw new Fail("磅单" + w.get("weighNo") + "当前状态不能" + J.str(rule.get("title"), but));
            }
            rows.add(w);
        }
        if (rows.isEmpty()) throw new Fail("没有要操作的磅单");
        List<Map<String, Object>> subs = J.maps(r.map().get("entitysub"));
        for (int i = 0; i < rows.size(); i++) {
            Map<String, Object> w = rows.get(i);
            apply(w, subs.get(i), "confirmStatus", "regCode", "weighNo", "suttle");
            w.put("confirmStatus", J.str(rule.get("set")));
            w.put("confirmDate", StubServer.now());
            w.put("confirmUser", J.str(r.session.user.get("realName")));
            net(w);
        }
        return new Msg(J.str(rule.get("title"), "操作") + "成功", null);
    }

    /**
     * Saves the handheld page: the registration's fields, each weighing's fields, and a weight typed
     * by hand (entityex.weigh) as the first missing gross or tare. A deduction above a tenth of the
     * net weight is saved but answered with code R2222 and a notice.
     */
    static Object siteSave(Req r) {
        Map<String, Object> entity = J.map(r.map().get("entity"));
        Map<String, Object> reg = regBy(r, "regCode", J.str(J.list(entity.get("regCodes")).isEmpty() ? entity.get("regCode") : J.list(entity.get("regCodes")).get(0)));
        if ("OUT".equals(reg.get("queueOuterStatus"))) throw new Fail("车辆已出厂，不能修改");
        if (entity.containsKey("confirmSubBut")) {
            Map<String, Object> op = J.of("entity", J.of("confirmSubBut", entity.get("confirmSubBut"), "regCodes", J.list(reg.get("regCode"))),
                    "entitysub", r.map().get("entitysub"));
            r.body = op;
            return siteOperation(r);
        }
        apply(reg, entity, "regCode", "status", "queueOuterStatus");
        List<Map<String, Object>> weighs = new ArrayList<>();
        for (Map<String, Object> sub : J.maps(r.map().get("entitysub"))) {
            Map<String, Object> w = weigh(r, sub.get("weighSubId") != null ? sub.get("weighSubId") : sub.get("id"));
            if (!"0".equals(w.get("confirmStatus"))) throw new Fail("磅单" + w.get("weighNo") + "已确认，不能修改");
            apply(w, sub, "confirmStatus", "regCode", "weighNo", "suttle");
            weighs.add(w);
        }
        String typed = J.str(J.map(r.map().get("entityex")).get("weigh"));
        if (!J.empty(typed)) {
            if (!J.isNum(typed) || J.num(typed) <= 0) throw new Fail("请输入正确的重量");
            Map<String, Object> open = null;
            for (Map<String, Object> w : r.st.rowsBy(WEIGH, "regId", J.str(reg.get("id")))) {
                if (open == null && (J.num(w.get("gross")) == 0 || J.num(w.get("tare")) == 0)) open = w;
            }
            if (open == null) throw new Fail("该车辆没有待计量的磅单");
            open.put(J.num(open.get("gross")) == 0 ? "gross" : "tare", J.fmt(J.num(typed)));
            open.put("weighDate", StubServer.now());
            weighs.add(open);
        }
        for (Map<String, Object> w : weighs) {
            net(w);
            if (J.num(w.get("deductWeigh")) > 0.1 * (J.num(w.get("suttle")) + J.num(w.get("deductWeigh")))) {
                return new Msg("R2222", "磅单" + w.get("weighNo") + "扣重超过净重的10%，请核实", null);
            }
        }
        return new Msg("保存成功", null);
    }

    static Object confirmAll(Req r) {
        Map<String, Object> reg = regBy(r, "regCode", r.s("regCode"));
        int n = 0;
        for (Map<String, Object> w : r.st.rowsBy(WEIGH, "regId", J.str(reg.get("id")))) {
            if (!"0".equals(w.get("confirmStatus"))) continue;
            w.put("confirmStatus", "1");
            w.put("confirmDate", StubServer.now());
            n++;
        }
        if (n == 0) throw new Fail("没有待确认的磅单");
        return new Msg("已确认" + n + "张磅单", null);
    }

    /** Sign-in puts an entered vehicle in the queue of its call type with the next queue number. */
    static Object signIn(Req r) {
        Map<String, Object> e = J.map(r.map().get("entity"));
        Map<String, Object> reg = regBy(r, "regCode", J.str(e.get("no") != null ? e.get("no") : e.get("")));
        if (!"ENTERED".equals(reg.get("queueOuterStatus"))) throw new Fail("车辆" + reg.get("plateNumber") + "已签到");
        Map<String, Object> queue = null;
        for (Map<String, Object> q : r.st.scoped("as_dischargeaddress", r.session)) {
            if (queue == null && "1".equals(q.get("ienabled")) && J.str(q.get("callType"), "").equals(J.str(reg.get("callType"), "OUTER"))) queue = q;
        }
        if (queue == null) throw new Fail("没有可用的排队队列");
        int max = 0;
        for (Map<String, Object> x : r.st.rows(REG)) max = Math.max(max, (int) J.num(J.str(x.get("numpCode"), "0").replaceAll("\\D", "")));
        reg.put("numpCode", String.format("%04d", max + 1));
        reg.put("dischar_id", queue.get("id"));
        reg.put("queueOuterStatus", "QUEUE");
        reg.put("queueTime", StubServer.now());
        reg.put("status", ("SA".equals(reg.get("busiType")) ? "FH" : "SH") + "_SIGN_IN");
        return new Msg("签到成功，排队号" + reg.get("numpCode"), null);
    }

    static Object transition(Req r, String to) {
        Map<String, Object> reg = regBy(r, "regCode", r.s("regCode"));
        if (to.equals(J.str(reg.get("transition"), "0"))) throw new Fail(to.equals("1") ? "车辆已在迁移中" : "车辆未迁移");
        reg.put("transition", to);
        return new Msg(to.equals("1") ? "迁移成功" : "已取消迁移", null);
    }

    /** Sampling: the vehicle gets a sample code once. */
    static Object sample(Req r) {
        Map<String, Object> reg = regBy(r, "regCode", r.s("regCode"));
        if ("1".equals(reg.get("sampleFlag"))) throw new Fail("车辆" + reg.get("plateNumber") + "已抽样");
        reg.put("sampleFlag", "1");
        reg.put("sampleCode", "YP" + J.str(reg.get("regCode")).replaceAll("\\D", ""));
        return new Msg("抽样成功，样品编号" + reg.get("sampleCode"), null);
    }

    /** Writes a sample card: the card is bound to the registration as its sample card. */
    static Object sampleCard(Req r) {
        Map<String, Object> e = J.map(r.map().get("entity"));
        if (J.empty(e.get("cardCode"))) throw new Fail("未读取到卡号");
        Map<String, Object> reg = regBy(r, "regCode", J.str(e.get("regCode")));
        for (Map<String, Object> x : r.st.rows(REG)) {
            if (x != reg && J.str(e.get("cardCode")).equals(x.get("sampleCard"))) throw new Fail("该卡已绑定车辆" + x.get("plateNumber"));
        }
        reg.put("sampleCard", J.str(e.get("cardCode")));
        reg.put("sampleFlag", "1");
        reg.put("sampleUser", J.str(e.get("sampleUser"), J.str(r.session.user.get("userCode"))));
        reg.put("sampleDate", J.str(e.get("sampleDate"), StubServer.now()));
        if (J.empty(reg.get("sampleCode"))) reg.put("sampleCode", "YP" + J.str(reg.get("regCode")).replaceAll("\\D", ""));
        return J.of("code", "0", "sampleCode", reg.get("sampleCode"));
    }

    /** Binds an NFC card to a registration; a card serves one vehicle still in the yard. */
    static Object bindCard(Req r) {
        Map<String, Object> reg = reg(r, r.var(0));
        String card = J.str(r.map().get("cardStr"), "").toUpperCase();
        if (card.isEmpty()) throw new Fail("未读取到卡号");
        for (Map<String, Object> x : r.st.rows(REG)) {
            if (x != reg && card.equals(x.get("cardCode")) && !"OUT".equals(x.get("queueOuterStatus"))) throw new Fail("该卡已被车辆" + x.get("plateNumber") + "使用");
        }
        reg.put("cardCode", card);
        return new Msg("绑卡成功", null);
    }

    /** Sends every user of the company a message about the registration; it opens the registration list. */
    static Object sendMessage(Req r) {
        Map<String, Object> reg = reg(r, r.s("id"));
        int n = 0;
        for (Map<String, Object> u : r.st.users()) {
            if (!J.list(u.get("orgs")).contains(r.session.org())) continue;
            r.st.insert("msg", J.of("userId", u.get("id"), "msgType", "NOTICE", "notificationTitle", "车辆通知",
                    "msgTitle", "车辆" + reg.get("plateNumber") + "到厂通知", "alert", J.str(reg.get("plateNumber")) + "已到厂，请及时处理",
                    "msgContent", "tr_registry", "extrasParam", reg.get("regCode"), "iread", "false",
                    "orgName", J.str(r.st.company(r.session.org()).get("orgName"))), r.session);
            n++;
        }
        return new Msg("已通知" + n + "人", null);
    }

    static Object chop(Req r, String from, String to, String state) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Object id : J.list(r.map().get("ids"))) {
            Map<String, Object> w = weigh(r, id);
            if (!from.equals(J.str(w.get("chopped"), "0"))) throw new Fail("磅单" + w.get("weighNo") + state);
            rows.add(w);
        }
        if (rows.isEmpty()) throw new Fail("没有可操作的磅单");
        for (Map<String, Object> w : rows) w.put("chopped", to);
        return new Msg("操作成功", null);
    }

    static Object controlPointAsk(Req r) {
        Map<String, Object> reg = reg(r, r.var(1));
        int cp = (int) J.num(J.str(reg.get("controlPoint"), "1"));
        int next = r.var(0).equals("up") ? cp - 1 : cp + 1;
        if (next < 1 || next > 9) throw new Fail("车辆" + reg.get("plateNumber") + "已在" + (next < 1 ? "第一个" : "最后一个") + "控制点");
        return new Msg("车辆" + reg.get("plateNumber") + "当前在第" + cp + "控制点，确定调整到第" + next + "控制点吗？", null);
    }

    static Object controlPoint(Req r) {
        Map<String, Object> reg = reg(r, r.s("id"));
        int cp = (int) J.num(J.str(reg.get("controlPoint"), "1"));
        int next = J.truthy(r.map().get("upOrDowControlPoint")) ? cp + 1 : cp - 1;
        if (next < 1 || next > 9) throw new Fail("控制点超出范围");
        reg.put("controlPoint", String.valueOf(next));
        return new Msg("已调整到第" + next + "控制点", null);
    }

    /** A make-up weighing: a new weighing for the registration with the typed weights. */
    static Object makeup(Req r) {
        Map<String, Object> e = J.map(r.map().get("entity"));
        Map<String, Object> reg = regBy(r, "regCode", J.str(e.get("regCode")));
        Map<String, Object> w = new LinkedHashMap<>();
        for (String k : new String[]{"regCode", "plateNumber", "busiType", "deCompanyName", "reCompanyName", "invName"}) w.put(k, reg.get(k));
        w.putAll(J.of("regId", reg.get("id"), "gross", J.str(e.get("gross"), "0"), "tare", J.str(e.get("tare"), "0"), "deductWeigh", "0",
                "confirmStatus", "0", "chopped", "0", "weighDate", StubServer.now()));
        if (J.num(w.get("gross")) <= J.num(w.get("tare"))) throw new Fail("毛重必须大于皮重");
        Map<String, Object> row = r.st.insert(WEIGH, w, r.session);
        row.put("weighNo", "BD" + row.get("id"));
        net(row);
        return new Msg("补单成功，磅单号" + row.get("weighNo"), null);
    }

    /**
     * Decodes a scanned code to the business code it stands for: a link's "code"/"c" parameter or
     * the part after '|', which must name a registration (code, plate, card), a weighing or a
     * material.
     */
    static Object decode(Req r) {
        String code = J.str(r.map().get("qrcCode"), "").trim();
        if (code.isEmpty()) throw new Fail("二维码内容为空");
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[?&](?:code|c)=([^&]+)").matcher(code);
        if (m.find()) code = m.group(1);
        else if (code.contains("|")) code = code.substring(code.lastIndexOf('|') + 1);
        for (Map<String, Object> reg : r.st.scoped(REG, r.session)) {
            if (code.equals(reg.get("regCode")) || code.equalsIgnoreCase(J.str(reg.get("cardCode"), "-")) || code.equals(reg.get("plateNumber"))) {
                return J.str(reg.get("regCode"));
            }
        }
        for (Map<String, Object> w : r.st.scoped(WEIGH, r.session)) if (code.equals(w.get("weighNo"))) return code;
        for (Map<String, Object> i : r.st.rows("as_inventory")) if (code.equals(i.get("invCode"))) return code;
        throw new Fail("无法识别的二维码：" + code);
    }

    static Object ocrPicture(Req r) {
        Map<String, Object> reg = reg(r, r.var(0));
        StubServer.Part file = r.parts.get("file");
        if (file == null || file.data.length == 0) throw new Fail("未上传图片");
        return new Msg("上传成功", store(r.st, J.str(reg.get("regCode")), "OCR", file.file, file.data, r.session));
    }

    static Object ocrSave(Req r) {
        Map<String, Object> e = J.map(r.map().get("entity"));
        Map<String, Object> reg = reg(r, J.str(e.get("id")));
        if (J.empty(e.get("invName"))) throw new Fail("请选择物料");
        apply(reg, e);
        for (String k : new String[]{"deGrossReal", "deTareReal", "deSuttleReal", "deWeigh02", "notoCode", "model", "invId", "invCode"}) {
            if (e.get(k) != null) reg.put(k, J.str(e.get(k)));
        }
        return new Msg("保存成功", null);
    }

    /** The scanned code must be the weighing's sample code or its vehicle's registration or card. */
    static Object sweepCode(Req r) {
        Map<String, Object> w = weigh(r, r.map().get("weighSubId"));
        String code = J.str(r.map().get("code"), "");
        Map<String, Object> reg = r.st.row(REG, J.str(w.get("regId")));
        boolean ok = code.equals(w.get("sampleCode")) || reg != null && (code.equals(reg.get("regCode")) || code.equalsIgnoreCase(J.str(reg.get("cardCode"), "-")));
        if (!ok) throw new Fail("扫码结果与当前磅单不符");
        return J.of("weighSubId", w.get("id"), "weighNo", w.get("weighNo"), "code", code);
    }

    static Object selectFactory(Req r) {
        Map<String, Object> f = r.st.row("as_factory", r.s("factoryId"));
        if (f == null) throw new Fail("工厂不存在");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Object id : J.list(r.map().get("ids"))) {
            Map<String, Object> reg = reg(r, J.str(id));
            if ("OUT".equals(reg.get("queueOuterStatus"))) throw new Fail("车辆" + reg.get("plateNumber") + "已出厂");
            rows.add(reg);
        }
        for (Map<String, Object> reg : rows) {
            reg.put("factoryId", f.get("id"));
            reg.put("factoryName", f.get("factoryName"));
        }
        return new Msg("分配成功", null);
    }

    static Object plates(Req r) {
        Set<String> plates = new LinkedHashSet<>();
        for (String t : new String[]{REG, "as_vehicle"}) {
            for (Map<String, Object> row : r.st.scoped(t, r.session)) {
                String p = J.str(row.get("plateNumber"), "");
                if (!p.isEmpty() && p.toUpperCase().contains(r.var(0).toUpperCase())) plates.add(p);
            }
        }
        List<Object> out = new ArrayList<>();
        for (String p : plates) out.add(J.of("plateNumber", p));
        return out;
    }

    // ---------------------------------------------------------------- queues

    /** The queue call button: the vehicle with this queue number is called, if it is still queued. */
    static Object queueCall(Req r) {
        String numb = J.str(J.map(r.map().get("entitysub")).get("add_call"), "");
        for (Map<String, Object> reg : r.st.scoped(REG, r.session)) {
            if (!numb.isEmpty() && numb.equals(reg.get("numpCode")) && "QUEUE".equals(reg.get("queueOuterStatus"))) {
                call(r, reg, false);
                return J.of("registry", J.copy(reg));
            }
        }
        return J.of();
    }

    static int count(Store st, String queueId, String state) {
        int n = 0;
        for (Map<String, Object> reg : st.rows(REG)) if (queueId.equals(reg.get("dischar_id")) && state.equals(reg.get("queueOuterStatus"))) n++;
        return n;
    }

    static Object queues(Req r) {
        Map<String, Object> page = r.st.query("as_dischargeaddress", r.map(), r.session);
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> q : J.maps(page.get("list"))) {
            String id = J.str(q.get("id"));
            list.add(J.of("id", id, "name", q.get("name"), "ienabled", "1".equals(q.get("ienabled")),
                    "time", J.of("capacity", (int) J.num(q.get("capacity")), "beginTime", q.get("beginTime"), "endTime", q.get("endTime")),
                    "QUEUENUM", count(r.st, id, "QUEUE"), "CALL", count(r.st, id, "CALL"), "INDOOR", count(r.st, id, "IN")));
        }
        page.put("list", list);
        return page;
    }

    /** Moves a queued vehicle to the enabled queue of its call type with the fewest waiting. */
    static Object rematch(Req r) {
        Map<String, Object> reg = reg(r, r.var(0));
        if (!"QUEUE".equals(reg.get("queueOuterStatus"))) throw new Fail("车辆" + reg.get("plateNumber") + "不在排队中");
        Map<String, Object> best = null;
        int least = Integer.MAX_VALUE;
        for (Map<String, Object> q : r.st.scoped("as_dischargeaddress", r.session)) {
            if (!"1".equals(q.get("ienabled")) || !J.str(q.get("callType"), "").equals(J.str(reg.get("callType"), "OUTER"))) continue;
            int waiting = count(r.st, J.str(q.get("id")), "QUEUE") + count(r.st, J.str(q.get("id")), "CALL");
            if (waiting < least) {
                least = waiting;
                best = q;
            }
        }
        if (best == null) throw new Fail("没有可匹配的队列");
        reg.put("dischar_id", best.get("id"));
        return "已匹配到" + best.get("name");
    }

    /** Calls a vehicle: it must be queued (or already called, for a repeated call) and the yard must have room. */
    static Object call(Req r, Map<String, Object> reg, boolean again) {
        String queueId = J.str(reg.get("dischar_id"), "");
        Map<String, Object> q = r.st.row("as_dischargeaddress", queueId);
        if (again ? !"CALL".equals(reg.get("queueOuterStatus")) : !"QUEUE".equals(reg.get("queueOuterStatus"))) {
            throw new Fail("车辆" + reg.get("plateNumber") + (again ? "未叫号" : "不在排队中"));
        }
        if (!again && q != null && count(r.st, queueId, "IN") + count(r.st, queueId, "CALL") >= J.num(q.get("capacity"))) {
            throw new Fail(q.get("name") + "厂内车辆已满");
        }
        reg.put("queueOuterStatus", "CALL");
        reg.put("outerCallStart", StubServer.now());
        reg.put("status", ("SA".equals(reg.get("busiType")) ? "FH" : "SH") + "_CALL");
        return "叫号成功";
    }

    static Object callByIds(Req r) {
        String queueId = r.s("discharId");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Object id : J.list(r.map().get("ids"))) {
            Map<String, Object> reg = reg(r, J.str(id));
            if (!J.str(reg.get("dischar_id"), "").equals(queueId)) throw new Fail("车辆" + reg.get("plateNumber") + "不在该队列");
            rows.add(reg);
        }
        if (rows.isEmpty()) throw new Fail("请选择车辆");
        for (Map<String, Object> reg : rows) call(r, reg, J.truthy(r.map().get("flag")));
        return "叫号成功";
    }

    static Object changeAddress(Req r) {
        Map<String, Object> q = r.st.row("as_dischargeaddress", r.s("disid"));
        if (q == null || !"1".equals(q.get("ienabled"))) throw new Fail("卸货地址不可用");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Object id : J.list(r.map().get("ids"))) {
            Map<String, Object> reg = reg(r, J.str(id));
            if (!"IN".equals(reg.get("queueOuterStatus"))) throw new Fail("车辆" + reg.get("plateNumber") + "不在厂内");
            rows.add(reg);
        }
        for (Map<String, Object> reg : rows) reg.put("dischar_id", q.get("id"));
        String msg = "已改为" + q.get("name");
        return new Msg(msg, msg);
    }

    // ---------------------------------------------------------------- files

    static String store(Store st, String busiId, String type, String name, byte[] data, Session s) {
        Map<String, Object> f = st.insert("sys_file", J.of("busiId", busiId, "type", type, "name", name == null ? "image.jpg" : name), s);
        f.put("data", Base64.getEncoder().encodeToString(data));
        return J.str(f.get("id"));
    }

    /** Saves a posted picture ("imgs" as a data URI or plain Base64) for a business id. */
    static String save(Req r, String busiId, String type) {
        if (J.empty(busiId)) throw new Fail("缺少业务编号");
        String img = J.str(r.map().get("imgs"), "");
        if (img.contains(",")) img = img.substring(img.indexOf(',') + 1);
        byte[] data;
        try {
            data = Base64.getMimeDecoder().decode(img);
        } catch (IllegalArgumentException e) {
            throw new Fail("图片格式不正确");
        }
        if (data.length == 0) throw new Fail("图片为空");
        return store(r.st, busiId, type, J.str(r.map().get("regCode"), busiId) + ".jpg", data, r.session);
    }

    static List<Object> fileIds(Store st, String busiId, String type) {
        List<Object> ids = new ArrayList<>();
        for (Map<String, Object> f : st.rowsBy("sys_file", "busiId", busiId)) if (type == null || type.equals(f.get("type"))) ids.add(f.get("id"));
        return ids;
    }

    static Object image(Req r) {
        Map<String, Object> f = r.st.row("sys_file", r.var(0));
        if (f == null) return new Raw(404, "text/plain;charset=UTF-8", "图片不存在".getBytes(StandardCharsets.UTF_8));
        String name = J.str(f.get("name"), "").toLowerCase();
        return new Raw(200, name.endsWith(".png") ? "image/png" : "image/jpeg", Base64.getMimeDecoder().decode(J.str(f.get("data"))));
    }

    static Object deleteImage(Req r) {
        Map<String, Object> f = r.st.row("sys_file", r.var(0));
        if (f == null) throw new Fail("图片不存在");
        Map<String, Object> reg = r.st.rowBy(REG, "regCode", J.str(f.get("busiId")));
        if (reg != null && "OUT".equals(reg.get("queueOuterStatus"))) throw new Fail("车辆已出厂，不能删除图片");
        r.st.rows("sys_file").remove(f);
        return new Msg("删除成功", null);
    }

    /** The pictures of a business id by kind, as Base64, for the photo tabs. */
    static Object photos(Req r) {
        String busiId = r.s("fileId");
        if (J.empty(busiId)) throw new Fail("缺少业务编号");
        String only = r.s("type");
        Map<String, Object> out = new LinkedHashMap<>();
        for (String t : new String[]{"DOOR", "SNAP", "CERTIFICATE", "SAWEIGHIMG", "CONFIRM"}) {
            List<Object> imgs = new ArrayList<>();
            if (J.empty(only) || only.equals(t)) {
                for (Object id : fileIds(r.st, busiId, t)) imgs.add(J.str(r.st.row("sys_file", J.str(id)).get("data")));
            }
            out.put(t, imgs);
        }
        return out;
    }

    /**
     * The OCR stand-in: it reads the "key: value" lines of a weigh ticket's text (the file itself,
     * or the comment of a JPEG) into the registration fields; a picture without text is refused.
     */
    static Object ocr(Req r) {
        StubServer.Part file = r.parts.get("multipartFile");
        if (file == null) throw new Fail("未上传图片");
        String text = jpegComment(file.data);
        if (text == null) text = new String(file.data, StandardCharsets.UTF_8);
        Map<String, Object> out = new LinkedHashMap<>();
        for (String line : text.split("[\\r\\n]+")) {
            String[] kv = line.split("[:：=]", 2);
            if (kv.length == 2 && kv[0].trim().matches("[A-Za-z]+")) out.put(kv[0].trim(), kv[1].trim());
        }
        if (out.isEmpty()) throw new Fail("未识别到磅单信息");
        return out;
    }

    private static String jpegComment(byte[] d) {
        if (d.length < 4 || (d[0] & 0xff) != 0xFF || (d[1] & 0xff) != 0xD8) return null;
        for (int i = 2; i + 4 < d.length; ) {
            if ((d[i] & 0xff) != 0xFF) return null;
            int marker = d[i + 1] & 0xff;
            int len = ((d[i + 2] & 0xff) << 8) | (d[i + 3] & 0xff);
            if (marker == 0xFE) return new String(d, i + 4, Math.min(len - 2, d.length - i - 4), StandardCharsets.UTF_8);
            if (marker == 0xDA) return null;
            i += 2 + len;
        }
        return null;
    }

    // ---------------------------------------------------------------- scrap grading and deduction

    static Object scrap(Req r) {
        Map<String, Object> w = r.st.row("mm_pu_weigh", r.var(0));
        if (w == null) throw new Fail("磅单不存在");
        List<Object> subs = new ArrayList<>();
        for (Map<String, Object> s : r.st.rowsBy("mm_pu_weigh_sub", "weighId", r.var(0))) subs.add(J.copy(s));
        return J.of("mm_pu_weigh", J.copy(w), "mm_pu_weigh_sub", subs);
    }

    /**
     * First grading (state 0 to 1) or re-grading (1 to 2): every row needs a grade and a photo,
     * the ratios must add up to 100, and the deduction must not exceed the net weight.
     */
    static Object grade(Req r, String from, String to, String done) {
        Map<String, Object> e = J.map(r.map().get("entity"));
        Map<String, Object> w = r.st.row("mm_pu_weigh", J.str(e.get("id")));
        if (w == null) throw new Fail("磅单不存在");
        if (!from.equals(J.str(w.get("scrapState"), "0"))) throw new Fail(to.equals("1") ? "该车已定级，请进行复判" : "该车未定级或已复判");
        List<Map<String, Object>> subs = J.maps(r.map().get("entitysub"));
        double ratio = 0;
        for (int i = 0; i < subs.size(); i++) {
            Map<String, Object> s = subs.get(i);
            if (J.empty(s.get("invId"))) throw new Fail("第" + (i + 1) + "行未选择等级");
            if (J.empty(s.get("picTag"))) throw new Fail("第" + (i + 1) + "行未上传图片");
            ratio += J.num(s.get("invFree2"));
        }
        if (subs.isEmpty()) throw new Fail("没有定级明细");
        if (Math.abs(ratio - 100) > 0.001) throw new Fail("比例合计应为100，当前为" + J.fmt(ratio));
        if (J.truthy(e.get("ideductWeigh")) && J.num(e.get("define19")) > J.num(w.get("suttle"))) throw new Fail("扣重不能大于净重");
        for (Map<String, Object> s : subs) {
            Map<String, Object> row = r.st.row("mm_pu_weigh_sub", J.str(s.get("id")));
            if (row == null || !J.str(row.get("weighId")).equals(w.get("id"))) throw new Fail("定级明细不属于该磅单");
            apply(row, s, "weighId");
            for (String k : new String[]{"invId", "invCode", "invName", "scrapClassId", "scrapClassName", "invFree2", "picTag"}) {
                if (s.get(k) != null) row.put(k, J.str(s.get(k)));
            }
        }
        for (String k : new String[]{"define17", "define18", "define19"}) if (e.get(k) != null) w.put(k, J.str(e.get(k)));
        w.put("ideductWeigh", J.truthy(e.get("ideductWeigh")) ? "true" : "false");
        w.put("scrapState", to);
        return new Msg(done, null);
    }

    static Object deductLoad(Req r) {
        Map<String, Object> w = r.st.row("mm_pu_weigh", r.var(0));
        if (w == null) throw new Fail("磅单不存在");
        return J.copy(w);
    }

    /** A second deduction lowers the net weight once; it must be a positive number below the net weight. */
    static Object deduct(Req r) {
        Map<String, Object> e = J.map(r.map().get("entity"));
        Map<String, Object> w = r.st.row("mm_pu_weigh", J.str(e.get("id")));
        if (w == null) throw new Fail("磅单不存在");
        String d = J.str(e.get("deductWeigh"), "");
        if (!J.isNum(d) || J.num(d) <= 0) throw new Fail("请输入正确的扣重");
        if ("1".equals(w.get("secondDeducted"))) throw new Fail("该磅单已二次扣重");
        if (J.num(d) >= J.num(w.get("suttle"))) throw new Fail("扣重不能大于净重");
        w.put("secondDeduct", J.fmt(J.num(d)));
        w.put("suttle", J.fmt(J.num(w.get("suttle")) - J.num(d)));
        w.put("secondDeducted", "1");
        return new Msg("保存成功", null);
    }

    // ---------------------------------------------------------------- batch confirmation

    static final Map<String, List<String>> BATCH = new java.util.HashMap<>();

    static {
        BATCH.put("sa", Arrays.asList("confirm", "cancelConfirm", "emptyConfirm"));
        BATCH.put("pu", Arrays.asList("confirm", "cancelConfirm", "weighConfirm"));
    }

    /** The batch buttons this user may use. */
    static Object batchMenu(Req r, String kind) {
        List<Object> out = new ArrayList<>();
        for (Object b : J.list(r.session.user.get("batchButtons"))) if (BATCH.get(kind).contains(J.str(b))) out.add(J.str(b));
        return out;
    }

    static Object batchList(Req r, String kind) {
        String para = J.str(r.map().get("para"), "");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> w : Store.sort(r.st.scoped("weigh_confirm", r.session), null)) {
            if (!kind.toUpperCase().equals(w.get("busi")) || !"0".equals(w.get("confirmStatus")) && !"1".equals(w.get("confirmStatus"))) continue;
            if (para.isEmpty() || J.str(w.get("plateNumber")).contains(para) || J.str(w.get("invName")).contains(para)) out.add(J.copy(w));
        }
        return out;
    }

    static Object batch(Req r, String kind, String from, String to, String name) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Object id : J.list(r.map().get("ids"))) {
            Map<String, Object> w = r.st.row("weigh_confirm", J.str(id));
            if (w == null || !kind.toUpperCase().equals(w.get("busi"))) throw new Fail("磅单不存在");
            if (!from.equals(w.get("confirmStatus"))) throw new Fail("车辆" + w.get("plateNumber") + "当前状态不能" + name);
            rows.add(w);
        }
        if (rows.isEmpty()) throw new Fail("请选择数据");
        for (Map<String, Object> w : rows) {
            w.put("confirmStatus", to);
            w.put("confirmDate", StubServer.now());
        }
        return new Msg(name + "成功" + rows.size() + "条", null);
    }

    // ---------------------------------------------------------------- contracts, call car, loading

    /** SAP sales contracts of a customer, by contract numbers and validity overlapping the dates. */
    static Object contracts(Req r) {
        Map<String, Object> b = r.map();
        String name = J.str(b.get("NAME"), "");
        if (name.isEmpty()) throw new Fail("请输入客户名称");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : r.st.rows("sap_contract")) {
            if (!J.str(c.get("NAME1")).contains(name)) continue;
            if (!J.str(c.get("BSTKD")).contains(J.str(b.get("BSTKD"), "")) || !J.str(c.get("VBELN")).contains(J.str(b.get("VBELN"), ""))) continue;
            String from = J.str(b.get("GUEBG"), ""), to = J.str(b.get("GUEEN"), "");
            if (!to.isEmpty() && J.str(c.get("GUEBG")).compareTo(to) > 0 || !from.isEmpty() && J.str(c.get("GUEEN")).compareTo(from) < 0) continue;
            out.add(J.copy(c));
        }
        return out;
    }

    /** Materials that have vehicles waiting to be called. */
    static Object callCarGoods(Req r, String idKey, String codeKey, String nameKey) {
        Map<String, Map<String, Object>> goods = new LinkedHashMap<>();
        for (Map<String, Object> c : r.st.scoped("dz_callcar", r.session)) {
            if (!"WAIT".equals(c.get("status"))) continue;
            goods.putIfAbsent(J.str(c.get(idKey)), J.of("id", c.get(idKey), "invCode", c.get(codeKey), "invName", c.get(nameKey)));
        }
        return new ArrayList<Object>(goods.values());
    }

    static Object callCarList(Req r) {
        String inv = r.s("invId");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : r.st.scoped("dz_callcar", r.session)) {
            if ("WAIT".equals(c.get("status")) && (J.empty(inv) || inv.equals(c.get("invId")))) out.add(J.copy(c));
        }
        return out;
    }

    /** Calls "num" waiting vehicles of the material to the warehouse, longest waiting first. */
    static Object callCar(Req r) {
        Map<String, Object> ware = r.st.row("as_warehouse", r.s("wareId"));
        if (ware == null) throw new Fail("请选择仓库");
        int num = (int) J.num(r.s("num"));
        if (num <= 0) throw new Fail("请输入要车数量");
        List<Map<String, Object>> waiting = new ArrayList<>();
        for (Map<String, Object> c : r.st.scoped("dz_callcar", r.session)) if ("WAIT".equals(c.get("status")) && J.str(c.get("invId")).equals(r.s("invId"))) waiting.add(c);
        if (waiting.size() < num) throw new Fail("可叫车辆不足，当前仅有" + waiting.size() + "辆");
        waiting.sort((a, b) -> J.str(a.get("createDate")).compareTo(J.str(b.get("createDate"))));
        for (Map<String, Object> c : waiting.subList(0, num)) {
            c.put("status", "CALLED");
            c.put("wareId", ware.get("id"));
            c.put("wareName", ware.get("wareName"));
            c.put("callDate", StubServer.now());
        }
        return new Msg("已叫车" + num + "辆", null);
    }

    static Object loads(Req r, String kind) {
        String plate = J.str(r.map().get("plateNumber"), "").toUpperCase();
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> d : Store.sort(r.st.scoped("dz_weigh", r.session), null)) {
            if (kind.equals(d.get("kind")) && "WAIT".equals(d.get("status")) && J.str(d.get("plateNumber")).toUpperCase().contains(plate)) out.add(J.copy(d));
        }
        return out;
    }

    static Object loadConfirm(Req r) {
        Map<String, Object> d = r.st.row("dz_weigh", r.s("id"));
        if (d == null || !"ZC".equals(d.get("kind"))) throw new Fail("装车信息不存在");
        if (!"WAIT".equals(d.get("status"))) throw new Fail("已确认，请勿重复提交");
        d.put("status", "DONE");
        d.put("remark", J.str(r.map().get("remark"), ""));
        d.put("confirmDate", StubServer.now());
        return new Msg("确认成功", null);
    }

    static Object supplementConfirm(Req r) {
        Map<String, Object> d = r.st.row("dz_weigh", r.s("id"));
        if (d == null || !"BH".equals(d.get("kind"))) throw new Fail("补货信息不存在");
        if (!J.str(d.get("plateNumber")).equalsIgnoreCase(r.s("plateNumber"))) throw new Fail("车牌号与补货信息不符");
        if (!"WAIT".equals(d.get("status"))) throw new Fail("已确认，请勿重复提交");
        d.put("status", "DONE");
        d.put("confirmDate", StubServer.now());
        return new Msg("确认成功", null);
    }

    // ---------------------------------------------------------------- store documents and assay

    /** A scanned material code becomes a detail row for the store document. */
    static Object storeScan(Req r) {
        String code = J.str(r.map().get("code"), "").trim();
        Map<String, Object> io = r.st.row("st_io", r.s("id"));
        if (io == null) throw new Fail("出入库单不存在");
        if ("1".equals(io.get("istatus"))) throw new Fail("单据已确认，不能再添加明细");
        Map<String, Object> inv = r.st.rowBy("as_inventory", "invCode", code);
        if (inv == null) throw new Fail("物料编码不存在：" + code);
        return J.of("invId", inv.get("id"), "invCode", inv.get("invCode"), "invName", inv.get("invName"), "num", "1",
                "weight", J.str(inv.get("unitWeight"), "0"));
    }

    static Map<String, Object> assayRow(Req r, String key, String value) {
        for (Map<String, Object> a : r.st.scoped("qc_assay", r.session)) if (value.equals(a.get(key))) return a;
        throw new Fail("化验单不存在");
    }

    static Object assayTemplate(Req r) {
        Map<String, Object> a = assayRow(r, "weighSubId", r.var(0));
        String id = J.str(a.get("formatIds"), r.st.module("qc_assay").formTpl).split(",")[0];
        return Catalog.tpl(r, id, "模板不存在：" + id);
    }

    static Object assay(Req r, String key, String value) {
        return J.copy(assayRow(r, key, value));
    }

    static Object assayCard(Req r) {
        Map<String, Object> a = assayRow(r, "id", r.s("id"));
        if (J.empty(r.s("cardCode"))) throw new Fail("未读取到卡号");
        a.put("cardCode", r.s("cardCode").toUpperCase());
        return new Msg("绑卡成功", null);
    }

    /** Marks an assay exported and names the PDF's path. */
    static Object assayExport(Req r) {
        Map<String, Object> a = assayRow(r, "id", r.s("id"));
        if (!J.truthy(a.get("icheck"))) throw new Fail("化验单" + a.get("assayCode") + "未审核，不能导出");
        a.put("exported", "1");
        return J.of("url", "/api/quality/pro-qc-assay/exportData/weighSub?weighSubId=" + a.get("weighSubId"));
    }

    /**
     * Price adjustment of orders: price + adjustNum, then raised by upFloatNum percent, valid from
     * startDate to endDate; audited or voided orders can't change.
     */
    static Object risePrice(Req r) {
        Map<String, Object> b = r.map();
        String start = J.str(b.get("startDate"), ""), end = J.str(b.get("endDate"), "");
        if (start.isEmpty()) throw new Fail("请选择开始日期");
        if (start.compareTo(end) > 0) throw new Fail("开始日期不能晚于截止日期");
        if (!J.isNum(J.str(b.get("adjustNum"))) && !J.isNum(J.str(b.get("upFloatNum")))) throw new Fail("请输入调整金额或浮动比例");
        Tables.Module m = r.st.module("pu_notice");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Object id : J.list(b.get("ids"))) {
            Map<String, Object> row = Tables.visible(m, r, J.str(id));
            if (J.truthy(row.get("icheck")) || "0".equals(row.get("ivalidTmp"))) throw new Fail(row.get("notoCode") + "已审核或已作废，不能调价");
            rows.add(row);
        }
        if (rows.isEmpty()) throw new Fail("请选择订单");
        for (Map<String, Object> row : rows) {
            double price = (J.num(row.get("price")) + J.num(b.get("adjustNum"))) * (1 + J.num(b.get("upFloatNum")) / 100);
            row.put("price", J.fmt(Math.round(price * 100) / 100.0));
            row.put("priceStart", start);
            row.put("priceEnd", end);
        }
        return new Msg("调价成功" + rows.size() + "条", null);
    }

    /** The assay report of a weighing as a one-page PDF. */
    static Object assayPdf(Req r) {
        String id = J.str(r.query.get("weighSubId"), "");
        Map<String, Object> a = null;
        for (Map<String, Object> x : r.st.rows("qc_assay")) if (id.equals(x.get("weighSubId"))) a = x;
        if (a == null) return new Raw(404, "text/plain;charset=UTF-8", "化验单不存在".getBytes(StandardCharsets.UTF_8));
        Tables.Module m = r.st.module("qc_assay");
        List<String> lines = new ArrayList<>();
        lines.add("化验报告 " + J.str(a.get("assayCode"), ""));
        for (Map<String, Object> f : J.maps(J.map(r.st.cat.templates.get(m.formTpl)).get("formSubList"))) {
            lines.add(f.get("fieldExplain") + "：" + J.str(a.get(J.str(f.get("fieldName"))), ""));
        }
        return new Raw(200, "application/pdf", Pdf.page(lines));
    }

    // ---------------------------------------------------------------- monitoring, decision, plate report

    static Object monitorPoint(Req r) {
        Map<String, Object> m = r.st.row("monitor", r.var(0));
        if (m == null) throw new Fail("监控点不存在");
        Map<String, Object> out = J.copy(m);
        out.put("inYard", count(r.st, J.str(m.get("queueId"), ""), "IN"));
        out.put("queued", count(r.st, J.str(m.get("queueId"), ""), "QUEUE"));
        return out;
    }

    static final String MONITOR_PAGE = "<!DOCTYPE html><html><head><meta charset='utf-8'><title>集中监控</title></head><body>"
            + "<h3 id='t'>集中监控</h3><pre id='d'></pre><script>var p={};location.hash.replace(/[?&]([^=&]+)=([^&]*)/g,function(a,k,v){p[k]=v});"
            + "fetch('/api/monitor/point/'+p.id+'?token='+p.token).then(function(r){return r.json()}).then(function(j){"
            + "document.getElementById('t').textContent=j.data?j.data.name:j.msg;document.getElementById('d').textContent=JSON.stringify(j.data,null,1)})"
            + "</script></body></html>";

    /** Today's figures for the current company: vehicles by state, weighings, to-dos. */
    static Object decisionPage(Req r) {
        Map<String, Integer> states = new LinkedHashMap<>();
        for (String s : new String[]{"ENTERED", "QUEUE", "CALL", "IN", "OUT"}) states.put(s, 0);
        for (Map<String, Object> reg : r.st.scoped(REG, r.session)) states.merge(J.str(reg.get("queueOuterStatus"), ""), 1, Integer::sum);
        String today = StubServer.now().substring(0, 10);
        int n = 0;
        double net = 0;
        for (Map<String, Object> w : r.st.scoped(WEIGH, r.session)) {
            if (J.str(w.get("weighDate"), "").startsWith(today)) {
                n++;
                net += J.num(w.get("suttle"));
            }
        }
        StringBuilder h = new StringBuilder("<table><tr><th>指标</th><th>数值</th></tr>");
        String[] names = {"已登记", "排队中", "已叫号", "厂内", "已出厂"};
        int i = 0;
        for (int v : states.values()) if (i < names.length) h.append(row(names[i++], String.valueOf(v)));
        h.append(row("今日过磅", n + "车")).append(row("今日净重", J.fmt(net) + "吨"));
        h.append(row("待审核单据", String.valueOf(J.list(Account.agency(r)).size()))).append("</table>");
        return Raw.text("text/html", Catalog.page("智能决策 · " + r.st.company(r.session.org()).get("orgName"), h.toString()));
    }

    private static String row(String k, String v) {
        return "<tr><td>" + Catalog.esc(k) + "</td><td>" + Catalog.esc(v) + "</td></tr>";
    }

    /** A summary report by supplier or customer over the weighings of one business type. */
    static Object plateReport(Req r) {
        Map<String, Object> plate = J.map(J.map(r.st.seed.get("plates")).get(r.var(0)));
        if (plate.isEmpty()) return new Raw(404, "text/html;charset=UTF-8", Catalog.page("报表", "报表不存在").getBytes(StandardCharsets.UTF_8));
        String by = J.str(plate.get("groupBy"));
        Map<String, double[]> sums = new LinkedHashMap<>();
        for (Map<String, Object> w : r.st.scoped(WEIGH, r.session)) {
            if (!J.str(plate.get("busiType")).equals(w.get("busiType"))) continue;
            double[] s = sums.computeIfAbsent(J.str(w.get(by), ""), k -> new double[2]);
            s[0]++;
            s[1] += J.num(w.get("suttle"));
        }
        StringBuilder h = new StringBuilder("<table><tr><th>" + Catalog.esc(J.str(plate.get("label"))) + "</th><th>车数</th><th>净重(吨)</th></tr>");
        double cars = 0, total = 0;
        for (Map.Entry<String, double[]> e : sums.entrySet()) {
            h.append("<tr><td>").append(Catalog.esc(e.getKey())).append("</td><td>").append(J.fmt(e.getValue()[0]))
                    .append("</td><td>").append(J.fmt(e.getValue()[1])).append("</td></tr>");
            cars += e.getValue()[0];
            total += e.getValue()[1];
        }
        h.append("<tr class='sum'><td>合计</td><td>").append(J.fmt(cars)).append("</td><td>").append(J.fmt(total)).append("</td></tr></table>");
        return Raw.text("text/html", Catalog.page(J.str(plate.get("title")), h.toString()));
    }
}

/** A one-page PDF with lines of text in the PDF's built-in Chinese font (STSong-Light). */
final class Pdf {
    private Pdf() {
    }

    static byte[] page(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 790 Td 18 TL\n");
        for (String l : lines) {
            text.append('<');
            for (byte b : l.getBytes(StandardCharsets.UTF_16BE)) text.append(String.format("%02X", b));
            text.append("> Tj T*\n");
        }
        text.append("ET");
        String[] objs = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type0 /BaseFont /STSong-Light /Encoding /UniGB-UCS2-H /DescendantFonts [6 0 R] >>",
                "<< /Type /Font /Subtype /CIDFontType0 /BaseFont /STSong-Light /CIDSystemInfo << /Registry (Adobe) /Ordering (GB1) /Supplement 2 >> /FontDescriptor 7 0 R >>",
                "<< /Type /FontDescriptor /FontName /STSong-Light /Flags 6 /FontBBox [-25 -254 1000 880] /ItalicAngle 0 /Ascent 880 /Descent -120 /CapHeight 880 /StemV 93 >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objs.length; i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int o : offsets) pdf.append(String.format("%010d 00000 n \n", o));
        pdf.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
