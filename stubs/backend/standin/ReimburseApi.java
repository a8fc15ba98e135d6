// Stand-in for the app's backend: reimbursement endpoints (a customer's codes, the merchant's slips,
// their confirmation with the pay password, reservations, the pay password itself).
package standin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import static standin.MineApi.text;

public class ReimburseApi {
    interface Row<T> { JSONObject json(T t) throws Exception; }

    public static void register(final Backend b) {
        // A customer's codes, the newest first.
        b.route("Api/Member/myrecode", r -> {
            State s = b.state;
            State.Account a = s.userFor(r);
            List<State.ReimburseCode> rows = new ArrayList<>();
            for (State.ReimburseCode c : s.codes) if (a.userId.equals(c.userId)) rows.add(0, c);
            return page(r, rows, c -> {
                State.Seller seller = s.seller(c.sellerId);
                return new JSONObject().put("reimburseItemID", c.id).put("reimburseCode", c.code)
                        .put("reimburseState", c.state).put("reimbursePassDate", bookingTime(c.subTime)).put("sellerId", c.sellerId)
                        .put("reimburseCompany", seller == null ? "" : seller.name)
                        .put("sellerTel", seller == null ? "" : seller.phone)
                        .put("cataId", seller == null ? "" : seller.category);
            });
        });

        // The merchant's reservations: the codes customers got at its seller.
        b.route("Api/Member/reserve", r -> {
            State s = b.state;
            State.Account a = merchant(s, r);
            List<State.ReimburseCode> rows = new ArrayList<>();
            for (State.ReimburseCode c : s.codes) if (a.sellerId.equals(c.sellerId)) rows.add(0, c);
            return page(r, rows, c -> new JSONObject().put("reserveName", text(c.userName))
                    .put("reserveTel", text(c.phoneNumber)).put("reserveUse", c.state)
                    .put("reserveContent", text(c.content)).put("reserveTime", bookingTime(c.subTime))
                    .put("applyTime", text(c.applyTime)).put("reserveCode", text(c.code)));
        });

        // The merchant's slips with their state.
        b.route("Api/Member/merchantcode", r -> {
            State s = b.state;
            State.Account a = merchant(s, r);
            List<State.Payment> rows = new ArrayList<>();
            for (State.Payment p : s.payments) if (a.sellerId.equals(p.sellerId)) rows.add(0, p);
            return page(r, rows, p -> new JSONObject().put("reimburseItemID", p.id).put("reimburseCode", p.code)
                    .put("reimbursePrice", p.amount).put("reimburseMent", p.reimbursed).put("reimburseDate", p.date)
                    .put("reimburseHandDate", text(p.handDate)).put("reimburseState", p.state));
        });

        // The merchant enters a slip for a customer's code; it waits for the confirmation.
        b.route("Api/Payment/savepayment", r -> {
            State s = b.state;
            State.Account a = merchant(s, r);
            State.ReimburseCode c = code(s, r.text("reimbursedCode"));
            if (c == null) throw new Reply(Backend.FAILED, "报销码不存在");
            if (!a.sellerId.equals(c.sellerId)) throw new Reply(Backend.WRONG, "该报销码不是在您的商家领取的");
            if ("1".equals(c.state)) throw new Reply(Backend.FAILED, "该报销码已使用");
            if (pending(s, c.code) != null) throw new Reply(Backend.WRONG, "该报销码已有待确认的报销单");
            if (!r.text("consumptionAmount").matches("\\d{1,9}(\\.\\d{1,2})?")
                    || Double.parseDouble(r.text("consumptionAmount")) <= 0) {
                throw new Reply(Backend.FAILED, "请输入正确的消费金额");
            }
            if (!r.text("payMethod").matches("[012]")) throw new Reply(Backend.FAILED, "请选择支付方式");
            State.Seller seller = s.seller(c.sellerId);
            State.Payment p = new State.Payment();
            p.id = s.newId();
            p.code = c.code;
            p.sellerId = c.sellerId;
            p.userId = c.userId;
            p.payMethod = r.text("payMethod");
            p.amount = r.text("consumptionAmount");
            p.reimbursed = new BigDecimal(p.amount).multiply(new BigDecimal(seller.rate))
                    .divide(new BigDecimal(100), 2, RoundingMode.HALF_UP).toPlainString();
            p.remark = r.text("remark");
            p.date = State.now();
            s.payments.add(p);
            return Backend.ok("填写成功", slip(s, p));
        });

        // A pending slip of the merchant's, to confirm.
        b.route("Api/Payment/indexview", r -> {
            State s = b.state;
            State.Account a = merchant(s, r);
            State.Payment p = pending(s, r.text("reimbursedCode"));
            if (p == null || !a.sellerId.equals(p.sellerId)) throw new Reply(Backend.FAILED, "没有待确认的报销单");
            return Backend.ok(slip(s, p));
        });

        // isPass "0" confirms the slip (the code is used, the customer gets a notice), "1" objects with a reason.
        b.route("Api/Payment/insert", r -> {
            State s = b.state;
            State.Account a = merchant(s, r);
            if (a.payPassword == null) throw new Reply(Backend.FAILED, "请先设置支付密码");
            if (!a.payPassword.equals(r.text("paypassword"))) throw new Reply(Backend.FAILED, "支付密码错误");
            State.Payment p = pending(s, r.text("reimbursedCode"));
            if (p == null || !a.sellerId.equals(p.sellerId)) throw new Reply(Backend.FAILED, "没有待确认的报销单");
            if ("0".equals(r.param("isPass"))) {
                p.state = "1";
                if (code(s, p.code) != null) code(s, p.code).state = "1";
                State.Message m = new State.Message();
                m.id = s.newId();
                m.userId = p.userId;
                m.sender = "系统消息";
                m.date = State.now();
                m.content = "您在" + s.seller(p.sellerId).name + "的消费已报销" + MineApi.fmt(MineApi.money(p.reimbursed)) + "元";
                s.messages.add(m);
            } else if ("1".equals(r.param("isPass"))) {
                if (r.text("reason").isEmpty()) throw new Reply(Backend.FAILED, "请填写异议理由");
                p.state = "2";
                p.reason = r.text("reason");
            } else {
                throw new Reply(Backend.FAILED, "参数错误");
            }
            p.handDate = State.now();
            return Backend.ok("1".equals(p.state) ? "报销已确认" : "异议已提交", "");
        });

        b.route("Api/Member/paypassword", r -> {
            State.Account a = merchant(b.state, r);
            return Backend.ok(new JSONObject().put("payStatus", a.payPassword == null ? "0" : "1"));
        });

        // Sets the pay password (password), or changes it (oldpassword, newpassword).
        b.route("Api/Member/paypasswordinsert", r -> {
            State.Account a = merchant(b.state, r);
            boolean change = r.param("password") == null;
            String password = r.text(change ? "newpassword" : "password");
            if (change && a.payPassword == null) throw new Reply(Backend.FAILED, "请先设置支付密码");
            if (!change && a.payPassword != null) throw new Reply(Backend.FAILED, "支付密码已设置");
            if (change && !a.payPassword.equals(r.text("oldpassword"))) throw new Reply(Backend.FAILED, "旧密码错误");
            if (!password.equals(r.text("confirmPassword"))) throw new Reply(Backend.FAILED, "两次密码输入不一致");
            if (!password.matches(AccountApi.PASSWORD)) throw new Reply(Backend.FAILED, "密码只能是6到22位的字母或数字");
            a.payPassword = password;
            return Backend.ok(change ? "修改成功" : "设置成功", "");
        });
    }

