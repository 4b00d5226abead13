package com.zalnelix.phone.android.baby.util;

/**
 * The product-picture adapter that ShareDetail's unused product draft declares a field of; nothing
 * builds one.
 */
public class AsyncImageProductLoaderAdapter {
}
