/*
 * Keeps the app's fixed web addresses in a companion object: the API base ending in a slash, a
 * privacy page, start and details pages with their images, and EPAPER_URL.
 */
package com.tellerel.flnews.net

class UrlConstants {
    companion object {
        const val API_BASE_URL = "https://api.newsapp.example/sport-api/"
        const val PRIVACY_URL = "https://www.newsapp.example/news/privacy.html"
        const val START_IMAGE_URL = "https://www.newsapp.example/news/start/images/Android-1080X1545.jpg"
        const val DETAILS_IMAGE_URL = "https://www.newsapp.example/news/details/images/details.jpg"
        const val START_PAGE_URL = "https://www.newsapp.example/news/start/index.html"
        const val DETAILS_PAGE_URL = "https://www.newsapp.example/news/details/index.html"
        const val EPAPER_URL = "https://epaperlib.chinadailyhk.com/"

    }
}
