package stub.wallet;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import framework.threeDes.ThreeDesUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the wallet gateway http://203.0.113.10:8756/ass/TransEntry2 (framework.znet): one POST endpoint with the
 * form fields cmdId, merId and reqData (Base64 of the 3DES of a flat JSON, with the key of framework.threeDes.ThreeDesUtil),
 * answering plain JSON whose values are strings. transStat: S done, F refused (respMsg says why), T wrong trade password,
 * P withdrawal in process, N pay code not paid yet, A unknown token, E unreadable request.
 * State lives in memory, seeded from stubs/server/data/wallet.json (or -Dlido.walletData); each user's history is replayed
 * at start. SMS codes are printed and kept for sms(phone). A merchant takes payment on a user's pay code through
 * payByCode(...) or the console line "pay <付款码> <金额> [商户号]".
 */
public class WalletGateway {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final Type STRINGS = new TypeToken<Map<String, String>>() {}.getType();
    static final String WALLET = "WALLET";
    static final int PAGE = 20;
    static final BigDecimal CARD_LIMIT = new BigDecimal("50000.00");
    static final Map<String, String> STAT = Map.of("S", "交易成功", "I", "待付款", "C", "交易关闭", "F", "交易失败", "P", "处理中");

    /** A refused request: transStat and respMsg. */
    static class No extends RuntimeException {
        final String stat;

        No(String stat, String msg) {
            super(msg);
            this.stat = stat;
        }
    }

    static No no(String msg) {
        return new No("F", msg);
    }

    static class User {
        String phone, custId, name, certId, transPwd, token, scpCode, scpPayId = WALLET;
        long scpTime;
        boolean pwdChecked;
        BigDecimal bal = BigDecimal.ZERO.setScale(2);
        final List<Map<String, String>> cards = new ArrayList<>(), trans = new ArrayList<>(), recodes = new ArrayList<>(), dis = new ArrayList<>();
        Map<String, String> scpResult;
    }

    final JsonObject db;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    /** "phone/purpose" -> SMS code; lastSms: receiving phone -> last code sent. */
    final Map<String, String> codes = new HashMap<>(), lastSms = new HashMap<>();
    /** smsSeq -> a card binding or card payment waiting for its SMS code. */
    final Map<String, Map<String, String>> pendings = new HashMap<>();
    private final Random random = new Random();
    private int seq;
    private Date clock;
    private HttpServer http;

