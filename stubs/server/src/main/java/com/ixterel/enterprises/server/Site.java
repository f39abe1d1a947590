/*
 * Part of the stand-in for the company's server (see StubServer): the special screens. Vehicle
 * registrations and their weighings (site confirmation, sign-in, queues and calls, cards, photos,
 * sweep-code), scan decoding, scrap grading and deduction, batch confirmation, SAP contracts,
 * call-car / loading / unloading, weighing item scan, assay sources and PDF, monitoring and decision
 * pages, plate lookup and report, and the OCR stand-in.
 */
package com.ixterel.enterprises.server;

import com.ixterel.enterprises.server.StubServer.Fail;
import com.ixterel.enterprises.server.StubServer.Msg;
import com.ixterel.enterprises.server.StubServer.Raw;
import com.ixterel.enterprises.server.StubServer.Req;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

final class Site {
    static final String REG = "tr_registry", WEIGH = "mm_weigh_sub", QUEUE = "as_dischargeaddress";

    private Site() {
    }

    static void register(StubServer s) {
        String reg = "/api/registry/tr-registry/";
        s.on("POST", reg + "site-operation", Site::siteOperation);
        s.on("POST", reg + "site-save", Site::siteSave);
        s.on("POST", reg + "confirm-all", Site::confirmAll);
        s.on("POST", reg + "sign-in", Site::signIn);
        s.on("POST", reg + "transition", r -> flag(r, "transition", "1", "迁移成功", "车辆已在迁移中"));
        s.on("POST", reg + "cancel-transition", r -> flag(r, "transition", "0", "已取消迁移", "车辆未迁移"));
        s.on("POST", reg + "sample", Site::sample);
        s.on("PUT", reg + "sample-card", Site::sampleCard);
        s.on("POST", reg + "sample-info", Site::sampleInfo);
        s.on("POST", reg + "card/0101/{id}", Site::bindCard);
        s.on("POST", reg + "send-msg", Site::sendMessage);
        s.on("POST", reg + "call", r -> call(r, regBy(r, "numpCode", J.str(J.map(r.map().get("entitysub")).get("prefix_call"))), false));
        s.on("PUT", reg + "chopping", r -> chop(r, "0", "1", "已截单"));
        s.on("PUT", reg + "cancel-chopping", r -> chop(r, "1", "0", "未截单"));
        s.on("GET", reg + "control-point/{dir}/{id}", Site::controlPointAsk);
        s.on("PUT", reg + "control-point", Site::controlPoint);
        s.on("POST", reg + "makeup", Site::makeup);
        s.on("POST", reg + "qrc-code", Site::decode);
        s.on("POST", reg + "upload/ocrPic/{id}", Site::ocrPicture);
        s.on("POST", reg + "ocr/save", Site::ocrSave);
        s.on("POST", reg + "list/status3", Site::queued);
        s.on("GET", reg + "againMatch2/{id}", Site::rematch);
        s.on("POST", reg + "callByPuRegistryId3", Site::callByIds);
        s.on("POST", reg + "byPuRegistryIdupdataAddr2", Site::changeAddress);
        s.on("POST", "/api/measure/mm-pr-weigh/confirm/sweep-code", Site::sweepCode);
        s.on("POST", "/api/material/as-factory/list", r -> r.st.query("as_factory", r.map(), r.session));
        s.on("POST", "/api/frontend/selectFactory", Site::selectFactory);
        s.on("GET", "/api/selection/modules/material/vehicle/select/{key}", Site::plates);
        s.on("POST", "/api/flow/inf/queue", Site::queueCall);
        s.on("POST", "/api/flow/infs/door/warehouse", Site::queues);
        s.on("POST", "/api/door/as-dischargeaddress/list", r -> r.st.query(QUEUE, r.map(), r.session));
        // files and photos
        s.open("GET", "/api/sys-file-type/img/{id}", Site::image);
        s.open("GET", "/api/sys-file-type/getImg/{id}", Site::image);
        s.on("GET", "/api/sys-file-type/delImg/{id}", Site::deleteImage);
        s.on("GET", "/api/sys-file-type/fileList/{busiId}", r -> J.of("fileList", fileIds(r.st, r.var(0), null)));
        s.on("POST", "/api/sys-file-type/photo/list", Site::photos);
        s.on("POST", "/api/sys-file-type/upload/confirm", r -> new Msg("上传成功", save(r, r.s("busiId"), J.str(r.s("type"), "CONFIRM"))));
        s.on("POST", "/api/sys-file-type/upload/scrap", r -> save(r, r.s("busiId"), "SCRAP"));
        s.open("POST", "/api/ocr/imageFile", Site::ocr);
        // scrap grading and deduction
        String pu = "/api/measure/mm-pu-weigh/";
        s.on("GET", pu + "{id}", r -> J.of("mm_pu_weigh", J.copy(scrapRow(r, r.var(0))), "mm_pu_weigh_sub", copies(r.st.rowsBy("mm_pu_weigh_sub", "weighId", r.var(0)))));
        s.on("GET", pu + "weigh/{id}", r -> J.copy(scrapRow(r, r.var(0))));
        s.on("POST", pu + "secondDeduct", Site::deduct);
        s.on("POST", pu + "firstScrap", r -> grade(r, "0", "1", "定级完成"));
        s.on("POST", pu + "secondScrap", r -> grade(r, "1", "2", "复判完成"));
        s.on("POST", pu + "secscrap/list", r -> r.st.query("scrap_grade", r.map(), r.session));
        s.on("POST", "/api/material/as-defdoc/scrap", r -> r.st.query("scrap_class", r.map(), r.session));
        s.on("POST", "/api/material/as-inventory/v2/list", r -> r.st.query("as_inventory", r.map(), r.session));
        // batch confirmation: confirm 0 -> 1, cancel 1 -> 0, empty / weigh confirm 0 -> 2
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
        s.on("POST", "/api/dz/call-car/inventory", Site::callCarGoods);
        s.on("POST", "/api/dz/call-car/warehouse", r -> copies(r.st.scoped("as_warehouse", r.session)));
        s.on("POST", "/api/dz/call-car/list", Site::callCarList);
        s.on("POST", "/api/dz/call-car/save", Site::callCar);
        s.on("POST", "/api/dz/weigh/fixed/list", r -> loads(r, "ZC"));
        s.on("POST", "/api/dz/weigh/discharge/list", r -> loads(r, "XH"));
        s.on("POST", "/api/dz/weigh/supplement/list", r -> loads(r, "BH"));
        s.on("POST", "/api/dz/weigh/confirm/submit", r -> loadDone(r, "ZC", null));
        s.on("POST", "/api/dz/weigh/bh/confirm", r -> loadDone(r, "BH", r.s("plateNumber")));
        // weighing item scan, assay, price adjustment
        s.on("POST", "/api/measure/weigh-item/scan", Site::weighItemScan);
        s.on("GET", "/api/optimus_prime/cg-format/weigh-sub/{id}", r -> {
            String id = J.str(assay(r, "weighSubId", r.var(0)).get("formatIds"), r.st.module("qc_assay").formTpl).split(",")[0];
            return Catalog.tpl(r, id, "模板不存在：" + id);
        });
        s.on("GET", "/api/quality/assay/source/{id}", r -> J.copy(assay(r, "id", r.var(0))));
        s.on("GET", "/api/quality/assay/source/weigh-sub/{id}", r -> J.copy(assay(r, "weighSubId", r.var(0))));
        s.on("POST", "/api/quality/qc-assay/assayCard", Site::assayCard);
        s.on("POST", "/api/quality/qc-assay/export", Site::assayExport);
        s.open("GET", "/api/quality/pro-qc-assay/exportData/weighSub", Site::assayPdf);
        s.on("PUT", "/api/purchase/pu-notice/rise-price", Site::risePrice);
        // monitoring and decision pages, plate report
        s.on("GET", "/api/monitor/list", r -> J.of("datas", copies(r.st.scoped("monitor", r.session))));
        s.on("GET", "/api/monitor/point/{id}", Site::monitorPoint);
        s.open("GET", "/jzjkApp", r -> Raw.text("text/html", MONITOR_PAGE));
        s.open("GET", "/jzjkApp/**", r -> Raw.text("text/html", MONITOR_PAGE));
        s.on("GET", "/jcpt", Site::decisionPage);
        s.on("GET", "/api/report/data/plate/{id}", Site::plateReport);
    }

