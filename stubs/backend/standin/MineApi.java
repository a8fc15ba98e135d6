// Stand-in for the app's backend: the mine tab's endpoints (overview sums, account data, lists, withdrawals, bank card).
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MineApi {
    static final String MIN_AMOUNT = "100", MAX_AMOUNT = "20000", ALIPAY = "9";

    public static void register(final Backend b) {
        // Sums over the user's slips (refused ones add to consumption only) and withdrawals (refused ones don't count).
        b.route("Api/Member/index", r -> {
            State s = b.state;
            State.Account a = s.userFor(r);
            double all = 0, allBack = 0, has = 0, hasBack = 0;
            for (State.Payment p : s.payments) {
                if (!a.userId.equals(p.userId)) continue;
                all += money(p.amount);
                if (!"2".equals(p.state)) allBack += money(p.reimbursed);
                if ("1".equals(p.state)) {
                    has += money(p.amount);
                    hasBack += money(p.reimbursed);
                }
            }
            double asked = 0, paid = 0;
            for (State.Withdrawal w : s.withdrawals) {
                if (!a.userId.equals(w.userId) || "2".equals(w.audit)) continue;
                asked += money(w.amount);
                if ("1".equals(w.applied)) paid += money(w.amount);
            }
            int codes = 0, pending = 0, collections = 0, tips = 0, left = 0;
            for (State.ReimburseCode c : s.codes) if (a.userId.equals(c.userId)) codes++;
            for (State.Payment p : s.payments) if (p.sellerId != null && p.sellerId.equals(a.sellerId) && "0".equals(p.state)) pending++;
            for (State.Collection c : s.collections) if (a.userId.equals(c.userId)) collections++;
            for (State.Message m : s.messages) if (a.userId.equals(m.userId)) tips++;
            for (State.LeaveMessage m : s.leaveMessages) if (a.userId.equals(m.userId)) left++;
            return Backend.ok(new JSONObject().put("customerName", name(a))
                    .put("phoneNumber", a.phoneNumber).put("balance", fmt(balance(s, a)))
                    .put("allConsumptionAmount", fmt(all)).put("allReimbursedAmount", fmt(allBack))
                    .put("hasConsumptionAmount", fmt(has)).put("hasReimbursedAmount", fmt(hasBack))
                    .put("allGetMoneyAmount", fmt(asked)).put("NotgetMoneyAmount", fmt(paid))
                    .put("myCollectionNum", String.valueOf(collections))
                    .put("myReimburseNum", String.valueOf("2".equals(a.type) ? pending : codes))
                    .put("tipsAmount", String.valueOf(tips)).put("myMessage", String.valueOf(left)));
        });

        b.route("Api/Member/privatemsg", r -> {
            State.Account a = b.state.userFor(r);
            return Backend.ok(new JSONObject().put("userName", name(a)).put("userPhoneNumber", a.phoneNumber)
                    .put("userEmail", text(a.email)).put("userAddress", text(a.address)).put("bankCard", text(a.payAccount))
                    .put("bankVertifyState", a.bankState).put("userPictrue", ""));
        });

        b.route("Api/Member/changepwd", r -> {
            State.Account a = b.state.userFor(r);
            String password = r.text("newpassword");
            if (!a.password.equals(r.text("oldpassword"))) throw new Reply(Backend.FAILED, "旧密码错误");
            if (!password.matches(AccountApi.PASSWORD)) throw new Reply(Backend.FAILED, "密码只能是6到22位的字母或数字");
            b.state.setPassword(a, password);
            return Backend.ok("修改成功", "");
        });

        // The login name changes, so the session ends as with a new password.
        b.route("Api/Member/changephone", r -> {
            State.Account a = b.state.userFor(r);
            String phone = r.text("newPhoneNumber");
            if (!a.phoneNumber.equals(r.text("oldPhoneNumber"))) throw new Reply(Backend.FAILED, "旧手机号码不正确");
            if (!phone.matches(AccountApi.MOBILE)) throw new Reply(Backend.FAILED, "请输入正确的手机号码");
            if (b.state.accountByPhone(phone) != null) throw new Reply(Backend.FAILED, "该手机号已注册");
            a.phoneNumber = phone;
            a.token = null;
            return Backend.ok("修改成功", "");
        });

        b.route("Api/Member/messagetips", r -> {
            State.Account a = b.state.userFor(r);
            JSONArray rows = new JSONArray();
            for (State.Message m : r.page(newest(b.state.messages, a.userId))) {
                rows.put(new JSONObject().put("messageSender", m.sender)
                        .put("sendDate", m.date).put("tipsContent", m.content));
            }
            return list(rows);
        });

        b.route("Api/Member/mymessage", r -> {
            State.Account a = b.state.userFor(r);
            JSONArray rows = new JSONArray();
            for (State.LeaveMessage m : r.page(newest(b.state.leaveMessages, a.userId))) {
                rows.put(new JSONObject().put("messageItemID", m.id).put("messageDate", m.date)
                        .put("messageContent", m.content).put("sellerRepalyContent", text(m.reply)));
            }
            return list(rows);
        });

        b.route("Api/Public/help", r -> {
            JSONArray rows = new JSONArray();
            for (State.Help h : r.page(b.state.help)) rows.put(new JSONObject().put("question", h.question).put("answer", h.answer));
            return list(rows);
        });

        b.route("Api/Public/aboutus", r -> {
            State.AboutUs u = b.state.aboutUs;
            return Backend.ok(new JSONObject().put("phoneNum", u.phoneNum).put("qq", u.qq).put("weixin", u.weixin).put("url", u.url));
        });

        b.route("Api/Member/onlineback", r -> {
            State.Account a = b.state.userFor(r);
            if (r.text("feedbackContent").isEmpty()) throw new Reply(Backend.FAILED, "请输入内容");
            State.Message m = new State.Message();
            m.id = b.state.newId();
            m.userId = a.userId;
            m.sender = a.phoneNumber;
            m.date = State.now();
            m.content = r.text("feedbackContent");
            b.state.feedback.add(m);
            return Backend.ok("提交成功", "");
        });

        // 10008 (with the name and balance) while no bank card is verified.
        b.route("Api/Member/takemoneyindex", r -> {
            State s = b.state;
            State.Account a = s.userFor(r);
            JSONObject data = new JSONObject().put("userName", name(a)).put("money", fmt(balance(s, a)));
            if (!"1".equals(a.bankState)) return Backend.envelope(Backend.WRONG, "请先认证银行卡", data);
            return Backend.ok(data.put("bankCard", a.payAccount).put("bank", bank(s, a.bankId).bankName));
        });

        b.route("Api/Member/takemoney", r -> {
            State s = b.state;
            State.Account a = s.userFor(r);
            if (!"1".equals(a.bankState)) throw new Reply(Backend.WRONG, "请先认证银行卡");
            double amount;
            try {
                amount = Double.parseDouble(r.text("getMoneyAmount"));
            } catch (NumberFormatException e) {
                throw new Reply(Backend.FAILED, "请输入正确的提现金额");
            }
            if (amount < money(MIN_AMOUNT) || amount > money(MAX_AMOUNT)) throw new Reply(Backend.FAILED, "金额不小于100，不大于20000元");
            if (amount > balance(s, a) + 0.001) throw new Reply(Backend.FAILED, "可提现金额不足");
            State.Withdrawal w = new State.Withdrawal();
            w.id = s.newId();
            w.userId = a.userId;
            w.amount = w.trueAmount = fmt(amount);
            w.time = State.now();
            s.withdrawals.add(w);
            return Backend.ok("提现申请成功", "");
        });

        // pageNumber "0" is the first page too (the app's first request).
        b.route("Api/Member/takerecoder", r -> {
            State.Account a = b.state.userFor(r);
            JSONArray rows = new JSONArray();
            for (State.Withdrawal w : r.page(newest(b.state.withdrawals, a.userId))) {
                rows.put(new JSONObject().put("getMoneyTime", w.time).put("getMoneyAmount", w.amount)
                        .put("getMoneyTrueAmount", w.trueAmount)
                        .put("getAudit", "1".equals(w.audit) ? "审核通过" : "2".equals(w.audit) ? "审核不通过" : "待审核")
                        .put("getIsApply", "1".equals(w.applied) ? "已到账" : "未到账"));
            }
            return list(rows);
        });

        b.route("Api/Member/bankindex", r -> {
            State s = b.state;
            State.Account a = s.userFor(r);
            JSONArray banks = new JSONArray();
            for (State.Bank k : s.banks) banks.put(new JSONObject().put("bankId", k.bankId).put("bankName", k.bankName));
            return Backend.ok(new JSONObject().put("bankType", banks).put("account", text(a.payAccount)));
        });

        // 支付宝 takes an e-mail or a mobile number; a bank a card number of 12 to 19 digits and its branch.
        b.route("Api/Member/bankverif", r -> {
            State s = b.state;
            State.Account a = s.userFor(r);
            State.Bank k = bank(s, r.text("payMethod"));
            String account = r.text("payAccount");
            boolean alipay = ALIPAY.equals(r.text("payMethod"));
            if (k == null) throw new Reply(Backend.FAILED, "请选择收款方式");
            if (alipay && !account.matches(AccountApi.MOBILE + "|[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Reply(Backend.FAILED, "请输入正确的支付宝账号");
            if (!alipay && !account.matches("\\d{12,19}")) throw new Reply(Backend.FAILED, "请输入正确的银行卡号");
            if (!alipay && r.text("bankAddress").isEmpty()) throw new Reply(Backend.FAILED, "请填写开户行信息");
            if (r.text("customerName").isEmpty()) throw new Reply(Backend.FAILED, "请填写真实姓名");
            a.bankId = k.bankId;
            a.payAccount = account;
            a.realName = r.text("customerName");
            a.bankState = "1";
            return Backend.ok("认证成功", "");
        });

        b.route("Api/Member/consumptions", r -> {
            State s = b.state;
            State.Account a = s.userFor(r);
            JSONArray rows = new JSONArray();
            for (State.Payment p : r.page(newest(s.payments, a.userId))) {
                State.Seller seller = s.seller(p.sellerId);
                rows.put(new JSONObject().put("reimburseItemID", p.code).put("reimburseRate", seller.rate)
                        .put("reimburseAmount", p.reimbursed).put("reimburseState", p.state).put("consumpteDate", p.date)
                        .put("consumpteMoney", p.amount).put("consumpteCompany", seller.name));
            }
            return list(rows);
        });

        b.route("Api/Member/favlist", r -> {
            State s = b.state;
            State.Account a = s.userFor(r);
            JSONArray rows = new JSONArray();
            for (State.Collection c : r.page(newest(s.collections, a.userId))) {
                State.Seller seller = s.seller(c.sellerId);
                rows.put(new JSONObject().put("colletionId", c.id).put("sellerId", seller.id).put("sellerName", seller.name)
                        .put("sellerPictrue", seller.picture).put("reimburseRate", seller.rate + "%")
                        .put("categoryName", seller.category).put("reimbursedNum", String.valueOf(SellerApi.confirmed(s, seller.id).size()))
                        .put("sellerLocation", seller.lon + "," + seller.lat).put("sellerAddress", seller.address)
                        .put("serviceArea", SellerApi.areaName(s, seller.area)));
            }
            return list(rows);
        });

        b.route("Api/Member/favdelete", r -> {
            State s = b.state;
            State.Account a = s.userFor(r);
            for (State.Collection c : s.collections) {
                if (c.id.equals(r.text("colletionId")) && a.userId.equals(c.userId)) {
                    s.collections.remove(c);
                    return Backend.ok("删除收藏成功", "");
                }
            }
            throw new Reply(Backend.FAILED, "收藏不存在");
        });
    }

    /** What is left to withdraw: reimbursements of confirmed slips less the withdrawals not refused. */
    static double balance(State s, State.Account a) {
        double sum = 0;
        for (State.Payment p : s.payments) if (a.userId.equals(p.userId) && "1".equals(p.state)) sum += money(p.reimbursed);
        for (State.Withdrawal w : s.withdrawals) if (a.userId.equals(w.userId) && !"2".equals(w.audit)) sum -= money(w.amount);
        return sum;
    }

    /** The user's records, the latest added first. */
    static <T> List<T> newest(List<T> records, String userId) throws Exception {
        List<T> mine = new ArrayList<>();
        for (T t : records) if (userId.equals(t.getClass().getField("userId").get(t))) mine.add(t);
        Collections.reverse(mine);
        return mine;
    }

    /** A page of rows, or 10003 past the end. */
    static JSONObject list(JSONArray rows) {
        if (rows.length() == 0) throw new Reply(Backend.NO_DATA, "暂无数据");
        return Backend.ok(rows);
    }

    static State.Bank bank(State s, String id) {
        for (State.Bank k : s.banks) if (k.bankId.equals(id)) return k;
        return null;
    }

    static String name(State.Account a) {
        return text(a.realName != null ? a.realName : a.name);
    }

    static String text(String s) {
        return s == null ? "" : s;
    }

    static double money(String s) {
        return s == null || s.trim().isEmpty() ? 0 : Double.parseDouble(s.trim());
    }

    static String fmt(double d) {
        return String.format("%.2f", d);
    }
}
