package com.tellerel.flnews.model;

import com.google.gson.Gson;

/** Base of the beans handed between screens as JSON strings (intent extras, fragment args). */
public abstract class JsonBean {
    /**
     * Gson uses the runtime class, so the subclass's fields are written too.
     */
    public String toJson() { return new Gson().toJson(this); }
}