    public WalletGateway() throws IOException {
        String data = System.getProperty("lido.walletData", "stubs/server/data/wallet.json");
        db = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(data)), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : db.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.phone = str(o, "usrMp");
            u.custId = o.has("custId") ? str(o, "custId") : "6100" + u.phone;
            u.name = str(o, "usrName");
            u.certId = str(o, "certId");
            u.transPwd = str(o, "transPwd");
            users.put(u.phone, u);
            if (o.has("cards")) o.getAsJsonArray("cards").forEach(c -> addCard(u, GSON.fromJson(c, STRINGS), str(c.getAsJsonObject(), "payId")));
            if (o.has("history")) for (JsonElement h : o.getAsJsonArray("history")) replay(u, h.getAsJsonObject());
        }
        clock = null;
    }

    private void replay(User u, JsonObject h) {
        try {
            clock = new SimpleDateFormat("yyyyMMddHHmmss").parse(str(h, "time"));
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
        BigDecimal amt = amount(str(h, "amt"));
        String ordId = orderId(u);
        switch (str(h, "op")) {
        case "recharge":
            trans(u, "06", "账户充值", amt, ordId, payMethod(card(u, str(h, "payId"))), "S");
            credit(u, amt, "账户充值");
            break;
        case "withdraw":
            withdraw(u, card(u, str(h, "payId")), amt, ordId);
            break;
        case "scanPay":
            scanPay(u, merchant("merId", str(h, "merId")), str(h, "payId"), amt, ordId, "扫码付款");
            break;
        default:
            throw new IllegalArgumentException("unknown history op " + h);
        }
    }

    public static WalletGateway start(int port) throws IOException {
        WalletGateway g = new WalletGateway();
        g.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        g.http.createContext("/", g::handle);
        g.http.start();
        return g;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The last SMS code sent to this phone. */
    public synchronized String sms(String phone) {
        return lastSms.get(phone);
    }

    /** Forgets the user's token: the next request with it is answered with transStat A. */
    public synchronized void expireToken(String phone) {
        User u = users.get(phone);
        if (u != null && u.token != null) tokens.remove(u.token);
        if (u != null) u.token = null;
    }

    /**
     * A merchant (merId, or the first merchant when null) takes payment of amount on a user's current pay code. The result
     * is what the user's pay code screen receives next; a code is valid for 120 s and pays once.
     */
    public synchronized Map<String, String> payByCode(String transCode, String amount, String merId) {
        User u = users.values().stream().filter(x -> transCode.equals(x.scpCode)).findFirst().orElse(null);
        if (u == null || now().getTime() - u.scpTime > 120_000) throw new IllegalArgumentException("付款码无效或已过期");
        JsonObject m = merId == null ? db.getAsJsonArray("merchants").get(0).getAsJsonObject() : merchant("merId", merId);
        BigDecimal total = amount(amount), sub = subsidy(m, total);
        Map<String, String> method = scpMethod(u), log = strs("oppSide", WALLET.equals(method.get("payId")) ? "账户余额" : method.get("payMethod"),
                "tradeDesc", "付款码付款-" + str(m, "name"));
        u.scpCode = null;
        try {
            Map<String, String> t = scanPay(u, m, method.get("payId"), total, str(m, "merId") + stamp("yyyyMMddHHmmssSSS"), "付款码付款");
            log.putAll(strs("transAmt", t.get("transAmt"), "transStat", "S", "transStatDesc", STAT.get("S"), "disAmt", t.getOrDefault("disAmt", ""),
                    "transDate", t.get("acctDate"), "transSeqId", t.get("sysSeqId")));
        } catch (No e) {
            log.putAll(strs("transAmt", money(total.subtract(sub)), "transStat", "F", "transStatDesc", e.getMessage()));
        }
        log.putAll(strs("advName", sub.signum() > 0 ? str(m, "advName") : "", "subsidyAmt", sub.signum() > 0 ? money(sub) : "",
                "advImageUrl2", "", "advImageHref2", ""));
        u.scpResult = log;
        System.out.println("付款码 " + transCode + " 收款 " + amount + " -> " + log.get("transStat") + " " + log.get("transStatDesc"));
        return log;
    }

    // ---- the cmds

    Map<String, Object> answer(String cmd, Map<String, String> q) {
        if ("queryIndexThreeDes".equals(cmd)) return queryIndex(q);
        User u = users.get(tokens.get(q.get("token")));
        if (u == null) throw new No("A", "登录已失效，请重新打开钱包");
        switch (cmd) {
        case "idCheckThreeDes": return idCheck(u, q);
        case "checkStatAndCodeThreeDes":
            if (u.name == null) throw no("请先实名认证");
            sendSms(u, u.phone, "set");
            return ok("短信验证码已发送");
        case "setTransPwdThreeDes":
            u.transPwd = newPwd(u, q, "set");
            return ok("交易密码设置成功");
        case "checkBindCardThreeDes": {
            Map<String, String> card = card(u, s(q, "payId"));
            if (!s(q, "cardName").trim().equals(u.name) || !s(q, "certId").equalsIgnoreCase(u.certId)) throw no("持卡人姓名或身份证号不符");
            sendSms(u, card.get("bankPhone"), "forget");
            return ok("短信验证码已发送至银行预留手机");
        }
        case "forgetTransPwdThreeDes":
            u.transPwd = newPwd(u, q, "forget");
            return ok("交易密码已重置");
        case "checkTransPwdThreeDes":
            checkPwd(u, q);
            u.pwdChecked = true;
            return ok("交易密码正确");
        case "queryBindCardThreeDes": {
            List<Map<String, String>> list = new ArrayList<>();
            if ("Y".equals(q.get("isAcctBalPay"))) list.add(walletRow(u));
            for (Map<String, String> c : u.cards) if (s(q, "cardType").isEmpty() || s(q, "cardType").equals(c.get("cardType"))) list.add(row(c));
            return ok("查询成功", "queryBindCardResults", list);
        }
        case "queryNewBindCardThreeDes": {
            List<Map<String, String>> list = new ArrayList<>();
            if (!"06".equals(q.get("transType"))) list.add(walletRow(u));
            for (Map<String, String> c : u.cards) list.add(row(c));
            return ok("查询成功", "queryBindCardResults", list);
        }
        case "deleteCardBinSecurity": {
            if (!u.pwdChecked) throw no("请先验证交易密码");
            Map<String, String> card = card(u, s(q, "payId"));
            u.cards.remove(card);
            u.pwdChecked = false;
            if (card.get("payId").equals(u.scpPayId)) u.scpPayId = WALLET;
            return ok("解绑成功");
        }
        case "queryCardBinThreeDes": {
            JsonObject bin = bin(s(q, "cardId"));
            return ok("查询成功", "bankName", bankName(str(bin, "bankId")), "cardType", str(bin, "cardType"), "bankId", str(bin, "bankId"));
        }
        case "checkCardIsBindThreeDes": return checkCardIsBind(u, q);
        case "bindCardThreeDes": {
            Map<String, String> p = pending(u, "bind", q);
            if (!p.get("cardId").equals(s(q, "cardId"))) throw no("请重新获取验证码");
            useSms(u, "bind:" + p.get("smsSeq"), q.get("authCode"));
            pendings.remove(p.get("smsSeq"));
            addCard(u, p, "P" + next());
            return ok("绑卡成功");
        }
        case "queryPayMethodThreeDes": return queryPayMethod(u, q);
        case "queryIsNeedReBindCardThreeDes": return queryIsNeedReBind(u, q);
        case "acctSaveThreeDes": return acctSave(u, q);
        case "repeatTransThreeDes": {
            checkPwd(u, q);
            Map<String, String> t = u.trans.stream().filter(x -> s(q, "ordId").equals(x.get("ordId")) && "I".equals(x.get("transStat")))
                    .findFirst().orElseThrow(() -> no("订单不存在或已支付"));
            t.put("payMethod", payMethod(card(u, s(q, "payId"))));
            t.put("transStat", "S");
            credit(u, new BigDecimal(t.get("transAmt")), "账户充值");
            return ok("支付成功");
        }
        case "queryForAcctCashThreeDes": {
            Map<String, Object> r = ok("查询成功", "avlBal", money(u.bal), "haveCard", "N");
            u.cards.stream().filter(c -> "D".equals(c.get("cardType"))).findFirst().ifPresent(c -> {
                r.put("haveCard", "Y");
                r.put("queryBindCardResult", row(c));
            });
            return r;
        }
        case "acctCashThreeDes": {
            checkPwd(u, q);
            Map<String, String> card = card(u, s(q, "payId"));
            if (!"D".equals(card.get("cardType"))) throw no("提现只能转到储蓄卡");
            BigDecimal amt = amount(q.get("transAmt"));
            if (amt.compareTo(u.bal) > 0) throw no("可用余额不足");
            Map<String, String> t = withdraw(u, card, amt, newOrder(u, q));
            Map<String, Object> r = ok("提现申请已受理", "applyTime", time(t, "yyyy-MM-dd HH:mm:ss"), "arriveTime", t.get("arriveTime"));
            r.put("transStat", "P");
            return r;
        }
        case "queryTransLogPageThreeDes": {
            List<Map<String, String>> list = new ArrayList<>();
            for (Map<String, String> t : u.trans) {
                if ((s(q, "transType").isEmpty() || s(q, "transType").equals(t.get("transType")))
                        && (s(q, "transStat").isEmpty() || s(q, "transStat").equals(t.get("transStat")))) list.add(entry(t));
            }
            return ok("查询成功", "transEntryLogs", page(list, q));
        }
        case "queryTransLogThreeDes":
            return ok("查询成功", "transEntryLog", entry(u.trans.stream().filter(t -> s(q, "acctDate").equals(t.get("acctDate"))
                    && s(q, "sysSeqId").equals(t.get("sysSeqId"))).findFirst().orElseThrow(() -> no("交易不存在"))));
        case "queryTransRecodeThreeDes": return ok("查询成功", "transRecodes", page(u.recodes, q));
        case "queryMyDisListThreeDes": {
            BigDecimal sum = BigDecimal.ZERO.setScale(2);
            for (Map<String, String> d : u.dis) sum = sum.add(new BigDecimal(d.get("disAmt")));
            return ok("查询成功", "totalAmtDis", money(sum), "resultList", page(u.dis, q));
        }
        case "queryMyDisDetailThreeDes":
            return ok("查询成功", "myDisDetail", u.dis.stream().filter(d -> s(q, "transDate").equals(d.get("transDate"))
                    && s(q, "transSeqId").equals(d.get("transSeqId"))).findFirst().orElseThrow(() -> no("返现记录不存在")));
        case "genScpTransCodeThreeDes": {
            if (u.transPwd == null) throw no("请先设置交易密码");
            u.scpCode = "28" + String.format("%08d%08d", random.nextInt(100_000_000), random.nextInt(100_000_000));
            u.scpTime = now().getTime();
            Map<String, String> m = scpMethod(u);
            return ok("付款码已生成", "transCode", u.scpCode, "payId", m.get("payId"), "bankId", m.get("bankId"), "payMethod", m.get("payMethod"));
        }
        case "updateScpThreeDes":
            if (!WALLET.equals(s(q, "payId"))) card(u, s(q, "payId"));
            u.scpPayId = s(q, "payId");
            return ok("付款方式已更换");
        case "queryScpResultThreeDes": {
            if (u.scpResult == null) {
                Map<String, Object> r = ok("等待付款");
                r.put("transStat", "N");
                return r;
            }
            Map<String, Object> r = ok("付款完成", "scpResultLog", u.scpResult);
            u.scpResult = null;
            return r;
        }
        case "scanTrfQueryThreeDes": {
            JsonObject m = merchant("transCode", s(q, "transCode"));
            Map<String, Object> r = ok("查询成功", "custShowName", str(m, "name"), "haveAdv", m.has("advName") ? "Y" : "N");
            if (m.has("advName")) r.putAll(strs("advName", str(m, "advName"), "advDesc", str(m, "advDesc"), "advImageUrl1", "", "advImageHref1", ""));
            return r;
        }
        case "subsidyCalcThreeDes": {
            JsonObject m = merchant("transCode", s(q, "transCode"));
            BigDecimal total = amount(q.get("transAmt")), sub = subsidy(m, total);
            return ok("查询成功", "subsidyAmt", money(sub), "realPayAmt", money(total.subtract(sub)));
        }
        case "scanTrfTransThreeDes": return scanTrfTrans(u, q);
        case "queryNewAdsPictureThreeDes": return ok("查询成功", "adsPictureInfoList", new ArrayList<>());
        default: throw new No("E", "不支持的交易：" + cmd);
        }
    }

    private Map<String, Object> queryIndex(Map<String, String> q) {
        String phone = s(q, "usrMp");
        if (!phone.matches("1\\d{10}")) throw no("手机号不正确");
        User u = users.computeIfAbsent(phone, p -> {
            User n = new User();
            n.phone = p;
            n.custId = "6100" + p;
            return n;
        });
        if (u.token == null) {
            u.token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(u.token, phone);
        }
        String cert = u.certId == null ? "" : u.certId.substring(0, 4) + "**********" + u.certId.substring(14);
        return ok("查询成功", "acctBal", money(u.bal), "avlBal", money(u.bal), "token", u.token, "haveIdChk", yn(u.name != null),
                "haveTransPwd", yn(u.transPwd != null), "usrName", u.name == null ? "" : u.name, "certId", cert, "custId", u.custId,
                "bindCardCount", String.valueOf(u.cards.size()));
    }

    private Map<String, Object> idCheck(User u, Map<String, String> q) {
        if (u.name != null) throw no("已完成实名认证");
        String name = s(q, "usrName").trim(), cert = s(q, "certId").toUpperCase();
        boolean known = false;
        for (JsonElement p : db.getAsJsonArray("persons")) {
            known |= name.equals(str(p.getAsJsonObject(), "name")) && cert.equals(str(p.getAsJsonObject(), "certId"));
        }
        if (!known) throw no("姓名与身份证号不一致");
        for (User o : users.values()) if (cert.equals(o.certId)) throw no("该身份证号已认证其他账户");
        u.name = name;
        u.certId = cert;
        return ok("实名认证成功");
    }

    private Map<String, Object> checkCardIsBind(User u, Map<String, String> q) {
        if (u.name == null) throw no("请先实名认证");
        String cardId = s(q, "cardId"), phone = s(q, "bankPhone");
        JsonObject bin = bin(cardId);
        for (User o : users.values()) for (Map<String, String> c : o.cards) if (cardId.equals(c.get("cardId"))) throw no("该银行卡已绑定");
        if (!phone.matches("1\\d{10}")) throw no("银行预留手机号不正确");
        if ("C".equals(str(bin, "cardType"))) {
            Date valid = null;
            try {
                SimpleDateFormat f = new SimpleDateFormat("MMyy");
                f.setLenient(false);
                valid = f.parse(s(q, "validDate"));
            } catch (ParseException e) {
                // 格式不对
            }
            if (valid == null || stamp("yyMM").compareTo(new SimpleDateFormat("yyMM").format(valid)) > 0) throw no("卡有效期不正确");
            if (!s(q, "cvv2").matches("\\d{3}")) throw no("CVV2不正确");
        }
        Map<String, String> p = newPending(u, "bind", phone, str(bank(str(bin, "bankId")), "gateId"));
        p.putAll(strs("cardId", cardId, "bankPhone", phone, "validDate", s(q, "validDate"), "cvv2", s(q, "cvv2")));
        return ok("短信验证码已发送", "acctDate", p.get("acctDate"), "sysSeqId", p.get("sysSeqId"), "gateId", p.get("gateId"), "smsSeq", p.get("smsSeq"));
    }

    private Map<String, Object> queryPayMethod(User u, Map<String, String> q) {
        BigDecimal amt = amount(q.get("transAmt"));
        Map<String, String> def = null;
        if (!"06".equals(q.get("transType")) && u.bal.compareTo(amt) >= 0) {
            def = walletRow(u);
            def.put("acctBalPayFlag", "Y");
        } else if (!u.cards.isEmpty()) {
            def = row(u.cards.get(0));
            def.put("acctBalPayFlag", "N");
        }
        Map<String, Object> r = ok("查询成功", "payFlag", yn(def != null));
        if (def != null) {
            def.put("tbPayFlag", "N");
            r.put("queryBindCardResult", def);
        }
        return r;
    }

    /** Credit cards confirm every quick payment with an SMS code; a resend for the same payment keeps its smsSeq. */
    private Map<String, Object> queryIsNeedReBind(User u, Map<String, String> q) {
        Map<String, String> card = card(u, s(q, "payId"));
        String amt = money(amount(q.get("transAmt")));
        if (!"C".equals(card.get("cardType"))) {
            return ok("无需短信验证", "isNeedReBind", "N", "bankPhone", "", "acctDate", "", "sysSeqId", "", "gateId", "", "smsSeq", "");
        }
        Map<String, String> p = pendings.values().stream().filter(x -> "pay".equals(x.get("kind")) && u.phone.equals(x.get("usrMp"))
                && card.get("payId").equals(x.get("payId")) && amt.equals(x.get("transAmt"))).findFirst().orElse(null);
        if (p == null) {
            p = newPending(u, "pay", card.get("bankPhone"), str(bank(card.get("bankId")), "gateId"));
            p.putAll(strs("payId", card.get("payId"), "transAmt", amt));
        } else {
            sendSms(u, card.get("bankPhone"), "pay:" + p.get("smsSeq"));
        }
        return ok("短信验证码已发送", "isNeedReBind", "Y", "bankPhone", card.get("bankPhone"), "acctDate", p.get("acctDate"),
                "sysSeqId", p.get("sysSeqId"), "gateId", p.get("gateId"), "smsSeq", p.get("smsSeq"));
    }

    /** A recharge whose SMS code is wrong stays in the bill as 待付款 (I), to be paid again from its detail. */
    private Map<String, Object> acctSave(User u, Map<String, String> q) {
        checkPwd(u, q);
        Map<String, String> card = card(u, s(q, "payId"));
        BigDecimal amt = amount(q.get("transAmt"));
        if (amt.compareTo(CARD_LIMIT) > 0) throw no("超过单笔限额50,000元");
        Map<String, String> t = trans(u, "06", "账户充值", amt, newOrder(u, q), payMethod(card), "I");
        try {
            cardSms(u, card, amt, q);
        } catch (No e) {
            throw no(e.getMessage() + "，订单待付款");
        }
        t.put("transStat", "S");
        credit(u, amt, "账户充值");
        return ok("充值成功");
    }

    private Map<String, Object> scanTrfTrans(User u, Map<String, String> q) {
        checkPwd(u, q);
        JsonObject m = merchant("transCode", s(q, "transCode"));
        BigDecimal total = amount(q.get("totalAmt")), sub = subsidy(m, total);
        if (amount(q.get("transAmt")).compareTo(total.subtract(sub)) != 0) throw no("订单金额有误，请重新输入");
        String ordId = newOrder(u, q), payId = s(q, "payId");
        if (!WALLET.equals(payId)) {
            BigDecimal charged = total.subtract(sub);
            if (charged.compareTo(CARD_LIMIT) > 0) throw no("超过单笔限额50,000元");
            cardSms(u, card(u, payId), charged, q);
        }
        Map<String, String> t = scanPay(u, m, payId, total, ordId, "扫码付款");
        return ok("支付成功", "custShowName", str(m, "name"), "ordId", ordId, "sysDateTime", time(t, "yyyy-MM-dd HH:mm:ss"),
                "payStat", "支付成功", "oppSide", t.get("payMethod"), "payConCode", String.format("%08d", random.nextInt(100_000_000)),
                "disAmt", t.getOrDefault("disAmt", ""), "transDate", t.get("acctDate"), "transSeqId", t.get("sysSeqId"),
                "subsidyAmt", sub.signum() > 0 ? money(sub) : "", "advImageUrl2", "", "advImageHref2", "");
    }

    // ---- money and records

    /** Pays merchant m: its subsidy comes off total, the rest is charged to the wallet or a card; cashback goes to the wallet. */
    private Map<String, String> scanPay(User u, JsonObject m, String payId, BigDecimal total, String ordId, String how) {
        BigDecimal sub = subsidy(m, total), charged = total.subtract(sub);
        String desc = how + "-" + str(m, "name"), method;
        if (WALLET.equals(payId)) {
            if (u.bal.compareTo(charged) < 0) throw no("余额不足");
            debit(u, charged, desc);
            method = "账户余额";
        } else {
            method = payMethod(card(u, payId));
        }
        Map<String, String> t = trans(u, "19", desc, charged, ordId, method, "S");
        t.putAll(strs("oppSide", str(m, "name"), "totalAmt", money(total), "subsidyAmt", money(sub)));
        BigDecimal dis = charged.multiply(new BigDecimal(str(m, "disRate"))).setScale(2, RoundingMode.HALF_UP);
        if (dis.signum() > 0) {
            credit(u, dis, "交易返现");
            t.put("disAmt", money(dis));
            u.dis.add(0, strs("transDate", t.get("acctDate"), "transSeqId", t.get("sysSeqId"), "transDesc", str(m, "name"), "disAmt", money(dis),
                    "transAmt", money(charged), "bizType", "19", "bizTypeDesc", how + "返现", "orderId", ordId, "transTime", t.get("transTime")));
        }
        return t;
    }

    private Map<String, String> withdraw(User u, Map<String, String> card, BigDecimal amt, String ordId) {
        debit(u, amt, "提现");
        Map<String, String> t = trans(u, "07", "提现", amt, ordId, payMethod(card), "P");
        t.put("arriveTime", new SimpleDateFormat("yyyy-MM-dd").format(new Date(now().getTime() + 86_400_000L)) + " 24:00前");
        return t;
    }

    private Map<String, String> trans(User u, String type, String desc, BigDecimal amt, String ordId, String payMethod, String stat) {
        Map<String, String> t = strs("transType", type, "tradeDesc", desc, "acctDate", stamp("yyyyMMdd"), "sysSeqId", next(),
                "transTime", stamp("yyyyMMddHHmmss"), "transAmt", money(amt), "transStat", stat, "ordId", ordId, "payMethod", payMethod);
        u.trans.add(0, t);
        return t;
    }

    /** A bill row: the record plus its display texts. */
    private Map<String, String> entry(Map<String, String> t) {
        Map<String, String> e = new LinkedHashMap<>(t);
        e.putAll(strs("acctDateDesc", time(t, "yyyy-MM-dd HH:mm"), "transTimeDesc", time(t, "yyyy-MM-dd HH:mm:ss"),
                "transAmtDesc", ("06".equals(t.get("transType")) ? "+" : "-") + desc(new BigDecimal(t.get("transAmt"))),
                "transStatDesc", STAT.get(t.get("transStat"))));
        return e;
    }

    private void credit(User u, BigDecimal amt, String desc) {
        u.bal = u.bal.add(amt);
        recode(u, desc, "+" + desc(amt));
    }

    private void debit(User u, BigDecimal amt, String desc) {
        u.bal = u.bal.subtract(amt);
        recode(u, desc, "-" + desc(amt));
    }

    private void recode(User u, String desc, String amt) {
        u.recodes.add(0, strs("transDesc", desc, "acctDate", stamp("yyyy-MM-dd HH:mm:ss"), "avlBal", desc(u.bal), "transAmt", amt));
    }

    private static BigDecimal subsidy(JsonObject m, BigDecimal total) {
        return m.has("minAmt") && total.compareTo(new BigDecimal(str(m, "minAmt"))) >= 0 ? new BigDecimal(str(m, "subsidyAmt")) : BigDecimal.ZERO.setScale(2);
    }

    // ---- passwords, SMS and pending card operations

    private static void checkPwd(User u, Map<String, String> q) {
        if (u.transPwd == null) throw no("请先设置交易密码");
        if (!u.transPwd.equals(q.get("transPwd"))) throw new No("T", "交易密码错误，请重试");
    }

    private String newPwd(User u, Map<String, String> q, String purpose) {
        if (!s(q, "transPwd").matches("\\d{6}")) throw no("交易密码须为6位数字");
        useSms(u, purpose, q.get("authCode"));
        return q.get("transPwd");
    }

    private void sendSms(User u, String phone, String purpose) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(u.phone + "/" + purpose, code);
        lastSms.put(phone, code);
        System.out.println("短信 " + phone + "：验证码 " + code + "（" + purpose + "）");
    }

    private void useSms(User u, String purpose, String code) {
        if (code == null || !code.equals(codes.get(u.phone + "/" + purpose))) throw no("短信验证码错误");
        codes.remove(u.phone + "/" + purpose);
    }

    private Map<String, String> newPending(User u, String kind, String phone, String gateId) {
        Map<String, String> p = strs("kind", kind, "usrMp", u.phone, "smsSeq", String.format("%08d", random.nextInt(100_000_000)),
                "acctDate", stamp("yyyyMMdd"), "sysSeqId", next(), "gateId", gateId);
        pendings.put(p.get("smsSeq"), p);
        sendSms(u, phone, kind + ":" + p.get("smsSeq"));
        return p;
    }

    private Map<String, String> pending(User u, String kind, Map<String, String> q) {
        Map<String, String> p = pendings.get(s(q, "smsSeq"));
        if (p == null || !kind.equals(p.get("kind")) || !u.phone.equals(p.get("usrMp"))) throw no("请重新获取验证码");
        return p;
    }

    /** A credit card payment needs the SMS code of its queryIsNeedReBindCard; a debit card needs none. */
    private void cardSms(User u, Map<String, String> card, BigDecimal amt, Map<String, String> q) {
        if (!"C".equals(card.get("cardType"))) return;
        Map<String, String> p = pending(u, "pay", q);
        if (!card.get("payId").equals(p.get("payId")) || !money(amt).equals(p.get("transAmt"))) throw no("请重新获取验证码");
        useSms(u, "pay:" + p.get("smsSeq"), q.get("authCode"));
        pendings.remove(p.get("smsSeq"));
    }

    // ---- lookups

    private void addCard(User u, Map<String, String> src, String payId) {
        JsonObject bin = bin(src.get("cardId"));
        u.cards.add(strs("payId", payId, "cardId", src.get("cardId"), "bankId", str(bin, "bankId"), "cardType", str(bin, "cardType"),
                "bankPhone", src.get("bankPhone"), "validDate", src.getOrDefault("validDate", ""), "cvv2", src.getOrDefault("cvv2", "")));
    }

    private static Map<String, String> card(User u, String payId) {
        return u.cards.stream().filter(c -> c.get("payId").equals(payId)).findFirst().orElseThrow(() -> no("银行卡不存在，请重新选择"));
    }

    private JsonObject bin(String cardId) {
        if (cardId == null || !cardId.matches("\\d{16,19}")) throw no("暂不支持该卡号");
        for (JsonElement e : db.getAsJsonArray("bins")) if (cardId.startsWith(str(e.getAsJsonObject(), "bin"))) return e.getAsJsonObject();
        throw no("暂不支持该卡号");
    }

    private JsonObject bank(String bankId) {
        for (JsonElement e : db.getAsJsonArray("banks")) if (bankId.equals(str(e.getAsJsonObject(), "bankId"))) return e.getAsJsonObject();
        throw no("银行不存在");
    }

    private String bankName(String bankId) {
        return str(bank(bankId), "bankName");
    }

    private JsonObject merchant(String field, String value) {
        for (JsonElement e : db.getAsJsonArray("merchants")) if (str(e.getAsJsonObject(), field).equals(value)) return e.getAsJsonObject();
        throw no("无效的收款码，请扫描立到商户的收款码");
    }

    private String payMethod(Map<String, String> card) {
        String id = card.get("cardId");
        return bankName(card.get("bankId")) + "(" + id.substring(id.length() - 4) + ")";
    }

    private Map<String, String> row(Map<String, String> card) {
        return strs("bankId", card.get("bankId"), "payId", card.get("payId"), "payMethod", payMethod(card));
    }

    private static Map<String, String> walletRow(User u) {
        return strs("bankId", "", "payId", WALLET, "payMethod", "账户余额(¥" + desc(u.bal) + ")");
    }

    private Map<String, String> scpMethod(User u) {
        if (!WALLET.equals(u.scpPayId) && u.cards.stream().anyMatch(c -> c.get("payId").equals(u.scpPayId))) return row(card(u, u.scpPayId));
        return walletRow(u);
    }

    private String newOrder(User u, Map<String, String> q) {
        String ordId = s(q, "ordId");
        if (ordId.isEmpty() || u.trans.stream().anyMatch(t -> ordId.equals(t.get("ordId")))) throw no("订单号重复");
        return ordId;
    }

    private String orderId(User u) {
        return u.custId.substring(u.custId.length() - 9) + stamp("yyyyMMddHHmmssSSS");
    }

    private static List<Map<String, String>> page(List<Map<String, String>> list, Map<String, String> q) {
        int from = Math.max(0, (Integer.parseInt(s(q, "pageNum").isEmpty() ? "1" : s(q, "pageNum")) - 1) * PAGE);
        return new ArrayList<>(list.subList(Math.min(from, list.size()), Math.min(from + PAGE, list.size())));
    }

    // ---- small helpers

    private Date now() {
        return clock != null ? clock : new Date();
    }

    private String stamp(String pattern) {
        return new SimpleDateFormat(pattern).format(now());
    }

    private String next() {
        return String.format("%08d", ++seq);
    }

    private static String time(Map<String, String> t, String pattern) {
        try {
            return new SimpleDateFormat(pattern).format(new SimpleDateFormat("yyyyMMddHHmmss").parse(t.get("transTime")));
        } catch (ParseException e) {
            return t.get("transTime");
        }
    }

    static BigDecimal amount(String s) {
        try {
            BigDecimal a = new BigDecimal(s).setScale(2, RoundingMode.HALF_UP);
            if (a.signum() > 0) return a;
        } catch (RuntimeException e) {
            throw no("金额格式不正确");
        }
        throw no("金额须大于0");
    }

    static String money(BigDecimal a) {
        return a.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static String desc(BigDecimal a) {
        return new DecimalFormat("#,##0.00").format(a);
    }

    static String yn(boolean b) {
        return b ? "Y" : "N";
    }

    static String s(Map<String, String> q, String k) {
        String v = q.get(k);
        return v == null ? "" : v;
    }

    static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** A map of the given name/value pairs, in order. */
    static Map<String, String> strs(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> ok(String msg, Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("transStat", "S");
        r.put("respMsg", msg);
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    // ---- HTTP

    private synchronized void handle(HttpExchange x) throws IOException {
        if (!"POST".equals(x.getRequestMethod()) || !"/ass/TransEntry2".equals(x.getRequestURI().getPath())) {
            send(x, 404, "no such endpoint: " + x.getRequestMethod() + " " + x.getRequestURI().getPath());
            return;
        }
        Map<String, String> form = new HashMap<>();
        for (String kv : new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) form.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        String cmd = s(form, "cmdId");
        Map<String, Object> reply;
        try {
            Map<String, String> q;
            try {
                Cipher cipher = Cipher.getInstance(ThreeDesUtil.TRANSFORMATION);
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(ThreeDesUtil.KEY, "DESede"));
                q = GSON.fromJson(new String(cipher.doFinal(Base64.getMimeDecoder().decode(form.get("reqData"))), StandardCharsets.UTF_8), STRINGS);
            } catch (Exception e) {
                throw new No("E", "报文无法解析");
            }
            reply = answer(cmd, q);
        } catch (No e) {
            reply = new LinkedHashMap<>();
            reply.put("transStat", e.stat);
            reply.put("respMsg", e.getMessage());
        }
        System.out.println(cmd + " -> " + reply.get("transStat") + " " + reply.get("respMsg"));
        send(x, 200, GSON.toJson(reply));
    }

    private static void send(HttpExchange x, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", status == 200 ? "application/json;charset=UTF-8" : "text/plain;charset=UTF-8");
        x.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        WalletGateway g = start(args.length > 0 ? Integer.parseInt(args[0]) : 18090);
        System.out.println("wallet gateway stand-in on http://127.0.0.1:" + g.port() + "/ass/TransEntry2");
        System.out.println("console: pay <付款码> <金额> [商户号] | sms <手机号> | expire <手机号>");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null;) {
            String[] w = line.trim().split("\\s+");
            try {
                if (w[0].equals("pay") && w.length >= 3) g.payByCode(w[1], w[2], w.length > 3 ? w[3] : null);
                else if (w[0].equals("sms") && w.length == 2) System.out.println(g.sms(w[1]));
                else if (w[0].equals("expire") && w.length == 2) g.expireToken(w[1]);
                else if (!w[0].isEmpty()) System.out.println("? pay <付款码> <金额> [商户号] | sms <手机号> | expire <手机号>");
            } catch (RuntimeException e) {
                System.out.println(e.getMessage());
            }
        }
    }
}
