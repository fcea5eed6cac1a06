package belrinex;

import java.util.Vector;

import com.uc.gsdk.javame.api.SdkResult;

/** The pay types (each with its pay ways) from the last pay.charge.config.payway answer. */
public final class PayTypeRegistry {
    private static Vector types = new Vector();

    /** Loads the pay types; cb gets the result with the Vector of PayType as data. */
    public static void load(final Task cb) {
        PayService.getPayWay("0", new Task() {
            public void onResult(SdkResult result) {
                if (result.success) {
                    types = (Vector) result.data;
                }
                cb.onResult(result);
            }
        });
    }

    public static PayType find(int typeId) {
        for (int i = 0; i < types.size(); i++) {
            PayType type = (PayType) types.elementAt(i);
            if (type.typeId == typeId) {
                return type;
            }
        }
        return null;
    }
}