    private static State.Account merchant(State s, Request r) {
        State.Account a = s.userFor(r);
        if (!"2".equals(a.type) || a.sellerId == null) throw new Reply(Backend.FAILED, "您不是商家");
        return a;
    }

    /** A booking time in the seed's form; the app sends it as epoch seconds. */
    private static String bookingTime(String time) {
        if (time == null || !time.matches("\\d+")) return text(time);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(time) * 1000));
    }

    static State.ReimburseCode code(State s, String code) {
        for (State.ReimburseCode c : s.codes) if (c.code != null && c.code.equals(code)) return c;
        return null;
    }

    static State.Payment pending(State s, String code) {
        for (State.Payment p : s.payments) if ("0".equals(p.state) && p.code.equals(code)) return p;
        return null;
    }

    /** A slip as the confirm screen reads it: reimbursedGode is the amount spent. */
    private static JSONObject slip(State s, State.Payment p) throws Exception {
        State.Seller seller = s.seller(p.sellerId);
        State.Account customer = s.accountById(p.userId);
        State.ReimburseCode c = code(s, p.code);
        return new JSONObject().put("sellerName", seller.name).put("reimbursedCode", p.code)
                .put("reimbursedGode", p.amount).put("reimbursedRate", seller.rate)
                .put("customerName", customer != null && customer.name != null ? customer.name : c == null ? "" : text(c.userName))
                .put("phoneNumber", customer != null ? customer.phoneNumber : c == null ? "" : text(c.phoneNumber));
    }

    /** The asked page; no rows at all gives data "", a page past the end 10003. */
    private static <T> JSONObject page(Request r, List<T> rows, Row<T> row) throws Exception {
        if (rows.isEmpty()) return Backend.ok("");
        List<T> page = r.page(rows);
        if (page.isEmpty()) throw new Reply(Backend.NO_DATA, "没有更多数据");
        JSONArray data = new JSONArray();
        for (T t : page) data.put(row.json(t));
        return Backend.ok(data);
    }
}
