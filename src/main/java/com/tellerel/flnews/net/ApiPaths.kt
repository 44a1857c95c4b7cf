/*
 * Holds the server endpoint paths used by the network code as string constants, grouped by first
 * path segment: act, news, live, cl, pp, myCenter, sms, user, im, column and a bare getVersion.
 * Each value is a relative path with no host, so it must be joined to a base address such as
 * UrlConstants.API_BASE_URL. Several features come as add and cancel or del pairs.
 */
package com.tellerel.flnews.net

/**
 * As an object, the paths are read as ApiPaths.NAME with no instance, and each const val is
 * inlined at every place it is used.
 */
object ApiPaths {
    /**
     * The act comment pair: select lists comments and add posts one. The cl, pp and news groups
     * each repeat this select and add pattern, so comment handling spans all four groups.
     */
    const val ACT_SELECT_COMMENT="/act/selectComment"
    const val ACT_ADD_COMMENT="/act/addComment"

    /**
     * Some paths begin with a slash and others, like the live ones below, do not. Each string is
     * used character for character, so adding or dropping a slash changes the URL that gets
     * requested.
     */
    const val NEWS_SELECT_BANNER="/news/selectBanner"
    const val LIVE_SELECT_PAGE="live/selectLivePage"
    const val LIVE_SELECT_DETAIL="live/selectLiveDetail"
    /**
     * The add and del live reserve paths form one toggle pair.
     */
    const val LIVE_ADD_RESERVE="live/addLiveReserve"
    const val LIVE_DEL_RESERVE="live/delLiveReserve"
    //课程
    const val CL_QUERY_TYPE_PAGES="cl/queryTypePages"
    /**
     * Within cl, the query, detail and chapter paths lack a leading slash, while the comment,
     * like, order, play and collect paths have one.
     */
    const val CL_QUERY_PAGES="cl/queryCLPages"
    const val CL_GET_DETAILS="cl/getCLDetails"
    const val CL_SELECT_COMMENT="cl/selectComment"
    const val CL_ADD_COMMENT="/cl/addComment"
    /**
     * Like and collect each have an add path and a cancel path, and pp and news repeat both pairs.
     */
    const val CL_ADD_LIKE="/cl/addLike"
    const val CL_CANCEL_LIKE="/cl/cancelLike"
    const val CL_ORDER_CURRICULUM="/cl/orderCurriculum"
    const val CL_PLAY_VIDEO="/cl/palyVdo"
    const val CL_ADD_COLLECT="/cl/addCollect"
    const val CL_CANCEL_COLLECT="/cl/cancelCollect"
    const val CL_QUERY_CHAPTER_PAGES="cl/queryChapterPages"

    //个人中新
    const val MY_CENTER_SELECT_NEWS_COLLECT_LIST="myCenter/selectNewsCollectList"
    const val MY_CENTER_SELECT_VIDEO_NEWS_COLLECT_LIST="myCenter/selectVideoNewsCollectList"
    const val MY_CENTER_SELECT_CURRICULUM_COLLECT="myCenter/selectCurriculumCollect"
    const val MY_CENTER_SELECT_PING_PONG_COLLECT="myCenter/selectPingPongCollect"
    const val MY_CENTER_SELECT_CREATE_ACT_PROJECT_LIST="myCenter/selectCreateActProjectList"
    const val MY_CENTER_SELECT_JOIN_ACT_PROJECT_LIST="myCenter/selectJoinActProjectList"
    const val MY_CENTER_DEL_USER_ACT_PROJECT="myCenter/delUserActProject"

    // 获取注册手机验证码
    const val SMS_GET_REG_CODE="sms/getRegCode"
    // 注销登录
    const val MY_CENTER_UPDATE_BY_USER_CANCEL="myCenter/updateByUserCannel"
    // 获取登录短信验证码
    const val SMS_GET_LOGIN_CODE="sms/getLoginCode"

    // 用户直播预约
    const val MY_CENTER_SELECT_LIVE_RESERVE_LIST="myCenter/selectLiveReserveList"

    // 获取找回密码手机验证码
    const val SMS_GET_FORGET_PWD_CODE="sms/getForgetPwdCode"

    // 获取用户信息
    const val MY_CENTER_GET_USER_INFO="myCenter/getUserInfo"

