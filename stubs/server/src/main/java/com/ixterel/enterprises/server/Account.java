/*
 * Part of the stand-in for the company's server (see StubServer): the licence notice, login and
 * token refresh, the current company and switching it, password change, handset and push
 * registration, app versions and their download, messages, to-dos and warnings.
 */
package com.ixterel.enterprises.server;

import com.ixterel.enterprises.server.StubServer.Bare;
import com.ixterel.enterprises.server.StubServer.Fail;
import com.ixterel.enterprises.server.StubServer.Msg;
import com.ixterel.enterprises.server.StubServer.Raw;
import com.ixterel.enterprises.server.StubServer.Req;
import com.ixterel.enterprises.server.StubServer.Session;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Account {
    static final long EXPIRES_IN = 7200;

    private Account() {
    }

    static void register(StubServer s) {
        s.open("GET", "/api/sys-info/getcert", r -> Raw.text("text/plain", licenceNotice(r.st)));
        s.open("POST", "/api/auth/login", Account::login);
        s.open("POST", "/api/auth/refresh", Account::refresh);
        s.on("GET", "/api/sys-user/current-company", r -> new Bare(current(r.st, r.session.user)));
        s.on("POST", "/api/sys-org/my/list", Account::companies);
        s.on("PUT", "/api/sys-user/switch-org/{id}", Account::switchOrg);
        s.on("PUT", "/api/sys-user/{id}/password", Account::password);
        s.on("POST", "/api/material/sys-handset/registHandset", Account::handset);
        s.on("POST", "/api/msg-manage/registration", Account::push);
        s.on("POST", "/api/msg-manage/my/msg", Account::messages);
        s.on("POST", "/api/msg-manage/delete/msg", Account::clearMessages);
        s.on("POST", "/api/sys-app/list", r -> Store.page(Store.sort(Store.filter(r.st.rows("sys_app"), r.map().get("search")),
                J.list(r.map().get("sort")).isEmpty() ? J.list(J.of("key", "createDate", "dir", "desc")) : r.map().get("sort")), r.map().get("limit")));
        s.open("GET", "/api/sys-app/download/{id}", Account::download);
        s.on("GET", "/api/index/getAgency", Account::agency);
        s.on("GET", "/api/index/getWarn", Account::warnings);
    }

    // ---------------------------------------------------------------- licence and login

    /** "" while the licence runs; a notice when it ends within its warning days or has ended. */
    static String licenceNotice(Store st) {
        Map<String, Object> lic = J.map(st.seed.get("licence"));
        if (J.empty(lic.get("expireDate"))) return "";
        LocalDate end = LocalDate.parse(J.str(lic.get("expireDate")));
        long left = ChronoUnit.DAYS.between(LocalDate.now(), end);
        if (left < 0) return "系统授权已于" + end + "到期，请联系管理员续期";
        if (left <= J.num(J.str(lic.get("warnDays"), "30"))) return "系统授权将于" + end + "到期（剩余" + left + "天），请及时续期";
        return "";
    }

    /** The JSON inside "u": two digits, their count, a letter, then Base64 of the JSON. */
    static Map<String, Object> decodeU(Map<String, Object> body) {
        String u = J.str(body.get("u"), "");
        if (u.length() <= 4) throw new Fail("参数错误");
        try {
            String json = new String(Base64.getMimeDecoder().decode(u.substring(4)), StandardCharsets.UTF_8);
            return J.map(StubServer.GSON.fromJson(json, Object.class));
        } catch (RuntimeException e) {
            throw new Fail("参数错误");
        }
    }

    static String urlDecoded(Object o) {
        try {
            return URLDecoder.decode(J.str(o, ""), "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static Object login(Req r) {
        Map<String, Object> cred;
        try {
            cred = decodeU(r.map());
        } catch (Fail f) {
            return new Bare(J.of("msg", f.getMessage()));
        }
        if (!"password".equals(J.str(cred.get("grant_type")))) return new Bare(J.of("msg", "不支持的授权方式"));
        Map<String, Object> user = r.st.user("userCode", J.str(cred.get("username")));
        if (user == null) return new Bare(J.of("msg", "当前用户不存在"));
        if (!J.str(user.get("password"), "").equals(urlDecoded(cred.get("password")))) return new Bare(J.of("msg", "用户名或密码错误"));
        if ("0".equals(J.str(user.get("enabled")))) return new Bare(J.of("msg", "账号已停用，请联系管理员"));
        if (licenceNotice(r.st).contains("已于")) return new Bare(J.of("msg", licenceNotice(r.st)));
        Map<String, Object> handset = r.st.rowBy("sys_handset", "uniCode", J.str(cred.get("uniCode")));
        return new Bare(issue(r.st, user, handset == null ? null : J.str(handset.get("handsetCode"))));
    }

    static Map<String, Object> issue(Store st, Map<String, Object> user, String handsetCode) {
        String token = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        Session s = new Session(user, token, refresh, System.currentTimeMillis() + EXPIRES_IN * 1000);
        st.sessions.put(token, s);
        st.refreshTokens.put(refresh, s);
        return J.of("access_token", token, "token_type", "bearer", "refresh_token", refresh, "expires_in", EXPIRES_IN,
                "handsetCode", handsetCode, "msg", "登录成功");
    }

    /** A new token pair for a refresh token; the old pair stops working. */
    static Object refresh(Req r) {
        Map<String, Object> body = r.map();
        if (!"refresh_token".equals(J.str(body.get("grant_type")))) return new Bare(J.of("msg", "不支持的授权方式"));
        Session old = r.st.refreshTokens.remove(J.str(body.get("refresh_token"), ""));
        if (old == null) return new Bare(J.of("msg", "登录信息失效，请重新登录"));
        r.st.sessions.remove(old.token);
        return new Bare(issue(r.st, old.user, null));
    }

    // ---------------------------------------------------------------- company and user

    static Map<String, Object> current(Store st, Map<String, Object> user) {
        Map<String, Object> org = st.company(J.str(user.get("currentOrg")));
        return J.of("currentOrg", user.get("currentOrg"), "currentOrgName", org == null ? null : org.get("orgName"),
                "user", user.get("id"), "realName", user.get("realName"), "userCode", user.get("userCode"));
    }

    static Object companies(Req r) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Object id : J.list(r.session.user.get("orgs"))) {
            Map<String, Object> c = r.st.company(J.str(id));
            if (c == null) continue;
            Map<String, Object> row = J.copy(c);
            row.put("selected", J.str(id).equals(r.session.org()));
            list.add(row);
        }
        return Store.page(list, r.map().get("limit"));
    }

    static Object switchOrg(Req r) {
        String id = r.var(0);
        if (!J.list(r.session.user.get("orgs")).contains(id) || r.st.company(id) == null) throw new Fail("无权切换到该公司");
        r.session.user.put("currentOrg", id);
        return new Msg("切换成功", null);
    }

    /** The path names the user; "u" carries the old, new and repeated password. */
    static Object password(Req r) {
        if (!r.var(0).equals(r.session.userId())) throw new Fail("只能修改自己的密码");
        Map<String, Object> p = decodeU(r.map());
        String old = urlDecoded(p.get("oldPassWord"));
        String pwd = urlDecoded(p.get("passWord"));
        if (!old.equals(J.str(r.session.user.get("password")))) throw new Fail("原密码错误");
        if (!pwd.equals(urlDecoded(p.get("repeatPassWord")))) throw new Fail("两次输入的新密码不一致");
        if (pwd.length() < 6) throw new Fail("新密码不能少于6位");
        if (pwd.equals(old)) throw new Fail("新密码不能与原密码相同");
        r.session.user.put("password", pwd);
        return new Msg("修改成功", null);
    }

    /** A device gets its handset code once; asking again gives the same code. */
    static Object handset(Req r) {
        String uni = r.s("uniCode");
        if (J.empty(uni)) throw new Fail("设备标识为空");
        Map<String, Object> row = r.st.rowBy("sys_handset", "uniCode", uni);
        if (row == null) {
            row = r.st.insert("sys_handset", J.of("uniCode", uni,
                    "handsetCode", String.format("SC%04d", r.st.rows("sys_handset").size() + 1)), r.session);
        }
        return J.str(row.get("handsetCode"));
    }

    static Object push(Req r) {
        String regisId = r.s("regisId");
        if (J.empty(regisId)) throw new Fail("推送注册号为空");
        Map<String, Object> row = r.st.rowBy("push_reg", "userId", r.session.userId());
        if (row == null) row = r.st.insert("push_reg", J.of("userId", r.session.userId()), r.session);
        row.put("regisId", regisId);
        row.put("updateDate", StubServer.now());
        return new Msg("注册成功", null);
    }

    // ---------------------------------------------------------------- messages

    static Object messages(Req r) {
        List<Map<String, Object>> mine = r.st.rowsBy("msg", "userId", r.session.userId());
        Map<String, Object> body = r.map();
        return Store.page(Store.sort(Store.filter(mine, body.get("search")),
                J.list(body.get("sort")).isEmpty() ? J.list(J.of("key", "createDate", "dir", "desc")) : body.get("sort")), body.get("limit"));
    }

    static Object clearMessages(Req r) {
        List<Map<String, Object>> mine = r.st.rowsBy("msg", "userId", r.session.userId());
        if (mine.isEmpty()) throw new Fail("暂无消息");
        r.st.rows("msg").removeAll(mine);
        return new Msg("已清空" + mine.size() + "条消息", null);
    }

    // ---------------------------------------------------------------- versions

    static Object download(Req r) {
        Map<String, Object> app = r.st.row("sys_app", r.var(0));
        Map<String, Object> file = app == null ? null : r.st.row("sys_file", J.str(app.get("appFileId")));
        if (file == null) return new Raw(404, "text/plain;charset=UTF-8", "文件不存在".getBytes(StandardCharsets.UTF_8));
        return new Raw(200, "application/vnd.android.package-archive", Base64.getMimeDecoder().decode(J.str(file.get("data"), "")));
    }

    // ---------------------------------------------------------------- home: to-dos and warnings

    /** Documents still to audit, of the kinds whose audit list ("<busiType>_CHECK") the user may open. */
    static Object agency(Req r) {
        Set<String> codes = checkCodes(r);
        List<Object> out = new ArrayList<>();
        for (Tables.Module m : r.st.modules) {
            if (m.busiType == null || !codes.contains(m.busiType + "_CHECK")) continue;
            for (Map<String, Object> row : Store.sort(r.st.scoped(m.table, r.session), null)) {
                if (J.truthy(row.get("icheck")) || "0".equals(J.str(row.get("ivalidTmp")))) continue;
                out.add(node(row, J.str(row.get(m.codeField)), m.busiType, "待审核"));
            }
        }
        return out;
    }

    private static Set<String> checkCodes(Req r) {
        Set<String> codes = new java.util.LinkedHashSet<>();
        Set<String> visible = r.st.cat.visibleEntries(r.session.user);
        for (Map.Entry<String, Map<String, Object>> e : r.st.cat.entries.entrySet()) {
            if (visible.contains(e.getKey())) codes.add(J.str(e.getValue().get("menuCode"), ""));
        }
        return codes;
    }

    /** Rows that meet a warning rule of the seed, e.g. a weighing far below its order. */
    static Object warnings(Req r) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> rule : J.maps(r.st.seed.get("warnRules"))) {
            for (Map<String, Object> row : Store.filter(r.st.scoped(J.str(rule.get("table")), r.session), rule.get("search"))) {
                String code = J.str(row.get(J.str(rule.get("code"))), "");
                String info = J.str(rule.get("info"), "");
                for (Map.Entry<String, Object> e : row.entrySet()) info = info.replace("{" + e.getKey() + "}", J.str(e.getValue(), ""));
                out.add(node(row, code, J.str(rule.get("busiType")), info));
            }
        }
        return out;
    }

    static Map<String, Object> node(Map<String, Object> row, String code, String busiType, String info) {
        return J.of("id", row.get("id"), "code", code, "busiType", busiType, "info", info,
                "comName", J.str(row.get("deCompanyName"), J.str(row.get("reCompanyName"), "")),
                "invName", J.str(row.get("invName"), ""), "createDate", row.get("createDate"));
    }
}
