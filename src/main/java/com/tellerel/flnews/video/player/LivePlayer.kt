package com.tellerel.flnews.video.player

import cn.jzvd.JZMediaSystem
import cn.jzvd.Jzvd

/** Media engine of the live streams (JzvdStd.setUp makes one per player): the system MediaPlayer. */
class LivePlayer(jzvd: Jzvd) : JZMediaSystem(jzvd)
