/*
 * Drives the login screen. invoke dispatches the page's named actions, reading form values from
 * args. startLogin sends either a type 0 password login through LoginController or a game-side
 * auth through the SDK listener. Replies come back through onResult, which keeps the loading
 * dialog up for a minimum time, drops cancelled or stale replies, records the account in
 * LoginHisDao and hands the outcome to SdkManager. currentLogin and loginType carry the selected
 * account between actions, and dispose releases the popups, the dialog and the timer.
 */
package belrinex;

import java.util.Date;
import java.util.Timer;
import java.util.Vector;

import com.uc.gsdk.javame.api.SdkResult;

public final class LoginPage implements Task {
	Logger log = Logger.forName("LoginFrame");
	private CachedLogin currentLogin = null;

	private LoginFormBean loginForm = new LoginFormBean();

	private LoginHisList hisListView = new LoginHisList();

	private Vector loginHistory = null;

	private MenuHost hisPopup = null;

	private MenuHost loadingDialog = null;

	private MenuHost typePopup = null;

	/**
	 * True while a login is outstanding; cancelLogin clears it so that onResult drops the late
	 * reply.
	 */
	boolean loggingIn = false;

	private long loginStartTime;

	private long loginEndTime;

	private Timer delayTimer = null;

	/**
	 * Index into LoginTypes.names. Type 0 alone requires six password characters and goes through
	 * LoginController.
	 */
	private int loginType = 0;

	/**
	 * Set by a type 0 request; onResult ignores results that carry another id.
	 */
	long loginRequestId = 0L;

	public LoginPage() {
		loginForm = new LoginFormBean();
		hisListView = new LoginHisList();
	}

	/** Back from the register page: no automatic sign-in; the account it registered, if any, filled in. */
	private boolean fromRegister;
	private String registeredName;
	private String registeredPassword;

	/**
	 * showLogin reads these values once and then clears fromRegister.
	 */
	LoginPage(String registeredName, String registeredPassword) {
		this();
		this.fromRegister = true;
		this.registeredName = registeredName;
		this.registeredPassword = registeredPassword;
	}

