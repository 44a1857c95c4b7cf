package com.tellerel.flnews.model

/** Body of a new meet-ball game; distance holds the longitude, deptId the city. */
class RequestGameBallMeetingListBean(
    val beginDate: String,
    val endDate: String,
    val count: Int,
    val distance: String,
    val locLat: String,
    val deadLine: String,
    val comAddress: String,
    val locAddress: String,
    val description: String,
    val userId: String,
    val uid: String,
    val deptId: String,
    val name: String,
    val cost: Double
)
