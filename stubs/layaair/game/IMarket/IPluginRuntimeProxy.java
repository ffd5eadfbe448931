package layaair.game.IMarket;

/**
 * STAND-IN for the engine's view of its host app: the engine asks it for values such as
 * "CacheDir".
 */
public interface IPluginRuntimeProxy {
    Object laya_get_value(String key);
}
