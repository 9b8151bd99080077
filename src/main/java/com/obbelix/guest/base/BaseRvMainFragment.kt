/*
 * Gives recycler-list fragments Glide image helpers that skip loading once the host activity is
 * destroyed; bindImageHeader shows the default head icon for null or empty URLs.
 */
package com.obbelix.guest.base

import android.text.TextUtils
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.obbelix.guest.R

import rex.ibaselibrary.base.BaseRvFragment

abstract class BaseRvMainFragment<T> : BaseRvFragment<T>() {

    fun bindImage(imageView: ImageView, url: String) {
        // run makes the activity the receiver, so isDestroyed and Glide.with(this) refer to the
        // activity, not the fragment.
        activity?.run {
            if (!isDestroyed) {
                Glide.with(this)
                    .load(url)
                    .apply(RequestOptions())
                    .into(imageView)
            }
        }
    }


    fun bindImageHeader(imageView: ImageView, url: String?) {
        activity?.run {
            if (!isDestroyed) {
                if (TextUtils.isEmpty(url)) {
                    imageView.setImageResource(R.mipmap.icon_head_default)
                } else {
                    Glide.with(this)
                        .load(url)
                        .into(imageView)
                }

            }
        }
    }



}
