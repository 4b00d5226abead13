package com.zalnelix.phone.android.baby.bean;

/**
 * A post of the post and favourite lists, filled by Gson.
 */
public class PostInfo {
}
