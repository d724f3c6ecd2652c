/*
 * Turns each new ShareQrcodeEntity into a full-screen invitation picture and hands it to
 * ShareUntil.shareBitmapToWx. onChanged launches a coroutine that downloads the background and
 * logo images and inflates the container layout off screen at screen size. It fills in the
 * invitation code and draws a QR code for an invite link, with the logo pasted over the code's
 * centre. The laid-out view is then drawn into a new bitmap. A failure while building the picture
 * means nothing is shared, and sharing is also skipped if the web view has left the window in the
 * meantime.
 */
package com.weldeza.module.task.component

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import app.common.ui.activity.AdPresenter
import com.base.common.util.ScreenUtils
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.weldeza.module.share.ShareUntil
import com.weldeza.module.task.R
import com.weldeza.module.task.data.ShareQrcodeEntity
import configs.Constants
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import x.a.a

class SharePictureObserver<T>(private val view: ZmX5WebView) : Observer<ShareQrcodeEntity> {
    override fun onChanged(it: ShareQrcodeEntity) {
        // GlobalScope with no dispatcher runs on Dispatchers.Default, so the downloads and pixel
        // loops stay off the main thread; the coroutine is not cancelled when the observer goes
        // away.
        GlobalScope.launch {
            try {
                val shareUntil = ShareUntil
                val bgBytes =
                    shareUntil.fetchImageFile(it.bg_img).readBytes()
                val bgBitmap = BitmapFactory.decodeByteArray(bgBytes, 0, bgBytes.size)
                val logoBytes = shareUntil.fetchImageFile(it.logo_img).readBytes()
                val logoBitmap = BitmapFactory.decodeByteArray(logoBytes, 0, logoBytes.size)

                val activity = AdPresenter.currentActivity()
                val domain = it.domain
                // Any Exception while building the picture, including the NullPointerException
                // from activity!! when no activity is current, is passed to a.q("WXInvitation").e
                // and turns the result into null.
                val bitmap = try {
                    val inflate = LayoutInflater
                        .from(activity)
                        .inflate(R.layout.layout_container, null) as FrameLayout
                    // The view is never attached to a window, so it must be measured and laid out
                    // by hand at exactly screen size before draw can render anything.
                    inflate.measure(
                        android.view.View.MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenWidth(), android.view.View.MeasureSpec.EXACTLY),
                        android.view.View.MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenHeight(), android.view.View.MeasureSpec.EXACTLY)
                    )

                    inflate.layout(
                        0, 0, ScreenUtils.getScreenWidth(),
                        ScreenUtils.getScreenHeight()
                    )
                    inflate.background = BitmapDrawable(activity!!.resources, bgBitmap)

                    inflate.findViewById<TextView>(R.id.invitation_code).text = activity.resources.getString(
                        R.string.mine_invite_code,
                        Constants.getInvitationCode()
                    )

                    // The invite link is made of the entity's domain, a fixed path, and the
                    // invitation code plus a fixed channel code as query parameters.
                    val text = "$domain${"/stepByDay"}?invitationCode=${Constants.getInvitationCode()}&channelCode=${"b00022"}"
                    val qrWidth = ScreenUtils.dp2px(200f)
                    val qrHeight = ScreenUtils.dp2px(200f)
                    var qrBitmap: Bitmap? = null
                    try {
                        // half the side of the logo square drawn in the middle of the code
                        val logoHalf = qrWidth / 8
                        val hints = HashMap<EncodeHintType, Any>()
                        hints[EncodeHintType.CHARACTER_SET] = "utf-8"
                        // Level H is the highest QR error correction (about 30% of codewords
                        // recoverable), so the code still scans with the logo hiding its centre;
                        // the logo is a quarter of the side, about 1/16 of the area.
                        hints[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.H
                        // The encoder adds no quiet-zone border of its own around the modules.
                        hints[EncodeHintType.MARGIN] = 0
                        val bitMatrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, qrWidth, qrHeight, hints)
                        val matrixWidth = bitMatrix.width
                        val matrixHeight = bitMatrix.height
                        val centerX = (matrixWidth / 2f).toInt()
                        val matrix = Matrix()
                        val logoSide = 2f * logoHalf
                        // Scales the logo to exactly 2 * logoHalf pixels on each side, whatever
                        // its original size.
                        matrix.setScale(logoSide / logoBitmap.width, logoSide / logoBitmap.height)
                        val centerY = (matrixHeight / 2f).toInt()
                        val scaledLogo = Bitmap.createBitmap(
                            logoBitmap, 0, 0, logoBitmap.width, logoBitmap.height, matrix, false
                        )
                        // Example: if dp2px gives 600 and the matrix is 600 wide, logoHalf is 75
                        // and the centre is 300, so pixels with x and y from 226 to 374 take the
                        // logo pixel at x - 225, y - 225 (1 to 149). All other pixels are black
                        // where the matrix bit is set and white otherwise.
                        val pixels = IntArray(qrWidth * qrHeight)
                        for (y in 0 until qrHeight) {
                            for (x in 0 until qrWidth) {
                                if (x > centerX - logoHalf && x < centerX + logoHalf &&
                                    y > centerY - logoHalf && y < centerY + logoHalf
                                ) {
                                    pixels[y * qrWidth + x] =
                                        scaledLogo.getPixel(x - centerX + logoHalf, y - centerY + logoHalf)
                                } else if (bitMatrix.get(x, y)) {
                                    // -16777216 is 0xFF000000 as a signed Int (opaque black), and
                                    // -1 is 0xFFFFFFFF (opaque white).
                                    pixels[y * qrWidth + x] = -16777216
                                } else {
                                    pixels[y * qrWidth + x] = -1
                                }
                            }
                        }
                        // The stride equals qrWidth, which matches the y * qrWidth + x indexing
                        // used to fill pixels.
                        qrBitmap = Bitmap.createBitmap(pixels, 0, qrWidth, qrWidth, qrHeight, Bitmap.Config.ARGB_8888)
                    } catch (e: WriterException) {
                        // the code image stays empty when encoding fails
                    }
                    inflate.findViewById<ImageView>(R.id.img_QRCode).setImageBitmap(qrBitmap)
                    // The final picture is a screen-sized ARGB_8888 bitmap at four bytes a pixel;
                    // a 1080 x 2340 screen needs 10,108,800 bytes.
                    Bitmap.createBitmap(
                        ScreenUtils.getScreenWidth(),
                        ScreenUtils.getScreenHeight(),
                        Bitmap.Config.ARGB_8888
                    ).also {
                        val canvas = Canvas(it)
                        // Adds bitmap filtering and anti-aliasing to every draw on this canvas,
                        // which smooths the scaled background and code.
                        canvas.drawFilter =
                            PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG)
                        inflate.draw(canvas)
                    }
                } catch (th2: Exception) {
                    a.q("WXInvitation").e(th2)
                    null
                }
                // The entity can arrive after the page is gone; if the web view is no longer
                // attached, the finished picture is dropped.
                if (!view.isAttachedToWindow) return@launch
                bitmap?.run {
                    shareUntil.shareBitmapToWx(this)
                }
            } catch (e: Throwable) {
                a.b("Create SharePicture fail:${e.message}")
            }
        }
    }
}
