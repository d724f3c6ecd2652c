/*
 * Sends text, images, emoji, web pages and mini-program launches to WeChat and QQ through their
 * SDKs, and sends local images through a system share intent. Remote images are fetched with
 * Glide's blocking submit().get(), so the download paths run inside GlobalScope coroutines or on
 * AsyncTask's thread pool, and several of them post the final send back to the main dispatcher.
 * Shared state is a lazily created Tencent instance, a cached IWXAPI and one QQ result listener.
 * Some WeChat sends use the cached API, while others create and register a new one on each call.
 */
package com.weldeza.module.share

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.widget.Toast

import lib.base.common.router.AdPresenter
import app.image.BitmapCompressor
import com.base.common.BaseActivity
import com.base.common.BaseApplication
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.tencent.connect.share.QQShare
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXEmojiObject
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError

import java.io.ByteArrayOutputStream
import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object ShareUntil {

    const val QQ_APP_ID = "YOUR_QQ_APP_ID"

    /**
     * Size of the chat thumbnail in shareBitmapToWx. The source is scaled to exactly 100x177
     * without keeping its aspect ratio, so a 1000x1000 image ends up stretched vertically.
     */
    const val THUMB_WIDTH: Int = 100
    const val THUMB_HEIGHT: Int = 177

    /**
     * Filled in by getOrCreateWxApi. It is public and mutable, so other code can replace it.
     */
    var wxApi: IWXAPI? = null

    /**
     * Package of the component that shareLocalImageToWx targets. Its setter is private, and
     * nothing here changes it.
     */
    var wechatPackageName: String = "com.tencent.mm"
        private set

    /**
     * Created on first access and reused after that. It is nullable, so the QQ methods check it
     * before sharing.
     */
    val tencent: Tencent? by lazy {
        Tencent.createInstance(QQ_APP_ID, BaseApplication.app)
    }
    /**
     * One listener shared by every QQ share. Each callback only shows a short toast on the
     * activity that AdPresenter.currentActivity() returns when the callback fires.
     */
    val qqShareListener: IUiListener = object : IUiListener {
        override fun onCancel() {
            Toast.makeText(AdPresenter.currentActivity(), "分享取消", Toast.LENGTH_SHORT).show()
        }

        override fun onComplete(response: Any?) {
            Toast.makeText(AdPresenter.currentActivity(), "分享成功", Toast.LENGTH_SHORT).show()
        }

        override fun onError(error: UiError?) {
            Toast.makeText(AdPresenter.currentActivity(), "分享错误", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Creates the API on the first call and returns that same instance on later calls. This path
     * does not call registerApp.
     */
    fun getOrCreateWxApi(): IWXAPI? {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(
                BaseApplication.app,
                "YOUR_WECHAT_APP_ID",
                true
            )
        }
        return wxApi
    }

    fun launchMiniProgram(appId: String, path: String) {
        val req = WXLaunchMiniProgram.Req()
        req.userName = appId
        req.path = path
        req.miniprogramType =
            WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE // 正式版:0，测试版:1，体验版:2
        getOrCreateWxApi()?.sendReq(req)
    }

    /**
     * Compresses at quality 100 and then recycles the input, so the caller must not draw or reuse
     * that bitmap afterwards.
     */
    fun compressBitmapJpeg(bitmap: Bitmap): ByteArray {
        val bos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)
        if (!bitmap.isRecycled) {
            bitmap.recycle()
        }
        return bos.toByteArray()
    }

    /**
     * The full bitmap becomes the image object, a scaled JPEG copy becomes the thumbnail, and the
     * request goes to the chat-session scene.
     */
    fun shareBitmapToWx(bmp: Bitmap) {
        var imgObj = WXImageObject(bmp)

        var msg = WXMediaMessage()
        msg.mediaObject = imgObj

        // Only this scaled copy is passed to compressBitmapJpeg, which recycles it. The original
        // bmp stays with the image object.
        var bitmap = Bitmap.createScaledBitmap(bmp, THUMB_WIDTH, THUMB_HEIGHT, true)
        msg.thumbData = compressBitmapJpeg(bitmap)

        var req = SendMessageToWX.Req()
        req.transaction = makeTransactionId("img")
        req.message = msg

        req.scene = SendMessageToWX.Req.WXSceneSession

        var iwxapi = WXAPIFactory.createWXAPI(BaseApplication.app, "YOUR_WECHAT_APP_ID", true)
        iwxapi.registerApp("YOUR_WECHAT_APP_ID")
        iwxapi.sendReq(req)
    }


    /**
     * Blocks until Glide has the file in its cache, so it must not run on the main thread. Any
     * failure is caught and turned into null, so callers treat null as "no image data".
     */
    private fun downloadImageBytes(url: String): ByteArray? {
        val options = RequestOptions().override(100, 100)
        try {
            val bitmap = Glide
                .with(BaseActivity.activity)
                .asFile()
                .apply(options)
                .load(url)
                .submit().get()
            val data = bitmap.readBytes()
            return data
        } catch (e: Throwable) {
            return null
        }
    }

    /**
     * Runs on a background coroutine because both Glide loads block. If the 100x100 thumbnail
     * bitmap cannot be loaded, the method returns without sending anything. The emoji bytes come
     * from a second download of the same URL and may be null. The request is then sent on the main
     * dispatcher through the cached API.
     */
    fun shareEmojiToWx(picUrl: String, bmp: android.graphics.Bitmap) {
        GlobalScope.launch {
            var imgObj = WXEmojiObject()

            var msg = WXMediaMessage()
            msg.mediaObject = imgObj
            val options = RequestOptions().override(100, 100)
            val gifFile = try {
                Glide
                    .with(BaseActivity.activity)
                    .asBitmap()
                    .apply(options)
                    .load(picUrl)
                    .submit().get()
            } catch (e: Exception) {
                return@launch
            }

            //压缩缩略图
            val bs = compressBitmapPng(gifFile)
            msg.thumbData = bs
            val emojiData = downloadImageBytes(picUrl)
            imgObj.emojiData = emojiData
            GlobalScope.launch(Dispatchers.Main) {
                var req = SendMessageToWX.Req()
                req.transaction = makeTransactionId("emoji")
                req.message = msg

                req.scene = SendMessageToWX.Req.WXSceneSession
                getOrCreateWxApi()!!.sendReq(req)
            }
        }

    }

    /**
     * PNG is lossless, so the size of the output depends on the image content and not on the
     * quality argument.
     */
    private fun compressBitmapPng(bmp: android.graphics.Bitmap): ByteArray {
        val baos = ByteArrayOutputStream()
        bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 30, baos)
        baos.close()
        val bytes = baos.toByteArray()
        return bytes
    }

    /**
     * Gives each request a unique-enough id built from the prefix and the current millisecond
     * count. For example, "img" with 12345 ms gives "img12345". A null type gives the bare number.
     */
    private fun makeTransactionId(type: String?): String {
        return if (type == null) {
            System.currentTimeMillis().toString()
        } else {
            type + System.currentTimeMillis()
        }
    }

    /**
     * First copies the remote image into the gallery folder. If that throws, the share is dropped
     * silently. If it succeeds, the local path is handed to the QQ local-image share.
     */
    fun shareImageToQQ(url: String) {
        GlobalScope.launch {
            val originFile = try {
                saveImageToGallery(url)
            } catch (e: Exception) {
                return@launch
            }
            shareLocalImageToQQ(originFile)
        }
    }

    /**
     * Same download-then-share flow as shareImageToQQ, but it ends in the system share intent
     * aimed at WeChat.
     */
    fun shareImageToWx(url: String) {
        GlobalScope.launch {
            val originFile = try {
                saveImageToGallery(url)
            } catch (e: Exception) {
                return@launch
            }
            shareLocalImageToWx(originFile)
        }
    }

    /**
     * Blocking call. Exceptions propagate to the caller, which catches them. The Glide cache file
     * is copied into Pictures/doutu_share_img under a name taken from the current time.
     */
    private fun saveImageToGallery(imgUrl: String): String {
        val bitmap = Glide
            .with(BaseActivity.activity)
            .asFile()
            .load(imgUrl)
            .submit().get()
        val parentFile = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).absoluteFile,
            "doutu_share_img"
        )
        if (!parentFile.exists()) {
            parentFile.mkdirs()
        }
        // The check looks anywhere in the URL. So "a.gif?x=1" gets a .gif name, and every other
        // URL gets .jpg whatever its real format.
        val fileName = if (imgUrl.contains(".gif")) {
            System.currentTimeMillis().toString() + ".gif"
        } else {
            System.currentTimeMillis().toString() + ".jpg"
        }
        val shareFile = File(parentFile, fileName)
        shareFile.createNewFile()
        // overwrite = true is needed because createNewFile has already made an empty file at this
        // path, and copyTo would fail otherwise.
        bitmap.copyTo(shareFile, true)
        return shareFile.absolutePath
    }

    /**
     * Blocking load with a timeout of 60 * 1000 = 60,000 ms. Failures propagate as exceptions from
     * get().
     */
    fun fetchImageFile(url: String): File {
        val options = RequestOptions().timeout(60 * 1000)
        val file = Glide
            .with(BaseActivity.activity)
            .asFile()
            .apply(options)
            .load(url)
            .submit().get()
        return file
    }

    /**
     * A Runnable so that it can be handed to a thread pool, because downloading the thumbnail
     * blocks. If img is empty or the download returns null, the page is still sent, just without a
     * thumbnail.
     */
    class WebpageShareTask(
        private val url: String,
        private val title: String,
        private val summary: String,
        private val img: String
    ) : Runnable {
        override fun run() {
            val webpage = WXWebpageObject()
            webpage.webpageUrl = url
            val msg = WXMediaMessage(webpage)
            msg.title = title
            msg.description = summary
            if (img.isNotEmpty()) {
                val imgData = downloadImageBytes(img)
                if (imgData != null) {
                    val bitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData!!.size)
                    val thumbData = BitmapCompressor.compressBitmap(bitmap, 32768)
                    msg.thumbData = thumbData
                }
            }
            val req = SendMessageToWX.Req()
            req.transaction = makeTransactionId("webpage")
            req.message = msg
            req.scene = SendMessageToWX.Req.WXSceneSession
            var iwxapi = WXAPIFactory.createWXAPI(BaseApplication.app, "YOUR_WECHAT_APP_ID", true)
            iwxapi.registerApp("YOUR_WECHAT_APP_ID")
            iwxapi.sendReq(req)
        }
    }

    /**
     * QQ receives the image URL and title as strings in the bundle. The default empty summary and
     * img are put in as empty strings. Nothing is sent if tencent is null.
     */
    fun shareWebpageToQQ(url: String, title: String, summary: String = "", img: String = "") {
        val bundle = Bundle()
        bundle.putString(QQShare.SHARE_TO_QQ_TITLE, title)
        bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY, summary)
        bundle.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url)
        bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, img)
        if (tencent != null) {
            tencent?.shareToQQ(BaseActivity.currentActivity(), bundle, qqShareListener)
        }
    }

    /**
     * Runs on AsyncTask's shared pool because WebpageShareTask downloads synchronously.
     */
    fun shareWebpageToWx(url: String, title: String, summary: String = "", img: String = "") {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(WebpageShareTask(url, title, summary, img))
    }

    //分享本地文件
    fun shareLocalImageToQQ(localUrl: String) {
        // The background coroutine only checks tencent. shareToQQ itself is called on the main
        // dispatcher, using whichever activity is current at that moment.
        GlobalScope.launch {
            if (tencent != null) {
                GlobalScope.launch(Dispatchers.Main) {
                    var bundle = Bundle()
                    bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE)
                    bundle.putString(
                        QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL,
                        localUrl
                    )
                    tencent?.shareToQQ(BaseActivity.currentActivity(), bundle, qqShareListener)
                }
            }
        }

    }

    //分享本地文件
    fun shareLocalImageToWx(localUrl: String) {
        GlobalScope.launch {
            GlobalScope.launch(Dispatchers.Main) {
                var intent = Intent()
                // An explicit component sends the intent straight to WeChat's image-share screen
                // instead of letting the user pick any app.
                var comp = ComponentName(wechatPackageName, "com.tencent.mm.ui.tools.ShareImgUI");
                intent.setComponent(comp)
                intent.setAction(Intent.ACTION_SEND)
                intent.setType("image/*")
                var uris = ArrayList<Uri>()
                var uri: Uri? = null
                try {
                    uri = if (AdPresenter.currentActivity()!!.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.N && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Uri.parse(
                            MediaStore.Images.Media.insertImage(
                                AdPresenter.currentActivity()?.contentResolver,
                                localUrl,
                                "share",
                                null
                            )
                        )

                    } else {
                        var file = File(localUrl)
                        Uri.fromFile(file)
                    }
                    uris.add(uri)
                } catch (e: Exception) {

                }

                // If the insert or parse threw, uri is still null here, and the intent is started
                // without a usable stream.
                intent.putExtra(Intent.EXTRA_STREAM, uri)
                // Set so the activity can start even when it is launched from a context outside an
                // existing task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                AdPresenter.currentActivity()?.startActivity(Intent.createChooser(intent, "Share"))
            }
        }
    }




    /**
     * Text share to the chat session. The same text is used as both the object text and the
     * message description. Each call creates and registers its own API instance.
     */
    fun shareTextToWx(text:String) {


        // 初始化一个WXTextObject对象，填写分享的文本内容
        val textObj = WXTextObject()
        textObj.text = text

        // 用WXTextObject对象初始化一个WXMediaMessage对象
        val msg = WXMediaMessage()
        msg.mediaObject = textObj
        msg.description = text

        // 构造一个Req
        val req = SendMessageToWX.Req()
        req.transaction = makeTransactionId("text")
        req.message = msg
        req.scene = SendMessageToWX.Req.WXSceneSession

        // 注册到微信并发送分享消息
        val iwxapi = WXAPIFactory.createWXAPI(BaseApplication.app, "YOUR_WECHAT_APP_ID", true)
        iwxapi.registerApp("YOUR_WECHAT_APP_ID")
        iwxapi.sendReq(req)
    }
}
