// Stand-in for the app's backend: the start's endpoints (version check, home data).
package standin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StartApi {
    public static void register(final Backend b) {
        // The published version; the app compares newVersioncode with its own.
        b.route("Api/Public/versioncheck", r -> {
            State.Version v = b.state.version;
            return Backend.ok(new JSONObject().put("newVersioncode", v.versionCode)
                    .put("versionState", v.versionState).put("apkUrl", v.apkUrl));
        });
        b.route("Api/Index/index", r -> Backend.ok(home(b.state)));
    }

    static JSONObject home(State s) throws Exception {
        JSONArray categories = new JSONArray(), seconds = new JSONArray();
        for (State.Category c : s.categories) {
            int count = 0, maxRate = 0;
            for (State.Seller seller : s.sellers) {
                if (seller.category.equals(c.id)) {
                    count++;
                    maxRate = Math.max(maxRate, Integer.parseInt(seller.rate));
                }
            }
            categories.put(new JSONObject().put("categoryId", c.id).put("categoryName", c.name)
                    .put("categoryDiscrtion", c.description).put("categoryTotalNum", String.valueOf(count))
                    .put("catagoryPicUrl", c.icon).put("catagorylistPic", c.listIcon)
                    .put("flag", String.valueOf(!c.subs.isEmpty())).put("proportion", maxRate + "%"));
            for (State.SubCategory sub : c.subs) {
                seconds.put(new JSONObject().put("categoryId", c.id).put("categoryPName", sub.name).put("categoryPId", sub.id));
            }
        }
        JSONArray areas = new JSONArray();
        for (State.Area a : s.areas) areas.put(new JSONObject().put("id", a.id).put("name", a.name));
        JSONArray distances = new JSONArray();
        for (int i = 0; i < s.distances.size(); i++) {
            distances.put(new JSONObject().put("distanceId", String.valueOf(i + 1)).put("distanceName", s.distances.get(i)));
        }
        // The newest sellers first.
        List<State.Seller> newest = new ArrayList<>(s.sellers);
        newest.sort((x, y) -> y.addTime.compareTo(x.addTime));
        JSONArray newSellers = new JSONArray();
        for (State.Seller seller : newest.subList(0, Math.min(5, newest.size()))) {
            newSellers.put(new JSONObject().put("sellerId", seller.id).put("sellerName", seller.name)
                    .put("sellerType", seller.category).put("addTime", seller.addTime));
        }
        // Per seller: confirmed payments, their reimbursed sum and the latest payer's phone, masked.
        JSONArray today = new JSONArray();
        for (State.Seller seller : s.sellers.subList(0, Math.min(5, s.sellers.size()))) {
            int num = 0;
            double sum = 0;
            String phone = seller.phone;
            for (State.Payment p : s.payments) {
                if (seller.id.equals(p.sellerId) && "1".equals(p.state)) {
                    num++;
                    sum += Double.parseDouble(p.reimbursed);
                    State.Account payer = s.accountById(p.userId);
                    if (payer != null) phone = payer.phoneNumber;
                }
            }
            today.put(new JSONObject().put("fackSellerID", seller.id).put("facksellerName", seller.name)
                    .put("fakeConsumeNum", String.valueOf(num)).put("fakeReimburseSum", String.format("%.2f", sum))
                    .put("fakePhoneNumber", phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone));
        }
        return new JSONObject().put("categoryData", categories).put("catagoryP", seconds).put("addressData", areas)
                .put("distanceData", distances).put("newSellerData", newSellers).put("todayReimburseData", today);
    }
}
