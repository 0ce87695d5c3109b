/*
 * Holds settings shared by every player in the process; the object is created on first use and
 * then reused. Values must be set before the players that should use them are created. A new
 * renderViewFactory affects only views built after the change.
 */
package app.sdk.ad.ui.player.core;

import player.view.RenderViewFactory;
import player.view.TextureRenderViewFactory;

/**
 * 播放器全局配置
 */
public class PlayerConfig {
    /**
     * Created by the first getInstance call and kept for the life of the process.
     */
    public static PlayerConfig instance;

    /**
     * Read once by PlayerLog when it loads, so it must be set before the first player is used.
     */
    public boolean debug = false;

    /**
     * Builds the view each VideoView draws on.
     */
    public RenderViewFactory renderViewFactory = TextureRenderViewFactory.create();

    public static PlayerConfig getInstance() {
        if (instance == null) {
            instance = new PlayerConfig();
        }
        return instance;
    }
}
