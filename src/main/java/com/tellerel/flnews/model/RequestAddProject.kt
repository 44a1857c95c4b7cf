package com.tellerel.flnews.model

/** Body of the join / quit requests of a meet-ball game. */
class RequestAddProject(val projectId: String, val userId: String)
