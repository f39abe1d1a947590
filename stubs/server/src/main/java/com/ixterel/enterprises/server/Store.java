/*
 * Part of the stand-in for the company's server (see StubServer): the data kept in memory, loaded
 * from the seed text, and the table engine every list uses: search (eq, ne, like, lk, ge, le, gt,
 * lt, in and nested and/or groups), sort and paging {pn, ps}.
 */
package com.ixterel.enterprises.server;

import com.ixterel.enterprises.server.StubServer.Session;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Store {
    final Map<String, Object> seed;
    final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, Session> refreshTokens = new HashMap<>();
    final List<Tables.Module> modules = new ArrayList<>();
    final Map<String, Map<String, Object>> searches = new HashMap<>();
    final Catalog cat;

    Store(String json) {
        seed = J.map(dates(StubServer.GSON.fromJson(json, Object.class)));
        for (Map.Entry<String, Object> t : J.map(seed.get("tables")).entrySet()) {
            Map<String, Object> def = J.map(t.getValue());
            List<Object> cols = J.list(def.get("cols"));
            List<Map<String, Object>> rows = rows(t.getKey());
            for (Object r : J.list(def.get("rows"))) {
                List<Object> cells = J.list(r);
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 0; i < cols.size(); i++) row.put(J.str(cols.get(i)), i < cells.size() ? J.str(cells.get(i), "") : "");
                rows.add(row);
            }
        }
        for (Map<String, Object> m : J.maps(seed.get("modules"))) modules.add(new Tables.Module(m));
        cat = new Catalog(this);
    }

    private static final java.util.regex.Pattern DAY = java.util.regex.Pattern.compile("@([-+]?\\d+)( \\d\\d:\\d\\d:\\d\\d)?");

    /** Dates in the seed are written relative to today: "@-3 08:30:00" is three days ago at 08:30, "@10" a day. */
    @SuppressWarnings("unchecked")
    private static Object dates(Object o) {
        if (o instanceof String) {
            java.util.regex.Matcher m = DAY.matcher((String) o);
            if (!m.matches()) return o;
            String day = java.time.LocalDate.now().plusDays(Long.parseLong(m.group(1).replace("+", ""))).toString();
            return m.group(2) == null ? day : day + m.group(2);
        }
        if (o instanceof Map) ((Map<String, Object>) o).replaceAll((k, v) -> dates(v));
        if (o instanceof List) ((List<Object>) o).replaceAll(Store::dates);
        return o;
    }

    // ---------------------------------------------------------------- data access

    List<Map<String, Object>> rows(String table) {
        return tables.computeIfAbsent(table, k -> new ArrayList<>());
    }

    Map<String, Object> rowBy(String table, String key, String value) {
        for (Map<String, Object> r : rows(table)) if (value != null && value.equals(J.str(r.get(key)))) return r;
        return null;
    }

    Map<String, Object> row(String table, String id) {
        return rowBy(table, "id", id);
    }

    List<Map<String, Object>> rowsBy(String table, String key, String value) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : rows(table)) if (value != null && value.equals(J.str(r.get(key)))) out.add(r);
        return out;
    }

    /** The next id of a table: one above the largest numeric id so far. */
    String nextId(String table) {
        long max = 1000;
        for (Map<String, Object> r : rows(table)) {
            String id = J.str(r.get("id"));
            if (id != null && id.matches("\\d{1,17}")) max = Math.max(max, Long.parseLong(id));
        }
        return String.valueOf(max + 1);
    }

    /** A new row with id, creation data and the session's company. */
    Map<String, Object> insert(String table, Map<String, Object> values, Session s) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", nextId(table));
        row.put("createDate", StubServer.now());
        if (s != null) {
            row.put("createUserName", J.str(s.user.get("realName")));
            row.put("pkOrg", s.org());
        }
        for (Map.Entry<String, Object> e : values.entrySet()) {
            if (e.getKey().equals("id") || e.getValue() instanceof Map || e.getValue() instanceof List) continue;
            row.put(e.getKey(), J.str(e.getValue(), ""));
        }
        rows(table).add(row);
        return row;
    }

    List<Map<String, Object>> users() {
        return J.maps(seed.get("users"));
    }

    Map<String, Object> user(String key, String value) {
        for (Map<String, Object> u : users()) if (value != null && value.equals(J.str(u.get(key)))) return u;
        return null;
    }

    Map<String, Object> company(String id) {
        for (Map<String, Object> c : J.maps(seed.get("companies"))) if (J.str(c.get("id")).equals(id)) return c;
        return null;
    }

    Tables.Module module(String code) {
        for (Tables.Module m : modules) if (m.code.equals(code)) return m;
        return null;
    }

    /** The module whose path is the longest prefix of the request path. */
    Tables.Module moduleFor(String path) {
        Tables.Module best = null;
        for (Tables.Module m : modules) {
            String base = "/api" + m.url;
            if ((path.equals(base) || path.startsWith(base + "/")) && (best == null || m.url.length() > best.url.length())) best = m;
        }
        return best;
    }

    // ---------------------------------------------------------------- the table engine

    /** Rows of a table visible to the session: those of its current company when rows carry one. */
    List<Map<String, Object>> scoped(String table, Session s) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : rows(table)) {
            String org = J.str(r.get("pkOrg"));
            if (s == null || org == null || org.isEmpty() || org.equals(s.org())) out.add(r);
        }
        return out;
    }

    /** Search, sort and page a table from a list body {search, sort, limit}. */
    Map<String, Object> query(String table, Map<String, Object> body, Session s) {
        List<Map<String, Object>> rows = filter(scoped(table, s), body.get("search"));
        return page(sort(rows, body.get("sort")), body.get("limit"));
    }

    static List<Map<String, Object>> filter(List<Map<String, Object>> rows, Object search) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : rows) if (match(r, search)) out.add(r);
        return out;
    }

    /** Every condition of the list must hold. */
    static boolean match(Map<String, Object> row, Object search) {
        for (Object c : J.list(search)) if (c instanceof Map && !cond(row, J.map(c))) return false;
        return true;
    }

    private static boolean cond(Map<String, Object> row, Map<String, Object> c) {
        if (c.get("search") instanceof List) {
            List<Map<String, Object>> group = J.maps(c.get("search"));
            if (!"or".equalsIgnoreCase(J.str(c.get("conj")))) return match(row, group);
            if (group.isEmpty()) return true;
            for (Map<String, Object> g : group) if (cond(row, g)) return true;
            return false;
        }
        String key = J.str(c.get("key"));
        if (key == null || key.isEmpty()) return true;
        String op = J.str(c.get("op"), "eq").toLowerCase();
        String val = J.str(c.get("val"));
        String have = J.str(row.get(key), "");
        switch (op) {
            case "like":
            case "lk":
                if (val == null || val.isEmpty()) return true;
                for (String v : val.split(",")) if (have.toLowerCase().contains(v.trim().toLowerCase())) return true;
                return false;
            case "ne":
                return !same(have, val);
            case "in":
                return val == null || Arrays.asList(val.split(",")).contains(have);
            case "ge":
                if (val == null || val.isEmpty()) return true;
                // A day-only value starts at that day's first moment.
                if (have.length() == 10 && val.length() > 10) val = val.substring(0, 10);
                return compare(have, val) >= 0;
            case "gt":
                return val == null || val.isEmpty() || compare(have, val) > 0;
            case "le":
                if (val == null || val.isEmpty()) return true;
                // A day given without a time covers the whole day.
                if (val.length() == 10 && have.length() > 10) have = have.substring(0, 10);
                return compare(have, val) <= 0;
            case "lt":
                return val == null || val.isEmpty() || compare(have, val) < 0;
            default:
                return same(have, val == null ? "" : val);
        }
    }

    private static boolean same(String a, String b) {
        if (a.equals(b)) return true;
        if (J.isNum(a) && J.isNum(b)) return J.num(a) == J.num(b);
        return (J.truthy(a) && J.truthy(b)) || (isFalse(a) && isFalse(b));
    }

    private static boolean isFalse(String s) {
        return "0".equals(s) || "false".equals(s);
    }

    /** Numbers compare by value, everything else (dates included) as text. */
    static int compare(String a, String b) {
        if (J.isNum(a) && J.isNum(b)) return Double.compare(J.num(a), J.num(b));
        return a.compareTo(b);
    }

    static List<Map<String, Object>> sort(List<Map<String, Object>> rows, Object sort) {
        List<Map<String, Object>> out = new ArrayList<>(rows);
        List<Map<String, Object>> keys = J.maps(sort);
        if (keys.isEmpty()) {
            out.sort(Comparator.comparing((Map<String, Object> r) -> J.str(r.get("createDate"), "")).reversed());
            return out;
        }
        out.sort((x, y) -> {
            for (Map<String, Object> k : keys) {
                String key = J.str(k.get("key"));
                if (key == null) continue;
                int c = compare(J.str(x.get(key), ""), J.str(y.get(key), ""));
                if (c != 0) return "desc".equalsIgnoreCase(J.str(k.get("dir"))) ? -c : c;
            }
            return 0;
        });
        return out;
    }

    /** One page {limit:{pn,ps}, list} of copies of the rows. */
    static Map<String, Object> page(List<Map<String, Object>> rows, Object limit) {
        Map<String, Object> l = J.map(limit);
        int pn = Math.max(1, (int) J.num(J.str(l.get("pn"), "1")));
        int ps = (int) J.num(J.str(l.get("ps"), "10"));
        if (ps <= 0) ps = rows.size();
        List<Object> list = new ArrayList<>();
        for (int i = (pn - 1) * ps; i < rows.size() && i < pn * ps; i++) list.add(J.copy(rows.get(i)));
        return J.of("limit", J.of("pn", pn, "ps", ps), "list", list);
    }
}
