/*
 * Declares no members; an instance carries only its type.
 */
package com.obdaro.android.mln.app.data.ads;

public class ArticleSwipeNativeAd {
}
