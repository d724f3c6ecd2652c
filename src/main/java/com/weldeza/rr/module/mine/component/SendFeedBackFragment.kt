/*
 * Lets the user write feedback, optionally attach one photo, and submit it through
 * FeedBackEditViewModel. Tapping the image opens a bottom dialog to pick or remove a photo.
 * Picking starts ImageGridActivity, and its result is passed to the view model for upload. The
 * view model's observable answers with a type: 1 shows the local image and stores the uploaded
 * imgUrl in imagePath, and 2 calls router.b(). onActivityCreated runs initViewModel before any
 * listener is set, since viewmodel is lateinit and is used by clicks and picker results.
 */
package com.weldeza.rr.module.mine.component

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.facade.annotation.Route
import com.base.common.BaseApplication
import com.base.common.BaseFragment
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.loader.ImageLoader
import com.lzy.imagepicker.ui.ImageGridActivity
import com.weldeza.rr.module.mine.R
import com.weldeza.rr.module.mine.model.FeedBackEditEntity
import com.weldeza.rr.module.mine.viewmodel.FeedBackEditViewModel
import configs.loadImage
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.lzy.imagepicker.ImagePicker
import kotlinx.android.synthetic.main.fragment_send_feedback.*
import java.io.File

/**
 * Route path under which ARouter can open this fragment.
 */
@Route(path = "/module_mine/index/feedback_send")
class SendFeedBackFragment: BaseFragment(){

    private lateinit var imagePicker: ImagePicker
    private lateinit var viewmodel: FeedBackEditViewModel

    /**
     * URL of the uploaded image, passed to submitFeedBack as is. An empty value means no image is
     * attached.
     */
    var imagePath:String = ""

    /**
     * Loader for ImagePicker's grid that loads each local file path through Glide, using the
     * default image as both placeholder and error fallback.
     */
    class GlideImageLoader : ImageLoader {

        override fun displayImage(
            activity: Activity,
            path: String,
            imageView: ImageView,
            width: Int,
            height: Int
        ) {
            Glide.with(activity).load(Uri.fromFile(File(path)))
                .apply(
                    RequestOptions().error(R.drawable.default_image)
                .placeholder(R.drawable.default_image).diskCacheStrategy(DiskCacheStrategy.ALL)
            ).into(imageView)
        }

        override fun displayImagePreview(
            activity: Activity?,
            path: String?,
            imageView: ImageView?,
            width: Int,
            height: Int
        ) {
            TODO("not implemented")
        }

        override fun clearMemoryCache() {

        }

    }

    /**
     * Sets up the picker for one image at a time, with a camera entry, no cropping and no
     * rectangle saving.
     */
    private fun initImagePicker(){
        imagePicker = ImagePicker.getInstance()
        imagePicker.imageLoader = GlideImageLoader()
        imagePicker.setCrop(false)
        imagePicker.setMultiMode(false)
        imagePicker.setShowCamera(true)
        imagePicker.setSaveRectangle(false)
    }

    private fun initViewModel() {
        viewmodel = ViewModelProviders.of(this).get(FeedBackEditViewModel::class.java)

        // The observer is bound to the fragment's lifecycle, so it only gets updates while the
        // fragment is active.
        viewmodel.getFeedBackObservable().observe(this, Observer<FeedBackEditEntity> {
            if(it.type == 1){
                image.loadImage(it.localPath)
                this@SendFeedBackFragment.imagePath = it.imgUrl
            }else if(it.type == 2){
                router.b()
            }
        })
    }

    /**
     * The dialog is stretched to full width and anchored to the bottom of the window.
     */
    fun showPhotoDialog() {
        val dialog = Dialog(requireContext())
        val view = LayoutInflater.from(this@SendFeedBackFragment.context).inflate(R.layout.dialog_feedback_pic, null)
        dialog.setContentView(view)
        val dialogWindow = dialog.window
        var lp = dialogWindow!!.getAttributes()
        lp.width = WindowManager.LayoutParams.MATCH_PARENT   //设置宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.BOTTOM
        dialog.getWindow()!!.setAttributes(lp)

        // The delete option only appears when an image is attached. It restores the camera icon
        // and clears imagePath, so the next submit carries no image.
        if(!TextUtils.isEmpty(imagePath)){
            view.findViewById<TextView>(R.id.delete_photo).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.delete_photo).setOnClickListener {
                image.setImageResource(R.drawable.icon_camera)
                this@SendFeedBackFragment.imagePath = ""
                dialog.dismiss()
            }
        }

        view.findViewById<TextView>(R.id.choose_photo).setOnClickListener {
            val intent =  Intent(this@SendFeedBackFragment.context,ImageGridActivity::class.java)
            // Request code 20 must match the check in onActivityResult.
            this@SendFeedBackFragment.startActivityForResult(intent,20)
            dialog.dismiss()
        }

        view.findViewById<TextView>(R.id.cancel).setOnClickListener(DismissClickListener(dialog))

        dialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 1004 is handled, so any other result, such as a cancelled picker, is
        // ignored without a message.
        if (resultCode == 1004) {
            //添加图片返回
            if (data != null && requestCode == 20) {
                try{
                    // Only the first picked item is uploaded. A wrong extra type or an empty list
                    // throws here; the error is caught and printed, and the current image stays as
                    // it was.
                    val images =  data.getSerializableExtra("extra_result_items") as ArrayList<ImageItem>
                    viewmodel.uploadImage(images[0])
                }catch (e:Throwable){
                    e.printStackTrace()
                }

            } else {
                // Also reached when the result code is 1004 but the request code is not 20.
                Toast.makeText(BaseApplication.getInstance(), "没有数据", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_send_feedback, container, false)
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initViewModel()
        initImagePicker()

        toolbar.setNavigationOnClickListener {
            router.b()
        }

        image.setOnClickListener {
            showPhotoDialog()
        }

        name_send.setOnClickListener{
            // Only the content is required. Contact and imagePath may be empty.
            if(content.text.length > 0){
                viewmodel.submitFeedBack(content.text.toString(),contact.text.toString(),imagePath)
            }else{
                showToast("您还未填写意见反馈内容")
            }
        }
    }
}
