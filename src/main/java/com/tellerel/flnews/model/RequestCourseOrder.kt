package com.tellerel.flnews.model

/** Body of a course order: the chapters bought, or the whole course when buyAll is set. */
class RequestCourseOrder(val curriculumId: String, val chapterIds: List<String>, val buyAll: Boolean, val userId: String)
