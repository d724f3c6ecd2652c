/*
 * Turns a share-poster description into a full-screen image and hands it to
 * ShareUntil.shareBitmapToWx. When the observed entity changes, a coroutine downloads the
 * background and logo images and inflates an off-screen container sized to the screen. It fills
 * that container with the background, the invitation code text and a generated QR code with the
 * logo pasted into its centre, then draws the view into a bitmap. The bitmap is shared only if the
 * web view is still attached to a window; rendering errors are logged and nothing is shared.
 */
package com.weldeza.module.task.component

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.base.common.util.ScreenUtils
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.weldeza.module.share.ShareUntil
import com.weldeza.module.task.R
import com.weldeza.module.task.data.ShareQrcodeEntity
import common.base.core.context.AdPresenter
import configs.Constants
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import logging.core.Logger
import wendu.webviewjavascriptbridge.WVJBWebView
import java.util.HashMap

@Suppress("UNCHECKED_CAST")
class RegisterHandler15<T : Any?>(private val webView: WVJBWebView) :
    Observer<ShareQrcodeEntity> {
    override fun onChanged(t: ShareQrcodeEntity?) {
        // The downloads and drawing run in a coroutine not tied to any lifecycle, so the attach
        // check on the web view is made only at the end.
        GlobalScope.launch {
            try {
                // A null entity throws here and lands in the outer catch, so nothing is shared.
                val d = t!!
                val bgByteArray = ShareUntil.fetchImageFile(d.bg_img).readBytes()
                // If the bytes cannot be decoded, decodeByteArray yields null and the non-null
                // declaration throws, ending in the outer catch.
                val pic1: Bitmap = BitmapFactory.decodeByteArray(bgByteArray, 0, bgByteArray.size)
                val logoByteArray = ShareUntil.fetchImageFile(d.logo_img).readBytes()
                val logoBitmap: Bitmap = BitmapFactory.decodeByteArray(logoByteArray, 0, logoByteArray.size)
                val context = AdPresenter.getContext()
                var display: Bitmap? = null
                try {

                    // Inflated without a parent because the view is only rendered into a bitmap,
                    // never attached.
                    @SuppressLint("InflateParams")
                    val view = LayoutInflater.from(context)
                        .inflate(R.layout.layout_container, null) as FrameLayout

                    view.measure(
                        android.view.View.MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenWidth(), android.view.View.MeasureSpec.EXACTLY),
                        android.view.View.MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenHeight(), android.view.View.MeasureSpec.EXACTLY)
                    );//主要，将布局按照标准的xml布局走，后面的全屏才能按照整个屏幕去设置布局
                    // Places the measured view across the full screen so draw() later fills the
                    // whole target bitmap.
                    view.layout(
                        0,
                        0,
                        ScreenUtils.getScreenWidth(),
                        ScreenUtils.getScreenHeight()
                    );
                    // A null context throws here and is caught and logged by the inner catch,
                    // leaving display null.
                    view.background = BitmapDrawable(context!!.resources, pic1)

                    view.findViewById<TextView>(R.id.invitation_code).text =
                        context.resources.getString(
                            R.string.mine_invite_code,
                            Constants.inviteCode()
                        )

                    // This link, carrying the invitation code, is what the QR code encodes.
                    val url =
                        "${d.domain}/stepByDay?invitationCode=${Constants.inviteCode()}&channelCode=b00022"
                    val widthPix = ScreenUtils.dpToPxSize(200f)
                    val heightPix = ScreenUtils.dpToPxSize(200f)

                    var bitmap: Bitmap? = null
                    try {
                        val matrix = Matrix()
                        val QR_WIDTH = widthPix // 二维码图片大小
                        val QR_HEIGHT = heightPix // 二维码图片大小
                        // The logo square spans a quarter of the QR side: if 200 dp is 600 px,
                        // IMAGE_HALFWIDTH is 75 and the logo is scaled to 150 px.
                        val IMAGE_HALFWIDTH = QR_WIDTH / 8 // 二维码中图片的大小

                        // 设置二维码的参数
                        val hst = HashMap<EncodeHintType, Any>()
                        hst[EncodeHintType.CHARACTER_SET] = "utf-8" // 设置二维码的编码
                        // 设置二维码的容错性。H表示最高
                        hst[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.H
                        hst[EncodeHintType.MARGIN] = 0 // 调整二维码四周白色边框距离，最小为0，无边框
                        // 获得二维码的BitMatrix对象
                        val matrix1 = QRCodeWriter().encode(
                            url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT,
                            hst
                        )
                        // Centre of the code matrix, around which the logo square is placed.
                        val xx = matrix1.width / 2
                        val yy = matrix1.height / 2
                        val scaleFactor = IMAGE_HALFWIDTH * 2f
                        // Scales each logo side to exactly scaleFactor pixels, stretching a
                        // non-square logo.
                        matrix.setScale(
                            scaleFactor / logoBitmap.width,
                            scaleFactor / logoBitmap.height
                        )
                        val resizeBmp = Bitmap.createBitmap(
                            logoBitmap, 0, 0, logoBitmap.width,
                            logoBitmap.height, matrix, false
                        )
                        val pixels = IntArray(QR_WIDTH * QR_HEIGHT)
                        for (y in 0 until QR_HEIGHT) {
                            for (x in 0 until QR_WIDTH) {
                                // Pixels strictly inside the centred square take the logo's colour
                                // instead of the code module; with centre 300 and half-width 75, x
                                // runs from 226 to 374.
                                if (x > xx - IMAGE_HALFWIDTH &&
                                    x < xx + IMAGE_HALFWIDTH &&
                                    y > yy - IMAGE_HALFWIDTH &&
                                    y < yy + IMAGE_HALFWIDTH
                                ) {
                                    // These offsets map the square into logo coordinates: x = 226
                                    // reads logo column 1 and x = 374 reads column 149.
                                    pixels[y * QR_WIDTH + x] = resizeBmp.getPixel(
                                        x - xx + IMAGE_HALFWIDTH,
                                        y - yy + IMAGE_HALFWIDTH
                                    )
                                    continue
                                }
                                // Outside the logo square, set modules become black and clear ones
                                // white.
                                if (matrix1[x, y]) {
                                    pixels[y * QR_WIDTH + x] = Color.BLACK
                                } else {
                                    pixels[y * QR_WIDTH + x] = Color.WHITE
                                }
                            }
                        }
                        // If encoding throws WriterException, bitmap stays null and the QR image
                        // view is left empty while the poster is still drawn.
                        bitmap = Bitmap.createBitmap(pixels, 0, QR_WIDTH, QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888)
                    } catch (e: WriterException) {
                    }

                    view.findViewById<ImageView>(R.id.img_QRCode).setImageBitmap(bitmap)

                    // The target bitmap matches the laid-out view's size, so the whole poster is
                    // captured.
                    var bmp = Bitmap.createBitmap(
                        ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight(),
                        Bitmap.Config.ARGB_8888
                    )
                    val canvas = Canvas(bmp)
                    // Anti-aliasing and bitmap filtering smooth the scaled background and logo as
                    // they are drawn.
                    canvas.drawFilter =
                        PaintFlagsDrawFilter(
                            0,
                            Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG
                        )
                    view.draw(canvas)
                    display = bmp
                } catch (e: Exception) {
                    Logger.tag("WXInvitation").e(e)
                }

                // Skips sharing if the page's web view has left the window or rendering failed.
                if (!webView.isAttachedToWindow || display == null) return@launch
                ShareUntil.shareBitmapToWx(display)

            } catch (e: Throwable) {
                Logger.d("Create SharePicture fail:$e.message")
            }
        }

    }
}
