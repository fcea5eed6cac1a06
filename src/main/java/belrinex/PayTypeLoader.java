/*
 * Handles the pay type load answer for a RechargeFlow. It clears the owner's loading state
 * whatever the outcome and alerts the message on failure. Otherwise it fills list "typeLst" of the
 * owner's typeModel with one TypeItem per PayType, in the order received.
 */
package belrinex;

import java.util.Vector;

import com.uc.gsdk.javame.api.SdkResult;

/** Fills the pay type page's list "typeLst" from the loaded pay types. */
final class PayTypeLoader implements Task {
    private final RechargeFlow owner;

    PayTypeLoader(RechargeFlow owner) {
        this.owner = owner;
    }

    public void onResult(SdkResult result) {
        owner.loading = false;
        RechargeFlow.clearLoading(owner);
        if (!result.success) {
            UiManager.showAlert(result.message);
            return;
        }
        Vector types = (Vector) result.data;
        owner.typeModel.beginList("typeLst");
        for (int i = 0; i < types.size(); i++) {
            PayType type = (PayType) types.elementAt(i);
            TypeItem item = new TypeItem();
            item.typeId = type.typeId;
            item.typeName = type.typeName;
            // Only the first type starts checked, and initChecked keeps that starting state.
            item.checked = i == 0 ? "true" : "false";
            item.initChecked = item.checked;
            owner.typeModel.addItem("typeLst", item);
        }
        owner.typeModel.refresh("typeLst");
    }
}
