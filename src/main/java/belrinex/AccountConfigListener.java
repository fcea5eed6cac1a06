/*
 * Fills the owning RechargeFlow's page models from the pay-way detail for the chosen way, then
 * opens the next input page. The detail is first stored on the owner's channelConfig, so these
 * steps and the later payByCard read the same object. Labels, the foot tip, the currency, the
 * amount list with its default, the hint and the input formats are pushed into cardInputModel,
 * amountModel and valuesModel. For way id 1022 it goes on to a U-point balance query and leaves
 * the page to UPointQueryListener; any other way gets the card-input page. A failed result only
 * shows its message and returns before clearLoading, so the loading popup stays up.
 */
package belrinex;

import java.util.Vector;

import com.uc.gsdk.javame.api.SdkResult;

final class AccountConfigListener
        implements Task {
    final RechargeFlow owner;

    AccountConfigListener(final RechargeFlow owner) {
        this.owner = owner;
    }

    public final void onResult(final SdkResult result) {
        if (!result.success) {
            UiManager.showAlert(result.message);

            return;
        }
        // Stored before use because payByCard later checks input lengths against the widthList of
        // this object's extraA and extraB.
        owner.channelConfig = ((PayWayDetail) result.data);
        final RechargeFlow flow = this.owner;
        final PayWayDetail config = this.owner.channelConfig;
        if (config != null) {
            if (config.extraA != null) {
                flow.cardInputModel.accountLabel = config.extraA.label;
                flow.cardInputModel.refresh("accountLabel");
            }
            if (config.extraB != null) {
                flow.cardInputModel.pwdLabel = config.extraB.label;
                flow.cardInputModel.refresh("pwdLabel");
            }
            flow.cardInputModel.footTip = config.description;
            flow.cardInputModel.refresh("footTip");

            // Currency is set before the loop because each item label is the value followed by
            // this currency string.
            flow.amountModel.currency = flow.channelConfig.configBlob.currency;

            // rebuild the selectable amount list
            final Vector values = flow.channelConfig.configBlob.valueList;
            final int defaultValue = flow.channelConfig.configBlob.defaultValue;
            flow.amountModel.beginList("amountLst");
            if (values != null) {
                for (int i = 0; i < values.size(); i++) {
                    final Integer value = (Integer) values.elementAt(i);
                    final AmountItem item = new AmountItem((byte) 0);
                    item.label = value + flow.amountModel.currency;
                    item.value = value;
                    // Only the item equal to the default is checked. For example, values 10, 50
                    // and 100 with a default of 50 check only the second item.
                    item.checked = (defaultValue == item.value) ? "true" : "false";
                    flow.amountModel.addItem("amountLst", item);
                }
                flow.amountModel.refresh("amountLst");
            }
            // Runs even when valueList is null, so the amount field still gets the default value.
            flow.valuesModel.setAmount(Integer.toString(
                    flow.channelConfig.configBlob.defaultValue));
        }

        if (config != null) {
            this.owner.valuesModel.setHint(this.owner.channelConfig.configBlob
                    .label);
            if (config.extraA != null) {
                // isNumeric maps to the format "numeric"; otherwise the format is "any". A null
                // extraA or extraB leaves the previous format in place.
                this.owner.cardInputModel.accountFmt =
                        this.owner.channelConfig.extraA.isNumeric ? "numeric" : "any";
            }
            if (config.extraB != null) {
                this.owner.cardInputModel.pwdFmt =
                        this.owner.channelConfig.extraB.isNumeric ? "numeric" : "any";
            }
        }
        // These refreshes and the binds below run even when config is null.
        this.owner.cardInputModel.refresh("accountFmt");
        this.owner.cardInputModel.refresh("pwdFmt");

        this.owner.cardInputModel.bind(this.owner.valuesModel);
        this.owner.cardInputModel.bind(this.owner.amountModel);
        // Way 1022 goes to U-point entry instead of the card page. The loading popup stays open
        // until UPointQueryListener clears it once the balance reply arrives.
        if (this.owner.selectedWayId == 1022) {
            this.owner.valuesModel.bind(this.owner
                    .amountModel);

            this.owner.valuesModel
                    .setHint("或直接选择");

            PayService.queryUPoint(new UPointQueryListener(this));

            return;
        }
        // This is reached only for ways other than 1022. The popup is closed before the card-input
        // page is shown.
        RechargeFlow.clearLoading(this.owner);
        final XmlPage page = UiManager.loadPage(
                "/xml/pay/payInputCard.xml", this.owner.cardInputModel);
        page.load();
        page.show();
    }
}
