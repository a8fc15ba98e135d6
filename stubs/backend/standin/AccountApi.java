// Stand-in for the app's backend: account endpoints (log in, codes by SMS, set password, log out).
package standin;

import org.json.JSONObject;

public class AccountApi {
    static final String MOBILE = "1\\d{10}", PASSWORD = "[A-Za-z0-9]{6,22}";

    public static void register(final Backend b) {
        b.route("Api/Public/login", r -> {
            State s = b.state;
            State.Account a = s.accountByPhone(r.text("phoneNumber"));
            String password = r.text("password");
            if (a == null) throw new Reply(Backend.FAILED, "该手机号尚未注册");
            if (!a.password.equals(password)) {
                if (a.oldPasswords.contains(password)) throw new Reply(Backend.CHANGED_PASSWORD, "您已修改过密码，请核对后登陆");
                throw new Reply(Backend.FAILED, "密码错误");
            }
            String token = s.logIn(a);
            return Backend.ok("登录成功", new JSONObject().put("userId", a.userId).put("type", a.type).put("token", token));
        });

        // type "0": a code for registering a new phone; "1": for setting a forgotten password.
        b.route("Api/Public/getcode", r -> {
            State s = b.state;
            String phone = r.text("phoneNumber");
            boolean register = "0".equals(r.param("type"));
            if (!phone.matches(MOBILE)) throw new Reply(Backend.FAILED, "请输入正确的手机号码");
            if (register && s.accountByPhone(phone) != null) throw new Reply(Backend.FAILED, "该手机号已注册");
            if (!register && s.accountByPhone(phone) == null) throw new Reply(Backend.FAILED, "该手机号尚未注册");
            s.sendCode(phone, purpose(r), register ? "您的注册验证码是%s，请勿告诉他人。" : "您正在找回密码，验证码是%s，请勿告诉他人。");
            return Backend.ok("验证码已发送", "");
        });

        b.route("Api/Public/inputcode", r -> {
            if (!b.state.checkCode(r.text("phoneNumber"), purpose(r), r.text("verifyRandomCode"))) {
                throw new Reply(Backend.WRONG, "验证码错误");
            }
            return Backend.ok("验证成功", "");
        });

        // type "0" creates the account (inviteCode: an existing user's phone, or empty); "1" sets a new password.
        b.route("Api/Public/setpassword", r -> {
            State s = b.state;
            String phone = r.text("phoneNumber"), password = r.text("newPassword");
            boolean register = "0".equals(r.param("type"));
            if (!password.matches(PASSWORD)) throw new Reply(Backend.FAILED, "密码只能是6到22位的字母或数字");
            State.Account inviter = s.accountByPhone(r.text("inviteCode"));
            if (register && !r.text("inviteCode").isEmpty() && inviter == null) throw new Reply(Backend.FAILED, "邀请码不存在");
            if (!s.takeVerified(phone, purpose(r))) throw new Reply(Backend.FAILED, "请先验证手机号");
            State.Account a = s.accountByPhone(phone);
            if (register) {
                if (a != null) throw new Reply(Backend.FAILED, "该手机号已注册");
                a = new State.Account();
                a.userId = s.newId();
                a.phoneNumber = phone;
                a.invitedBy = inviter == null ? null : inviter.userId;
                s.accounts.add(a);
            } else if (a == null) {
                throw new Reply(Backend.FAILED, "该手机号尚未注册");
            }
            s.setPassword(a, password);
            return Backend.ok("设置成功", "");
        });

        b.route("Api/Public/logout", r -> {
            State.Account a = b.state.accountByPhone(r.text("phoneNumber"));
            if (a == null) throw new Reply(Backend.FAILED, "用户不存在");
            a.token = null;
            return Backend.ok("退出成功", "");
        });
    }

    private static String purpose(Request r) {
        return "0".equals(r.param("type")) ? "register" : "password";
    }
}
