/*
 * Builds an invitation share image each time the observed ShareQrcodeEntity changes, and passes it
 * to ShareUntil.shareBitmapToWx. On a GlobalScope coroutine it downloads and decodes the
 * background and logo images and inflates a container sized to the full screen. It fills in the
 * invite code and a QR code with the logo at its centre, then draws the container into a
 * screen-sized bitmap. Sharing happens only while the constructor's view is attached and rendering
 * produced a bitmap. Rendering failures are logged under "WXInvitation", and download or decode
 * failures are logged by the outer catch.
 */
package com.weldeza.module.task.component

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
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.weldeza.module.share.ShareUntil
import com.weldeza.module.task.R
import com.weldeza.module.task.data.ShareQrcodeEntity
import configs.Constants
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import wendu.webviewjavascriptbridge.WVJBWebView
import lib.base.common.router.AdPresenter
import lib.base.common.log.Logger

class SharePictureObserver<T>(private val webView: android.view.View) : Observer<ShareQrcodeEntity> {

    override fun onChanged(shareQrcode: ShareQrcodeEntity) {
        GlobalScope.launch {
            try {
                // Both downloads and decodes finish before anything is built. A failure here jumps
                // to the outer catch, so nothing is shared.
                val bgBytes = ShareUntil.fetchImageFile(shareQrcode.bg_img).readBytes()
                val bgBitmap = BitmapFactory.decodeByteArray(bgBytes, 0, bgBytes.size)
                val logoBytes = ShareUntil.fetchImageFile(shareQrcode.logo_img).readBytes()
                val logoBitmap = BitmapFactory.decodeByteArray(logoBytes, 0, logoBytes.size)

                val context = AdPresenter.context
                val webviewUrl = shareQrcode.domain
                var bitmapViewhx: Bitmap? = null
                try {
                    val container = LayoutInflater.from(context)
                        .inflate(R.layout.layout_container, null) as FrameLayout
                    // The detached container gets the screen's size only through this manual
                    // measure and layout with EXACTLY specs, which draw() needs before it can
                    // render anything.
                    container.measure(
                        android.view.View.MeasureSpec.makeMeasureSpec(ScreenUtils.screenWidth, android.view.View.MeasureSpec.EXACTLY),
                        android.view.View.MeasureSpec.makeMeasureSpec(ScreenUtils.screenHeight, android.view.View.MeasureSpec.EXACTLY)
                    ) //将布局设置大小
                    container.layout(
                        0,
                        0,
                        ScreenUtils.screenWidth,
                        ScreenUtils.screenHeight
                    ) // 大小位置
                    // context!! throws when AdPresenter.context is null. The inner catch logs it
                    // and bitmapViewhx stays null, so nothing is shared.
                    container.background = BitmapDrawable(context!!.resources, bgBitmap)

                    container.findViewById<TextView>(R.id.invitation_code).text =
                        context.resources.getString(
                            R.string.mine_invite_code,
                            Constants.appSettings.inviteCode
                        )

                    // The QR payload is the entity's domain, then a path, then a query carrying
                    // the user's invite code and a fixed channel code.
                    val codeUrl =
                        webviewUrl + "/stepByDay?invitationCode=" + Constants.appSettings.inviteCode + "&channelCode=b00022"
                    val qrCodeSize1 = ScreenUtils.dpToPxSize(200f)
                    val qrCodeSize2 = ScreenUtils.dpToPxSize(200f)

                    var bitmapCode: Bitmap? = null

                    try {
                        val hints: MutableMap<EncodeHintType, Any> =
                            HashMap()
                        hints[EncodeHintType.CHARACTER_SET] =
                            "utf-8"
                        hints[EncodeHintType.ERROR_CORRECTION] =
                            ErrorCorrectionLevel.H
                        // Level H error correction lets the code still scan with its centre
                        // covered by the logo. MARGIN 0 drops the quiet zone, so the modules reach
                        // the bitmap's edges.
                        hints[EncodeHintType.MARGIN] = 0

                        val bitMatrix: BitMatrix =
                            QRCodeWriter().encode(
                                codeUrl,
                                BarcodeFormat.QR_CODE,
                                qrCodeSize1,
                                qrCodeSize2,
                                hints
                            )

                        // pixels is row-major with a stride of qrCodeSize1, so each pixel's index
                        // is y * width + x.
                        val pixels = IntArray(qrCodeSize1 * qrCodeSize2)
                        // Worked example: if 200dp comes to 600 px, logoSize is 75 and logoX and
                        // logoY are both 300. The logo is scaled to 150 by 150 px.
                        val logoSize = qrCodeSize1 / 8
                        var originalBitmap = logoBitmap
                        val logoX: Int = bitMatrix.getWidth().toFloat().div(2f).toInt()
                        val logoY: Int = bitMatrix.getHeight().toFloat().div(2f).toInt()
                        val matrix = Matrix()
                        // Scale the logo to twice logoSize so it fills the centre square
                        val logoScaleWidth: Float = logoSize * 2f / logoBitmap.getWidth()
                        val logoScaleHeight: Float = logoSize * 2f / logoBitmap.getHeight()
                        matrix.setScale(logoScaleWidth, logoScaleHeight)


                        originalBitmap = Bitmap.createBitmap(
                            originalBitmap,
                            0,
                            0,
                            originalBitmap.getWidth(),
                            originalBitmap.getHeight(),
                            matrix,
                            false
                        )





                        for (y in 0 until qrCodeSize2) {
                            for (x in 0 until qrCodeSize1) {
                                // Logo pixels in the centre, QR modules elsewhere
                                if (x > logoX - logoSize && x < logoX + logoSize && y > logoY - logoSize && y < logoY + logoSize) {
                                    // With the numbers above, the test keeps x and y between 226
                                    // and 374. getPixel then reads logo coordinates 1 to 149,
                                    // inside the 150 px scaled logo.
                                    pixels[y * qrCodeSize1 + x] =
                                        originalBitmap.getPixel(x - logoX + logoSize, y - logoY + logoSize)
                                } else {
                                    if (bitMatrix[x, y]) {
                                        pixels[y * qrCodeSize1 + x] =
                                            Color.BLACK
                                    } else {
                                        pixels[y * qrCodeSize1 + x] =
                                            Color.WHITE
                                    }
                                }
                            }
                        }
                        bitmapCode = Bitmap.createBitmap(
                            pixels,
                            0,
                            qrCodeSize1,
                            qrCodeSize1,
                            qrCodeSize2,
                            Bitmap.Config.ARGB_8888
                        )
                    } catch (e: WriterException) {
                    }

                    // If encode threw WriterException, the empty catch left bitmapCode null, and
                    // the ImageView is given null.
                    container.findViewById<ImageView>(R.id.img_QRCode)
                        .setImageBitmap(bitmapCode)


                    // Render the laid-out container into a full-screen bitmap
                    bitmapViewhx = Bitmap.createBitmap(
                        ScreenUtils.screenWidth,
                        ScreenUtils.screenHeight,
                        Bitmap.Config.ARGB_8888
                    )
                    val cv = Canvas(bitmapViewhx)
                    // The draw filter turns on anti-aliasing and bitmap filtering for everything
                    // the container draws onto this canvas.
                    cv.drawFilter = PaintFlagsDrawFilter(
                        0,
                        Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG
                    )
                    container.draw(cv)
                } catch (e: Exception) {
                    Logger.tag("WXInvitation").error(e)
                }

                // Checking isAttachedToWindow skips sharing when the view has left the window
                // while the image was being built.
                if (webView.isAttachedToWindow) {
                    if (bitmapViewhx != null) {
                        ShareUntil.shareBitmapToWx(bitmapViewhx)
                    }
                }
            } catch (throwable: Throwable) {
                Logger.log("Create SharePicture fail:$throwable.message")
            }
        }
    }


}
