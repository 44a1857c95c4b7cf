package com.tellerel.flnews.model

/** Body of the course collect / uncollect requests. */
class RequestCourseCollect(val courseId: String, val userId: String)
