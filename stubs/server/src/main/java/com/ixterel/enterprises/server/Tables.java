/*
 * Part of the stand-in for the company's server (see StubServer): the business modules of the
 * seed and the generic answers under each module path:
 *   POST <url>/list, <url>/todo (rows still to audit), <url>/record, <url>/by-parent
 *   POST/PUT <url> (save {entity, entitysub}), DELETE <url>/<id,id>, GET <url>/copy/<id>
 *   PUT <url>/<action> {ids} (audit, disaudit, enable, ... as the seed's "actions" define them)
 *   GET <url>/quantity/<id>, PUT <url>/quantity {sub} (quantity adjustment)
 */
package com.ixterel.enterprises.server;

import com.ixterel.enterprises.server.StubServer.Fail;
import com.ixterel.enterprises.server.StubServer.Msg;
import com.ixterel.enterprises.server.StubServer.Req;
import com.ixterel.enterprises.server.StubServer.Session;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Tables {
    private Tables() {
    }

    /** One business table with its screens, as the seed's "modules" entries describe it. */
    static final class Module {
        final Map<String, Object> def;
        final String code, title, url, table, subTable, subKey, embed, busiType, codeField, listTpl, formTpl;

        Module(Map<String, Object> d) {
            def = d;
            code = J.str(d.get("code"));
            title = J.str(d.get("title"));
            url = J.str(d.get("url"));
            table = J.str(d.get("table"), code);
            Map<String, Object> sub = J.map(d.get("sub"));
            subTable = J.str(sub.get("table"));
            subKey = J.str(sub.get("key"));
            embed = J.str(d.get("embed"));
            busiType = J.str(d.get("busiType"));
            listTpl = J.str(d.get("listTpl"));
            formTpl = J.str(d.get("formTpl"));
            String first = J.list(d.get("list")).isEmpty() ? "id" : J.str(J.list(d.get("list")).get(0));
            codeField = J.str(d.get("codeField"), first.split("\\|")[0]);
        }

        List<Map<String, Object>> subs(Store st, String mainId) {
            return subTable == null ? new ArrayList<>() : st.rowsBy(subTable, subKey, mainId);
        }
    }

    static Object handle(Module m, Req r) {
        String rest = r.path.substring(("/api" + m.url).length());
        List<String> seg = rest.isEmpty() ? new ArrayList<>() : Arrays.asList(rest.substring(1).split("/"));
        String a = seg.isEmpty() ? "" : seg.get(0);
        Map<String, Object> body = r.map();
        if (r.method.equals("DELETE")) return delete(m, r, a);
        switch (a) {
            case "":
                return r.method.equals("GET") ? list(m, r, body, null) : save(m, r, body);
            case "list":
                return list(m, r, body, null);
            case "todo":
                return list(m, r, body, J.map(m.def.get("todo")).isEmpty() ? J.of("icheck", "0") : J.map(m.def.get("todo")));
            case "record":
                return record(m, r, body);
            case "by-parent":
                return byParent(m, r, body);
            case "add":
                return add(m, r, body);
            case "copy":
                if (seg.size() > 1) return copy(m, r, seg.get(1));
                break;
            case "quantity":
                return seg.size() > 1 ? quantity(m, r, seg.get(1)) : saveQuantity(m, r, body);
            default:
                Map<String, Object> action = J.map(J.map(r.st.seed.get("actions")).get(a));
                if (!action.isEmpty()) return status(m, r, a, action, body);
        }
        throw new Fail("不支持的操作：" + r.method + " " + r.path);
    }

    // ---------------------------------------------------------------- reading

    static Map<String, Object> list(Module m, Req r, Map<String, Object> body, Map<String, Object> when) {
        List<Map<String, Object>> rows = Store.filter(r.st.scoped(m.table, r.session), body.get("search"));
        if (when != null) rows = Store.filter(rows, conditions(when));
        Object sort = J.list(body.get("sort")).isEmpty() ? m.def.get("sort") : body.get("sort");
        Map<String, Object> page = Store.page(Store.sort(rows, sort), body.get("limit"));
        if (m.embed != null) for (Map<String, Object> row : J.maps(page.get("list"))) embed(m, r.st, row);
        return page;
    }

    static List<Object> conditions(Map<String, Object> when) {
        List<Object> search = new ArrayList<>();
        for (Map.Entry<String, Object> e : when.entrySet()) search.add(J.of("key", e.getKey(), "op", "eq", "val", J.str(e.getValue())));
        return search;
    }

    /** Adds a row's sub rows under the embed key, each with its weighSubId and allowed buttons. */
    static void embed(Module m, Store st, Map<String, Object> row) {
        List<Object> subs = new ArrayList<>();
        Map<String, Object> rule = J.map(m.def.get("subButtons"));
        for (Map<String, Object> s : m.subs(st, J.str(row.get("id")))) {
            Map<String, Object> c = J.copy(s);
            c.put("weighSubId", c.get("id"));
            if (!rule.isEmpty()) c.put("confirmSubButs", J.list(J.map(rule.get("map")).get(J.str(s.get(J.str(rule.get("field"))), ""))));
            subs.add(c);
        }
        row.put(m.embed, subs);
    }

    /** The row named by the search, with its sub rows: a map, {main:..., sub:[...]} or {list:[row]}. */
    static Object record(Module m, Req r, Map<String, Object> body) {
        Map<String, Object> row;
        Map<String, Object> call = J.map(body.get("entitysub"));
        if (!J.empty(call.get("add_call"))) {
            row = r.st.rowBy(m.table, "numpCode", J.str(call.get("add_call")));
            if (row == null) throw new Fail("排队号" + J.str(call.get("add_call")) + "没有对应的登记");
        } else {
            if (J.list(body.get("search")).isEmpty()) throw new Fail("未指定要查看的单据");
            List<Map<String, Object>> rows = Store.filter(r.st.scoped(m.table, r.session), body.get("search"));
            if (rows.isEmpty()) throw new Fail("单据不存在或已删除");
            row = rows.get(0);
        }
        return shape(m, r.st, row, false);
    }

    static Object shape(Module m, Store st, Map<String, Object> row, boolean asCopy) {
        Map<String, Object> main = J.copy(row);
        if (asCopy) {
            main.remove("id");
            main.put(m.codeField, "");
            main.put("icheck", "0");
        }
        if (m.embed != null) {
            embed(m, st, main);
            return J.of("list", J.list(main));
        }
        if (m.subTable == null) return main;
        List<Object> subs = new ArrayList<>();
        for (Map<String, Object> s : m.subs(st, J.str(row.get("id")))) {
            Map<String, Object> c = J.copy(s);
            if (asCopy) {
                c.remove("id");
                c.remove(m.subKey);
            }
            subs.add(c);
        }
        return J.of(m.table, main, m.subTable, subs);
    }

    static Object copy(Module m, Req r, String id) {
        Map<String, Object> row = visible(m, r, id);
        return shape(m, r.st, row, true);
    }

    /** Rows whose parent key equals the request's parent field, e.g. the items of one document. */
    static Map<String, Object> byParent(Module m, Req r, Map<String, Object> body) {
        Map<String, Object> p = J.map(m.def.get("parent"));
        String parent = J.str(body.get(J.str(p.get("param"), "id")));
        if (J.empty(parent)) throw new Fail("缺少上级单据");
        List<Map<String, Object>> rows = r.st.rowsBy(m.table, J.str(p.get("key")), parent);
        return Store.page(Store.sort(rows, body.get("sort")), J.of("pn", 1, "ps", 0));
    }

    /** A detail row added under its document: only the fields of the module's form are taken. */
    static Object add(Module m, Req r, Map<String, Object> body) {
        Map<String, Object> entity = body.containsKey("entity") ? J.map(body.get("entity")) : body;
        Map<String, Object> p = J.map(m.def.get("parent"));
        String parent = J.str(entity.get(J.str(p.get("param"), "id")));
        if (J.empty(parent)) throw new Fail("缺少上级单据");
        parentOpen(m, r.st, parent);
        Map<String, Object> values = new LinkedHashMap<>();
        for (Map<String, Object> f : J.maps(J.map(r.st.cat.templates.get(m.formTpl)).get("formSubList"))) {
            String name = J.str(f.get("fieldName"));
            if (entity.get(name) != null && !(entity.get(name) instanceof Map)) values.put(name, entity.get(name));
        }
        r.st.cat.checkRequired(m, values, new ArrayList<>());
        values.put(J.str(p.get("key")), parent);
        r.st.insert(m.table, values, r.session);
        return new Msg("添加成功", null);
    }

    /** The document a detail row hangs under must exist and must not be locked (e.g. confirmed). */
    static void parentOpen(Module m, Store st, String parentId) {
        Map<String, Object> p = J.map(m.def.get("parent"));
        if (p.get("table") == null || parentId == null) return;
        Map<String, Object> parent = st.row(J.str(p.get("table")), parentId);
        if (parent == null) throw new Fail("上级单据不存在");
        for (Map.Entry<String, Object> e : J.map(p.get("lock")).entrySet()) {
            if (J.str(e.getValue()).equals(J.str(parent.get(e.getKey())))) throw new Fail(J.str(p.get("lockMsg"), "单据已锁定"));
        }
    }

    static Map<String, Object> visible(Module m, Req r, String id) {
        Map<String, Object> row = r.st.row(m.table, id);
        Session s = r.session;
        if (row == null || (s != null && !J.empty(row.get("pkOrg")) && !J.str(row.get("pkOrg")).equals(s.org()))) {
            throw new Fail("单据不存在或已删除");
        }
        return row;
    }

    // ---------------------------------------------------------------- writing

    /** Insert (no id) or update a document with its detail rows; fields the form requires must be set. */
    static Object save(Module m, Req r, Map<String, Object> body) {
        Map<String, Object> entity = J.map(body.get("entity"));
        List<Map<String, Object>> subs = J.maps(body.get("entitysub"));
        String id = J.str(entity.get("id"));
        if (!J.empty(id) && J.truthy(visible(m, r, id).get("icheck"))) throw new Fail("已审核的单据不允许修改");
        r.st.cat.checkRequired(m, entity, subs);
        Map<String, Object> row;
        if (J.empty(id)) {
            Map<String, Object> values = new LinkedHashMap<>(entity);
            values.putIfAbsent("icheck", "0");
            values.putIfAbsent("ivalidTmp", "1");
            values.putIfAbsent("ienabled", "1");
            if (m.busiType != null) values.putIfAbsent("busiType", m.busiType);
            if (J.empty(values.get(m.codeField))) values.put(m.codeField, number(m, r.st));
            row = r.st.insert(m.table, values, r.session);
        } else {
            row = visible(m, r, id);
            for (Map.Entry<String, Object> e : entity.entrySet()) {
                if (e.getValue() instanceof Map || e.getValue() instanceof List || e.getKey().equals("pkOrg")) continue;
                row.put(e.getKey(), J.str(e.getValue(), ""));
            }
            row.put("updateDate", StubServer.now());
        }
        if (m.subTable != null && (!subs.isEmpty() || !J.empty(id))) {
            String mainId = J.str(row.get("id"));
            List<Map<String, Object>> old = m.subs(r.st, mainId);
            r.st.rows(m.subTable).removeAll(old);
            for (Map<String, Object> s : subs) {
                Map<String, Object> sub = r.st.insert(m.subTable, s, r.session);
                if (!J.empty(s.get("id"))) sub.put("id", J.str(s.get("id")));
                sub.put(m.subKey, mainId);
            }
            // Header fields summed up from (or taken from the first of) the detail rows.
            List<Map<String, Object>> now = m.subs(r.st, mainId);
            for (Map.Entry<String, Object> e : J.map(m.def.get("rollup")).entrySet()) {
                double sum = 0;
                for (Map<String, Object> s : now) sum += J.num(s.get(e.getKey()));
                row.put(e.getKey(), "sum".equals(e.getValue()) ? J.fmt(sum) : now.isEmpty() ? "" : J.str(now.get(0).get(e.getKey()), ""));
            }
        }
        return new Msg("保存成功", null);
    }

    /** A document number: the module's prefix, today's date and a running number. */
    static String number(Module m, Store st) {
        String prefix = J.str(m.def.get("prefix"), m.code.toUpperCase()) + StubServer.now().substring(0, 10).replace("-", "");
        int n = 1;
        for (Map<String, Object> row : st.rows(m.table)) if (J.str(row.get(m.codeField), "").startsWith(prefix)) n++;
        return prefix + String.format("%03d", n);
    }

    static Object delete(Module m, Req r, String idText) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String id : idText.split(",")) {
            if (id.trim().isEmpty()) continue;
            Map<String, Object> row = visible(m, r, id.trim());
            if (J.truthy(row.get("icheck"))) throw new Fail(J.str(row.get(m.codeField), "") + "已审核，不允许删除");
            rows.add(row);
        }
        if (rows.isEmpty()) throw new Fail("请选择要删除的数据");
        for (Map<String, Object> row : rows) parentOpen(m, r.st, J.str(row.get(J.str(J.map(m.def.get("parent")).get("key")))));
        for (Map<String, Object> row : rows) {
            if (m.subTable != null) r.st.rows(m.subTable).removeAll(m.subs(r.st, J.str(row.get("id"))));
            r.st.rows(m.table).remove(row);
        }
        return new Msg("删除成功", null);
    }

    /**
     * A status button on rows by ids: every row must be in the action's "when" state, or nothing
     * changes and the action's refusal names the first row that can't change.
     */
    static Object status(Module m, Req r, String code, Map<String, Object> action, Map<String, Object> body) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Object id : J.list(body.containsKey("ids") ? body.get("ids") : body.get("id"))) {
            if (J.empty(id)) continue;
            Map<String, Object> row = visible(m, r, J.str(id));
            for (Map.Entry<String, Object> w : J.map(action.get("when")).entrySet()) {
                List<String> allowed = Arrays.asList(J.str(w.getValue()).split(","));
                if (!allowed.contains(J.str(row.get(w.getKey()), ""))) {
                    throw new Fail(J.str(action.get("refuse"), "当前状态不能执行此操作").replace("{code}", J.str(row.get(m.codeField), "")));
                }
            }
            rows.add(row);
        }
        if (rows.isEmpty()) throw new Fail("至少选择一条");
        if (action.containsKey("needRemark") && J.empty(body.get("remark"))) throw new Fail("请填写原因说明");
        for (Map<String, Object> row : rows) {
            for (Map.Entry<String, Object> e : J.map(action.get("set")).entrySet()) {
                String v = J.str(e.getValue(), "");
                if (v.equals("${now}")) v = StubServer.now();
                else if (v.equals("${user}")) v = J.str(r.session.user.get("realName"));
                else if (v.startsWith("${")) v = J.str(body.get(v.substring(2, v.length() - 1)), "");
                row.put(e.getKey(), v);
            }
        }
        return new Msg(J.str(action.get("done"), "操作成功"), null);
    }

    // ---------------------------------------------------------------- quantity adjustment

    static Object quantity(Module m, Req r, String id) {
        Map<String, Object> main = visible(m, r, id);
        String key = J.str(m.def.get("quantityKey"), "pu");
        Map<String, Object> head = J.copy(main);
        head.put("notoCode", main.get(m.codeField));
        List<Object> subs = new ArrayList<>();
        for (Map<String, Object> s : m.subs(r.st, id)) {
            Map<String, Object> c = J.copy(s);
            c.put("notoCode", main.get(m.codeField));
            c.put("quaniltyAdjust", "0");
            subs.add(c);
        }
        return J.of(key + "_notice", head, key + "_notice_sub", subs);
    }

    /** Each detail row's quantity changes by its quaniltyAdjust; none may fall below zero. */
    static Object saveQuantity(Module m, Req r, Map<String, Object> body) {
        List<Object[]> changes = new ArrayList<>();
        for (Map<String, Object> s : J.maps(body.get("sub"))) {
            double adjust = J.num(s.get("quaniltyAdjust"));
            if (adjust == 0) continue;
            Map<String, Object> main = r.st.rowBy(m.table, m.codeField, J.str(s.get("notoCode")));
            if (main == null) throw new Fail("订单" + J.str(s.get("notoCode")) + "不存在");
            Map<String, Object> sub = null;
            for (Map<String, Object> x : m.subs(r.st, J.str(main.get("id")))) {
                if (J.str(x.get("invCode"), "").equals(J.str(s.get("invCode")))) sub = x;
            }
            if (sub == null) throw new Fail("订单中没有物料" + J.str(s.get("invName"), ""));
            double q = J.num(sub.get("quantity")) + adjust;
            if (q < 0) throw new Fail(J.str(sub.get("invName")) + "调整后数量不能小于0");
            changes.add(new Object[]{sub, q, adjust});
        }
        if (changes.isEmpty()) throw new Fail("没有需要调整的数量");
        for (Object[] c : changes) {
            @SuppressWarnings("unchecked") Map<String, Object> sub = (Map<String, Object>) c[0];
            sub.put("quantity", J.fmt((Double) c[1]));
            sub.put("quaniltyAdjust", J.fmt(J.num(sub.get("quaniltyAdjust")) + (Double) c[2]));
        }
        return new Msg("调整成功", null);
    }
}
