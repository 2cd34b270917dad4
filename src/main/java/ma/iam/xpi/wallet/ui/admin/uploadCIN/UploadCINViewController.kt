/*
 * Lets the user supply two images, a front and a back, by camera or gallery, saves each as a JPEG
 * in app-private storage, and uploads both in one multipart request tied to a phone number. The
 * action button is enabled only once both sides have an image, and imagePicked decides which side
 * each returning image fills. If the upload reports "000", the screen either returns RESULT_OK to
 * its caller when an authCode was passed in, or stores the returned salt and asks the manager to
 * upgrade the level, then restarts through XMenuReflection. Camera and gallery permissions go
 * through EasyPermissions with request codes 123 and 124, and a pending camera path survives
 * recreation through the saved-state bundle.
 */
package ma.iam.xpi.wallet.ui.admin.uploadCIN

import android.Manifest
import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.view.View
import android.widget.TextView

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError

import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener
import com.androidnetworking.interfaces.UploadProgressListener

import okhttp3.Response

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID

import kotlinx.android.synthetic.main.activity_upload_cin_view_controller.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.internal.common.GlobalVariables
import ma.iam.xpi.wallet.lib.internal.common.XJson
import ma.iam.xpi.wallet.lib.internal.common.XLog
import ma.iam.xpi.wallet.lib.internal.ui.XUIAlert
import ma.iam.xpi.wallet.lib.internal.ui.XUICustomAlert
import ma.iam.xpi.wallet.ui.BaseViewController
import ma.iam.xpi.wallet.ui.reflection.XMenuReflection

import org.json.JSONObject

import pub.devrel.easypermissions.EasyPermissions

/**
 * Implements EasyPermissions.PermissionCallbacks so the results forwarded from
 * onRequestPermissionsResult arrive in onPermissionsGranted and onPermissionsDenied.
 */
class UploadCINViewController: BaseViewController(), EasyPermissions.PermissionCallbacks{

    /**
     * FRONT and BACK are the two values imagePicked takes; they route an incoming image to
     * showImageFront or showImageBack.
     */
    val FRONT = 0

    val BACK = 1

    /**
     * Passed to startActivityForResult and matched again in onActivityResult to tell a camera
     * result from a gallery result.
     */
    val GALLERY_REQUEST_CODE = 0x0
    val CAMERA_REQUEST_CODE = 0x1

    /**
     * Set by the frontView or BackView click just before the picker opens, and read when the
     * picked image comes back.
     */
    var imagePicked = FRONT

    /**
     * phoneNumber goes into the upload URL; a non-blank authCode makes a successful upload finish
     * with RESULT_OK instead of upgrading the level.
     */
    var phoneNumber: String? = ""
    var authCode: String? = ""

    /**
     * Absolute path of the temp file the camera app writes into; onActivityResult reads the photo
     * from here because the full image is written to the file, not returned in the intent.
     */
    var mCurrentPhotoPath: String? = null
    /**
     * Set by bitmapToFile in showImageBack and showImageFront and sent as the "back" and "front"
     * multipart parts.
     */
    var fileBack : File? = null
    var fileFront : File? = null

    /**
     * ViewModelProviders scopes the manager to this activity; it supplies ioScope and
     * upgradeLevelToN2.
     */
    val manager: UploadCINManager by lazy {
        ViewModelProviders.of(this).get(UploadCINManager::class.java)
    }

    internal val alert: XUIAlert by lazy {
        XUIAlert(this)
    }


    /**
     * Writes the bitmap as a JPEG at quality 100 to a new file named by a random UUID in the
     * private "Images" directory; if writing throws IOException, the trace is printed and the File
     * is still returned.
     */
    private fun bitmapToFile(bitmap:Bitmap) : File{
        val wrapper = ContextWrapper(applicationContext)
        var file = wrapper.getDir("Images", Context.MODE_PRIVATE)
        file = File(file, "${UUID.randomUUID()}.jpg")
        try{
            val stream: OutputStream = FileOutputStream(file)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            stream.flush()
            stream.close()
        }catch (e: IOException){
            e.printStackTrace()
        }

        return file
    }


    /**
     * File.createTempFile adds random characters after the timestamp prefix, so two shots in the
     * same second still get distinct names; the path is stored in mCurrentPhotoPath as a side
     * effect.
     */
    private fun createImageFile(): File {
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        val storageDir: File = getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
        return File.createTempFile(
                imageFileName, /* prefix */
                ".jpg", /* suffix */
                storageDir /* directory */
        ).apply {
            mCurrentPhotoPath = absolutePath
        }
    }


