/*
 * Registers four routes in SdkServer.ROUTES. A phone login (login_type 4) must match the code that
 * smsCode stored in smsCodes for that number. The uid, openid and unionid are slices of a
 * name-based UUID of appid plus the login key, so equal inputs give equal ids. Orders stay in the
 * orders map.
 */
package fnserver;

import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN for the SDK server's SMS code, login and order endpoints. The SMS code is printed
 * instead of sent and accepted once; ids and tokens are derived from the number or the WeChat/QQ
 * code; every order stays unpaid.
 */
public class LoginPayRoutes {
    public static final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    public static final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
    private static final SecureRandom random = new SecureRandom();

    static void register() {
        SdkServer.ROUTES.put("/login/sms_code", LoginPayRoutes::smsCode);
        SdkServer.ROUTES.put("/login/login", LoginPayRoutes::login);
        SdkServer.ROUTES.put("/order/create", LoginPayRoutes::createOrder);
        SdkServer.ROUTES.put("/order/query", p -> orders.containsKey(p.get("order_id"))
                ? SdkServer.ok(new JSONObject().put("order_id", p.get("order_id")).put("paid", false))
                : SdkServer.fail(1104, "no such order"));
    }

    private static String hash(String s) {
        return UUID.nameUUIDFromBytes(s.getBytes()).toString().replace("-", "");
    }

    private static JSONObject smsCode(Map<String, String> p) throws Exception {
        String tel = String.valueOf(p.get("tel"));
        if (!tel.matches("1[3-9]\\d{9}")) {
            return SdkServer.fail(1101, "invalid phone number");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(tel, code);
        System.out.println("SMS to " + tel + ": code " + code);
        return SdkServer.ok(new JSONObject());
    }

    private static JSONObject login(Map<String, String> p) throws Exception {
        String key = "4".equals(p.get("login_type")) ? "tel:" + p.get("tel")
                : p.containsKey("code") ? "wx:" + p.get("code") : "qq:" + p.get("openid");
        if (key.startsWith("tel:") && (p.get("code") == null || !p.get("code").equals(smsCodes.get(p.get("tel"))))) {
            return SdkServer.fail(1102, "wrong verification code");
        }
        smsCodes.remove(String.valueOf(p.get("tel")));
        String id = hash(p.get("appid") + key);
        return SdkServer.ok(SdkServer.fcmState(p).put("uid", "fn" + id.substring(0, 12))
                .put("token", hash(id + p.get("ts"))).put("openid", "o" + id.substring(12)).put("unionid", "u" + id.substring(4)));
    }

    private static JSONObject createOrder(Map<String, String> p) throws Exception {
        String id = "FN" + p.get("ts") + orders.size();
        orders.put(id, p);
        String h = hash(id);
        return SdkServer.ok(new JSONObject().put("order_id", id).put("partnerid", "19" + h.substring(0, 8))
                .put("prepayid", "wx" + h.substring(8)).put("noncestr", h.substring(0, 16))
                .put("timestamp", p.get("ts")).put("package", "Sign=WXPay").put("sign", hash(h).toUpperCase())
                .put("order_info", "out_trade_no=" + id + "&total_amount=" + p.get("amount") + "&subject=" + p.get("product_name")));
    }
}
