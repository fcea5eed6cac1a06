/*
 * Caches the latest saved core name from the "SdkCore" record store, loaded once when the class
 * initializes.
 */
package belrinex;

public final class SdkCoreHolder
{
  private static SdkCoreInfo sdkCore = null;

  static {
    try {
      RecordStore store = new RecordStore(new SdkCoreInfo(), "SdkCore");
      if (store.items.size() != 0) {
        // The last stored item counts as current because saveCore only appends.
        sdkCore = (SdkCoreInfo)store.items.elementAt(store.items.size() - 1);
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  public static String getCoreName() {
    if (sdkCore == null) {
      return null;
    }
    return sdkCore.name;
  }

  public static void saveCore(String name) {
    try {
      RecordStore store = new RecordStore(new SdkCoreInfo(), "SdkCore");
      SdkCoreInfo info = new SdkCoreInfo(name);
      store.add(info);
      // The cache changes only after add succeeds, so an exception keeps the previous name.
      sdkCore = info;
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }
}
