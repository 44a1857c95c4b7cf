package com.tellerel.flnews.video.media

import cn.jzvd.JZMediaSystem
import cn.jzvd.Jzvd

/**
 * The media engine the course player plays chapters with (Android's MediaPlayer, through Jiaozi's
 * JZMediaSystem). It is passed to the player as its media-interface class.
 */
class VideoPlayer(jzvd: Jzvd) : JZMediaSystem(jzvd)