	/**
	 * Returns false for each action handled here and true for any other name.
	 */
	public boolean invoke(Object method, Object args[]) {
		if (method.equals("exit")) {
			// In debug mode the page closes itself and reports a failed login to the error handler
			// instead of a user exit.
			if (!SdkManager.debugMode) {
				SdkManager.getInstance().setResultAndProcess(
						SdkResult.userExit(null));
			} else {
				SdkManager.debugMode = false;
				Display2.getInstance().remove(this);
				SdkManager.getInstance().errorHandler.onResult(new SdkResult(
						false, "登录失败，请重试", 0, null));
			}
			return false;
		} else if (method.equals("login")) {
			showLogin(false);
			return false;
		} else if (method.equals("doLogin")) {
			// Expects the name, the password and the remember flag, which counts as set only when
			// it is the string true.
			if (args.length != 3) {
				Display2.showMessage("帐号和密码不能为空!");
				return false;
			}

			String userName = (String) args[0];

			String password = (String) args[1];

			if (userName.length() <= 0) {
				Display2.showMessage("帐号不能为空，请输入账号后再登录");
				return false;
			}

			if (password.length() <= 0) {
				Display2.showMessage("密码不能为空，请输入密码后再登录");
				return false;
			}

			if ((loginType == 0) && (password.length() < 6)) {
				Display2.showMessage("密码至少6位，请输入密码后再登录");
				return false;
			}

			// When the same account has a saved password, that stored password is sent instead of
			// the form's field.
			boolean pwdSaved = false;
			if ((currentLogin != null) && currentLogin.passwordSaved
					&& currentLogin.userName.equals(userName)) {
				password = currentLogin.password;
				pwdSaved = true;
			}

			// pwdSaved is carried over so that the new history entry still treats the password as
			// saved.
			currentLogin = new CachedLogin(userName, password, ((String) args[2])
					.equals("true"), loginType, pwdSaved);

			startLogin(userName, password);
			return false;
		} else if (method.equals("showLoginHis")) {
			// Only this login type's accounts are listed, newest first.
			loginHistory = LoginHisDao.loginHisOfType(loginType);

			hisListView.clearList("hisList");
			if (loginHistory != null) {
				for (int i = 0; i < loginHistory.size(); i++) {
					CachedLogin his = (CachedLogin) loginHistory.elementAt(i);
					ListItem item = new ListItem();
					item.text = his.userName;
					// the most recent entry starts selected
					item.selected = i == 0 ? "true" : "false";
					hisListView.addListItem("hisList", item);
				}
			}

			hisPopup = Display2.loadMenu("/xml/login/loginHis.xml", hisListView);
			return false;
		} else if (method.equals("chooseUsr")) {
			String userName = (String) args[0];

			loginForm.setUserName(userName);

			CachedLogin his = null;
			// A saved password is filled in even when remember is off, because it is set last.
			if ((his = LoginHisDao.getLoginHisByName(userName, loginType)) != null) {
				loginForm.setPassword(his.remember ? his.password : "");
				loginForm.setRemember(his.remember ? "true" : "false");

				if (his.passwordSaved) {
					loginForm.setPassword(his.password);
				}
				currentLogin = his;
			}
			dismissHisPopup();
			return false;
		} else if (method.equals("register")) {
			Display2.getInstance().remove(this);
			Display2.getInstance().push(PageIds.REGISTER);
			return false;
		} else if (method.equals("findPwd")) {
			Display2.loadPage("/xml/login/findPwd.xml", null).show();
			return false;
		} else if (method.equals("cancelLogin")) {
			loggingIn = false;
			return false;
		} else if (method.equals("showTypePopup")) {
			typePopup = Display2.loadMenu("/xml/login/loginTypePopup.xml", loginForm);
			return false;
		} else if (method.equals("chooseLoginType")) {
			if ((args.length != 1) || (args[0] == null)) {
				return false;
			}

			dismissTypePopup();
			try {
				String idx = (String) args[0];

				// A non-numeric index throws before anything changes. An index past the end of
				// LoginTypes.names throws after loginType and the form's type are already set, and
				// the error is logged.
				loginType = Integer.parseInt(idx);
				loginForm.setLoginType(idx);
				loginForm.setTypeName(LoginTypes.names[loginType]);
				loginForm.setTypeTitle(LoginTypes.names[loginType] + ":");

				loginForm.setRemember("true");
				// If this type has no history, refreshLoginFields blanks the name and password.
				currentLogin = LoginHisDao.lastLoginOfType(loginType);
				refreshLoginFields();
			} catch (Exception ex) {
				ex.printStackTrace();
				log.log(0, "method=" + "chooseLoginType" + "`msg="
						+ "args_parse_failed" + "`err=" + ex.toString());
			}
			return false;
		}

		return true;
	}

	private void dismissHisPopup() {
		if (hisPopup == null) return;
		hisPopup.dismiss();
		hisPopup = null;
	}

	private void dismissTypePopup() {
		if (typePopup == null) return;
		typePopup.dismiss();
		typePopup = null;
	}

	/**
	 * The dialog is shown and loggingIn is set before the request goes out, so a fast reply is not
	 * dropped; the start time feeds the minimum display delay.
	 */
	private void startLogin(String userName, String password) {
		loggingIn = true;
		loadingDialog = Display2.showDialog(Display2
				.getString("LOGIN_LOADING"),
				128, null, "cancelLogin");

		loginStartTime = new Date().getTime();
		if (loginType == 0) {
			loginRequestId = LoginController.login(userName, password, this);
		} else {
			log.log(2, "method=" + "startLogin"
					+ ", before verifyGameUser" + "`name=" + userName);

			SdkManager.getInstance().listener.onAuth(userName, password,
					new GameLoginCallback(this));
		}
	}

