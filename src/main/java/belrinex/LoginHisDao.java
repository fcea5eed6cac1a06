/*
 * Keeps the login history in the "LoginHis" record store and reopens the store on each call.
 * loadLoginHis sorts entries newest first, so element 0 is the latest login for lastLogin and
 * lastLoginOfType. Failures are logged and then give null or skip the write.
 */
package belrinex;

import java.util.Calendar;
import java.util.Vector;

public final class LoginHisDao {
	private static Logger log = Logger.forName("LoginHisDao");

	/**
	 * Shared session state: LoginPage sets its loginStatus to 1 after a successful login, and
	 * PostLoginListener checks it.
	 */
	public static HisStore hisStore = new HisStore();

	private static RecordFactory recordFactory = new RecordFactory((byte) 0);

	public static CachedLogin lastLogin() {
		try {
			Vector vec = loadLoginHis();
			if ((vec == null) || (vec.size() <= 0)) return null;
			return (CachedLogin) vec.elementAt(0);
		} catch (Exception ex) {
			ex.printStackTrace();
			log.log(0, "method=lastBean" + "`err=" + ex.toString());
		}
		return null;
	}

	public static CachedLogin lastLoginOfType(int type) {
		Vector vec = loginHisOfType(type);
		if ((vec == null) || (vec.size() <= 0)) return null;
		return (CachedLogin) vec.elementAt(0);
	}

	/**
	 * Keeps the newest-first order. Returns null only when the store could not be read, and an
	 * empty vector when no entry has this type.
	 */
	public static Vector loginHisOfType(int type) {
		Vector his = loadLoginHis();
		if (his == null) return null;
		Vector result = new Vector();
		for (int i = 0; i < his.size(); i++) {
			CachedLogin lh = (CachedLogin) his.elementAt(i);
			if (lh.loginType == type) {
				result.addElement(lh);
			}
		}
		return result;
	}

	private static Vector loadLoginHis() {
		try {
			RecordStore rs = new RecordStore(new CachedLogin(), "LoginHis");
			// insertion sort, most recent login first
			for (int i = 1; i < rs.items.size(); i++) {
				Task tmpObj = (Task) rs.items.elementAt(i);
				Integer tmpKey = (Integer) rs.keys.elementAt(i);
				for (int j = i; j > 0; j--) {
					CachedLogin prev = (CachedLogin) rs.items.elementAt(j - 1);
					CachedLogin cur = (CachedLogin) tmpObj;
					// The shift stops at an equal time, so ties keep their stored order; for
					// example, times 5, 9, 7 end up as 9, 7, 5.
					if (prev.lastLoginTime >= cur.lastLoginTime) {
						break;
					}
					// Items and keys move together so that each record key stays paired with its
					// entry.
					rs.items.setElementAt(rs.items
							.elementAt(j - 1), j);
					rs.keys.setElementAt(rs.keys
							.elementAt(j - 1), j);
					rs.items.setElementAt(tmpObj, j - 1);
					rs.keys.setElementAt(tmpKey, j - 1);
				}
			}
			return rs.items;
		} catch (Exception ex) {
			log.log(0, "method=" + "rawBeanLst" + "`err="
					+ ex.toString());
		}
		return null;
	}

	public static void addLoginHis(CachedLogin bean) {
		if (bean == null) return;

		// Stamping the time before the lookup makes a replaced entry sort first next time.
		bean.lastLoginTime = Calendar.getInstance().getTime().getTime();

		try {
			RecordStore lhs = new RecordStore(new CachedLogin(), "LoginHis");
			Vector histories = lhs.query(new LoginHisMatcher(bean));
			// An entry with the same name and type is replaced rather than duplicated.
			if (histories.size() > 0) {
				lhs.remove((CachedLogin) histories.elementAt(0));
				lhs.add(bean);
				return;
			}

			// keep at most five entries per login type
			histories = loginHisOfType(bean.loginType);
			if (histories.size() >= 5) {
				// The list is newest first, so the last element is the oldest entry of this type.
				lhs.remove((Task) histories.elementAt(histories.size() - 1));
			}
			lhs.add(bean);
		} catch (Exception ex) {
			ex.printStackTrace();
			log.log(0, "method=addBeanLst" + "`err=" + ex.toString());
		}
	}

	public static CachedLogin getLoginHisByName(String name, int type) {
		try {
			Vector vec = (new RecordStore(new CachedLogin(), "LoginHis"))
					.query(new NameTypeFilter(name, type));
			if ((vec == null) || (vec.size() <= 0)) return null;
			return (CachedLogin) vec.elementAt(0);
		} catch (Exception ex) {
			log.log(0, "method=getByName" + "`err=" + ex.toString());
		}
		return null;
	}
}
