package com.taldator.weike.scene.ui;

import cn.jzvd.JZMediaSystem;

/**
 * Media engine for JZVideoPlayer. ijkplayer is not available here, so playback is handed to the
 * MediaPlayer-based engine that jzvd ships.
 */
public class JZMediaIjkplayer extends JZMediaSystem {
}
