/*
 * Part of the stand-in for the company's server (see StubServer): menus and templates. It builds,
 * from the seed's "menus" and "modules", the menu tree per user, the LIST / FORM / resource /
 * filter templates with their fields and buttons, the field mappings (resource and parameter
 * lists), and answers the report templates, queries and report pages.
 */
package com.ixterel.enterprises.server;

import com.ixterel.enterprises.server.StubServer.Fail;
import com.ixterel.enterprises.server.StubServer.Raw;
import com.ixterel.enterprises.server.StubServer.Req;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Catalog {
    final Store st;
    final Map<String, Map<String, Object>> templates = new LinkedHashMap<>();
    final Map<String, String> listByMenu = new LinkedHashMap<>();
    final Map<String, String> formByMenu = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> filters = new LinkedHashMap<>();
    final List<Map<String, Object>> access = new ArrayList<>();
    final Map<String, Map<String, Object>> entries = new LinkedHashMap<>();

    Catalog(Store st) {
        this.st = st;
        for (Tables.Module m : st.modules) build(m);
        for (Map<String, Object> g : J.maps(st.seed.get("menus"))) indexMenu(g);
    }

    // ---------------------------------------------------------------- templates

    private void build(Tables.Module m) {
        Map<String, Object> d = m.def;
        if (m.formTpl != null) {
            List<Object> fields = fields(m.formTpl, d.get("form"), m.table, 0);
            fields.addAll(fields(m.formTpl, d.get("subForm"), m.subTable, fields.size()));
            List<Object> mc = J.list(J.of("customTable", m.table, "seq", -1));
            if (m.subTable != null && !J.list(d.get("subForm")).isEmpty()) mc.add(J.of("customTable", m.subTable, "seq", 1));
            String res = d.containsKey("parent") ? m.url + "/by-parent" : m.url + "/record";
            templates.put(m.formTpl, J.of("id", m.formTpl, "formatName", m.title, "formatType", "FORM",
                    "formatStyle", mc.size() > 1 ? "APP_FORMAT_MASTER_CHILD_FROM" : "APP_FORMAT_FROM",
                    "formSubList", fields, "mcFlag", mc, "resMethod", "POST", "resUrl", res,
                    "menuList", new ArrayList<>(), "iskip", J.truthy(d.get("iskip"))));
        }
        if (m.listTpl != null) {
            List<Object> fields = fields(m.listTpl, d.get("list"), m.table, 0);
            if (!fields.isEmpty() && m.formTpl != null) J.map(fields.get(0)).put("cgFormatResId", m.formTpl);
            List<Object> tabs = new ArrayList<>();
            for (Object t : J.list(d.get("tabs"))) tabs.add(button(m, t, m.listTpl + "T" + tabs.size()));
            List<Object> buttons = new ArrayList<>();
            for (Object b : J.list(d.get("buttons"))) buttons.add(button(m, b, m.listTpl + "B" + buttons.size()));
            templates.put(m.listTpl, J.of("id", m.listTpl, "formatName", m.title, "formatType", "LIST", "formatStyle", "APP_LIST",
                    "listSubList", fields, "menuList", buttons, "tabList", tabs,
                    "mcFlag", J.list(J.of("customTable", m.table, "seq", -1)), "resMethod", "POST", "resUrl", m.url + "/list"));
            // The detail screens load the record by the row's id.
            if (!fields.isEmpty()) {
                access.add(J.of("id", "A" + m.listTpl, "type", "resource", "formatSubId", J.map(fields.get(0)).get("id"),
                        "fieldSub1", J.of("fieldName", "id"), "fieldSub2", J.of("fieldName", "id")));
            }
        }
        String resTpl = J.str(d.get("resTpl"));
        if (resTpl != null) {
            List<Object> cols = fields(resTpl, d.get("res"), m.table, 0);
            String style = d.containsKey("tree") ? "FORMAT_RESOURCE_TREE" : "FORMAT_RESOURCE";
            templates.put(resTpl, J.of("id", resTpl, "formatName", m.title, "formatType", "RESOURCE", "formatStyle", style,
                    "resSubList", cols, "resMethod", "POST", "resUrl", J.str(d.get("resUrl"), m.url + "/list"), "treeResMethod", "POST", "treeResUrl", m.url + "/list"));
            filters.put(resTpl, J.of("id", resTpl, "formatType", "FILTER", "paramList", fields(resTpl + "P", d.get("filter"), m.table, 0)));
        }
    }

    /** Fields from specs "name|label|widget|flags" or [spec, {extra}]. */
    private List<Object> fields(String tplId, Object specs, String table, int offset) {
        List<Object> out = new ArrayList<>();
        for (Object spec : J.list(specs)) {
            Map<String, Object> extra = spec instanceof List ? J.map(J.list(spec).get(1)) : new LinkedHashMap<>();
            String[] p = J.str(spec instanceof List ? J.list(spec).get(0) : spec).split("\\|", -1);
            String widget = p.length > 2 && !p[2].isEmpty() ? p[2] : "ONE_TXT";
            String flags = p.length > 3 ? p[3] : "";
            int n = offset + out.size() + 1;
            Map<String, Object> f = J.of("id", tplId + (n < 10 ? "0" : "") + n, "fieldName", p[0],
                    "fieldExplain", p.length > 1 ? p[1] : p[0], "formSubmitType", widget, "customTable", table, "seq", n,
                    "ishow", !flags.contains("h"), "ihidden", flags.contains("h"), "irequired", flags.contains("r"),
                    "iupdate", !flags.contains("x") && !widget.equals("TEXT"), "iallowQuery", flags.contains("q"),
                    "iallowAdvanceQuery", flags.contains("a"));
            List<Object> options = new ArrayList<>();
            if (extra.get("opts") != null) {
                for (String o : J.str(extra.get("opts")).split(",")) {
                    String[] kv = o.split(":", 2);
                    options.add(J.of("label", kv[1], "value", kv[0]));
                }
            }
            String type = widget.equals("BOOLEAN") || widget.equals("CHECK_APP_LIST") ? "BOOLEAN"
                    : widget.startsWith("DATA_BOX") || widget.equals("TIME_BOX_TIM") || flags.contains("d") ? "DATE"
                    : !options.isEmpty() ? "ENUM" : flags.contains("n") ? "NUMBER" : "STRING";
            f.put("fieldType", type);
            if (!options.isEmpty()) f.put("options", options);
            if (flags.contains("a")) {
                f.put("detailsUrl", type.equals("ENUM") ? "SELECT" : type.equals("BOOLEAN") ? "BOOLEAN" : type.equals("DATE") ? "DATA_RANGE_BOX" : "INPUT");
            }
            if (flags.contains("s") || flags.contains("S")) {
                f.put("idefinedSort", true);
                f.put("sortMethod", flags.contains("S") ? "desc" : "asc");
            }
            if (flags.contains("n")) f.put("cgValFormat", J.of("valFormatExample", "1.00", "valFormatName", "两位小数"));
            if (extra.get("res") != null) f.put("cgFormatResId", J.str(extra.get("res")));
            if (extra.get("default") != null) f.put("defaultValue", J.str(extra.get("default")));
            if (extra.get("tips") != null) f.put("tipsMessage", J.str(extra.get("tips")));
            if (extra.get("calc") != null) f.put("calculate", J.str(extra.get("calc")));
            if (extra.get("columnWidth") != null) f.put("columnWidth", J.str(extra.get("columnWidth")));
            if (extra.get("valid") != null) {
                String[] v = J.str(extra.get("valid")).split("\\|", 2);
                f.put("cgValidate", J.of("validateMethod", "/" + v[0] + "/", "validateTitle", v.length > 1 ? v[1] : "格式不正确"));
            }
            for (Map.Entry<String, Object> e : J.map(extra.get("map")).entrySet()) {
                access.add(J.of("id", "G" + f.get("id") + e.getKey(), "type", "param", "formatSubId", f.get("id"),
                        "fieldSub1", J.of("fieldName", e.getKey()), "fieldSub2", J.of("fieldName", J.str(e.getValue()))));
            }
            for (Map.Entry<String, Object> e : J.map(extra.get("part")).entrySet()) {
                access.add(J.of("id", "P" + f.get("id") + e.getKey(), "type", "resource", "formatSubId", f.get("id"),
                        "fieldSub1", J.of("fieldName", e.getKey()), "fieldSub2", J.of("fieldName", J.str(e.getValue()))));
            }
            out.add(f);
        }
        return out;
    }

    /**
     * A button from [code, title, where, {extra}]. Its buttonUrls start from the usual path for
     * the code under the module (create POST, update PUT, delete DELETE, status PUT <url>/<code>)
     * and take the extra's keys; "tpl" names the module whose FORM template the button opens.
     */
    private Map<String, Object> button(Tables.Module m, Object spec, String id) {
        List<Object> p = J.list(spec);
        String code = J.str(p.get(0));
        Map<String, Object> extra = p.size() > 3 ? new LinkedHashMap<>(J.map(p.get(3))) : new LinkedHashMap<>();
        Map<String, Object> urls = new LinkedHashMap<>();
        switch (code) {
            case "create":
            case "PU":
            case "SA":
            case "AL":
            case "TR":
                urls.put("method", "POST");
                urls.put("url", m.url);
                break;
            case "update":
            case "updates":
            case "update_common":
            case "out_door_edit":
                urls.put("method", "PUT");
                urls.put("url", m.url);
                break;
            case "copy":
                urls.putAll(J.of("method", "POST", "url", m.url, "copy_method", "GET", "copy_url", m.url + "/copy/"));
                break;
            case "delete":
                urls.putAll(J.of("method", "DELETE", "url", m.url));
                break;
            case "quantity":
                urls.putAll(J.of("method", "GET", "url", m.url + "/quantity/", "save_method", "PUT", "save_url", m.url + "/quantity"));
                break;
            default:
                if (J.map(st.seed.get("actions")).containsKey(code)) urls.putAll(J.of("method", "PUT", "url", m.url + "/" + code));
        }
        Object children = extra.remove("children");
        String menuCode = J.str(extra.remove("menuCode"), code);
        String tpl = J.str(extra.remove("tpl"));
        urls.putAll(extra);
        Map<String, Object> b = J.of("id", id, "title", J.str(p.get(1)), "buttonCode", code, "menuCode", menuCode,
                "menuTypeExplain", p.size() > 2 ? J.str(p.get(2)) : "", "buttonUrls", urls.isEmpty() ? null : StubServer.GSON.toJson(urls),
                "ideleted", 0, "sort", Integer.parseInt(id.replaceAll(".*\\D", "")), "children", new ArrayList<>());
        List<Object> kids = new ArrayList<>();
        for (Object c : J.list(children)) kids.add(button(m, c, id + "C" + kids.size()));
        b.put("children", kids);
        Tables.Module target = tpl == null ? m : st.module(tpl);
        if (target != null && target.formTpl != null
                && (tpl != null || code.matches("create|update|updates|update_common|out_door_edit|copy|PU|SA|AL|TR"))) {
            formByMenu.put(id, target.formTpl);
        }
        return b;
    }

    /** The fields a save must carry: required, shown, not hidden, of the main or the detail table. */
    void checkRequired(Tables.Module m, Map<String, Object> entity, List<Map<String, Object>> subs) {
        Map<String, Object> t = templates.get(m.formTpl);
        if (t == null) return;
        for (Map<String, Object> f : J.maps(t.get("formSubList"))) {
            if (!Boolean.TRUE.equals(f.get("irequired")) || Boolean.TRUE.equals(f.get("ihidden"))) continue;
            String name = J.str(f.get("fieldName"));
            if (m.table.equals(f.get("customTable"))) {
                if (J.empty(entity.get(name))) throw new Fail(f.get("fieldExplain") + "不能为空");
            } else {
                for (Map<String, Object> s : subs) if (J.empty(s.get(name))) throw new Fail("明细中" + f.get("fieldExplain") + "不能为空");
            }
        }
    }

    // ---------------------------------------------------------------- menus

    private void indexMenu(Map<String, Object> node) {
        entries.put(J.str(node.get("id")), node);
        Tables.Module m = st.module(J.str(node.get("module"), ""));
        if (m != null) {
            if (m.listTpl != null) listByMenu.put(J.str(node.get("id")), m.listTpl);
            if (m.formTpl != null) formByMenu.put(J.str(node.get("id")), m.formTpl);
        }
        for (Map<String, Object> c : J.maps(node.get("children"))) {
            c.put("parentId", node.get("id"));
            indexMenu(c);
        }
    }

    /** A menu node as the app reads it (AuthorityMenu), children limited to what the user may see. */
    Map<String, Object> menu(Map<String, Object> node, Set<String> allowed, int depth) {
        Map<String, Object> urls = new LinkedHashMap<>();
        Tables.Module m = st.module(J.str(node.get("module"), ""));
        if (m != null) urls.putAll(J.of("method", "POST", "url", m.url + "/" + J.str(node.get("view"), "list")));
        urls.putAll(J.map(node.get("buttonUrls")));
        List<Object> kids = new ArrayList<>();
        for (Map<String, Object> c : J.maps(node.get("children"))) {
            if (allowed == null || allowed.contains(J.str(c.get("id"))) || allowed.contains(J.str(node.get("id")))) {
                kids.add(menu(c, allowed == null || allowed.contains(J.str(node.get("id"))) ? null : allowed, depth + 1));
            }
        }
        String id = J.str(node.get("id"));
        return J.of("id", id, "title", node.get("title"), "appIcon", J.str(node.get("appIcon"), "access_menu_" + id),
                "urlPath", J.str(node.get("urlPath"), depth == 0 || !kids.isEmpty() ? "" : "/app/" + id), "parentId", J.str(node.get("parentId"), "0"),
                "sort", J.str(node.get("sort"), "0"), "menuCode", J.str(node.get("menuCode"), id), "menuFlag", node.get("menuFlag"),
                "buttonUrls", urls.isEmpty() ? null : StubServer.GSON.toJson(urls), "children", kids, "iusual", J.truthy(node.get("iusual")));
    }

    List<Object> tree(Map<String, Object> user) {
        Set<String> allowed = "*".equals(J.str(user.get("menus"))) ? null : new LinkedHashSet<>();
        if (allowed != null) for (Object o : J.list(user.get("menus"))) allowed.add(J.str(o));
        // A company that names its menu groups shows only those; the others show every group.
        Map<String, Object> org = st.company(J.str(user.get("currentOrg")));
        List<Object> orgGroups = org == null || org.get("menus") == null ? null : J.list(org.get("menus"));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> g : J.maps(st.seed.get("menus"))) {
            if (orgGroups != null && !orgGroups.contains(J.str(g.get("id")))) continue;
            boolean whole = allowed == null || allowed.contains(J.str(g.get("id")));
            Map<String, Object> node = menu(g, whole ? null : allowed, 0);
            if (whole || !J.list(node.get("children")).isEmpty()) out.add(node);
        }
        return out;
    }

    /** Ids of the entries the user may open. */
    Set<String> visibleEntries(Map<String, Object> user) {
        Set<String> ids = new LinkedHashSet<>();
        for (Object g : tree(user)) collect(J.map(g), ids);
        return ids;
    }

    private void collect(Map<String, Object> node, Set<String> ids) {
        for (Map<String, Object> c : J.maps(node.get("children"))) {
            ids.add(J.str(c.get("id")));
            collect(c, ids);
        }
    }

    // ---------------------------------------------------------------- routes

    static void register(StubServer s) {
        s.on("GET", "/api/sys-menu/app/tree", r -> new StubServer.Bare(r.st.cat.tree(r.session.user)));
        s.on("GET", "/api/sys-menu-user-define/useMenus", Catalog::useMenus);
        s.on("POST", "/api/sys-menu-user-define/batch", Catalog::batch);
        s.on("GET", "/api/optimus_prime/cg-format/type/subs", r -> {
            Map<String, String> by = "LIST".equals(r.query.get("formatType")) ? r.st.cat.listByMenu : r.st.cat.formByMenu;
            return tpl(r, by.get(r.query.get("menuId")), "菜单未配置" + J.str(r.query.get("formatType"), "") + "模板");
        });
        s.on("GET", "/api/optimus_prime/cg-format/type/subs/{id}", r -> tpl(r, r.var(0), "模板不存在：" + r.var(0)));
        s.on("GET", "/api/optimus_prime/cg-format/ids/{ids}", r -> tpl(r, r.var(0).split(",")[0], "模板不存在：" + r.var(0)));
        s.on("GET", "/api/optimus_prime/cg-format/filter/{id}", r -> {
            Map<String, Object> f = r.st.cat.filters.get(r.var(0));
            return f != null ? f : J.of("id", r.var(0), "paramList", new ArrayList<>());
        });
        s.on("GET", "/api/optimus_prime/cg-format-form-sub-param/list/resource", r -> r.st.cat.mapping("resource", r.query.get("resFormatSubId")));
        s.on("GET", "/api/optimus_prime/cg-format-form-sub-param/list/ginseng", r -> r.st.cat.mapping("param", r.query.get("formatSubId")));
        s.on("GET", "/api/easy/report/tpl/{id}", r -> report(r, r.var(0)).get("tpl"));
        s.on("POST", "/api/easy/report/search/{id}", Catalog::reportSearch);
        s.on("GET", "/api/easy/report/view/width/{id}", r -> Raw.text("application/json",
                StubServer.GSON.toJson(J.of("width", J.str(report(r, r.var(0)).get("width"))))));
        s.on("GET", "/api/easy/report/view", Catalog::reportView);
        s.on("POST", "/api/easy/report/combox", Catalog::combox);
    }

    static Object tpl(Req r, String id, String missing) {
        Map<String, Object> t = id == null ? null : r.st.cat.templates.get(id);
        if (t == null) throw new Fail(missing);
        return t;
    }

    List<Object> mapping(String type, String formatSubId) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> a : access) {
            if (a.get("type").equals(type) && J.str(a.get("formatSubId")).equals(formatSubId)) {
                Map<String, Object> c = new LinkedHashMap<>(a);
                c.remove("type");
                c.put("resFormatSubId", formatSubId);
                out.add(c);
            }
        }
        return out;
    }

    static Object useMenus(Req r) {
        Set<String> visible = r.st.cat.visibleEntries(r.session.user);
        List<Object> out = new ArrayList<>();
        for (Object id : J.list(r.session.user.get("useMenus"))) {
            Map<String, Object> e = r.st.cat.entries.get(J.str(id));
            if (e != null && visible.contains(J.str(id))) out.add(r.st.cat.menu(e, null, 1));
        }
        return out;
    }

    /** Pins (addIds) and unpins (removeIds) common menus; only entries the user may open and that may be pinned. */
    static Object batch(Req r) {
        Map<String, Object> user = r.session.user;
        Set<String> visible = r.st.cat.visibleEntries(user);
        List<Object> now = new ArrayList<>(J.list(user.get("useMenus")));
        for (Object id : J.list(r.map().get("addIds"))) {
            Map<String, Object> e = r.st.cat.entries.get(J.str(id));
            if (e == null || !visible.contains(J.str(id))) throw new Fail("菜单不存在或无权限：" + J.str(id));
            if (!J.truthy(e.get("iusual"))) throw new Fail(e.get("title") + "不能设为常用应用");
            if (!now.contains(J.str(id))) now.add(J.str(id));
        }
        for (Object id : J.list(r.map().get("removeIds"))) now.remove(J.str(id));
        user.put("useMenus", now);
        return J.of("count", now.size());
    }

    // ---------------------------------------------------------------- reports

    static Map<String, Object> report(Req r, String tplId) {
        for (Map<String, Object> rep : J.maps(r.st.seed.get("reports"))) {
            if (!J.str(rep.get("tplId")).equals(tplId)) continue;
            List<Object> tpl = new ArrayList<>();
            int i = 0;
            for (Object f : J.list(rep.get("fields"))) {
                List<Object> p = J.list(f);
                String id = tplId + "F" + (++i);
                tpl.add(J.of("id", id, "fieldId", id, "searchType", p.get(0), "field", p.get(1), "fieldName", p.get(2),
                        "defaultValue", p.size() > 3 ? p.get(3) : null, "ishow", true, "status", true));
            }
            Map<String, Object> out = new LinkedHashMap<>(rep);
            out.put("tpl", tpl);
            out.put("width", String.valueOf(J.list(rep.get("columns")).size() * 4));
            return out;
        }
        throw new Fail("报表模板不存在：" + tplId);
    }

    /** Keeps the report's conditions under a new searchId; only the report's own fields may be searched. */
    static Object reportSearch(Req r) {
        Map<String, Object> rep = report(r, r.var(0));
        Set<String> known = new LinkedHashSet<>();
        for (Map<String, Object> f : J.maps(rep.get("tpl"))) known.add(J.str(f.get("field")));
        for (Map<String, Object> c : J.maps(r.map().get("search"))) {
            if (!known.contains(J.str(c.get("key")))) throw new Fail("查询条件无效：" + J.str(c.get("label"), J.str(c.get("key"))));
        }
        String id = UUID.randomUUID().toString().replace("-", "");
        r.st.searches.put(id, J.of("tplId", r.var(0), "search", r.map().get("search"), "org", r.session.org()));
        return id;
    }

    /** The report page: the rows that meet the kept conditions, with totals. */
    static Object reportView(Req r) {
        Map<String, Object> kept = r.st.searches.get(J.str(r.query.get("searchId"), ""));
        if (kept == null || !J.str(kept.get("tplId")).equals(r.query.get("tplId"))) {
            return new Raw(404, "text/html;charset=UTF-8", page("报表", "<p>查询已失效，请重新查询</p>").getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        Map<String, Object> rep = report(r, r.query.get("tplId"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : r.st.rows(J.str(rep.get("table")))) {
            String org = J.str(row.get("pkOrg"), "");
            if ((org.isEmpty() || org.equals(kept.get("org"))) && Store.match(row, kept.get("search"))
                    && Store.match(row, Tables.conditions(J.map(rep.get("where"))))) rows.add(row);
        }
        rows = Store.sort(rows, J.list(J.of("key", J.str(J.list(J.list(rep.get("columns")).get(0)).get(0)).split("\\|")[0], "dir", "asc")));
        StringBuilder h = new StringBuilder("<table><tr>");
        List<String[]> cols = new ArrayList<>();
        for (Object c : J.list(rep.get("columns"))) cols.add(J.str(c).split("\\|"));
        for (String[] c : cols) h.append("<th>").append(esc(c[1])).append("</th>");
        h.append("</tr>");
        double[] sums = new double[cols.size()];
        List<Object> sumKeys = J.list(rep.get("sum"));
        for (Map<String, Object> row : rows) {
            h.append("<tr>");
            for (int i = 0; i < cols.size(); i++) {
                h.append("<td>").append(esc(J.str(row.get(cols.get(i)[0]), ""))).append("</td>");
                sums[i] += J.num(row.get(cols.get(i)[0]));
            }
            h.append("</tr>");
        }
        h.append("<tr class='sum'>");
        for (int i = 0; i < cols.size(); i++) {
            h.append("<td>").append(i == 0 ? "合计（" + rows.size() + "条）" : sumKeys.contains(cols.get(i)[0]) ? J.fmt(sums[i]) : "").append("</td>");
        }
        h.append("</tr></table>");
        return Raw.text("text/html", page(J.str(rep.get("title")), h.toString()));
    }

    /** Values of a report field's column that contain the typed text, at most "size" of them. */
    static Object combox(Req r) {
        Map<String, Object> body = r.map();
        String fieldId = J.str(body.get("tpFiledId"), "");
        String text = J.str(J.map(body.get("searchInfo")).get("title"), "");
        int size = (int) Math.max(1, J.num(J.str(body.get("size"), "10")));
        for (Map<String, Object> rep : J.maps(r.st.seed.get("reports"))) {
            if (!fieldId.startsWith(J.str(rep.get("tplId")) + "F")) continue;
            Map<String, Object> f = J.maps(report(r, J.str(rep.get("tplId"))).get("tpl")).stream()
                    .filter(x -> fieldId.equals(x.get("fieldId"))).findFirst().orElse(null);
            if (f == null) break;
            Set<String> values = new LinkedHashSet<>();
            for (Map<String, Object> row : r.st.scoped(J.str(rep.get("table")), r.session)) {
                String v = J.str(row.get(J.str(f.get("field"))), "");
                if (!v.isEmpty() && v.contains(text) && values.size() < size) values.add(v);
            }
            List<Object> out = new ArrayList<>();
            for (String v : values) out.add(J.of("code", v, "title", v));
            return out;
        }
        throw new Fail("报表字段不存在：" + fieldId);
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'>"
                + "<title>" + esc(title) + "</title><style>body{font-family:sans-serif;font-size:13px;margin:8px}"
                + "table{border-collapse:collapse}td,th{border:1px solid #ccc;padding:4px 6px;white-space:nowrap}"
                + "th{background:#f4f5f7}.sum td{font-weight:bold}</style></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;");
    }
}
