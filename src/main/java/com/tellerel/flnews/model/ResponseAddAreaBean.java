package com.tellerel.flnews.model;

/** Reply to setting the user's city. */
public class ResponseAddAreaBean extends ResponseDataBean {
}
