package com.dz.module_home.bean

/** Data of app/ums/getPhoneCaptcha: the captcha image (a URL or data URI Glide can load). */
class ImageCode {
    var img: String? = null
}
