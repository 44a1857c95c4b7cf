package com.tellerel.flnews.model

/** Body of the course detail, chapter list and play URL requests. */
class RequestCourseDetail(val id: String, val userId: String)
