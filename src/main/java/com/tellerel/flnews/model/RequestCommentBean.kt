package com.tellerel.flnews.model

/** Body of a new comment: type 1 top level, 2 reply, 3 reply to a reply. */
class RequestCommentBean(
    val content: String,
    val newsId: String,
    val parentId: String,
    val replyUserId: String,
    val type: Int,
    val userId: String,
    val objId: String
)
