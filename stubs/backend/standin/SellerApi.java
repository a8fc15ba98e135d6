// Stand-in for the app's backend: the seller endpoints (lists, search, near, detail, collect,
// appointment with its reimbursement code, a message to the seller, a seller's reimbursement history).
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class SellerApi {
    /** Milliseconds before another appointment code may be sent to the same phone. */
    static final long RESEND_MILLIS = 150_000;
    private static final Random RANDOM = new Random();

    public static void register(final Backend b) {
        // Filters: categoryId, categoryPId, area_categoryId ("", "0" or "null" mean none), keyword;
        // near: distance (km) around neartype "lat,lon", nearest first. Otherwise in the sellers' order.
        b.route("Api/merchan/index", r -> {
            State s = b.state;
            double[] here = location(r.text("neartype"));
            if (r.param("neartype") != null && here == null) throw new Reply(Backend.FAILED, "无法获取您的位置");
            double radius = Request.toInt(r.param("distance"), 0) * 1000.0;
            String category = id(r, "categoryId"), sub = id(r, "categoryPId"), area = id(r, "area_categoryId");
            String keyword = r.text("keyword");
            List<State.Seller> rows = new ArrayList<>();
            for (State.Seller seller : s.sellers) {
                if (category != null && !category.equals(seller.category)) continue;
                if (sub != null && !sub.equals(seller.subCategory)) continue;
                if (area != null && !area.equals(seller.area)) continue;
                if (!keyword.isEmpty() && !seller.name.contains(keyword) && !seller.address.contains(keyword)) continue;
                if (here != null && radius > 0 && metres(here, seller) > radius) continue;
                rows.add(seller);
            }
            if (here != null) rows.sort(Comparator.comparingDouble(x -> metres(here, x)));
            List<State.Seller> page = r.page(rows);
            if (page.isEmpty()) throw new Reply(Backend.NO_DATA, "没有数据");
            JSONArray data = new JSONArray();
            for (State.Seller seller : page) {
                JSONObject row = new JSONObject().put("sellerId", seller.id).put("sellerName", seller.name)
                        .put("sellerPictrue", seller.picture).put("reimburseRate", seller.rate)
                        .put("categoryName", seller.category).put("sellerAddress", seller.address)
                        .put("serviceArea", areaName(s, seller.area)).put("reimbursedNum", String.valueOf(confirmed(s, seller.id).size()));
                if (here != null) row.put("sellerLocation", String.valueOf(Math.round(metres(here, seller))));
                data.put(row);
            }
            return Backend.ok(data);
        });

        b.route("Api/Merchan/detail", r -> {
            State.Seller seller = seller(b.state, r);
            JSONArray gallery = new JSONArray();
            for (State.Picture p : seller.gallery) gallery.put(new JSONObject().put("picTitle", p.title).put("sellerPictrue", p.path));
            return Backend.ok(new JSONObject().put("sellerId", seller.id).put("sellerName", seller.name)
                    .put("sellerCity", seller.city).put("coordinate_x", String.valueOf(seller.lon))
                    .put("coordinate_y", String.valueOf(seller.lat)).put("reimburseRate", seller.rate)
                    .put("sellerPicUrl", seller.picture).put("introduce", seller.introduction)
                    .put("sellerPhoneNumber", seller.phone).put("gallaryData", gallery));
        });

        b.route("Api/Merchan/addcollect", r -> {
            State s = b.state;
            State.Account a = s.userFor(r);
            State.Seller seller = seller(s, r);
            for (State.Collection c : s.collections) {
                if (a.userId.equals(c.userId) && seller.id.equals(c.sellerId)) throw new Reply(10002, "已添加过收藏");
            }
            State.Collection c = new State.Collection();
            c.id = s.newId();
            c.userId = a.userId;
            c.sellerId = seller.id;
            s.collections.add(c);
            return Backend.ok("收藏成功", "");
        });

        // The appointment page: the logged-in user's name and phone, nothing for a guest.
        b.route("Api/Merchan/getcodeindex", r -> {
            State s = b.state;
            seller(s, r);
            if (r.param("token") == null) return Backend.ok("");
            State.Account a = s.userFor(r);
            return Backend.ok(new JSONObject().put("userName", a.name == null ? "" : a.name).put("userTel", a.phoneNumber));
        });

        // A code for a guest's appointment; 10008 while the last one sent is younger than 150 s.
        b.route("Api/Merchan/sendnotereceive", r -> {
            State s = b.state;
            String phone = r.text("mobile");
            if (!phone.matches(AccountApi.MOBILE)) throw new Reply(Backend.FAILED, "请输入正确的手机号码");
            State.Code last = s.smsCodes.get(phone);
            if (last != null && "receive".equals(last.purpose) && System.currentTimeMillis() - last.sent < RESEND_MILLIS) {
                throw new Reply(Backend.WRONG, "验证码已发送，请稍后再试");
            }
            s.sendCode(phone, "receive", "您的预约验证码是%s，请勿告诉他人。");
            return Backend.ok("验证码已发送", "");
        });

        // The appointment: a reimbursement code for the user at the seller, sent by SMS. A guest
        // proves the phone with the code of sendnotereceive and is logged in (an account is made
        // for a new phone).
        b.route("Api/Merchan/getreceivecode", r -> {
            State s = b.state;
            State.Seller seller = seller(s, r);
            boolean guest = r.param("token") == null;
            State.Account a;
            String phone = r.text("phoneNumber");
            if (guest) {
                if (!s.checkCode(phone, "receive", r.text("verifyCode"))) throw new Reply(Backend.WRONG, "验证码错误");
                s.smsCodes.remove(phone);
                a = s.accountByPhone(phone);
                if (a == null) {
                    a = new State.Account();
                    a.userId = s.newId();
                    a.phoneNumber = phone;
                    a.password = "";
                    s.accounts.add(a);
                }
            } else {
                a = s.userFor(r);
                phone = a.phoneNumber;
            }
            if (r.text("userName").isEmpty()) throw new Reply(Backend.FAILED, "请填写接收人姓名");
            if (!r.text("subTime").matches("\\d+")) throw new Reply(Backend.FAILED, "请选择预约日期");
            State.ReimburseCode c = new State.ReimburseCode();
            c.id = s.newId();
            c.code = newCode(s);
            c.userId = a.userId;
            c.sellerId = seller.id;
            c.userName = r.text("userName");
            c.phoneNumber = phone;
            c.content = r.text("extrasContent");
            c.subTime = r.text("subTime");
            c.applyTime = State.now();
            s.codes.add(c);
            s.sms(phone, "您在" + seller.name + "的报销码是" + c.code + "，消费时出示给商家。");
            if (!guest) return Backend.ok("获取成功", "");
            return Backend.ok("获取成功", new JSONObject().put("token", s.logIn(a)).put("userId", a.userId).put("type", a.type));
        });

        b.route("Api/Member/mssagetome", r -> {
            State s = b.state;
            State.Account a = s.userFor(r);
            State.Seller seller = seller(s, r);
            if (r.text("messageContent").isEmpty()) throw new Reply(Backend.FAILED, "留言内容不能为空");
            State.LeaveMessage m = new State.LeaveMessage();
            m.id = s.newId();
            m.userId = a.userId;
            m.sellerId = seller.id;
            m.content = r.text("messageContent");
            m.date = State.now();
            s.leaveMessages.add(m);
            return Backend.ok("留言成功", "");
        });

        // A seller's confirmed reimbursements, the newest first; "" past the end.
        b.route("Api/Merchan/preimburse", r -> {
            State s = b.state;
            State.Seller seller = seller(s, r);
            List<State.Payment> rows = confirmed(s, seller.id);
            rows.sort(Comparator.comparing((State.Payment p) -> String.valueOf(p.date)).reversed());
            JSONArray data = new JSONArray();
            for (State.Payment p : r.page(rows)) {
                State.Account payer = s.accountById(p.userId);
                String phone = payer == null ? "" : payer.phoneNumber;
                data.put(new JSONObject().put("historyTime", p.date).put("histroyConsumpteAmount", p.amount)
                        .put("historyReimburse", p.reimbursed)
                        .put("phoneNumber", phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone));
            }
            return Backend.ok(data.length() == 0 ? "" : data);
        });
    }

    private static State.Seller seller(State s, Request r) {
        State.Seller seller = s.seller(r.text("sellerId"));
        if (seller == null) throw new Reply(Backend.FAILED, "商家不存在");
        return seller;
    }

    private static String id(Request r, String name) {
        String v = r.text(name);
        return v.isEmpty() || "0".equals(v) || "null".equals(v) ? null : v;
    }

    static String areaName(State s, String id) {
        for (State.Area a : s.areas) if (a.id.equals(id)) return a.name;
        return "";
    }

    static List<State.Payment> confirmed(State s, String sellerId) {
        List<State.Payment> rows = new ArrayList<>();
        for (State.Payment p : s.payments) if (sellerId.equals(p.sellerId) && "1".equals(p.state)) rows.add(p);
        return rows;
    }

    private static String newCode(State s) {
        while (true) {
            String code = String.format("%08d", RANDOM.nextInt(100_000_000));
            boolean used = false;
            for (State.ReimburseCode c : s.codes) used |= code.equals(c.code);
            if (!used) return code;
        }
    }

    /** "lat,lon" → {lat, lon}, or null when it is not that. */
    static double[] location(String text) {
        String[] parts = text.split(",");
        try {
            return parts.length == 2 ? new double[] {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The great-circle distance in metres. */
    static double metres(double[] here, State.Seller seller) {
        double dLat = Math.toRadians(seller.lat - here[0]), dLon = Math.toRadians(seller.lon - here[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(here[0]))
                * Math.cos(Math.toRadians(seller.lat)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
