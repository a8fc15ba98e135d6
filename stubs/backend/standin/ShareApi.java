// Stand-in for the app's backend: the share ("求助") endpoints (feed, detail, likes, comments, picture upload, posting, my posts).
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareApi {
    static final int ALREADY_LIKED = 10018;
    /** Where uploaded pictures are served; feed entries carry it without the scheme. */
    static final String UPLOADS = "api.app.example/Uploadstemp/";

    public static void register(final Backend b) {
        // type "1" newest first, "2" most viewed, "3" most liked; userId/token (optional) give toptin.
        b.route("Api/Share/index", r -> {
            State s = b.state;
            List<State.Share> rows = new ArrayList<>(s.shares);
            rows.sort(byDate());
            if ("2".equals(r.param("type"))) rows.sort(Comparator.comparingInt((State.Share x) -> -x.scans));
            if ("3".equals(r.param("type"))) rows.sort(Comparator.comparingInt((State.Share x) -> -x.likes.size()));
            return page(r, rows, viewer(s, r), s);
        });

        // Counts a view; goodStatus 2 when this user liked it, else 1.
        b.route("Api/Share/detail", r -> {
            State s = b.state;
            State.Share sh = share(s, r);
            State.Account viewer = viewer(s, r);
            sh.scans++;
            JSONArray comments = new JSONArray();
            for (State.Comment c : sh.comments) {
                comments.put(new JSONObject().put("comment", c.text)
                        .put("commentTime", c.time).put("commentShortName", name(s, c.userId)));
            }
            return Backend.ok(row(s, sh, viewer).put("goodStatus", viewer != null && sh.likes.contains(viewer.userId) ? 2 : 1)
                    .put("comment", comments));
        });

        b.route("Api/Share/optin", r -> {
            State s = b.state;
            State.Account a = s.userFor(r);
            State.Share sh = share(s, r);
            if (sh.likes.contains(a.userId)) throw new Reply(ALREADY_LIKED, "已点赞过");
            sh.likes.add(a.userId);
            return Backend.ok("点赞成功", "");
        });

        b.route("Api/Share/remess", r -> {
            State s = b.state;
            State.Account a = s.userFor(r);
            State.Share sh = share(s, r);
            if (r.text("comment").isEmpty()) throw new Reply(Backend.FAILED, "请输入回复内容");
            State.Comment c = new State.Comment();
            c.id = s.newId();
            c.userId = a.userId;
            c.text = r.text("comment");
            c.time = State.now();
            sh.comments.add(c);
            return Backend.ok("评论成功", "");
        });

        // Multipart field "pic"; the answer's top-level "path" is served back under /Uploadstemp/<path>.
        b.route("Api/Share/fileupload", r -> {
            Request.Part pic = r.files.get("pic");
            if (pic == null || pic.bytes.length == 0) throw new Reply(Backend.FAILED, "请选择要上传的图片");
            String name = pic.fileName == null ? "" : pic.fileName.toLowerCase();
            String path = b.state.newId() + (name.endsWith(".png") ? ".png" : ".jpg");
            b.state.files.put(Backend.key("Uploadstemp/" + path), pic.bytes);
            return Backend.ok("上传成功", "").put("path", path);
        });

        // sharecontent and up to four uploaded paths sharePictrue1..4.
        b.route("Api/Share/insert", r -> {
            State s = b.state;
            State.Account a = s.userFor(r);
            if (r.text("sharecontent").isEmpty()) throw new Reply(Backend.FAILED, "请输入求助内容");
            State.Share sh = new State.Share();
            for (int i = 1; i <= 4; i++) {
                String path = r.text("sharePictrue" + i);
                if (path.isEmpty()) continue;
                if (!s.files.containsKey(Backend.key("Uploadstemp/" + path))) throw new Reply(Backend.FAILED, "图片不存在，请重新上传");
                sh.pictures.add(UPLOADS + path);
            }
            sh.id = s.newId();
            sh.userId = a.userId;
            sh.content = r.text("sharecontent");
            sh.date = State.now();
            s.shares.add(sh);
            return Backend.ok("提交成功", "");
        });

        // The user's own posts, newest first.
        b.route("Api/Member/share", r -> {
            State s = b.state;
            State.Account a = s.userFor(r);
            List<State.Share> rows = new ArrayList<>();
            for (State.Share sh : s.shares) if (a.userId.equals(sh.userId)) rows.add(sh);
            rows.sort(byDate());
            return page(r, rows, a, s);
        });
    }

    /** An empty first page is data ""; a page past the end answers 10003. */
    private static JSONObject page(Request r, List<State.Share> rows, State.Account viewer, State s) throws Exception {
        List<State.Share> page = r.page(rows);
        if (page.isEmpty()) {
            if (Request.toInt(r.param("pageNumber"), 1) > 1) throw new Reply(Backend.NO_DATA, "没有更多数据");
            return Backend.ok("");
        }
        JSONArray data = new JSONArray();
        for (State.Share sh : page) data.put(row(s, sh, viewer));
        return Backend.ok(data);
    }

    private static JSONObject row(State s, State.Share sh, State.Account viewer) throws Exception {
        return new JSONObject().put("shareContentID", sh.id).put("socialUserShortName", name(s, sh.userId))
                .put("shareContent", sh.content).put("shareDate", sh.date).put("sharePicture", String.join(",", sh.pictures))
                .put("scanNumber", String.valueOf(sh.scans)).put("goodNumber", String.valueOf(sh.likes.size()))
                .put("toptin", viewer != null && sh.likes.contains(viewer.userId) ? "1" : "0");
    }

    private static Comparator<State.Share> byDate() {
        return (x, y) -> y.date.compareTo(x.date);
    }

    private static State.Share share(State s, Request r) {
        for (State.Share sh : s.shares) if (sh.id.equals(r.text("shareContentID"))) return sh;
        throw new Reply(Backend.FAILED, "该求助不存在");
    }

    /** The logged-in user when userId and token match; anyone else reads as a guest. */
    private static State.Account viewer(State s, Request r) {
        State.Account a = s.accountById(r.text("userId"));
        return a != null && a.token != null && a.token.equals(r.param("token")) ? a : null;
    }

    /** Posts and comments go under the poster's phone number, as the app shows its own new comments. */
    private static String name(State s, String userId) {
        State.Account a = s.accountById(userId);
        return a == null ? "" : a.phoneNumber;
    }
}