    // 使用手机号登录
    const val USER_LOGIN_BY_PHONE="user/loginByPhone"

    // 用户课程列表
    const val MY_CENTER_SELECT_CURRICULUM_LIST="myCenter/selectCurriculumList"

    // 第三方登录
    const val USER_LOGIN_BY_OTHER="user/loginByOther"

    //首页banner
    const val PP_QUERY_BANNER_PAGES="pp/queryBannerPages"

    //用户登录
    const val USER_LOGIN_BY_PWD="user/loginBypwd"
    //乒乓课程列表
    const val PP_QUERY_PAGES="pp/queryPingpangPages"
    //忘记密码
    const val USER_FORGET_PWD_BY_CODE="user/forgetPwdByCode"
    //课程详情
    const val PP_GET_DETAILS="pp/getPingPongDetails"
    //注册
    const val USER_REG_BY_PHONE="user/regUserByPhone"
    //课程详情页的视频列表
    const val PP_QUERY_CHAPTER_PAGES="pp/queryChapterPages"
    //修改头像或用户名或简介等
    const val USER_UPDATE_INFO="user/updateUserInfo"
    //播放课程视频接口
    const val PP_PLAY_VIDEO="pp/palyVdo"
    //栏目列表展示
    const val COLUMN_GET="column/getColumn"
    //课程评论信息列表接口
    const val PP_SELECT_COMMENT="pp/selectComment"
    /**
     * News entries are interleaved with the pp ones here, so each Chinese comment describes only
     * the line directly under it. This line and the news detail line have none.
     */
    const val NEWS_SELECT_PAGE="news/selectNewsPage"
    //添加评论接口
    const val PP_ADD_COMMENT="pp/addComment"
    const val NEWS_SELECT_DETAIL="news/selectNewsDetail"
    //视频课程收藏
    const val PP_ADD_COLLECT="pp/addCollect"
    //视频直播新闻列表接口
    const val NEWS_SELECT_SPECIAL_PAGE="news/selectSpecialNewsPage"
    //视频课程取消收藏
    const val PP_CANCEL_COLLECT="pp/cancelCollect"
    //用户充值VIP接口
    const val USER_ORDER_VIP="user/orderVip "
    //课程点赞接口
    const val PP_ADD_LIKE="pp/addLike"
    //vip列表
    const val USER_QUERY_VIP_LIST="user/queryVipList"
    //取消点赞
    const val PP_CANCEL_LIKE="pp/cancelLike"
    //用户收藏视频新闻或普通新闻接口
    const val NEWS_ADD_COLLECT="news/addNewsCollect"
    //查询IM相关信息
    const val IM_GET_ADDR="im/getaddr"
    //取消用户收藏接口
    const val NEWS_CANCEL_COLLECT="news/cancelCollect"
    //版本更新接口
    const val GET_VERSION="getVersion"
    //视频新闻或新闻点赞接口
    const val NEWS_ADD_LIKE="news/addNewsLike"
    //活动信息聊天区域展示接口
    const val ACT_QUERY_MSG_BY_PAGES="act/queryMsgByPages"
    //取消点赞接口
    const val NEWS_CANCEL_LIKE="news/cancelLike"
    //发布留言
    const val ACT_ADD_MSG_AREA="act/addAtcMsgArea"
    //视频新闻及普通新闻评论接口
    const val NEWS_ADD_COMMENT="news/addNewsComment"
    //删除聊天消息
    const val ACT_DELETE_MSGS="act/deleteMgs"
    //视频新闻或新闻评论信息列表接口
    const val NEWS_SELECT_COMMENT="news/selectNewsComment"
    /**
     * These two act paths carry no comment. The join, quit and project-lookup paths below complete
     * the act group.
     */
    const val ACT_ADD_PROJECT_BY_APP="act/addActProjectByApp"
    const val ACT_QUERY_PAGES="act/queryByPages"
    //加入活动接口
    const val ACT_UPDATE_BY_USER_JOIN="act/updateByUserJoin"
    //退出活动接口
    const val ACT_UPDATE_BY_USER_QUIT="act/updateByUserQuit"
    //通过项目id查询活动信息接口
    const val ACT_QUERY_BY_PROJECT="act/queryByActProject"

}
