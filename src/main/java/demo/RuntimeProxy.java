package demo;

import layaair.game.IMarket.IPluginRuntimeProxy;

/**
 * Answers the engine's questions about the app it runs in.
 */
public class RuntimeProxy implements IPluginRuntimeProxy {
    private final MainActivity mainActivity;

    public RuntimeProxy(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public Object laya_get_value(String key) {
        if ("CacheDir".equals(key)) {
            return mainActivity.getCacheDir().getAbsolutePath();
        }
        return null;
    }
}
