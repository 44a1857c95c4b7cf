package com.tellerel.flnews.model

/** Body of the course column request; an empty type asks for all columns. */
class CourseColumnRequest(val type: String)
