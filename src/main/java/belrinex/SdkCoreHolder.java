package belrinex;

public final class SdkCoreHolder
{
  private static SdkCoreInfo sdkCore = null;

  static {
    try {
      RecordStore store = new RecordStore(new SdkCoreInfo(), "SdkCore");
      if (store.items.size() != 0) {
        sdkCore = (SdkCoreInfo)store.items.elementAt(0);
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
      store.add(new SdkCoreInfo(name));
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }
}
