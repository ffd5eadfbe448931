/*
 * Hosts a LayaAir game engine view full screen behind a splash dialog, and connects the game to
 * FNSdk for login, payment and player reporting. onCreate sets the window flags and publishes this
 * activity through two static references, then initEngine builds the engine with a RuntimeProxy
 * and makes the engine's view the content. getAgent and the login success path send JSON back
 * through LayaPlatformCallback, while pay and the report methods parse JSON strings and pass typed
 * values to FNSdk. Lifecycle, permission and activity-result events are forwarded to the engine
 * plugin and to FNLifecycleBroadcast.
 */
package demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.fensatec.FNLifecycleBroadcast;
import com.fensatec.FNSdk;
import com.fensatec.notifier.FNLoginNotifier;
import com.fensatec.notifier.FNLoginUserinfo;
import com.fensatec.notifier.FnPaymentNotifier;
import com.fensatec.pay.FNOrderInfo;
import com.fensatec.pay.FNOrderResult;
import com.fensatec.user.FNRoleinfo;
import com.fensatec.user.FNUserinfo;
import com.fensatec.util.ToastUtil;
import com.prinorio.boomegg.R;

import layaair.game.IMarket.IPlugin;
import layaair.game.IMarket.IPluginRuntimeProxy;
import layaair.game.Market.GameEngine;
import layaair.game.PlatformInterface.LayaPlatformCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

  /**
   * Set in onCreate, so it holds the most recently created instance.
   */
  public static MainActivity instanceMainActivity;
  public static SplashDialog mSplashDialog;

  private IPlugin mPlugin = null;
  private IPluginRuntimeProxy mProxy = null;
  /**
   * Becomes true only at the end of initEngine, and onPause and onDestroy check it before calling
   * the plugin.
   */
  boolean isLoad = false;
  private String Agent = "";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Android requires requestWindowFeature before any content is set, so this must run before
    // initEngine calls setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    // Both static references are set before the engine starts, so code reached during engine
    // start-up already sees this instance.
    JSBridge.mMainActivity = this;
    instanceMainActivity = this;

    mSplashDialog = new SplashDialog(this);
    mSplashDialog.showSplash();

    // 拉起游戏内容
    initEngine();
  }

  public void initEngine() {
    mProxy = new RuntimeProxy(this);
    mPlugin = new GameEngine(this);
    // The proxy and options are set before game_plugin_init, and the view is read only after init.
    mPlugin.game_plugin_set_runtime_proxy(mProxy);
    mPlugin.game_plugin_set_option("localize", "false");
    mPlugin.game_plugin_set_option("gameUrl", "https://static.game.example/app/index.html");
    mPlugin.game_plugin_init(3);
    setContentView(mPlugin.game_plugin_get_view());
    isLoad = true;

  }

  public void getAgent() {
    JSONObject jsObj = new JSONObject();
    try {
      // The result looks like {"agent": value of R.string.agent}, and it is passed as a string to
      // the authorize callback.
      jsObj.put("agent", getString(R.string.agent));
    } catch (JSONException e) {
      e.printStackTrace();
    }
    LayaPlatformCallback.GetInstance().LP_onAuthorizeCallback(jsObj.toString());
  }


  /**
   * jsonStr is not read. The outcome arrives later through the notifier, and only onSuccess sends
   * anything back to the game.
   */
  public void login(String jsonStr) throws JSONException {
    Log.d("MainActivity", "Login");
    FNSdk.Login(new FNLoginNotifier() {
      @Override
      public void onSuccess(FNLoginUserinfo userinfo) {
        ToastUtil.toast("登录成功");
        /**
         * 登录成功，回传服务指定接口
         * userinfo.Uid 用户id
         * userinfo.Token 后台校验token
         */
        Log.d("MainActivity", "onLogin FNLoginNotifier:" + userinfo.toString());

        String accountID = userinfo.Uid;
        String sessionID = userinfo.Token;

        JSONObject jsObj = new JSONObject();
        try {
          jsObj.put("sessionid", sessionID);
          jsObj.put("accountid", accountID);
          // ChannelID is a fixed string literal and does not come from the login result.
          jsObj.put("ChannelID", "YOUR_WX_APP_ID");
        } catch (JSONException e) {
          e.printStackTrace();
        }
        // The game receives {"sessionid": Token, "accountid": Uid, "ChannelID": fixed string}. If
        // a put fails, the JSON is still sent without the remaining fields.
        LayaPlatformCallback.GetInstance().LP_LoginCallback(jsObj.toString());

        /**
         FNUserinfo
         FNUserinfo.getInstance().Openid 微信openid
         FNUserinfo.getInstance().MiniOpenid 小游戏openid
         FNUserinfo.getInstance().UnionId 开放平台unionId
         FNUserinfo.getInstance().LoginType 登陆平台类型,服务端判定不同平台登陆用户
         */
        Log.d("MainActivity", "openid:" + FNUserinfo.getInstance().Openid
                + ",miniOpenid:" + FNUserinfo.getInstance().MiniOpenid
                + ",unionId:" + FNUserinfo.getInstance().UnionId
                + ",loginType:" + FNUserinfo.getInstance().LoginType);
      }

      @Override
      public void onCancel() {
        // Cancel and failure only show a toast and log, so the game gets no login callback for
        // them.
        ToastUtil.toast("取消登录");
        Log.d("MainActivity", "onLogin FNLoginNotifier:onCancel");
      }

      @Override
      public void onFailed(String errorCode, String msg) {
        ToastUtil.toast("登录失败");
        Log.d("MainActivity", "onLogin FNLoginNotifier:onFailed");
      }
    });
  }


  public void pay(String jsonStr) throws JSONException {

    // Each of the seven keys below must be present, or getString throws JSONException before any
    // order is built.
    JSONObject jsObj = new JSONObject(jsonStr);

    String call_back = jsObj.getString("call_back");
    String custom_order_id = jsObj.getString("custom_order_id");
    String pay_fee = jsObj.getString("pay_fee");
    String goods_id = jsObj.getString("goods_id");
    String item_name = jsObj.getString("item_name");
    String params = jsObj.getString("params");
    String pay_type = jsObj.getString("pay_type");
    // pay_fee must be a decimal integer string. "600" gives 600, while "6.00" throws
    // NumberFormatException.
    int price = Integer.parseInt(pay_fee);

    // item_name fills two arguments and the last two are empty strings.
    FNOrderInfo orderInfo = new FNOrderInfo(goods_id,
            price, params, item_name, item_name, "", "");


    // Every outcome only shows a toast and logs, so nothing is reported back to the game from
    // here.
    FNSdk.Pay(orderInfo, new FnPaymentNotifier() {
      @Override
      public void onSuccess(FNOrderResult orderResult) {
        ToastUtil.toast("支付成功");
        Log.d("MainActivity", "FnPaymentNotifier:" + orderResult.toString());
        /**
         FNOrderResult
         orderResult.CpOrderID 游戏侧订单号
         orderResult.OrderID 聚效渠道订单号
         orderResult.Price 支付金额
         orderResult.Params 透传参数
         orderResult.TimeStamp 支付时间戳
         orderResult.Mac 服务校验字段
         */
      }

      @Override
      public void onCancel() {
        ToastUtil.toast("支付取消");
        Log.d("MainActivity", "FnPaymentNotifier:");
      }

      @Override
      public void onFailed(FNOrderResult orderResult, String msg) {

        ToastUtil.toast("支付失败");
        Log.d("MainActivity", "FnPaymentNotifier:" + orderResult.toString() + ",msg:" + msg);
      }
    });
  }

  public void reportUserInfo(String jsonStr) throws JSONException {
    // All six keys are required, and sceneValue, serverId and playerLevel must parse as integers.
    JSONObject jsObj = new JSONObject(jsonStr);

    String sceneValueText = jsObj.getString("sceneValue");
    String serverIdText = jsObj.getString("serverId");
    String userName = jsObj.getString("userName");
    String playerLevelText = jsObj.getString("playerLevel");
    String playerName = jsObj.getString("playerName");
    String playerId = jsObj.getString("playerId");

    int sceneValue = Integer.parseInt(sceneValueText);
    int serverId = Integer.parseInt(serverIdText);
    int playerLevel = Integer.parseInt(playerLevelText);
    // 0 records a role login, 1 a role creation and 2 a level-up with only playerLevel. Any other
    // value does nothing. Example: sceneValue "1" with playerLevel "5" calls onCreateRole with
    // level 5.
    if (sceneValue == 0) {
      // 记录登录角色信息
      FNSdk.onLogin(new FNRoleinfo(serverId, userName, playerLevel, playerName, false, playerId, "", 0));
    } else if (sceneValue == 1) {
      // 记录创建角色信息
      FNSdk.onCreateRole(new FNRoleinfo(serverId, userName, playerLevel, playerName, false, playerId, "", 0));
    } else if (sceneValue == 2) {
      // 记录角色升级信息
      FNSdk.onLevelUp(playerLevel);
    }
  }

  /**
   * 小游戏调用此方法上报关卡点、购买点事件
   */
  public void reportPoint(String jsonStr) throws JSONException {
    JSONObject jsObj = new JSONObject(jsonStr);
    String eventName = jsObj.getString("eventName");
    // eventName must be numeric. "12" logs event 12, and text throws an unchecked
    // NumberFormatException.
    int eventParam = Integer.parseInt(eventName);
    FNSdk.onLogEvent(eventParam);
  }


  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Forwarded after the framework handles the result, so the SDK also receives permission
    // outcomes.
    FNLifecycleBroadcast.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    Log.d("MainActivity", "onActivityResult");
    super.onActivityResult(requestCode, resultCode, data);
    // Gives the SDK results from activities it may have started, such as login or payment screens.
    FNLifecycleBroadcast.getInstance().onLifecycleActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Pausing the plugin is skipped if the engine was never created.
    if (isLoad)
      mPlugin.game_plugin_onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    mPlugin.game_plugin_onResume();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The engine is destroyed only if initEngine finished, and then the SDK is told that the
    // launch activity is gone.
    if (isLoad)
      mPlugin.game_plugin_onDestory();
    Log.d("MainActivity", "onDestroy");
    FNLifecycleBroadcast.getInstance().onLifecycleLaunchActivityDestroy();

  }

  @Override
  public void onRestart() {
    super.onRestart();
    Log.d("MainActivity", "onLifecycleActivityRestart");
    // Tells the SDK the activity restarted.
    FNLifecycleBroadcast.getInstance().onLifecycleActivityRestart();

  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // The new intent is only logged and is not forwarded to the SDK or the engine.
    Log.d("MainActivity", "onLifecycleActivityNewIntent");
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Key handling is left to the default Activity behavior.
    return super.onKeyDown(keyCode, event);
  }
}
