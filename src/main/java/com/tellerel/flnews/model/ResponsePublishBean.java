package com.tellerel.flnews.model;

/** Reply to publish, join and register requests. */
public class ResponsePublishBean extends ResponseDataBean {
}
