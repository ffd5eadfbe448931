package fnserver;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN for the SDK server's real-name check (/fcm/verify) and real-name screen events
 * (/fcm/report). The age comes from the birth date in the id number (18 and over: adult).
 * Rule: adults play without limit; minors under 8 may not log in; other minors may play 3600 s.
 * A device (guid) that passed the check keeps its age for the account query.
 */
public class RealNameRoutes {
    public static final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<>());
    static final Map<String, Integer> ages = new ConcurrentHashMap<>();

    static void register() {
        SdkServer.ROUTES.put("/fcm/verify", RealNameRoutes::verify);
        SdkServer.ROUTES.put("/fcm/report", params -> {
            reports.add(params);
            return SdkServer.ok(new JSONObject());
        });
    }

    private static JSONObject verify(Map<String, String> params) throws Exception {
        int age = age(String.valueOf(params.get("id")).toUpperCase());
        String name = String.valueOf(params.get("name")).trim();
        if (age < 0 || name.length() < 2) {
            return SdkServer.fail(1001, "Name or id number not recognised");
        }
        ages.put(String.valueOf(params.get("guid")), age);
        return SdkServer.ok(state(age));
    }

    /** The real-name keys for a real-named player of this age. */
    static JSONObject state(int age) throws Exception {
        boolean adult = age >= 18;
        return new JSONObject().put("need_real_name", SdkServer.needRealName).put("is_real_named", true)
                .put("can_login", adult || age >= 8).put("fcm_switch", SdkServer.fcmSwitch)
                .put("minor_level", adult ? 0 : 1).put("remain_time", adult ? -1 : age >= 8 ? 3600 : 0);
    }

    /** Age in full years from the id's birth date; -1 for a malformed id or an unreal date. */
    private static int age(String id) {
        String date = id.matches("\\d{17}[\\dX]") ? id.substring(6, 14)
                : id.matches("\\d{15}") ? "19" + id.substring(6, 12) : null;
        if (date == null) {
            return -1;
        }
        Calendar birth = Calendar.getInstance();
        birth.setLenient(false);
        birth.clear();
        Calendar now = Calendar.getInstance();
        try {
            birth.set(Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(4, 6)) - 1,
                    Integer.parseInt(date.substring(6)));
            birth.getTimeInMillis();
        } catch (IllegalArgumentException e) {
            return -1;
        }
        if (birth.after(now)) {
            return -1;
        }
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        boolean before = now.get(Calendar.MONTH) * 100 + now.get(Calendar.DAY_OF_MONTH)
                < birth.get(Calendar.MONTH) * 100 + birth.get(Calendar.DAY_OF_MONTH);
        return before ? age - 1 : age;
    }
}
