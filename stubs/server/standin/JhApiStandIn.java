// Stand-in for the bus company's API: ApiClient.API_URL (https://203.0.113.10:8889/jhgj/, the paths of ApiService) and
// JhUrl's customised-bus order URLs (/jhdzgj/). It keeps users, SMS codes, tokens, QR accounts, top-up and customised-bus
// orders, transactions, messages, complaints, followed lines, notices, news and pictures in memory, starting from
// jh_api.json (money in fen; times as days before now; "repeat": n makes n rows, "#" numbering them), and answers each
// call from that state as {"success","message","data"}. The pictures and QR codes it hands out are plain PNGs it serves.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class JhApiStandIn {
    public static final String HOST = "203.0.113.10:8889";
    public static final String EXPIRED = "Access Token 已经过期，请重新登录";
    private static final String BASE = "https://" + HOST;
    private static final long DAY = 24 * 3600 * 1000L;

    private final JSONObject data;
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Set<String> expired = new HashSet<>();
    private final Random random = new Random();
    private int seq = 1000;

    private static class Fail extends Exception {
        Fail(String message) {
            super(message);
        }
    }

    private JhApiStandIn(JSONObject data) throws Exception {
        this.data = data;
        long now = System.currentTimeMillis();
        for (String name : new String[]{"transactions", "messages", "complaints", "follows", "notices", "news"}) {
            JSONArray source = data.getJSONArray(name), rows = new JSONArray();
            for (int i = 0; i < source.length(); i++) {
                for (int n = 1; n <= source.getJSONObject(i).optInt("repeat", 1); n++) {
                    JSONObject row = new JSONObject(source.getJSONObject(i).toString().replace("#", String.valueOf(n)));
                    row.put("thisId", String.valueOf(++seq));
                    JSONArray keys = row.names();
                    for (int k = 0; k < keys.length(); k++) {
                        String key = keys.getString(k);
                        if (key.endsWith("aysAgo")) {
                            row.put(key.equals("daysAgo") ? "createTime" : key.replace("DaysAgo", "Time"),
                                    now - (long) ((row.getDouble(key) + n * 0.01) * DAY));
                        }
                    }
                    rows.put(row);
                }
            }
            data.put(name, rows);
        }
        data.put("orders", new JSONArray());
    }

    /** Serves the bus company's host on the given server, from a fresh copy of the data file. */
    public static JhApiStandIn install(StandInServer server) throws Exception {
        File file = new File("stubs/server/standin/jh_api.json");
        final JhApiStandIn api = new JhApiStandIn(new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
        server.route(HOST, new StandInServer.Handler() {
            @Override
            public StandInServer.Response handle(StandInServer.Request request) throws Exception {
                return api.handle(request);
            }
        });
        return api;
    }

    /** The last SMS code sent to a phone and not yet used, or null. */
    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    /** Calls with this token are answered EXPIRED from now on. */
    public synchronized void expireToken(String token) {
        expired.add(token);
    }

    /** Expires every token handed out so far. */
    public synchronized void expireTokens() {
        expired.addAll(tokens.keySet());
    }

    /** A QR account's balance plus fee balance in yuan ("26.50"), as the wallet shows it; null for no such account. */
    public synchronized String balance(String accountNo) throws Exception {
        JSONObject account = find("accounts", "AccountNO", accountNo);
        return account == null ? null : yuan(account.getLong("balance") + account.getLong("fee"));
    }

    private synchronized StandInServer.Response handle(StandInServer.Request r) throws Exception {
        String path = r.path;
        if (path.startsWith("/jhgj/pic/") || path.startsWith("/jhgj/qrcode/")) {
            String colour = data.getJSONObject("pictures").optString(path.startsWith("/jhgj/qrcode/") ? "qrcode"
                    : path.substring(10, path.length() - 4), null);
            return colour == null ? null : new StandInServer.Response(200, "image/png", AdStandIn.png(Integer.parseInt(colour, 16)));
        } else if (path.equals("/jhgj/notice/toDetail")) {
            JSONObject notice = notice(r.param("id"));
            return notice == null ? null : new StandInServer.Response(200, "text/html; charset=utf-8", ("<html><body><h2>"
                    + notice.getString("title") + "</h2>" + notice.getString("content") + "</body></html>").getBytes(StandardCharsets.UTF_8));
        }
        try {
            return call(path, r);
        } catch (Fail fail) {
            return answer(false, fail.getMessage(), null);
        }
    }

    private StandInServer.Response call(String path, StandInServer.Request r) throws Exception {
        boolean sanlian = path.startsWith("/jhgj/sanlian/");
        switch (path) {
            case "/jhgj/app/getBannerPic":
                return ok(BASE + "/jhgj/pic/splash.png?width=" + r.param("width") + "&height=" + r.param("height"));
            case "/jhgj/app/getHomePic": {
                JSONArray names = data.getJSONArray("homePics"), pics = new JSONArray();
                for (int i = 0; i < names.length(); i++) {
                    pics.put(new JSONObject().put("picPath", BASE + "/jhgj/pic/" + names.getString(i) + ".png"));
                }
                return ok(pics);
            }
            case "/jhgj/app/getAboutUs":
                return ok(data.getString("aboutUs"));
            case "/jhgj/notice/getNewNoticeList":
                return ok(new JSONArray(newest("notices", null, null)));
            case "/jhgj/notice/getNews":
                return ok(new JSONArray(newest("news", null, null)));
            case "/jhgj/notice/getNoticeDetail":
                if (notice(r.param("id")) == null) {
                    throw new Fail("公告不存在");
                }
                return ok(BASE + "/jhgj/notice/toDetail?id=" + r.param("id"));
            case "/jhgj/message/getMessageList":
                return ok(page(r, mine(r, "messages"), "pageNum", "pageSize", "msgs", "totalPage"));
            case "/jhgj/message/getMessageById":
                return ok(item(mine(r, "messages"), r.param("id"), "消息不存在"));
            case "/jhgj/complain/getComplainList":
                return ok(page(r, mine(r, "complaints"), "pageNum", "pageSize", "complains", "totalPage"));
            case "/jhgj/complain/getComplainById":
                return ok(item(mine(r, "complaints"), r.param("id"), "投诉不存在"));
            case "/jhgj/complain/submitComplain": {
                JSONObject user = user(r);
                String content = need(r, "complain_content", "请输入投诉内容"), happen = need(r, "happentime", "请选择发生时间");
                String person = need(r, "complain_person", "请输入投诉人"), tel = need(r, "tel", "请输入联系电话");
                long happenTime;
                try {
                    happenTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(happen).getTime();
                } catch (ParseException e) {
                    throw new Fail("发生时间格式不正确");
                }
                data.getJSONArray("complaints").put(new JSONObject().put("UID", user.getString("userNo")).put("thisId", String.valueOf(++seq))
                        .put("content", content).put("person", person).put("tel", tel).put("happenTime", happenTime)
                        .put("createTime", System.currentTimeMillis()));
                return answer(true, "投诉提交成功", null);
            }
            case "/jhgj/careLine/getCareLinesList":
                return ok(page(r, mine(r, "follows"), "pageNum", "pageSize", "follows", "totalPage"));
            case "/jhgj/careLine/noCareLine": {
                String userNo = user(r).getString("userNo");
                JSONArray follows = data.getJSONArray("follows");
                for (int i = 0; i < follows.length(); i++) {
                    JSONObject follow = follows.getJSONObject(i);
                    if (follow.getString("UID").equals(userNo) && follow.getString("lineId").equals(r.param("lineId"))) {
                        follows.remove(i);
                        return answer(true, "已取消关注", null);
                    }
                }
                throw new Fail("未关注该线路");
            }
            case "/jhgj/card/getBalance": {
                JSONObject account = account(r, "cardNo");
                return ok(yuan(account.getLong("balance") + account.getLong("fee")));
            }
            case "/jhgj/card/getTransactionRecord":
                return ok(page(r, txns(account(r, "cardNo"), 0, r), "pageNum", "pageSize", "Transactions", "TotalPage"));
            case "/jhgj/sanlian/postTxnQuery":
            case "/jhgj/sanlian/postRefundQuery": {
                int type = path.endsWith("RefundQuery") ? 3 : "1".equals(r.param("TxnTypeCode")) ? 1 : "2".equals(r.param("TxnTypeCode")) ? 2 : 0;
                if (type == 0) {
                    throw new Fail("交易类型不正确");
                }
                return ok(page(r, txns(account(r, "AccountNO"), type, r), "PageIndex", "PageSize", "Transactions", "TotalPage"));
            }
            case "/jhgj/user/sendCode":
            case "/jhgj/sanlian/sendVerifyCode":
                codes.put(phone(r.param(sanlian ? "MobilePhone" : "phone")), String.format("%06d", random.nextInt(1000000)));
                return answer(true, "验证码已发送", null);
            case "/jhgj/user/register": {
                String phone = phone(r.param("mobilePhone"));
                if (find("users", "phone", phone) != null) {
                    throw new Fail("该手机号已注册");
                }
                String password = need(r, "password", "请输入密码");
                verify(phone, r.param("dx_code"));
                int userNo = 0;
                for (JSONObject user : newest("users", null, null)) {
                    userNo = Math.max(userNo, user.getInt("userNo"));
                }
                data.getJSONArray("users").put(new JSONObject().put("phone", phone).put("password", password)
                        .put("userNo", String.valueOf(++userNo)).put("userName", phone).put("sex", 0));
                return answer(true, "注册成功", userNo);
            }
            case "/jhgj/sanlian/getToken": {
                JSONObject user = find("users", "phone", String.valueOf(r.param("username")).replaceFirst("^MOBILE\\.", ""));
                if (user == null || !user.getString("password").equals(r.param("password"))) {
                    throw new Fail("用户名或密码错误");
                }
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, user.getString("userNo"));
                return answer(true, "登录成功", new JSONObject().put("Token", token).put("UID", user.getString("userNo")));
            }
            case "/jhgj/sanlian/postResetPassword":
            case "/jhgj/user/retrievePassword": {
                JSONObject user = find("users", "phone", r.param(sanlian ? "MobilePhone" : "tel"));
                if (user == null) {
                    throw new Fail("该手机号未注册");
                }
                String password = need(r, sanlian ? "NewPassword" : "password", "请输入新密码");
                verify(user.getString("phone"), r.param(sanlian ? "dx_code" : "code"));
                user.put("password", password);
                return answer(true, "密码重置成功", null);
            }
            case "/jhgj/sanlian/postChangePassword":
            case "/jhgj/user/editPassword": {
                JSONObject user = user(r);
                if (!user.getString("password").equals(r.param(sanlian ? "OldPassword" : "oldPassword"))) {
                    throw new Fail("原密码错误");
                }
                user.put("password", need(r, sanlian ? "NewPassword" : "newPassword", "请输入新密码"));
                return answer(true, "密码修改成功", null);
            }
            case "/jhgj/user/bindPhone": {
                JSONObject user = user(r);
                String phone = phone(r.param("newTel"));
                if (find("users", "phone", phone) != null) {
                    throw new Fail("该手机号已被绑定");
                }
                verify(phone, r.param("code"));
                user.put("phone", phone);
                return answer(true, "绑定成功", null);
            }
            case "/jhgj/user/getUserMessage": {
                JSONObject user = user(r);
                return ok(new JSONObject().put("userNo", user.getString("userNo")).put("userName", user.getString("userName"))
                        .put("tel", user.getString("phone")).put("sex", user.getInt("sex")));
            }
            case "/jhgj/user/realNameAuth":
                user(r).put("realName", need(r, "realName", "请输入真实姓名")).put("idCard", need(r, "idCard", "请输入身份证号"));
                return answer(true, "认证成功", null);
            case "/jhgj/user/updateUserMessage": {
                JSONObject user = user(r).putOpt("userName", r.param("userName"));
                user.put("sex", intParam(r.param("sex"), user.getInt("sex")));
                return answer(true, "修改成功", null);
            }
            case "/jhgj/user/uploadUserHeadPic":
                user(r).put("headPicBytes", r.body.length);
                return answer(true, "上传成功", null);
            case "/jhgj/user/getQrcode": {
                JSONObject account = find("accounts", "UID", user(r).getString("userNo"));
                if (account == null) {
                    throw new Fail("未开通二维码账户");
                }
                return ok(qrcode(account));
            }
            case "/jhgj/sanlian/postAccountDebit":
                return ok(qrcode(account(r, "AccountNO")));
            case "/jhgj/sanlian/getAccountList": {
                JSONArray list = new JSONArray();
                for (JSONObject account : newest("accounts", "UID", user(r).getString("userNo"))) {
                    list.put(new JSONObject().put("AccountNO", account.getString("AccountNO")).put("MobilePhone", account.getString("MobilePhone")));
                }
                return ok(list);
            }
            case "/jhgj/sanlian/postAccountApply": {
                JSONObject user = user(r);
                if (find("accounts", "UID", user.getString("userNo")) != null) {
                    throw new Fail("已开通二维码账户");
                }
                String phone = phone(r.param("MobilePhone"));
                verify(phone, r.param("VerifyCode"));
                user.putOpt("realName", r.param("RealName")).putOpt("idCard", r.param("IDCardNo"));
                JSONArray accounts = data.getJSONArray("accounts");
                String accountNo = String.format("0517%08d", accounts.length() + 1);
                accounts.put(new JSONObject().put("AccountNO", accountNo).put("UID", user.getString("userNo"))
                        .put("MobilePhone", phone).put("balance", 0).put("fee", 0));
                return answer(true, "开通成功", accountNo);
            }
            case "/jhgj/sanlian/getAccountInfo": {
                JSONObject account = account(r, "AccountNO");
                return ok(new JSONObject().put("AccountNO", account.getString("AccountNO"))
                        .put("Balance", account.getLong("balance") / 100.0).put("FeeBalance", account.getLong("fee") / 100.0));
            }
            case "/jhgj/sanlian/postAccountTopup": {
                JSONObject account = account(r, "AccountNO");
                long amount = cents(r.param("Amount"));
                String method = r.param("PayMethodId");
                if (!"0".equals(method) && !"1".equals(method)) {
                    throw new Fail("不支持的支付方式");
                }
                String orderNo = "CZ" + System.currentTimeMillis() + (++seq);
                data.getJSONArray("orders").put(new JSONObject().put("orderNO", orderNo)
                        .put("AccountNO", account.getString("AccountNO")).put("amount", amount).put("status", "unpaid"));
                JSONObject pay = new JSONObject().put("OrderNO", orderNo);
                if ("1".equals(method)) {
                    pay.put("Package", alipayOrder(orderNo, amount));
                } else {
                    JSONObject wx = wechatOrder();
                    pay.put("MchId", wx.get("partnerId")).put("PrepayId", wx.get("prepayId")).put("NonceStr", wx.get("nonceStr"))
                            .put("TimeStamp", wx.get("timestamp")).put("Package", wx.get("pkg")).put("PaySign", wx.get("sign"));
                }
                return answer(true, "下单成功", pay);
            }
            case "/jhgj/sanlian/payCallBack": {
                JSONObject account = account(r, "AccountNO");
                JSONObject order = find("orders", "orderNO", r.param("orderNO"));
                if (order == null || !account.getString("AccountNO").equals(order.optString("AccountNO"))) {
                    throw new Fail("订单不存在");
                } else if (!"unpaid".equals(order.getString("status"))) {
                    throw new Fail("订单已处理");
                }
                boolean paid = "1".equals(r.param("PayResult"));
                order.put("status", paid ? "paid" : "failed");
                if (paid) {
                    account.put("balance", account.getLong("balance") + order.getLong("amount"));
                    addTxn(account, 1, order.getLong("amount"));
                }
                return answer(true, paid ? "充值成功" : "支付未完成", null);
            }
            case "/jhgj/sanlian/postRefund": {
                JSONObject account = account(r, "AccountNO");
                long balance = account.getLong("balance");
                long amount = r.param("Amount") == null ? balance : cents(r.param("Amount"));
                if (amount <= 0 || amount > balance) {
                    throw new Fail("可退余额不足");
                }
                account.put("balance", balance - amount);
                addTxn(account, 3, amount);
                return answer(true, "退款成功", yuan(amount));
            }
            case "/jhdzgj/wechatpay/unifiedorder":
            case "/jhdzgj/alipay/aliorder":
            case "/jhgj/pay/wechatOrder":
            case "/jhgj/pay/alipayOrder": {
                JSONObject user = user(r);
                String tradeNo = need(r, "outTradeNo", "订单号不能为空");
                long amount = cents(r.param("amount"));
                data.getJSONArray("orders").put(new JSONObject().put("orderNO", tradeNo).put("UID", user.getString("userNo"))
                        .put("amount", amount).put("status", "unpaid"));
                return answer(true, "下单成功", path.contains("ali") ? new JSONObject().put("orderStr", alipayOrder(tradeNo, amount)) : wechatOrder());
            }
            case "/jhgj/pay/wechatRefund":
            case "/jhgj/pay/alipayRefund": {
                JSONObject order = find("orders", "orderNO", r.param("outTradeNo"));
                if (order == null || !user(r).getString("userNo").equals(order.optString("UID"))) {
                    throw new Fail("订单不存在");
                }
                order.put("status", "refunded");
                return answer(true, "退款申请已提交", null);
            }
            default:
                return null;
        }
    }

    /** The user of the request's token; an expired token gets EXPIRED, a missing or unknown one asks to log in. */
    private JSONObject user(StandInServer.Request r) throws Exception {
        String token = r.param("token");
        if (expired.contains(token)) {
            throw new Fail(EXPIRED);
        }
        JSONObject user = find("users", "userNo", tokens.get(token));
        if (user == null) {
            throw new Fail("Access Token 无效，请先登录");
        }
        return user;
    }

    /** The token user's QR account named by the given parameter. */
    private JSONObject account(StandInServer.Request r, String key) throws Exception {
        JSONObject user = user(r), account = find("accounts", "AccountNO", r.param(key));
        if (account == null || !account.getString("UID").equals(user.getString("userNo"))) {
            throw new Fail("账户不存在");
        }
        return account;
    }

    /** A fresh ride code for the account, as the URL of its picture; refused below one fare. */
    private String qrcode(JSONObject account) throws Exception {
        if (account.getLong("balance") + account.getLong("fee") < data.getLong("fare")) {
            throw new Fail("余额不足，请先充值");
        }
        String code = account.getString("AccountNO") + Long.toString(System.currentTimeMillis(), 36) + random.nextInt(10);
        account.put("qrcode", code);
        return BASE + "/jhgj/qrcode/" + code + ".png";
    }

    private void addTxn(JSONObject account, int type, long amount) throws Exception {
        data.getJSONArray("transactions").put(new JSONObject().put("AccountNO", account.getString("AccountNO")).put("type", type)
                .put("amount", amount).put("thisId", String.valueOf(++seq)).put("createTime", System.currentTimeMillis()));
    }

    /**
     * The account's records of a type (0 any; 1 recharge, 2 QR ride, 3 refund), newest first, in the request's
     * [StartDate, EndDate) window; each with the balance after it, worked back from the present balance.
     */
    private List<JSONObject> txns(JSONObject account, int type, StandInServer.Request r) throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd"), time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long from = r.param("StartDate") == null ? Long.MIN_VALUE : day.parse(r.param("StartDate")).getTime();
        long to = r.param("EndDate") == null ? Long.MAX_VALUE : day.parse(r.param("EndDate")).getTime();
        long balance = account.getLong("balance");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject txn : newest("transactions", "AccountNO", account.getString("AccountNO"))) {
            long at = txn.getLong("createTime");
            if ((type == 0 || txn.getInt("type") == type) && at >= from && at < to) {
                found.add(new JSONObject().put("TxnTypeCode", txn.getInt("type")).put("TxnDateTime", time.format(new Date(at)))
                        .put("TxnAmount", yuan(txn.getLong("amount"))).put("TotalBalance", balance / 100.0)
                        .put("UndoDateTime", txn.has("undoTime") ? time.format(new Date(txn.getLong("undoTime"))) : ""));
            }
            if (!txn.has("undoTime")) {
                balance -= txn.getInt("type") == 1 ? txn.getLong("amount") : -txn.getLong("amount");
            }
        }
        return found;
    }

    private JSONObject wechatOrder() throws Exception {
        JSONObject wechat = data.getJSONObject("wechat");
        String prepayId = "wx" + UUID.randomUUID().toString().replace("-", ""), nonce = Long.toHexString(random.nextLong());
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        // WeChat Pay's app signature is MD5 over these sorted fields followed by &key= and the
        // merchant's API key, in upper-case hex. This stub hashes the fields with no key.
        String sign = md5("appid=" + wechat.getString("appId") + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid="
                + wechat.getString("mchId") + "&prepayid=" + prepayId + "&timestamp=" + time);
        return new JSONObject().put("appId", wechat.getString("appId")).put("partnerId", wechat.getString("mchId"))
                .put("prepayId", prepayId).put("nonceStr", nonce).put("timestamp", time).put("pkg", "Sign=WXPay").put("sign", sign);
    }

    private String alipayOrder(String tradeNo, long amount) throws Exception {
        // Alipay's app pay string also carries timestamp and version, and puts out_trade_no and
        // total_amount inside a biz_content JSON field rather than at the top level as here.
        String order = "app_id=" + data.getString("alipayAppId") + "&method=alipay.trade.app.pay&charset=utf-8&out_trade_no="
                + tradeNo + "&total_amount=" + yuan(amount);
        // In Alipay, RSA2 names a Base64 RSA signature over SHA-256. This stub puts an MD5 hex
        // digest of the string in sign instead.
        return order + "&sign_type=RSA2&sign=" + md5(order);
    }

    private JSONObject notice(String id) throws Exception {
        JSONObject notice = find("notices", "thisId", id);
        return notice != null ? notice : find("news", "thisId", id);
    }

    /** The rows of a list whose key has the value (all rows for a null key), newest first. */
    private List<JSONObject> newest(String list, String key, String value) throws Exception {
        JSONArray rows = data.getJSONArray(list);
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            if (key == null || rows.getJSONObject(i).optString(key).equals(value)) {
                found.add(rows.getJSONObject(i));
            }
        }
        Collections.sort(found, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.optLong("createTime"), a.optLong("createTime"));
            }
        });
        return found;
    }

    private JSONObject find(String list, String key, String value) throws Exception {
        List<JSONObject> found = newest(list, key, value);
        return found.isEmpty() ? null : found.get(0);
    }

    private List<JSONObject> mine(StandInServer.Request r, String list) throws Exception {
        return newest(list, "UID", user(r).getString("userNo"));
    }

    private static JSONObject item(List<JSONObject> rows, String id, String missing) throws Fail {
        for (JSONObject row : rows) {
            if (row.optString("thisId").equals(id)) {
                return row;
            }
        }
        throw new Fail(missing);
    }

    private static JSONObject page(StandInServer.Request r, List<JSONObject> rows, String numKey, String sizeKey,
                                   String listKey, String totalKey) throws Exception {
        int size = Math.max(1, intParam(r.param(sizeKey), 20)), from = (Math.max(1, intParam(r.param(numKey), 1)) - 1) * size;
        return new JSONObject().put(listKey, new JSONArray(rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size()))))
                .put(totalKey, (rows.size() + size - 1) / size);
    }

    private void verify(String phone, String code) throws Fail {
        if (code == null || !code.equals(codes.get(phone))) {
            throw new Fail("验证码错误");
        }
        codes.remove(phone);
    }

    private static String phone(String phone) throws Fail {
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw new Fail("请输入正确的手机号");
        }
        return phone;
    }

    private static String need(StandInServer.Request r, String key, String missing) throws Fail {
        String value = r.param(key);
        if (value == null || value.trim().isEmpty()) {
            throw new Fail(missing);
        }
        return value;
    }

    private static int intParam(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static long cents(String yuan) throws Fail {
        try {
            long cents = Math.round(Double.parseDouble(yuan) * 100);
            if (cents > 0) {
                return cents;
            }
        } catch (RuntimeException e) {
            // refused below
        }
        throw new Fail("金额不正确");
    }

    private static String yuan(long cents) {
        return String.format(Locale.US, "%.2f", cents / 100.0);
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    private static StandInServer.Response ok(Object data) throws Exception {
        return answer(true, "请求成功", data);
    }

    private static StandInServer.Response answer(boolean success, String message, Object data) throws Exception {
        return StandInServer.Response.json(new JSONObject().put("success", success).put("message", message).put("data", data).toString());
    }
}