    /**
     * Checks the same three permissions the camera request asks for; 123 matches the request code
     * used in showAlertPicker and in onPermissionsGranted.
     */
    @pub.devrel.easypermissions.AfterPermissionGranted(123)
    private fun hasCameraPermission(): Boolean {
        return EasyPermissions.hasPermissions(this,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * Checks only read access, although the gallery request in showAlertPicker also asks for write
     * access.
     */
    @pub.devrel.easypermissions.AfterPermissionGranted(124)
    private fun hasReadFilePermission(): Boolean {
        return EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE)
    }


    /**
     * Launches the camera only when some activity can handle the capture intent and the target
     * file was created; otherwise nothing happens and no result comes back.
     */
    private fun pickFromCamera(){
        Intent(MediaStore.ACTION_IMAGE_CAPTURE).also { takePictureIntent ->
            // Ensure that there's a camera activity to handle the intent
            takePictureIntent.resolveActivity(packageManager)?.also {
                // Create the File where the photo should go
                val photoFile: File? = try {
                    createImageFile()
                } catch (ex: IOException) {
                    // Error occurred while creating the File.
                    null
                }
                // Continue only if the File was successfully created
                photoFile?.also {
                    // The authority string must match the FileProvider declared for the app, or
                    // getUriForFile throws.
                    val photoURI = FileProvider.getUriForFile(
                            this,
                            "ma.iam.mtcash.fileprovider",
                            it
                    )
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                    startActivityForResult(takePictureIntent, CAMERA_REQUEST_CODE)
                }


            }
        }
    }

    private fun pickFromGallery(){
        val pickPhoto = Intent(Intent.ACTION_PICK)
        pickPhoto.type = "image/*"

        pickPhoto.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/jpeg", "image/png"))

        startActivityForResult(pickPhoto, GALLERY_REQUEST_CODE)

    }


    /**
     * Starts the button animation, sends both files in one multipart request, and stops the
     * animation in either callback.
     */
    private fun pushFiles(){
        if (actionsButton != null) {
            actionsButton.startAnimation()
            manager.ioScope.launch {
                withContext(Dispatchers.Main){
                    actionsButton.startAnimation()
                }
            }
        }

        // phoneNumber is inserted through a string template, so a null value becomes the text
        // "null" in the query.
        val request = AndroidNetworking.upload(GlobalVariables.serverAddress + "/Card24Portal/FileUploadServlet?fileId=CinFiles&directory=CinFilesTmp&phoneNumber=$phoneNumber")
                .addMultipartFile("front", fileFront)
                .addMultipartFile("back", fileBack)
                .setOkHttpClient(XJson.getUnsafeOkHttpClient(120))
                .setPriority(Priority.HIGH)
                .build()

        request.setUploadProgressListener(UploadProgressListener { bytesUploaded, totalBytes ->  })

        request.getAsOkHttpResponseAndJSONObject(object : OkHttpResponseAndJSONObjectRequestListener {

            // Any network or parse failure shows the generic msg_999 message, whatever the cause.
            override fun onError(anError: ANError?) {
                XLog.debug("anError $anError")
                XLog.debug("anError fill ${anError?.fillInStackTrace()}")
                alert.displayError("", getString(R.string.msg_999))
                actionsButton.stopAnimation()
            }

            // The button animation stops before branching, so it stops on both the "000" path and
            // the error-description path.
            override fun onResponse(m1: Response?, response: JSONObject?) {
                XLog.debug("resp >> $m1")
                XLog.debug("response >> $response")

                actionsButton.stopAnimation()
                if(response?.getString("ERROR") == "000"){
                    // CIN filed upload
                    if(!authCode.isNullOrBlank()){
                        val intent = Intent()
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }else{
                        val salt = response.getString("csrfPreventionSalt")
                        XJson.csrfPreventionSalt = salt
                        updateLevel()
                    }

                }else
                    alert.displayError("", response?.getString("ERROR_DESC"))
            }
        })

    }

    /**
     * Each option closes the dialog after its click. When a permission is missing, the request is
     * made instead, and onPermissionsGranted carries out the pick once it is granted.
     */
    private fun showAlertPicker(){
        XUICustomAlert(this, R.layout.custom_image_pick, false).also { customAlert ->

            customAlert.dialogView.findViewById<TextView>(R.id.camera).setOnClickListener {

                if(hasCameraPermission())
                    pickFromCamera()
                else
                    EasyPermissions.requestPermissions(this,
                            getString(R.string.permission_camera_CIN),
                            123,
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                customAlert.cancel()
            }

            customAlert.dialogView.findViewById<TextView>(R.id.gallery).setOnClickListener {

                if(hasReadFilePermission())
                    pickFromGallery()
                else
                    EasyPermissions.requestPermissions(this,
                            getString(R.string.permission_gallery_CIN),
                            124,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)

                customAlert.cancel()
            }

            customAlert.dialogView.findViewById<TextView>(R.id.cancel).setOnClickListener {
                customAlert.cancel()
            }
            customAlert.show()
        }
    }

    /**
     * Enables the button only when both checkmarks are visible, in either order: picking the front
     * first, then the back, enables it on the second pick.
     */
    private fun showImageFront(bimtap:Bitmap){
        fileFront = bitmapToFile(bimtap)

        imageViewFront.setImageBitmap(bimtap)

        imageViewFrontChecked.visibility = View.VISIBLE
        if(imageViewFrontChecked.visibility == View.VISIBLE && imageViewBackChecked.visibility == View.VISIBLE)
            actionsButton.toEnable(true)

    }

    private fun showImageBack(bimtap:Bitmap){
        fileBack = bitmapToFile(bimtap)

        imageViewBack.setImageBitmap(bimtap)

        imageViewBackChecked.visibility = View.VISIBLE
        if(imageViewFrontChecked.visibility == View.VISIBLE && imageViewBackChecked.visibility == View.VISIBLE)
            actionsButton.toEnable(true)
    }

    /**
     * A cancelled result is ignored, so the previous image for that side stays in place.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if(resultCode != RESULT_CANCELED) {
            if (requestCode == CAMERA_REQUEST_CODE) {
                if (resultCode == RESULT_OK) {

                    XLog.debug("mCurrentPhotoPath >> $mCurrentPhotoPath")
                    // Relies on mCurrentPhotoPath, which onCreate restores if the activity was
                    // recreated while the camera was open.
                    val file = File(mCurrentPhotoPath)
                    val bitmap = MediaStore.Images.Media.getBitmap(this.contentResolver, Uri.fromFile(file))

                    if (imagePicked == FRONT){
                        showImageFront(bitmap)
                    }else{
                        showImageBack(bitmap)
                    }

                }
            } else if (requestCode == GALLERY_REQUEST_CODE) {

                if (resultCode == RESULT_OK && data != null) {

                    // The gallery returns a content URI; the MediaStore DATA column is queried to
                    // turn it into a filesystem path that BitmapFactory can decode.
                    val selectedImage: Uri = data.data!!

                    val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
                    if (selectedImage != null) {

                        // Get the cursor
                        val cursor = contentResolver.query(selectedImage, filePathColumn, null, null, null)
                        if (cursor != null) {
                            // Move to first row
                            cursor.moveToFirst()

                            val columnIndex = cursor.getColumnIndex(filePathColumn[0])
                            val filePath: String? = cursor.getString(columnIndex)

                            // A null bitmap from decodeFile leaves the side unset, so the button
                            // stays disabled.
                            if (imagePicked == FRONT){
                                val bitmap = BitmapFactory.decodeFile(filePath)
                                if (bitmap != null) showImageFront(bitmap)
                            }else{
                                val bitmap = BitmapFactory.decodeFile(filePath)
                                if (bitmap != null) showImageBack(bitmap)
                            }

                            cursor.close()
                        }
                    }
                }
            }
        }

    }

    /**
     * Returns RESULT_FIRST_USER, as imageBackHome does, so the caller can tell leaving the screen
     * apart from RESULT_OK.
     */
    override fun onBackPressed() {
        setResult(RESULT_FIRST_USER)
        finish()
    }

    // The camera writes to mCurrentPhotoPath for the side in imagePicked; both are kept in case
    // the system recreates this screen while the camera app is open.
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("mCurrentPhotoPath", mCurrentPhotoPath)
        outState.putInt("imagePicked", imagePicked)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mCurrentPhotoPath = savedInstanceState?.getString("mCurrentPhotoPath")
        // getInt returns 0 for a missing key, which equals FRONT, so a bundle saved without
        // imagePicked still falls back to the front side.
        imagePicked = savedInstanceState?.getInt("imagePicked") ?: FRONT
        setContentView(R.layout.activity_upload_cin_view_controller)

        phoneNumber = intent.getStringExtra("phoneNumber")
        authCode = intent.getStringExtra("authCode")

        titleText.text = getString(R.string.title_inscription_N2)
        imageBackHome.setOnClickListener {
            setResult(RESULT_FIRST_USER)
            finish()
        }

        actionsButton.toEnable(false)
        frontView.setOnClickListener {
            imagePicked = FRONT
            showAlertPicker()
        }

        BackView.setOnClickListener {
            imagePicked = BACK
            showAlertPicker()
        }

        actionsButton.setOnClickListener {
            pushFiles()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the raw result to EasyPermissions, which calls back onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        // Only a permanent denial opens the app-settings dialog; an ordinary denial does nothing,
        // and the user can tap again.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            pub.devrel.easypermissions.AppSettingsDialog.Builder(this).build().show()
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        when (requestCode) {

            // The camera opens only if CAMERA is among the granted permissions; a partial grant
            // without it does nothing.
            123 -> {
                if (Manifest.permission.CAMERA in perms) pickFromCamera()

            }

            else -> {
                // Every request code other than 123, in practice the gallery's 124, opens the
                // gallery.
                pickFromGallery()
            }
        }
    }


    /**
     * Calls upgradeLevelToN2 on the manager's ioScope. A "000" reply shows an info alert whose
     * dismissal restarts through XMenuReflection; any other reply shows the error code and
     * description. The animation is stopped on the main dispatcher afterwards.
     */
    private fun updateLevel(){
        actionsButton.startAnimation()
        manager.ioScope.launch {
            val response = manager.upgradeLevelToN2()
            if(response.getString("ERROR") == "000"){
                alert.displayInfo(null, response.getString("ERROR_DESC"), {
                    XMenuReflection().restart(this@UploadCINViewController)
                })
            }else{
                alert.displayError(response.getString("ERROR"), response.getString("ERROR_DESC"))
            }

            withContext(Dispatchers.Main){
                actionsButton.stopAnimation()
            }
        }
    }
}
