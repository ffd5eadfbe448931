package layaair.game.Market;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import layaair.game.IMarket.IPlugin;
import layaair.game.IMarket.IPluginRuntimeProxy;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * STAND-IN for the game engine, which is not here: it keeps its options, asks the proxy for its
 * cache folder on init, shows a placeholder view naming the game URL, and logs each lifecycle
 * call. The game script's calls into the app are made through demo.JSBridge, as the engine's
 * script would.
 */
public class GameEngine implements IPlugin {
    private static final String TAG = "GameEngine";
    private final Context context;
    private final Map<String, String> options = new LinkedHashMap<>();
    private IPluginRuntimeProxy proxy;
    private View view;

    public GameEngine(Context context) {
        this.context = context;
    }

    @Override
    public void game_plugin_set_runtime_proxy(IPluginRuntimeProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public void game_plugin_set_option(String key, String value) {
        Log.d(TAG, "option " + key + "=" + value);
        options.put(key, value);
    }

    @Override
    public void game_plugin_init(int threadMode) {
        Log.d(TAG, "init threadMode=" + threadMode + " cacheDir=" + proxy.laya_get_value("CacheDir") + " options=" + options);
        TextView text = new TextView(context);
        text.setText("game: " + options.get("gameUrl"));
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(Color.rgb(0x20, 0x40, 0x80));
        text.setGravity(Gravity.CENTER);
        view = text;
    }

    @Override
    public View game_plugin_get_view() {
        return view;
    }

    @Override
    public void game_plugin_onPause() {
        Log.d(TAG, "onPause");
    }

    @Override
    public void game_plugin_onResume() {
        Log.d(TAG, "onResume");
    }

    @Override
    public void game_plugin_onDestory() {
        Log.d(TAG, "onDestroy");
    }
}
