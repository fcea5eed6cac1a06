/*
 * Holds the pay form's texts, each starting as an empty string. getValue resolves them by exact
 * field name and hands any other name to DataBinder.
 */
package belrinex;

/**
 * 支付表单模型
 */
public final class PayFormModel extends DataBinder {
    /**支付方式名称*/
    public String payWayName;

    /**账号文案*/
    public String accountLabel;

    /**密码文案*/
    public String pwdLabel;

    /**底部提示*/
    public String footTip;

    /**输入账户约束文案*/
    public String accountFmt;

    /**输入密码约束文本*/
    public String pwdFmt;

    {
        payWayName="";
        accountLabel="";
        pwdLabel="";
        footTip="";
        accountFmt="";
        pwdFmt="";
    }

    /**
     * 获取模型值
     * @param path 属性名
     * @return 模型值
     */
    protected final Object getValue(String path) {
        // A null path throws NullPointerException, since equals is called on path itself.
        return path.equals("pwdLabel")?this.pwdLabel:(path.equals("accountLabel")?this.accountLabel:(path.equals("payWayName")?this.payWayName:(path.equals("footTip")?this.footTip:(path.equals("pwdFmt")?this.pwdFmt:(path.equals("accountFmt")?this.accountFmt:super.getValue(path))))));
    }
}