    static void need(boolean ok, String msg) {
        if (!ok) throw new Fail(msg);
    }

    static List<Object> copies(List<Map<String, Object>> rows) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> r : rows) out.add(J.copy(r));
        return out;
    }

    static String now() {
        return StubServer.now();
    }

    // ---------------------------------------------------------------- registrations and weighings

    static Map<String, Object> regBy(Req r, String key, String value) {
        for (Map<String, Object> row : r.st.scoped(REG, r.session)) if (value != null && value.equals(row.get(key))) return row;
        throw new Fail("未找到车辆登记：" + J.str(value, ""));
    }

    static Map<String, Object> weigh(Req r, Object id) {
        Map<String, Object> w = r.st.row(WEIGH, J.str(id));
        need(w != null, "磅单不存在：" + J.str(id, ""));
        return w;
    }

    static Object subId(Map<String, Object> sub) {
        return sub.get("weighSubId") != null ? sub.get("weighSubId") : sub.get("id");
    }

    /** Net weight: gross - tare - deduction, once both weighings are in. */
    static void net(Map<String, Object> w) {
        if (J.num(w.get("gross")) > 0 && J.num(w.get("tare")) > 0) {
            w.put("suttle", J.fmt(J.num(w.get("gross")) - J.num(w.get("tare")) - J.num(w.get("deductWeigh"))));
        }
    }

    /** Copies the values a page sent for the fields a stored row already has. */
    static void apply(Map<String, Object> row, Map<String, Object> values, String... skip) {
        List<String> no = new ArrayList<>(Arrays.asList(skip));
        no.addAll(Arrays.asList("id", "pkOrg"));
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object v = e.getValue();
            if (row.containsKey(e.getKey()) && !no.contains(e.getKey()) && v != null && !(v instanceof Map) && !(v instanceof List)) row.put(e.getKey(), J.str(v));
        }
    }

    /** A weighing's button (CONFIRM, CONFIRM_NO, ...): the registry module's subActions say when it may be pressed and what follows. */
    static Object siteOperation(Req r) {
        Map<String, Object> entity = J.map(r.map().get("entity"));
        String button = J.str(entity.get("confirmSubBut"), "");
        Map<String, Object> rule = J.map(J.map(r.st.module(REG).def.get("subActions")).get(button));
        need(!rule.isEmpty(), "不支持的现场操作：" + button);
        List<Object> regCodes = J.list(entity.get("regCodes"));
        List<Map<String, Object>> subs = J.maps(r.map().get("entitysub"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> sub : subs) {
            Map<String, Object> w = weigh(r, subId(sub));
            need(regCodes.isEmpty() || regCodes.contains(w.get("regCode")), "磅单" + w.get("weighNo") + "不属于该车辆");
            need(Arrays.asList(J.str(rule.get("when")).split(",")).contains(J.str(w.get("confirmStatus"))),
                    "磅单" + w.get("weighNo") + "当前状态不能" + J.str(rule.get("title"), button));
            rows.add(w);
        }
        need(!rows.isEmpty(), "没有要操作的磅单");
        for (int i = 0; i < rows.size(); i++) {
            Map<String, Object> w = rows.get(i);
            apply(w, subs.get(i), "confirmStatus", "regCode", "weighNo", "suttle");
            w.putAll(J.of("confirmStatus", J.str(rule.get("set")), "confirmDate", now(), "confirmUser", J.str(r.session.user.get("realName"))));
            net(w);
        }
        return new Msg(J.str(rule.get("title"), "操作") + "成功", null);
    }

    /**
     * Saves the handheld page: the registration's fields, each open weighing's fields, and a weight
     * typed by hand (entityex.weigh) as the first missing gross or tare. A deduction above a tenth
     * of the weight is kept but answered with code R2222 and a notice.
     */
    static Object siteSave(Req r) {
        Map<String, Object> entity = J.map(r.map().get("entity"));
        List<Object> codes = J.list(entity.get("regCodes"));
        Map<String, Object> reg = regBy(r, "regCode", J.str(codes.isEmpty() ? entity.get("regCode") : codes.get(0)));
        need(!"OUT".equals(reg.get("queueOuterStatus")), "车辆已出厂，不能修改");
        if (entity.containsKey("confirmSubBut")) {
            r.body = J.of("entity", J.of("confirmSubBut", entity.get("confirmSubBut"), "regCodes", J.list(reg.get("regCode"))), "entitysub", r.map().get("entitysub"));
            return siteOperation(r);
        }
        apply(reg, entity, "regCode", "status", "queueOuterStatus");
        List<Map<String, Object>> weighs = new ArrayList<>();
        for (Map<String, Object> sub : J.maps(r.map().get("entitysub"))) {
            Map<String, Object> w = weigh(r, subId(sub));
            need("0".equals(w.get("confirmStatus")), "磅单" + w.get("weighNo") + "已确认，不能修改");
            apply(w, sub, "confirmStatus", "regCode", "weighNo", "suttle");
            weighs.add(w);
        }
        String typed = J.str(J.map(r.map().get("entityex")).get("weigh"));
        if (!J.empty(typed)) {
            need(J.num(typed) > 0, "请输入正确的重量");
            Map<String, Object> open = null;
            for (Map<String, Object> w : r.st.rowsBy(WEIGH, "regId", J.str(reg.get("id")))) {
                if (open == null && (J.num(w.get("gross")) == 0 || J.num(w.get("tare")) == 0)) open = w;
            }
            need(open != null, "该车辆没有待计量的磅单");
            open.put(J.num(open.get("gross")) == 0 ? "gross" : "tare", J.fmt(J.num(typed)));
            open.put("weighDate", now());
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
        int n = 0;
        for (Map<String, Object> w : r.st.rowsBy(WEIGH, "regId", J.str(regBy(r, "regCode", r.s("regCode")).get("id")))) {
            if ("0".equals(w.get("confirmStatus")) && ++n > 0) w.putAll(J.of("confirmStatus", "1", "confirmDate", now()));
        }
        need(n > 0, "没有待确认的磅单");
        return new Msg("已确认" + n + "张磅单", null);
    }

    /** Sign-in puts an entered vehicle in the first enabled queue of its call type, with the next queue number. */
    static Object signIn(Req r) {
        Map<String, Object> e = J.map(r.map().get("entity"));
        Map<String, Object> reg = regBy(r, "regCode", J.str(e.get("no") != null ? e.get("no") : e.get("")));
        need("ENTERED".equals(reg.get("queueOuterStatus")), "车辆" + reg.get("plateNumber") + "已签到");
        Map<String, Object> queue = null;
        for (Map<String, Object> q : r.st.scoped(QUEUE, r.session)) {
            if (queue == null && "1".equals(q.get("ienabled")) && J.str(q.get("callType"), "").equals(J.str(reg.get("callType"), "OUTER"))) queue = q;
        }
        need(queue != null, "没有可用的排队队列");
        int max = 0;
        for (Map<String, Object> x : r.st.rows(REG)) max = Math.max(max, (int) J.num(J.str(x.get("numpCode"), "0")));
        reg.putAll(J.of("numpCode", String.format("%04d", max + 1), "dischar_id", queue.get("id"), "queueOuterStatus", "QUEUE",
                "queueTime", now(), "status", side(reg) + "_SIGN_IN"));
        return new Msg("签到成功，排队号" + reg.get("numpCode"), null);
    }

    static String side(Map<String, Object> reg) {
        return "SA".equals(reg.get("busiType")) ? "FH" : "SH";
    }

    static Object flag(Req r, String key, String to, String done, String already) {
        Map<String, Object> reg = regBy(r, "regCode", r.s("regCode"));
        need(!to.equals(J.str(reg.get(key), "0")), already);
        reg.put(key, to);
        return new Msg(done, null);
    }

    static String sampleCode(Map<String, Object> reg) {
        return "YP" + J.str(reg.get("regCode")).replaceAll("\\D", "");
    }

    static Object sample(Req r) {
        Map<String, Object> reg = regBy(r, "regCode", r.s("regCode"));
        need(!"1".equals(reg.get("sampleFlag")), "车辆" + reg.get("plateNumber") + "已抽样");
        reg.putAll(J.of("sampleFlag", "1", "sampleCode", sampleCode(reg)));
        return new Msg("抽样成功，样品编号" + reg.get("sampleCode"), null);
    }

    /** Writes a sample card: the card becomes the registration's sample card; one card, one vehicle. */
    static Object sampleCard(Req r) {
        Map<String, Object> e = J.map(r.map().get("entity"));
        String card = J.str(e.get("cardCode"), "");
        need(!card.isEmpty(), "未读取到卡号");
        Map<String, Object> reg = regBy(r, "regCode", J.str(e.get("regCode")));
        for (Map<String, Object> x : r.st.rows(REG)) need(x == reg || !card.equals(x.get("sampleCard")), "该卡已绑定车辆" + x.get("plateNumber"));
        reg.putAll(J.of("sampleCard", card, "sampleFlag", "1", "sampleUser", J.str(e.get("sampleUser"), J.str(r.session.user.get("userCode"))),
                "sampleDate", J.str(e.get("sampleDate"), now())));
        if (J.empty(reg.get("sampleCode"))) reg.put("sampleCode", sampleCode(reg));
        return J.of("code", "0", "sampleCode", reg.get("sampleCode"));
    }

    /** The sample a sample form adds as a row, of the registration named by its code, sample code, card or sample card. */
    static Object sampleInfo(Req r) {
        String code = J.str(r.s("code"), "").trim();
        for (Map<String, Object> reg : r.st.scoped(REG, r.session)) {
            if (code.equals(reg.get("regCode")) || code.equals(reg.get("sampleCode")) || code.equalsIgnoreCase(J.str(reg.get("cardCode"), "-"))
                    || code.equalsIgnoreCase(J.str(reg.get("sampleCard"), "-"))) {
                need(!J.empty(reg.get("sampleCode")), "车辆" + reg.get("plateNumber") + "未抽样");
                return J.of("sampleCode", reg.get("sampleCode"), "regCode", reg.get("regCode"), "plateNumber", reg.get("plateNumber"), "invName", reg.get("invName"));
            }
        }
        throw new Fail("没有找到样品：" + code);
    }

    /** Binds an NFC card to a registration; a card serves one vehicle still in the yard. */
    static Object bindCard(Req r) {
        Map<String, Object> reg = regBy(r, "id", r.var(0));
        String card = J.str(r.s("cardStr"), "").toUpperCase();
        need(!card.isEmpty(), "未读取到卡号");
        for (Map<String, Object> x : r.st.rows(REG)) {
            need(x == reg || !card.equals(x.get("cardCode")) || "OUT".equals(x.get("queueOuterStatus")), "该卡已被车辆" + x.get("plateNumber") + "使用");
        }
        reg.put("cardCode", card);
        return new Msg("绑卡成功", null);
    }

    /** Tells every user of the company about the registration; the message opens the registration list. */
    static Object sendMessage(Req r) {
        Map<String, Object> reg = regBy(r, "id", r.s("id"));
        int n = 0;
        for (Map<String, Object> u : r.st.users()) {
            if (!J.list(u.get("orgs")).contains(r.session.org())) continue;
            r.st.insert("msg", J.of("userId", u.get("id"), "msgType", "NOTICE", "notificationTitle", "车辆通知", "msgTitle", "车辆到厂通知",
                    "alert", reg.get("plateNumber") + "已到厂，请及时处理", "msgContent", "tr_registry", "extrasParam", reg.get("regCode"),
                    "iread", "false", "orgName", r.st.company(r.session.org()).get("orgName")), r.session);
            n++;
        }
        return new Msg("已通知" + n + "人", null);
    }

    static Object chop(Req r, String from, String to, String state) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Object id : J.list(r.map().get("ids"))) {
            Map<String, Object> w = weigh(r, id);
            need(from.equals(J.str(w.get("chopped"), "0")), "磅单" + w.get("weighNo") + state);
            rows.add(w);
        }
        need(!rows.isEmpty(), "没有可操作的磅单");
        for (Map<String, Object> w : rows) w.put("chopped", to);
        return new Msg("操作成功", null);
    }

    static Object controlPointAsk(Req r) {
        Map<String, Object> reg = regBy(r, "id", r.var(1));
        int cp = (int) J.num(J.str(reg.get("controlPoint"), "1")), next = cp + (r.var(0).equals("up") ? -1 : 1);
        need(next >= 1 && next <= 9, "车辆" + reg.get("plateNumber") + "已在" + (next < 1 ? "第一个" : "最后一个") + "控制点");
        return new Msg("车辆" + reg.get("plateNumber") + "当前在第" + cp + "控制点，确定调整到第" + next + "控制点吗？", null);
    }

    static Object controlPoint(Req r) {
        Map<String, Object> reg = regBy(r, "id", r.s("id"));
        int next = (int) J.num(J.str(reg.get("controlPoint"), "1")) + (J.truthy(r.map().get("upOrDowControlPoint")) ? 1 : -1);
        need(next >= 1 && next <= 9, "控制点超出范围");
        reg.put("controlPoint", String.valueOf(next));
        return new Msg("已调整到第" + next + "控制点", null);
    }

    /** A make-up weighing: a new weighing for the registration with the typed weights. */
    static Object makeup(Req r) {
        Map<String, Object> e = J.map(r.map().get("entity"));
        Map<String, Object> reg = regBy(r, "regCode", J.str(e.get("regCode")));
        need(J.num(e.get("gross")) > J.num(e.get("tare")), "毛重必须大于皮重");
        Map<String, Object> w = new LinkedHashMap<>();
        for (String k : new String[]{"regCode", "plateNumber", "busiType", "deCompanyName", "reCompanyName", "invName"}) w.put(k, reg.get(k));
        w.putAll(J.of("regId", reg.get("id"), "gross", J.str(e.get("gross")), "tare", J.str(e.get("tare")), "deductWeigh", "0",
                "confirmStatus", "0", "chopped", "0", "weighDate", now()));
        Map<String, Object> row = r.st.insert(WEIGH, w, r.session);
        row.put("weighNo", "BD" + row.get("id"));
        net(row);
        return new Msg("补单成功，磅单号" + row.get("weighNo"), null);
    }

    /**
     * Decodes a scanned code: a link's "code"/"c" parameter or the part after '|', which must name a
     * registration (code, plate, card), a weighing, a sample or a material; the answer is that business code.
     */
    static Object decode(Req r) {
        String code = J.str(r.s("qrcCode"), "").trim();
        need(!code.isEmpty(), "二维码内容为空");
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[?&](?:code|c)=([^&]+)").matcher(code);
        if (m.find()) code = m.group(1);
        else if (code.contains("|")) code = code.substring(code.lastIndexOf('|') + 1);
        for (Map<String, Object> reg : r.st.scoped(REG, r.session)) {
            if (code.equals(reg.get("regCode")) || code.equalsIgnoreCase(J.str(reg.get("cardCode"), "-")) || code.equals(reg.get("plateNumber"))) {
                return reg.get("regCode");
            }
            if (code.equals(reg.get("sampleCode"))) return code;
        }
        for (Map<String, Object> w : r.st.scoped(WEIGH, r.session)) if (code.equals(w.get("weighNo"))) return code;
        need(r.st.rowBy("as_inventory", "invCode", code) != null, "无法识别的二维码：" + code);
        return code;
    }

    static Object ocrPicture(Req r) {
        Map<String, Object> reg = regBy(r, "id", r.var(0));
        StubServer.Part file = r.parts.get("file");
        need(file != null && file.data.length > 0, "未上传图片");
        return new Msg("上传成功", store(r, J.str(reg.get("regCode")), "OCR", file.file, file.data));
    }

    static Object ocrSave(Req r) {
        Map<String, Object> e = J.map(r.map().get("entity"));
        Map<String, Object> reg = regBy(r, "id", J.str(e.get("id")));
        need(!J.empty(e.get("invName")), "请选择物料");
        for (Map.Entry<String, Object> x : e.entrySet()) if (!x.getKey().equals("id") && x.getValue() != null) reg.put(x.getKey(), J.str(x.getValue()));
        return new Msg("保存成功", null);
    }

    /** The scanned code must be the weighing's sample code or its vehicle's registration or card. */
    static Object sweepCode(Req r) {
        Map<String, Object> w = weigh(r, r.s("weighSubId"));
        String code = J.str(r.s("code"), "");
        Map<String, Object> reg = r.st.row(REG, J.str(w.get("regId")));
        need(code.equals(w.get("sampleCode")) || reg != null && (code.equals(reg.get("regCode")) || code.equalsIgnoreCase(J.str(reg.get("cardCode"), "-"))),
                "扫码结果与当前磅单不符");
        return J.of("weighSubId", w.get("id"), "weighNo", w.get("weighNo"), "code", code);
    }

    static Object selectFactory(Req r) {
        Map<String, Object> f = r.st.row("as_factory", r.s("factoryId"));
        need(f != null, "工厂不存在");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Object id : J.list(r.map().get("ids"))) {
            Map<String, Object> reg = regBy(r, "id", J.str(id));
            need(!"OUT".equals(reg.get("queueOuterStatus")), "车辆" + reg.get("plateNumber") + "已出厂");
            rows.add(reg);
        }
        for (Map<String, Object> reg : rows) reg.putAll(J.of("factoryId", f.get("id"), "factoryName", f.get("factoryName")));
        return new Msg("分配成功", null);
    }

    static Object plates(Req r) {
        Map<String, String> plates = new LinkedHashMap<>();
        for (String t : new String[]{REG, "as_vehicle"}) {
            for (Map<String, Object> row : r.st.scoped(t, r.session)) {
                String p = J.str(row.get("plateNumber"), "");
                if (!p.isEmpty() && p.toUpperCase().contains(r.var(0).toUpperCase())) plates.putIfAbsent(p, J.str(row.get("driverName"), ""));
            }
        }
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, String> p : plates.entrySet()) out.add(J.of("plateNumber", p.getKey(), "driverName", p.getValue()));
        return out;
    }

    // ---------------------------------------------------------------- queues

    /** The queue call button: the vehicle with this queue number is called if it is still queued. */
    static Object queueCall(Req r) {
        String queueNo = J.str(J.map(r.map().get("entitysub")).get("add_call"), "");
        for (Map<String, Object> reg : r.st.scoped(REG, r.session)) {
            if (!queueNo.isEmpty() && queueNo.equals(reg.get("numpCode")) && "QUEUE".equals(reg.get("queueOuterStatus"))) {
                call(r, reg, false);
                return J.of("registry", J.copy(reg));
            }
        }
        return J.of();
    }

    /** Registrations as the queue pages read them: material, customer and supplier also as define01/04/05. */
    static Object queued(Req r) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> reg : r.st.scoped(REG, r.session)) {
            Map<String, Object> c = J.copy(reg);
            c.putAll(J.of("define01", reg.get("invName"), "define04", reg.get("reCompanyName"), "define05", reg.get("deCompanyName")));
            rows.add(c);
        }
        return Store.page(Store.sort(Store.filter(rows, r.map().get("search")), r.map().get("sort")), r.map().get("limit"));
    }

    static int count(Store st, String queueId, String state) {
        int n = 0;
        for (Map<String, Object> reg : st.rows(REG)) if (queueId.equals(reg.get("dischar_id")) && state.equals(reg.get("queueOuterStatus"))) n++;
        return n;
    }

    static Object queues(Req r) {
        Map<String, Object> page = r.st.query(QUEUE, r.map(), r.session);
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
        Map<String, Object> reg = regBy(r, "id", r.var(0)), best = null;
        need("QUEUE".equals(reg.get("queueOuterStatus")), "车辆" + reg.get("plateNumber") + "不在排队中");
        int least = Integer.MAX_VALUE;
        for (Map<String, Object> q : r.st.scoped(QUEUE, r.session)) {
            if (!"1".equals(q.get("ienabled")) || !J.str(q.get("callType"), "").equals(J.str(reg.get("callType"), "OUTER"))) continue;
            int waiting = count(r.st, J.str(q.get("id")), "QUEUE") + count(r.st, J.str(q.get("id")), "CALL");
            if (waiting < least) {
                least = waiting;
                best = q;
            }
        }
        need(best != null, "没有可匹配的队列");
        reg.put("dischar_id", best.get("id"));
        return "已匹配到" + best.get("name");
    }

    /** Calls a vehicle: it must be queued (or already called, for a repeated call) and the yard must have room. */
    static Object call(Req r, Map<String, Object> reg, boolean again) {
        String queueId = J.str(reg.get("dischar_id"), "");
        Map<String, Object> q = r.st.row(QUEUE, queueId);
        need((again ? "CALL" : "QUEUE").equals(reg.get("queueOuterStatus")), "车辆" + reg.get("plateNumber") + (again ? "未叫号" : "不在排队中"));
        need(again || q == null || count(r.st, queueId, "IN") + count(r.st, queueId, "CALL") < J.num(q.get("capacity")), q == null ? "" : q.get("name") + "厂内车辆已满");
        reg.putAll(J.of("queueOuterStatus", "CALL", "outerCallStart", now(), "status", side(reg) + "_CALL"));
        return "叫号成功";
    }

    static Object callByIds(Req r) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Object id : J.list(r.map().get("ids"))) {
            Map<String, Object> reg = regBy(r, "id", J.str(id));
            need(J.str(reg.get("dischar_id"), "").equals(r.s("discharId")), "车辆" + reg.get("plateNumber") + "不在该队列");
            rows.add(reg);
        }
        need(!rows.isEmpty(), "请选择车辆");
        for (Map<String, Object> reg : rows) call(r, reg, J.truthy(r.map().get("flag")));
        return "叫号成功";
    }

    static Object changeAddress(Req r) {
        Map<String, Object> q = r.st.row(QUEUE, r.s("disid"));
        need(q != null && "1".equals(q.get("ienabled")), "卸货地址不可用");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Object id : J.list(r.map().get("ids"))) {
            Map<String, Object> reg = regBy(r, "id", J.str(id));
            need("IN".equals(reg.get("queueOuterStatus")), "车辆" + reg.get("plateNumber") + "不在厂内");
            rows.add(reg);
        }
        for (Map<String, Object> reg : rows) reg.put("dischar_id", q.get("id"));
        String msg = "已改为" + q.get("name");
        return new Msg(msg, msg);
    }

    // ---------------------------------------------------------------- files

    static String store(Req r, String busiId, String type, String name, byte[] data) {
        Map<String, Object> f = r.st.insert("sys_file", J.of("busiId", busiId, "type", type, "name", J.str(name, "image.jpg")), r.session);
        f.put("data", Base64.getEncoder().encodeToString(data));
        return J.str(f.get("id"));
    }

    /** Saves a posted picture ("imgs": a data URI or plain Base64) for a business id. */
    static String save(Req r, String busiId, String type) {
        need(!J.empty(busiId), "缺少业务编号");
        String img = J.str(r.s("imgs"), "");
        byte[] data;
        try {
            data = Base64.getMimeDecoder().decode(img.substring(img.indexOf(',') + 1));
        } catch (IllegalArgumentException e) {
            throw new Fail("图片格式不正确");
        }
        need(data.length > 0, "图片为空");
        return store(r, busiId, type, J.str(r.s("regCode"), busiId) + ".jpg", data);
    }

    static List<Object> fileIds(Store st, String busiId, String type) {
        List<Object> ids = new ArrayList<>();
        for (Map<String, Object> f : st.rowsBy("sys_file", "busiId", busiId)) if (type == null || type.equals(f.get("type"))) ids.add(f.get("id"));
        return ids;
    }

    static Object image(Req r) {
        Map<String, Object> f = r.st.row("sys_file", r.var(0));
        if (f == null) return new Raw(404, "text/plain;charset=UTF-8", "图片不存在".getBytes(StandardCharsets.UTF_8));
        return new Raw(200, J.str(f.get("name")).endsWith(".png") ? "image/png" : "image/jpeg", Base64.getMimeDecoder().decode(J.str(f.get("data"))));
    }

    static Object deleteImage(Req r) {
        Map<String, Object> f = r.st.row("sys_file", r.var(0));
        need(f != null, "图片不存在");
        Map<String, Object> reg = r.st.rowBy(REG, "regCode", J.str(f.get("busiId")));
        need(reg == null || !"OUT".equals(reg.get("queueOuterStatus")), "车辆已出厂，不能删除图片");
        r.st.rows("sys_file").remove(f);
        return new Msg("删除成功", null);
    }

    /** The pictures of a business id by kind, as Base64, for the photo tabs ("type" keeps one kind). */
    static Object photos(Req r) {
        String busiId = r.s("fileId"), only = r.s("type");
        need(!J.empty(busiId), "缺少业务编号");
        Map<String, Object> out = new LinkedHashMap<>();
        for (String t : new String[]{"DOOR", "SNAP", "CERTIFICATE", "SAWEIGHIMG", "CONFIRM"}) {
            List<Object> imgs = new ArrayList<>();
            if (J.empty(only) || only.equals(t)) for (Object id : fileIds(r.st, busiId, t)) imgs.add(r.st.row("sys_file", J.str(id)).get("data"));
            out.put(t, imgs);
        }
        return out;
    }

    /**
     * The OCR stand-in: reads the "key: value" lines of a weigh ticket's text into its fields. It
     * reads no print: the ticket's text is what the QR code in its picture holds; no text, no result.
     */
    static Object ocr(Req r) {
        StubServer.Part file = r.parts.get("multipartFile");
        need(file != null, "未上传图片");
        Map<String, Object> out = new LinkedHashMap<>();
        for (String line : ticketText(file.data).split("[\\r\\n]+")) {
            String[] kv = line.split("[:：=]", 2);
            if (kv.length == 2 && kv[0].trim().matches("[A-Za-z]+")) out.put(kv[0].trim(), kv[1].trim());
        }
        need(!out.isEmpty(), "未识别到磅单信息");
        return out;
    }

    static String ticketText(byte[] picture) {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(picture));
            if (image == null) return "";
            int w = image.getWidth(), h = image.getHeight();
            int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
            return new QRCodeReader().decode(bitmap, Map.of(DecodeHintType.CHARACTER_SET, "UTF-8")).getText();
        } catch (IOException | ReaderException e) {
            return "";
        }
    }

    // ---------------------------------------------------------------- scrap grading and deduction

    static Map<String, Object> scrapRow(Req r, String id) {
        Map<String, Object> w = r.st.row("mm_pu_weigh", id);
        need(w != null, "磅单不存在");
        return w;
    }

    /** First grading (state 0 to 1) or re-grading (1 to 2): every row needs a grade and a photo, ratios add up to 100. */
    static Object grade(Req r, String from, String to, String done) {
        Map<String, Object> e = J.map(r.map().get("entity"));
        Map<String, Object> w = scrapRow(r, J.str(e.get("id")));
        need(from.equals(J.str(w.get("scrapState"), "0")), to.equals("1") ? "该车已定级，请进行复判" : "该车未定级或已复判");
        List<Map<String, Object>> subs = J.maps(r.map().get("entitysub"));
        need(!subs.isEmpty(), "没有定级明细");
        double ratio = 0;
        for (int i = 0; i < subs.size(); i++) {
            need(!J.empty(subs.get(i).get("invId")), "第" + (i + 1) + "行未选择等级");
            need(!J.empty(subs.get(i).get("picTag")), "第" + (i + 1) + "行未上传图片");
            Map<String, Object> row = r.st.row("mm_pu_weigh_sub", J.str(subs.get(i).get("id")));
            need(row != null && w.get("id").equals(row.get("weighId")), "定级明细不属于该磅单");
            ratio += J.num(subs.get(i).get("invFree2"));
        }
        need(Math.abs(ratio - 100) < 0.001, "比例合计应为100，当前为" + J.fmt(ratio));
        need(!J.truthy(e.get("ideductWeigh")) || J.num(e.get("define19")) <= J.num(w.get("suttle")), "扣重不能大于净重");
        for (Map<String, Object> s : subs) {
            Map<String, Object> row = r.st.row("mm_pu_weigh_sub", J.str(s.get("id")));
            for (String k : new String[]{"invId", "invCode", "invName", "scrapClassId", "scrapClassName", "invFree2", "picTag"}) {
                if (s.get(k) != null) row.put(k, J.str(s.get(k)));
            }
        }
        for (String k : new String[]{"define17", "define18", "define19"}) if (e.get(k) != null) w.put(k, J.str(e.get(k)));
        w.putAll(J.of("ideductWeigh", String.valueOf(J.truthy(e.get("ideductWeigh"))), "scrapState", to));
        return new Msg(done, null);
    }

    /** A second deduction lowers the net weight once; it must be positive and below the net weight. */
    static Object deduct(Req r) {
        Map<String, Object> e = J.map(r.map().get("entity"));
        Map<String, Object> w = scrapRow(r, J.str(e.get("id")));
        double d = J.num(e.get("deductWeigh"));
        need(d > 0, "请输入正确的扣重");
        need(!"1".equals(w.get("secondDeducted")), "该磅单已二次扣重");
        need(d < J.num(w.get("suttle")), "扣重不能大于净重");
        w.putAll(J.of("secondDeduct", J.fmt(d), "suttle", J.fmt(J.num(w.get("suttle")) - d), "secondDeducted", "1"));
        return new Msg("保存成功", null);
    }

    // ---------------------------------------------------------------- batch confirmation

    static Object batchMenu(Req r, String kind) {
        List<String> known = kind.equals("sa") ? Arrays.asList("confirm", "cancelConfirm", "emptyConfirm") : Arrays.asList("confirm", "cancelConfirm", "weighConfirm");
        List<Object> out = new ArrayList<>();
        for (Object b : J.list(r.session.user.get("batchButtons"))) if (known.contains(J.str(b))) out.add(J.str(b));
        return out;
    }

    static Object batchList(Req r, String kind) {
        String para = J.str(r.s("para"), "");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> w : Store.sort(r.st.scoped("weigh_confirm", r.session), null)) {
            if (kind.toUpperCase().equals(w.get("busi")) && "01".contains(J.str(w.get("confirmStatus")))
                    && (J.str(w.get("plateNumber")).contains(para) || J.str(w.get("invName")).contains(para))) out.add(J.copy(w));
        }
        return out;
    }

    static Object batch(Req r, String kind, String from, String to, String name) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Object id : J.list(r.map().get("ids"))) {
            Map<String, Object> w = r.st.row("weigh_confirm", J.str(id));
            need(w != null && kind.toUpperCase().equals(w.get("busi")), "磅单不存在");
            need(from.equals(w.get("confirmStatus")), "车辆" + w.get("plateNumber") + "当前状态不能" + name);
            rows.add(w);
        }
        need(!rows.isEmpty(), "请选择数据");
        for (Map<String, Object> w : rows) w.putAll(J.of("confirmStatus", to, "confirmDate", now()));
        return new Msg(name + "成功" + rows.size() + "条", null);
    }

    // ---------------------------------------------------------------- contracts, call car, loading

    /** SAP sales contracts of a customer, by contract numbers and a validity overlapping the dates. */
    static Object contracts(Req r) {
        String name = J.str(r.s("NAME"), ""), from = J.str(r.s("GUEBG"), ""), to = J.str(r.s("GUEEN"), "");
        need(!name.isEmpty(), "请输入客户名称");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : r.st.rows("sap_contract")) {
            if (J.str(c.get("NAME1")).contains(name) && J.str(c.get("BSTKD")).contains(J.str(r.s("BSTKD"), "")) && J.str(c.get("VBELN")).contains(J.str(r.s("VBELN"), ""))
                    && (to.isEmpty() || J.str(c.get("GUEBG")).compareTo(to) <= 0) && (from.isEmpty() || J.str(c.get("GUEEN")).compareTo(from) >= 0)) out.add(J.copy(c));
        }
        return out;
    }

    /** Materials that have vehicles waiting to be called. */
    static Object callCarGoods(Req r) {
        Map<String, Object> goods = new LinkedHashMap<>();
        for (Map<String, Object> c : r.st.scoped("dz_callcar", r.session)) {
            if ("WAIT".equals(c.get("status"))) goods.putIfAbsent(J.str(c.get("invId")), J.of("id", c.get("invId"), "invCode", c.get("invCode"), "invName", c.get("invName")));
        }
        return new ArrayList<>(goods.values());
    }

    static List<Map<String, Object>> waiting(Req r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : r.st.scoped("dz_callcar", r.session)) {
            if ("WAIT".equals(c.get("status")) && (J.empty(r.s("invId")) || r.s("invId").equals(c.get("invId")) || r.s("invId").equals(c.get("invCode")))) out.add(c);
        }
        out.sort((a, b) -> J.str(a.get("createDate")).compareTo(J.str(b.get("createDate"))));
        return out;
    }

    static Object callCarList(Req r) {
        return copies(waiting(r));
    }

    /** Calls "num" waiting vehicles of the material to the warehouse, longest waiting first. */
    static Object callCar(Req r) {
        Map<String, Object> ware = r.st.row("as_warehouse", r.s("wareId"));
        need(ware != null, "请选择仓库");
        int num = (int) J.num(r.s("num"));
        need(num > 0 && !J.empty(r.s("invId")), "请选择物料并输入要车数量");
        List<Map<String, Object>> waiting = waiting(r);
        need(waiting.size() >= num, "可叫车辆不足，当前仅有" + waiting.size() + "辆");
        for (Map<String, Object> c : waiting.subList(0, num)) {
            c.putAll(J.of("status", "CALLED", "wareId", ware.get("id"), "wareName", ware.get("wareName"), "callDate", now()));
        }
        return new Msg("已叫车" + num + "辆", null);
    }

    static Object loads(Req r, String kind) {
        String plate = J.str(r.s("plateNumber"), "").toUpperCase();
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> d : Store.sort(r.st.scoped("dz_weigh", r.session), null)) {
            if (kind.equals(d.get("kind")) && "WAIT".equals(d.get("status")) && J.str(d.get("plateNumber")).toUpperCase().contains(plate)) out.add(J.copy(d));
        }
        return out;
    }

    /** Confirms a loading (ZC, with a remark) or a supplement (BH, whose plate must match). */
    static Object loadDone(Req r, String kind, String plate) {
        Map<String, Object> d = r.st.row("dz_weigh", r.s("id"));
        need(d != null && kind.equals(d.get("kind")), "装卸信息不存在");
        need(plate == null || J.str(d.get("plateNumber")).equalsIgnoreCase(plate), "车牌号与补货信息不符");
        need("WAIT".equals(d.get("status")), "已确认，请勿重复提交");
        d.putAll(J.of("status", "DONE", "confirmDate", now()));
        if (r.s("remark") != null) d.put("remark", r.s("remark"));
        return new Msg("确认成功", null);
    }

    // ---------------------------------------------------------------- weighing item scan, assay, prices

    /** A scanned material code becomes an item row of the weighing (its weighSubId); a confirmed weighing takes none. */
    static Object weighItemScan(Req r) {
        need(r.st.row("mm_weigh_sub", J.str(r.s("weighSubId"), "")) != null, "磅单不存在");
        Tables.parentOpen(r.st.module("weigh_item"), r.st, r.s("weighSubId"));
        Map<String, Object> inv = r.st.rowBy("as_inventory", "invCode", J.str(r.s("code"), "").trim());
        need(inv != null, "物料编码不存在：" + r.s("code"));
        return J.of("itemName", inv.get("invName"), "num", "1", "weight", J.str(inv.get("unitWeight"), "0"));
    }

    static Map<String, Object> assay(Req r, String key, String value) {
        for (Map<String, Object> a : r.st.scoped("qc_assay", r.session)) if (value.equals(a.get(key))) return a;
        throw new Fail("化验单不存在");
    }

    static Object assayCard(Req r) {
        Map<String, Object> a = assay(r, "id", J.str(r.s("id"), ""));
        need(!J.empty(r.s("cardCode")), "未读取到卡号");
        a.put("cardCode", r.s("cardCode").toUpperCase());
        return new Msg("绑卡成功", null);
    }

    static Object assayExport(Req r) {
        Map<String, Object> a = assay(r, "id", J.str(r.s("id"), ""));
        need(J.truthy(a.get("icheck")), "化验单" + a.get("assayCode") + "未审核，不能导出");
        a.put("exported", "1");
        return J.of("url", "/api/quality/pro-qc-assay/exportData/weighSub?weighSubId=" + a.get("weighSubId"));
    }

    /** The assay report of a weighing as a one-page PDF. */
    static Object assayPdf(Req r) {
        Map<String, Object> a = r.st.rowBy("qc_assay", "weighSubId", J.str(r.query.get("weighSubId"), ""));
        if (a == null) return new Raw(404, "text/plain;charset=UTF-8", "化验单不存在".getBytes(StandardCharsets.UTF_8));
        List<String> lines = new ArrayList<>(Arrays.asList("化验报告 " + a.get("assayCode")));
        for (Map<String, Object> f : J.maps(J.map(r.st.cat.templates.get(r.st.module("qc_assay").formTpl)).get("formSubList"))) {
            lines.add(f.get("fieldExplain") + "：" + J.str(a.get(J.str(f.get("fieldName"))), ""));
        }
        return new Raw(200, "application/pdf", Pdf.page(lines));
    }

    /** Order prices: (price + adjustNum) raised by upFloatNum percent, valid from startDate to endDate; audited or void orders can't change. */
    static Object risePrice(Req r) {
        String start = J.str(r.s("startDate"), ""), end = J.str(r.s("endDate"), "");
        need(!start.isEmpty(), "请选择开始日期");
        need(start.compareTo(end) <= 0, "开始日期不能晚于截止日期");
        need(J.isNum(r.s("adjustNum")) || J.isNum(r.s("upFloatNum")), "请输入调整金额或浮动比例");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Object id : J.list(r.map().get("ids"))) {
            Map<String, Object> row = Tables.visible(r.st.module("pu_notice"), r, J.str(id));
            need(!J.truthy(row.get("icheck")) && !"0".equals(row.get("ivalidTmp")), row.get("notoCode") + "已审核或已作废，不能调价");
            rows.add(row);
        }
        need(!rows.isEmpty(), "请选择订单");
        for (Map<String, Object> row : rows) {
            double price = (J.num(row.get("price")) + J.num(r.s("adjustNum"))) * (1 + J.num(r.s("upFloatNum")) / 100);
            row.putAll(J.of("price", J.fmt(Math.round(price * 100) / 100.0), "priceStart", start, "priceEnd", end));
        }
        return new Msg("调价成功" + rows.size() + "条", null);
    }

    // ---------------------------------------------------------------- monitoring, decision, plate report

    static Object monitorPoint(Req r) {
        Map<String, Object> m = r.st.row("monitor", r.var(0));
        need(m != null, "监控点不存在");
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

    /** Today's figures of the current company: vehicles by state, weighings, documents to audit. */
    static Object decisionPage(Req r) {
        String[][] states = {{"ENTERED", "已登记"}, {"QUEUE", "排队中"}, {"CALL", "已叫号"}, {"IN", "厂内"}, {"OUT", "已出厂"}};
        StringBuilder h = new StringBuilder("<table><tr><th>指标</th><th>数值</th></tr>");
        for (String[] s : states) h.append(row(s[1], String.valueOf(Store.filter(r.st.scoped(REG, r.session), Tables.conditions(J.of("queueOuterStatus", s[0]))).size())));
        int n = 0;
        double net = 0;
        for (Map<String, Object> w : r.st.scoped(WEIGH, r.session)) {
            if (J.str(w.get("weighDate"), "").startsWith(now().substring(0, 10)) && ++n > 0) net += J.num(w.get("suttle"));
        }
        h.append(row("今日过磅", n + "车")).append(row("今日净重", J.fmt(net) + "吨")).append(row("待审核单据", String.valueOf(J.list(Account.agency(r)).size())));
        return Raw.text("text/html", Catalog.page("智能决策 · " + r.st.company(r.session.org()).get("orgName"), h + "</table>"));
    }

    static String row(String... cells) {
        StringBuilder b = new StringBuilder("<tr>");
        for (String c : cells) b.append("<td>").append(Catalog.esc(c)).append("</td>");
        return b.append("</tr>").toString();
    }

    /** Cars and net weight by supplier or customer over the weighings of one business type. */
    static Object plateReport(Req r) {
        Map<String, Object> plate = J.map(J.map(r.st.seed.get("plates")).get(r.var(0)));
        if (plate.isEmpty()) return new Raw(404, "text/html;charset=UTF-8", Catalog.page("报表", "报表不存在").getBytes(StandardCharsets.UTF_8));
        Map<String, double[]> sums = new LinkedHashMap<>();
        double[] total = new double[2];
        for (Map<String, Object> w : r.st.scoped(WEIGH, r.session)) {
            if (!J.str(plate.get("busiType")).equals(w.get("busiType"))) continue;
            for (double[] s : new double[][]{sums.computeIfAbsent(J.str(w.get(J.str(plate.get("groupBy"))), ""), k -> new double[2]), total}) {
                s[0]++;
                s[1] += J.num(w.get("suttle"));
            }
        }
        StringBuilder h = new StringBuilder("<table><tr><th>" + Catalog.esc(J.str(plate.get("label"))) + "</th><th>车数</th><th>净重(吨)</th></tr>");
        for (Map.Entry<String, double[]> e : sums.entrySet()) h.append(row(e.getKey(), J.fmt(e.getValue()[0]), J.fmt(e.getValue()[1])));
        h.append(row("合计", J.fmt(total[0]), J.fmt(total[1])).replace("<tr>", "<tr class='sum'>")).append("</table>");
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
        String[] objs = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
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
