/*
 * Static entry point that starts the sharing stack and then forwards user, server, connection and
 * share-record calls to the managers it created. init must run first: it sets the shared context,
 * registers the local user, starts the service hub, builds the connection manager with a local
 * endpoint and the server manager on top of it, and starts data collection. Most other methods use
 * those static fields directly. initSdk sets up usage statistics once per init/destroy cycle, and
 * collectData throttles an extra usage event through timestamps kept in a settings store. destroy
 * shuts the connection down, stops the hub and collector, and re-arms initSdk.
 */
package com.lenovo.sharesdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.lenovo.anyshare.sdk.internal.ContentItems;
import com.lenovo.anyshare.sdk.internal.ConnectionManager;
import com.lenovo.anyshare.sdk.internal.DataCollector;
import com.lenovo.anyshare.sdk.internal.FileStoreHolder;
import com.lenovo.anyshare.sdk.internal.Initializer;
import com.lenovo.anyshare.sdk.internal.LengthCodec;
import com.lenovo.anyshare.sdk.internal.Preconditions;
import com.lenovo.anyshare.sdk.internal.ProductCollector;
import com.lenovo.anyshare.sdk.internal.SdkBootstrap;
import com.lenovo.anyshare.sdk.internal.ServerEndpoint;
import com.lenovo.anyshare.sdk.internal.ServerManager;
import com.lenovo.anyshare.sdk.internal.SessionManager;
import com.lenovo.anyshare.sdk.internal.SettingsStore;
import com.lenovo.anyshare.sdk.internal.ServiceHub;
import com.lenovo.anyshare.sdk.internal.Stats;
import com.lenovo.anyshare.sdk.internal.Logger;
import com.lenovo.anyshare.sdk.internal.AppHolder;
import com.lenovo.anyshare.sdk.internal.Collector;
import com.lenovo.anyshare.sdk.internal.UserManager;
import com.lenovo.channel.IRemoteFileStore;
import com.lenovo.channel.IShareReceiveListener;
import com.lenovo.channel.IShareSendListener;
import com.lenovo.channel.IUserListener;
import com.lenovo.channel.ShareCollection;
import com.lenovo.channel.ShareRecord;
import com.lenovo.channel.UserInfo;
import com.lenovo.content.base.ContentContainer;
import com.lenovo.content.base.ContentItem;
import com.lenovo.content.base.ContentType;
import com.lenovo.httpserver.HttpServlet;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ShareManager {

  private static final String TAG = "SDK.ShareManager";

  private static Context appContext = null;
  private static ConnectionManager connectionManager = null;
  private static ServerManager serverManager = null;
  @SuppressWarnings("unused")
  private static SessionManager sessionManager = null;
  private static DataCollector dataCollector = null;


  /**
   * Seeded from the clock and shared by reportUsageIfDue and randomBetween for every scheduling
   * draw.
   */
  private static Random random = new Random(System.currentTimeMillis());

  private ShareManager() {
  }


  /**
   * Guards initSdk so its body runs once; destroy sets it back to false so a later init repeats
   * the setup.
   */
  private static AtomicBoolean initialized = new AtomicBoolean(false);

  /**
   * Can be reached without init, since the wrapper's dataCollection calls it directly, so it needs
   * only a context. It builds a version label of package name plus version name: "com.example.app"
   * with version "1.2" gives "com.example.app_1.2", and a null or empty version gives
   * "com.example.app_unknown".
   */
  static void initSdk(Context context){
    if(initialized.compareAndSet(false, true)) {
      appContext = context;

      Stats.enabled = true;

      String packageName = appContext.getPackageName();
      if (TextUtils.isEmpty(packageName)) {
        packageName = "unknown";
      }

      String packageVersion = "";
      try {
        PackageInfo info = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        if (info != null) {
          packageVersion = info.versionName;
        }
      } catch (PackageManager.NameNotFoundException e) {
        Logger.warn(TAG, "not find package info with:" + packageName);
      }

      if (TextUtils.isEmpty(packageVersion)) {
        packageVersion = packageName + "_unknown";
      } else {
        packageVersion = packageName + "_" + packageVersion;
      }

      List<Collector> plist = new ArrayList<Collector>();
      plist.add(new ProductCollector(context, "YOUR_APP_KEY", packageName, 4020524, packageVersion));
      Stats.getInstance().init(context, plist);
    }
  }

  /**
   * The due-time check runs first so any usage event it queues is included in this dispatch.
   */
  static void collectData() {
    reportUsageIfDue();
    Stats.dispatch();
  }

  static void logEvent(String event) {
    Stats.getInstance().onEvent(appContext, event);
  }

  /**
   * Order matters: the application context and bootstrap come first, then statistics, then the
   * local user profile, and only then the service hub, connection manager and server manager,
   * because the server manager is built on the connection manager. The channel given to
   * UserManager is the package name, or "unknown" if that is empty.
   */
  public static void init(Context context, String userName, int userIcon) {
    appContext = context;
    AppHolder.setContext (appContext.getApplicationContext ());
    SdkBootstrap.init(appContext);

    initSdk(context);

    int osVer = Build.VERSION.SDK_INT;
    int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
    String osType = "android";
    String deviceCategory = LengthCodec.getDeviceCategory(appContext).toString();
    String deviceModel = Build.MODEL;
    String sysUserId = UserManager.getDeviceId(context);
    String packageName = appContext.getPackageName();
    String channel = packageName;
    if(TextUtils.isEmpty(channel)) channel = "unknown";
    UserManager.init(sysUserId, userName, userIcon, packageName, 4020524, osVer, osType, screenWidth, screenHeight, deviceCategory, deviceModel, channel);

    Initializer.init(appContext);

    ServiceHub.getInstance().start (appContext);
    connectionManager = new ConnectionManager(appContext);

    ServerEndpoint serverEndpoint = new ServerEndpoint(null, 55283);
    connectionManager.setLocalEndpoint(serverEndpoint);

    serverManager = new ServerManager(appContext, connectionManager, null);

    //data collect
    try {
      // Collector failures are swallowed so init still finishes and logs its success event.
      ShareManager.dataCollector = new DataCollector(appContext);
      ShareManager.dataCollector.start();
    } catch (Exception e) {

    }

    Stats.getInstance().onEventWithLabel(context, "InitSuccess", packageName);
  }

  /**
   * Only checks that init has created the connection manager.
   */
  public static void setConfigParams(int reconnectTimesLimit, int reconnectInterval) {
    Preconditions.assertNotNull(connectionManager);
  }

  public static void setRemoteFileStore (IRemoteFileStore remoteFileStore) {
    FileStoreHolder.setRemoteFileStore (remoteFileStore);
  }

  /**
   * Requires a prior init. initialized is reset so initSdk runs again on the next init. If the
   * collector was never created, the exception from stopping it is caught as well.
   */
  public static void destroy() {
    connectionManager.shutdown(1500L);

    ServiceHub.getInstance().stop ();

    initialized.set(false);

    //data collect
    try {
      ShareManager.dataCollector.stop();
    } catch (Exception e) {

    }
    Stats.release();
  }

  public static void setLocalUser(String userName, int userIcon) {
    UserManager.setLocalUserName(userName);
    UserManager.setLocalUserIcon(userIcon, null);
  }

  public static void setLocalUser(String userName, int userIcon, String userIconUrl) {
    UserManager.setLocalUserName(userName);
    UserManager.setLocalUserIcon(userIcon, userIconUrl);
  }

  /**
   * An unknown id goes to the not-null precondition instead of loading; a known user's icon is
   * loaded through UserManager.
   */
  public static void loadUserIcon(String userId) {
    UserInfo user = UserManager.getUser(userId);
    if(user == null) {
      Preconditions.assertNotNull(user);
    }
    else {
      UserManager.loadUserIcon(user);
    }
  }

  public static UserInfo getLocalUser() {
    return UserManager.getLocalUser();
  }

  public static UserInfo getUser(String userId) {
    return UserManager.getUser(userId);
  }

  public static List<UserInfo> listOnlineUsers() {
    return UserManager.listOnlineUsers();
  }

  public static void addUserListener(IUserListener listener) {
    UserManager.addUserListener(listener);
  }

  public static void removeUserListener(IUserListener listener) {
    UserManager.removeUserListener(listener);
  }


  /**
   * Start and stop are each logged with the current share mode as the label.
   */
  public static void startServer() {
    serverManager.start();
    Stats.getInstance().onEventWithLabel(appContext, "StartServer", UserManager.getShareMode());
  }

  public static void stopServer() {
    serverManager.stop();
    Stats.getInstance().onEventWithLabel(appContext, "StopServer", UserManager.getShareMode());
  }


  /**
   * The local server is started before connecting, so it is running when the connection is made;
   * disconnectFromServer reverses this by stopping the server before disconnecting.
   */
  public static void connectToServer(ServerEndpoint serverEndpoint) {
    serverManager.start();
    connectionManager.connect(serverEndpoint);
    Stats.getInstance().onEventWithLabel(appContext, "ConnectToServer", UserManager.getShareMode());
  }

  public static void disconnectFromServer(ServerEndpoint serverEndpoint) {
    serverManager.stop();
    connectionManager.disconnect(serverEndpoint);
    Stats.getInstance().onEventWithLabel(appContext, "DisconnectFromServer", UserManager.getShareMode());
  }


  public static void acceptUser(String userId, boolean readyToReceive) {
    connectionManager.acceptUser(userId, readyToReceive);
  }


  /**
   * Returns null when no content item matches the type and id; otherwise it returns a SEND record
   * wrapping that item.
   */
  public static ShareRecord.ItemShareRecord createShareRecord(Context context, ContentType contentType, String contentId) {
    ContentItem contentItem = ContentItems.getContentItem(context, contentType, contentId);
    if(contentItem == null) {
      return null;
    }
    else {
      return ShareRecord.ItemShareRecord.create(ShareRecord.ShareType.SEND, contentItem);
    }
  }

  /**
   * Same lookup for a container, wrapped in a share collection before it becomes a SEND record;
   * returns null when nothing is found.
   */
  public static ShareRecord.CollectionShareRecord createCollectionShareRecord(Context context, ContentType contentType, String contentId) {
    ContentContainer contentContainer = ContentItems.getContentContainer(context, contentType, contentId);
    if(contentContainer == null) {
      return null;
    }
    else {
      ShareCollection shareCollection = ShareCollection.create(contentContainer);
      return ShareRecord.CollectionShareRecord.create(ShareRecord.ShareType.SEND, shareCollection);
    }
  }

  /**
   * Unresolvable ids are skipped, so the result keeps input order but can be shorter, and an empty
   * input gives an empty list.
   */
  public static List<ShareRecord.ItemShareRecord> createShareRecords(Context context, List<Pair<ContentType, String>> contentIdList) {
    List<ShareRecord.ItemShareRecord> shareRecords = new ArrayList<ShareRecord.ItemShareRecord>();
    for (Pair<ContentType, String> contentId : contentIdList) {
      ShareRecord.ItemShareRecord shareRecord = createShareRecord(context, contentId.first, contentId.second);
      if(shareRecord != null) {
        shareRecords.add(shareRecord);
      }
    }
    return shareRecords;
  }

  public static void sendItems(List<ShareRecord.ItemShareRecord> shareRecords, String userId) {
    serverManager.sendItems(shareRecords, userId);
  }

  public static void sendCollection(ShareRecord.CollectionShareRecord collectionShareRecord, String userId) {
    serverManager.sendCollection(collectionShareRecord, userId);
  }

  public static void addSendListener(IShareSendListener listener) {
    serverManager.addSendListener(listener);
  }

  public static void removeSendListener(IShareSendListener listener) {
    serverManager.removeSendListener(listener);
  }

  public static void addRecieveListener(IShareReceiveListener listener) {
    serverManager.addReceiveListener(listener);
  }

  public static void removeRecieveListener(IShareReceiveListener listener) {
    serverManager.removeReceiveListener(listener);
  }


  /**
   * The record is cancelled locally before the user named by userId is notified.
   */
  public static void cancelShareRecord(String userId, String shareRecordId) {
    serverManager.cancelRecord(shareRecordId);
    serverManager.notifyCancel(shareRecordId, userId);
    Stats.getInstance().onEvent(appContext, "CancelShare");
  }

  public static void addServlet(HttpServlet servlet) {
    connectionManager.addServlet(servlet);
  }

  /**
   * Does nothing while statistics still holds pending events. On the first call it only stores a
   * start time 3 to 7 days ahead. Later calls return early until now has passed the start time,
   * the scheduled next report and the next check time. After that, the chance of reporting grows
   * linearly and reaches certainty 30 days after the start: 15 days in, sendPr is 0.5.
   */
  private static void reportUsageIfDue() {
    if (Stats.getPendingCount() > 0) {
      return;
    }

    SettingsStore settings = new SettingsStore(appContext, "de");
    long now = System.currentTimeMillis();

    //用于协商数据提交时间的各种随机参数
    //firstAppear - 提交数据的起始时间
    final String KEY_FIRST_APPEAR = "fs";
    //  nextReportTime - 下一次提交数据的时间
    final String KEY_NEXT_REPORT_TIME = "et";
    // 下一次检查的时间
    final String KEY_LAST_CHECK_TIME = "ct";

    // A stored 0 means no start time has been chosen yet.
    long firstAppear = settings.getLong(KEY_FIRST_APPEAR, 0L);
    if (firstAppear == 0) {
      firstAppear = now + randomBetween(259200000L, 604800000L);
      settings.setLong(KEY_FIRST_APPEAR, firstAppear);
    } else {
      long nextReportTime = settings.getLong(KEY_NEXT_REPORT_TIME, 0L);
      long lastCheckTime = settings.getLong(KEY_LAST_CHECK_TIME, 0L);
      if (now <= firstAppear || now <= nextReportTime || now <= lastCheckTime) {
        return;
      }

      double sendPr = (now - firstAppear) / 2592000000.0D;
      if (random.nextDouble() < sendPr) {
        // The event is always queued on the first report, when no next time is stored yet, and
        // with one chance in five after that. Either way the next report is scheduled 28 to 112
        // days later.
        if ((nextReportTime == 0L) || (random.nextDouble() < 0.2F)) {
          Stats.getInstance().onEvent(appContext, "InitSuccess");
        }
        settings.setLong(KEY_NEXT_REPORT_TIME, now + randomBetween(2419200000L, 9676800000L));
      }
      // Set even when nothing was reported, so at most one draw happens per day.
      settings.setLong(KEY_LAST_CHECK_TIME, now + 86400000L);
    }
  }

  /**
   * Maps a uniform draw in [0, 1) onto lower..upper and rounds to whole milliseconds. For example,
   * r = 0.5 between 3 and 7 days gives 5 days, 432000000.
   */
  private static long randomBetween(long lower, long upper) {
    double r = random.nextDouble();
    double d = lower + r * (upper - lower);
    return Math.round(d);
  }
}
