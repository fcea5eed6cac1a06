/*
 * Groups a payment type's id and name with its pay ways; ways holds PayWay objects.
 */
package belrinex;

import java.util.Vector;

public final class PayType {
    public String typeName;

    public int typeId;

    public Vector ways;

}
