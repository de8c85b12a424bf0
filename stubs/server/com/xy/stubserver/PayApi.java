// Part of the stand-in platform server: billing is not rebuilt. Orders are recorded and stay unpaid;
// only a test's own call (Accounts.markPaid) marks one paid. A user with a paid order is a pay (VIP)
// user; a minor's remaining monthly amount follows the state's caps (under 8: none, under 16: 200,
// under 18: 400 yuan).
package com.xy.stubserver;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.Period;
import java.util.Map;

final class PayApi {
    static final String VIP_URL = "https://www.sdkhost.example/h5/vipService";

    private final Accounts accounts;
    private int next;

    PayApi(StubServer server) {
        accounts = server.accounts;
        server.route("/sdkv3/pay/createOrder", this::createOrder);
        server.route("/sdkv3/pay/orderStatus", this::orderStatus);
        server.route("/sdkv3/profile/getPayUser", this::payUser);
        server.route("/sdkv3/profile/getSurPayNum", this::surPayNum);
    }

    private Object createOrder(Map<String, String> p) throws Exception {
        if (accounts.session(p) == null) {
            return StubServer.error("登录已失效，请重新登录");
        }
        try {
            if (new BigDecimal(p.get("amount")).signum() <= 0) {
                return StubServer.error("充值金额不正确");
            }
        } catch (RuntimeException e) {
            return StubServer.error("充值金额不正确");
        }
        Accounts.Order order = new Accounts.Order();
        order.uid = p.get("uid");
        order.amount = p.get("amount");
        order.productName = p.get("product_name");
        order.cpOrderId = p.get("cp_order_id");
        order.date = LocalDate.now(accounts.clock);
        synchronized (accounts) {
            order.id = "XY" + order.date.toString().replace("-", "") + String.format("%04d", ++next);
            accounts.orders.add(order);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("order_id", order.id);
        return StubServer.ok("下单成功", answer.toString());
    }

    private Object orderStatus(Map<String, String> p) throws Exception {
        Accounts.Order order = accounts.order(String.valueOf(p.get("order_id")));
        if (accounts.session(p) == null || order == null || !order.uid.equals(p.get("uid"))) {
            return StubServer.error("订单不存在");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("order_id", order.id);
        answer.addProperty("status", order.paid ? "1" : "0");
        return StubServer.ok("ok", answer.toString());
    }

    private Object payUser(Map<String, String> p) throws Exception {
        Accounts.Account a = accounts.session(p);
        if (a == null) {
            return StubServer.error("登录已失效，请重新登录");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("vip", paid(a, null).signum() > 0 ? "1" : "0");
        answer.addProperty("vipUrl", VIP_URL);
        return StubServer.ok("ok", answer.toString());
    }

    /** A minor's amount left this month; "" when there is no cap. */
    private Object surPayNum(Map<String, String> p) throws Exception {
        Accounts.Account a = accounts.session(p);
        if (a == null) {
            return StubServer.error("登录已失效，请重新登录");
        }
        LocalDate today = LocalDate.now(accounts.clock);
        int age = a.birth == null ? 18 : Period.between(a.birth, today).getYears();
        JsonObject answer = new JsonObject();
        answer.addProperty("surPayNum", age >= 18 ? "" : new BigDecimal(age < 8 ? 0 : age < 16 ? 200 : 400)
                .subtract(paid(a, today)).max(BigDecimal.ZERO).toPlainString());
        return StubServer.ok("ok", answer.toString());
    }

    /** The account's paid total, all time or in the month of {@code month}. */
    private BigDecimal paid(Accounts.Account a, LocalDate month) {
        BigDecimal sum = BigDecimal.ZERO;
        synchronized (accounts) {
            for (Accounts.Order o : accounts.orders) {
                if (o.paid && o.uid.equals(a.id) && (month == null
                        || (o.date.getYear() == month.getYear() && o.date.getMonth() == month.getMonth()))) {
                    sum = sum.add(new BigDecimal(o.amount));
                }
            }
        }
        return sum;
    }
}
