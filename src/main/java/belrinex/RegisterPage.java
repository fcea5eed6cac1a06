package belrinex;

import com.uc.gsdk.javame.api.SdkResult;

/**
 * The register page (PageIds.REGISTER, /xml/login/register.xml): an account and a password,
 * registered on the user service as the sign-in page signs in (LoginController). A refusal shows on
 * the page; once registered, the sign-in page comes back with the new account filled in. Its right
 * soft key goes back to the sign-in page.
 */
final class RegisterPage implements Task {
    private MenuHost loadingDialog;
    /** The answer awaited, or null. */
    private Task pending;
    private String userName;
    private String password;

    public void reset() {
        pending = null;
        Display2.loadPage("/xml/login/register.xml", null).show();
    }

    public boolean invoke(Object method, Object[] args) {
        if (method.equals("doRegister")) {
            if (args.length != 2) {
                Display2.showMessage("帐号和密码不能为空!");
                return false;
            }
            String user = ((String) args[0]).trim();
            String pwd = (String) args[1];
            if (user.length() <= 0) {
                Display2.showMessage("帐号不能为空，请输入帐号后再注册");
            } else if (pwd.length() <= 0) {
                Display2.showMessage("密码不能为空，请输入密码后再注册");
            } else if (pwd.length() < 6) {
                // the sign-in page takes no shorter password
                Display2.showMessage("密码至少6位，请输入密码后再注册");
            } else if (pending == null) {
                userName = user;
                password = pwd;
                loadingDialog = Display2.showDialog(Display2.getString("LOADING_MSG"), 0, null, null);
                pending = new Task() {
                    public void onResult(SdkResult result) {
                        registered(this, result);
                    }
                };
                LoginController.register(user, pwd, pending);
            }
            return false;
        } else if (method.equals("bakLogin")) {
            backToLogin(null, null);
            return false;
        }
        return true;
    }

    private void registered(Task call, SdkResult result) {
        if (call != pending) {
            return; // the page was left meanwhile
        }
        pending = null;
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (!result.success) {
            Display2.showMessage(result.message);
            return;
        }
        backToLogin(userName, password);
    }

    private void backToLogin(String user, String pwd) {
        Display2.getInstance().remove(this);
        Display2.getInstance().push(new LoginPage(user, pwd));
    }

    public void dispose() {
        pending = null;
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
