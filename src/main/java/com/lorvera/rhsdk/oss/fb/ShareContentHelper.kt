/*
 * Turns share parameters into Facebook SDK share content for ShareManager. The first
 * wrapShareContent overload folds the title and content into one text. It then returns one of
 * three things: a photo post from a local image file, a link post, or null when only a remote
 * image URL is given. The second overload builds a photo post from a bitmap that has already been
 * loaded. Photo posts carry the text and URL in the share hashtag, while link posts carry the
 * title as the quote. Nothing is stored between calls, and all methods live in the companion
 * object.
 */
package com.lorvera.rhsdk.oss.fb

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.text.TextUtils
import com.facebook.share.model.ShareContent
import com.facebook.share.model.ShareHashtag
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.model.SharePhoto
import com.facebook.share.model.SharePhotoContent
import java.io.File

class ShareContentHelper {

    companion object {
        /**
         * @param imgPath 本地图片文件路径
         */
        fun wrapShareContent(
            imgPath: String?,
            imgUrl: String?,
            url: String,
            title: String,
            content: String
        ): ShareContent<*, *>? {
            // Text folding: with a title, the title and content are joined by an empty line, so a
            // single-line title "Hi" and content "Go" become "Hi\n\nGo" once trimIndent strips the
            // template indent. Without a title, the content is used as it is.
            var shareContent = content
            if (!TextUtils.isEmpty(title)) {
                shareContent = "\n     $title\n     \n     $content\n     ".trimIndent()
            } else if (TextUtils.isEmpty(content)) {
                shareContent = ""
            }
            // Cases are checked in order, so a local image path wins over imgUrl, and url only
            // decides between a photo with a hashtag and a bare photo. A null from the imgUrl
            // branch tells ShareManager to load the image itself and call the bitmap overload.
            return when {
                !TextUtils.isEmpty(imgPath) && !TextUtils.isEmpty(url) -> {
                    shareUrlWithImage(imgPath, url, shareContent)
                }
                // Reached with a non-empty path but an empty url; the text is dropped and only the
                // photo is shared.
                !TextUtils.isEmpty(imgPath) -> {
                    shareImage(imgPath)
                }
                !TextUtils.isEmpty(imgUrl) -> {
                    // the remote image has to be loaded by the caller first
                    null
                }
                else -> {
                    // With no image at all, a link post is built, even when url is empty.
                    shareUrl(url, title, shareContent)
                }
            }
        }

        /**
         * Decodes the local file and returns a one-photo post whose hashtag holds the text and
         * URL. Returns null when the path is null, the file is missing or decoding yields no
         * bitmap, which makes ShareManager fall back to imgUrl.
         */
        private fun shareUrlWithImage(
            imgPath: String?,
            url: String,
            shareContent: String
        ): ShareContent<*, *>? {
            var hashtagText = shareContent
            var bitmap: Bitmap? = null
            if (imgPath != null && File(imgPath).exists()) {
               bitmap = BitmapFactory.decodeFile(imgPath)
            }
            // the hashtag carries the text followed by the url
            hashtagText = if (!TextUtils.isEmpty(hashtagText)) {
                "\n     \n     \n     $hashtagText\n     \n     $url\n     ".trimIndent()
            } else {
                "\n     \n     \n     $url\n     ".trimIndent()
            }
            // For a single-line text T and URL U, the template yields two empty lines, then T, an
            // empty line and U. With empty text it is two empty lines followed by U.
            val shareHashtag = ShareHashtag.Builder().setHashtag(hashtagText).build()

            // The hashtag is built even when decoding failed, but it is only used inside this
            // branch.
            bitmap?.also {
                val shareImg = SharePhoto.Builder()
                    .setBitmap(it)
                    .build()
                return SharePhotoContent.Builder()
                    .addPhoto(shareImg)
                    .setShareHashtag(shareHashtag)
                    .build()
            }
            return null
        }

        /**
         * Does the same file checks as shareUrlWithImage but adds no text; returns null on a
         * missing file or a failed decode.
         */
        private fun shareImage(imgPath: String?): ShareContent<*, *>? {
            imgPath?.also {
                if (File(it).exists()) {
                    val bitmap = BitmapFactory.decodeFile(it)
                    bitmap?.also { bitmapImg ->
                        val shareImg = SharePhoto.Builder()
                            .setBitmap(bitmapImg)
                            .build()
                        return SharePhotoContent.Builder()
                            .addPhoto(shareImg)
                            .build()
                    }
                }
            }
            return null
        }

        /**
         * Builds a link post. When the folded text is empty only the URL is set; otherwise the
         * title becomes the quote and the folded text the hashtag. Uri.parse does not validate, so
         * url reaches the SDK unchanged.
         */
        private fun shareUrl(
            url: String,
            title: String,
            shareContent: String
        ): ShareContent<*, *> {
            var builder: ShareLinkContent.Builder
            if (TextUtils.isEmpty(shareContent)) {
                builder = ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(url))
            } else {
                val shareHashtag: ShareHashtag =
                    ShareHashtag.Builder()
                        .setHashtag(shareContent)
                        .build()

                builder = ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(url))
                    .setQuote(title)
                    .setShareHashtag(shareHashtag)
            }
            return builder.build()
        }

        /**
         * Bitmap overload, used after ShareManager has loaded imgUrl. It folds the text exactly
         * like the path overload, appends the URL as shareUrlWithImage does, and always returns a
         * one-photo post.
         */
        fun wrapShareContent(
            bitmap: Bitmap,
            url: String,
            title: String,
            content: String
        ): ShareContent<*, *> {
            var shareContent = content
            if (!TextUtils.isEmpty(title)) {
                shareContent = "\n     $title\n     \n     $content\n     ".trimIndent()
            } else if (TextUtils.isEmpty(content)) {
                shareContent = ""
            }

            // the hashtag carries the text followed by the url
            shareContent = if (!TextUtils.isEmpty(shareContent)) {
                "\n     \n     \n     $shareContent\n     \n     $url\n     ".trimIndent()
            } else {
                "\n     \n     \n     $url\n     ".trimIndent()
            }
            val shareHashtag = ShareHashtag.Builder().setHashtag(shareContent).build()

            val shareImg = SharePhoto.Builder()
                .setBitmap(bitmap)
                .build()
            return SharePhotoContent.Builder()
                .addPhoto(shareImg)
                .setShareHashtag(shareHashtag)
                .build()

        }
    }
}