	public void onResult(SdkResult result) {
		if (!loggingIn) return;
		loginEndTime = new Date().getTime();
		long cost = loginEndTime - loginStartTime;
		// keep the loading dialog up for at least three seconds
		if (cost / 1000 < 3) {
			// Integer division makes this true for any cost under 3000 ms. For example, a reply
			// after 1200 ms goes to a DelayedResultTask 1800 ms later, and one timer is reused for
			// all such replies.
			if (delayTimer == null) {
				delayTimer = new Timer();
			}
			DelayedResultTask delay = new DelayedResultTask(this, result);
			delayTimer.schedule(delay, 3000L - cost);
			return;
		}
		// The request id check runs only after the delay branch, so an early reply is deferred
		// before it is matched.
		if ((result != null) && (result.requestId != loginRequestId)) {
			return;
		}
		dismissLoadingDialog();
		if (!result.success) {
			Display2.showMessage(result.message);
			return;
		}
		// A type 1 success also stores the hisStore account as a type 0 entry with its password
		// marked as saved.
		if (loginType == 1) {
			LoginHisDao.addLoginHis(new CachedLogin(LoginHisDao.hisStore.userName,
					LoginHisDao.hisStore.password, currentLogin.remember,
					0, true));
		}
		LoginHisDao.addLoginHis(currentLogin);
		// A loginStatus of 1 lets PostLoginListener skip a further login.
		LoginHisDao.hisStore.loginStatus = 1;
		// In debug mode, success is reported to the error handler rather than through the normal
		// result path.
		if (SdkManager.debugMode) {
			SdkManager.debugMode = false;
			Display2.getInstance().remove(this);
			SdkManager.getInstance().errorHandler.onResult(new SdkResult(true,
					"", 0, null));
		} else {
			Display2.getInstance().remove(this);
			SdkManager.getInstance().setResultAndProcess(
					SdkResult.success(null));
		}
	}

	final void dismissLoadingDialog() {
		if (loadingDialog == null) return;
		loadingDialog.dismiss();
		loadingDialog = null;
	}

	/**
	 * Returns the form to type 0 with remember on, then shows the page with automatic login
	 * allowed.
	 */
	public void reset() {
		this.loginType = 0;
		this.loginForm.setLoginType(this.loginType + "");
		this.loginForm.setTypeName(LoginTypes.names[this.loginType]);
		this.loginForm.setTypeTitle(LoginTypes.names[this.loginType] + ":");
		this.loginForm.choiceGameLogin = LoginTypes.names[1];
		this.loginForm.notifyChanged("choiceGameLogin");
		this.loginForm.setRemember("true");
		showLogin(true);
	}

	/**
	 * Loads the newest login of any type. If that login is remembered and autoLogin holds, sign-in
	 * starts before the page is shown.
	 */
	private void showLogin(boolean autoLogin) {
		loginForm.showLoginType = SdkManager.getInstance().authRequired ? "true"
				: "false";
		loginForm.notifyChanged("showLoginType");
		currentLogin = LoginHisDao.lastLogin();
		if (fromRegister) {
			fromRegister = false;
			autoLogin = false;
			if (registeredName != null) {
				// Dropping currentLogin keeps the stored account from overwriting the registered
				// name below.
				currentLogin = null;
				loginForm.setUserName(registeredName);
				loginForm.setPassword(registeredPassword);
			}
		}

		if (currentLogin != null) {
			loginType = currentLogin.loginType;
			refreshLoginFields();
			if (autoLogin && currentLogin.remember) {
				startLogin(currentLogin.userName, currentLogin.password);
			}
		}
		Display2.loadPage("/xml/login/login.xml", loginForm).show();
	}

	private void refreshLoginFields() {
		if (currentLogin == null) {
			loginForm.setPassword("");
			loginForm.setRemember("true");
			loginForm.setUserName("");
			return;
		}
		loginForm.setUserName(currentLogin.userName);
		// The password is shown only when remembered, unless the saved-password check below fills
		// it again.
		loginForm.setPassword(currentLogin.remember ? currentLogin.password : "");
		loginForm.setRemember(currentLogin.remember ? "true" : "false");

		loginForm.setTypeName(LoginTypes.names[currentLogin.loginType]);
		loginForm.setTypeTitle(LoginTypes.names[loginType] + ":");

		if (currentLogin.passwordSaved) {
			loginForm.setPassword(currentLogin.password);
		}
	}

	/**
	 * Also cancels the timer, so no delayed result fires after disposal.
	 */
	public void dispose() {
		currentLogin = null;
		loginForm = null;
		hisListView = null;
		loginHistory = null;
		dismissHisPopup();
		dismissTypePopup();
		dismissLoadingDialog();
		if (delayTimer != null) {
			delayTimer.cancel();
			delayTimer = null;
		}
		System.gc();
	}
}
