/*
 * Lets the user capture or pick a front and a back image of an identity card, saves each as a JPEG
 * in app-private storage and uploads both in one multipart request. Tapping a side records it in
 * imagePicked and opens a camera/gallery chooser, which first checks runtime permissions through
 * EasyPermissions. onActivityResult decodes the returned image and hands it to showImageFront or
 * showImageBack, which fill fileFront/fileBack and enable the action button once both check marks
 * are visible. pushFiles picks the upload URL from authCode: with an auth code a successful upload
 * returns RESULT_OK to the caller, and without one it stores the new CSRF salt and calls
 * updateLevel. mCurrentPhotoPath and imagePicked are saved and restored so a camera result still
 * lands on the right side after recreation.
 */
package ma.iam.xpi.wallet.ui.admin.identitycard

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
import android.support.constraint.ConstraintLayout
import android.support.v4.content.FileProvider
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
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

import ma.iam.mtcash.R
import ma.iam.xpi.wallet.lib.internal.common.GlobalVariables
import ma.iam.xpi.wallet.lib.internal.common.XJson
import ma.iam.xpi.wallet.lib.internal.common.XLog
import ma.iam.xpi.wallet.lib.internal.ui.XUIAlert
import ma.iam.xpi.wallet.lib.internal.ui.XUIAutoResizeTextView
import ma.iam.xpi.wallet.lib.internal.ui.XUIButton
import ma.iam.xpi.wallet.lib.internal.ui.XUICustomAlert
import ma.iam.xpi.wallet.ui.BaseViewController
import ma.iam.xpi.wallet.ui.reflection.XMenuReflection

import org.json.JSONObject

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class IdentityCardViewController : BaseViewController(), EasyPermissions.PermissionCallbacks {


    /**
     * Obtained through ViewModelProviders, so the same IdentityCardManager instance is returned
     * for this activity across configuration changes; it supplies ioScope and upgradeLevelToN2 for
     * updateLevel.
     */
    internal val manager: IdentityCardManager by lazy {
        ViewModelProviders.of(this).get(IdentityCardManager::class.java)
    }

    internal val alert: XUIAlert by lazy {
        XUIAlert(this)
    }
    /**
     * The two request codes (0 and 1) are how onActivityResult tells a gallery pick from a camera
     * shot, so they must stay different.
     */
    var GALLERY_REQUEST_CODE: Int = 0
        private set
    val CAMERA_REQUEST_CODE: Int = 1
    /**
     * FRONT (0) and BACK (1) are the only values imagePicked takes; 0 also matches Bundle.getInt's
     * default used in onCreate.
     */
    var FRONT: Int = 0
        private set
    val BACK: Int = 1
    /**
     * Set by the side click listeners before the chooser opens and read in onActivityResult to
     * route the image to showImageFront or showImageBack.
     */
    var imagePicked: Int = FRONT
    var mCurrentPhotoPath: String? = null

    /**
     * Null until the matching side is picked; each new pick replaces the reference with a freshly
     * written file, and pushFiles sends them as the "front" and "back" parts.
     */
    var fileFront: File? = null
    var fileBack: File? = null

    // Saves the bitmap as a JPEG in the app's private "Images" directory
    private fun bitmapToFile(bitmap: Bitmap): File {
        val wrapper = ContextWrapper(applicationContext)
        var file = wrapper.getDir("Images", Context.MODE_PRIVATE)
        // A random UUID name means every pick writes a new file instead of overwriting the
        // previous one.
        file = File(file, "${UUID.randomUUID()}.jpg")
        // On IOException the trace is printed and the same File is still returned, so the caller
        // receives a path whether or not the write finished.
        try {
            val stream: OutputStream = FileOutputStream(file)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            stream.flush()
            stream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return file
    }

    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_${timeStamp}_"
        // getExternalFilesDir can return null when external storage is unavailable; the !! then
        // throws instead of returning.
        val storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
        // createTempFile inserts random characters between the "JPEG_<timestamp>_" prefix and
        // ".jpg", so two shots in the same second still get distinct names.
        return File.createTempFile(
                imageFileName, /* prefix */
                ".jpg", /* suffix */
                storageDir      /* directory */
        ).apply {
            // Remember the path so the photo can be read back once the camera returns
            mCurrentPhotoPath = absolutePath
        }
    }

    /**
     * EasyPermissions calls methods carrying this annotation after every permission of request 123
     * is granted; since this method only returns a Boolean, the camera is actually opened from
     * onPermissionsGranted.
     */
    @AfterPermissionGranted(123)
    private fun hasCameraPermission(): Boolean {
        // True only when all three permissions are held; the camera listener requests the same
        // three under code 123.
        val perms = arrayOf("android.permission.CAMERA", Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        return EasyPermissions.hasPermissions(this, *perms)
    }

    @AfterPermissionGranted(124)
    private fun hasReadFilePermission(): Boolean {
        return EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    private fun pickFromCamera() {
        val camera = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // When no app can handle ACTION_IMAGE_CAPTURE the tap does nothing.
        if (camera.resolveActivity(packageManager) != null) {
            var photoFile: File? = null
            // If the file cannot be created, photoFile stays null, the also block is skipped and
            // no camera is launched.
            try {
                photoFile = createImageFile()
            } catch (ex: IOException) {
                // Error occurred while creating the File
            }
            photoFile?.also {
                // The authority string must match the FileProvider declared by the app; the
                // content URI lets the camera app write into this app's file.
                val photoURI: Uri = FileProvider.getUriForFile(
                        this,
                        "ma.iam.mtcash.fileprovider",
                        it
                )
                // With EXTRA_OUTPUT the full-size photo goes to mCurrentPhotoPath, which is why
                // onActivityResult reads that path and ignores the result intent.
                camera.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                startActivityForResult(camera, CAMERA_REQUEST_CODE)
            }
        }
    }


    private fun pickFromGallery() {
        //Create an Intent with action as ACTION_PICK
        val intent = Intent(Intent.ACTION_PICK)
        // Sets the type as image/*. This ensures only components of type image are selected
        intent.type = "image/*"
        //We pass an extra array with the accepted mime types. This will ensure only components with these MIME types as targeted.
        val mimeTypes = arrayOf("image/jpeg", "image/png")
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
        startActivityForResult(intent, GALLERY_REQUEST_CODE)
    }


    var phoneNumber: String? = ""

    var authCode: String? = ""
    /**
     * The button animation started here is stopped in both onError and onResponse, so each path
     * through the request ends it.
     */
    private fun pushFiles() {
        findViewById<XUIButton>(R.id.actionsButton).startAnimation()
        // Without an auth code the files go to the logged-in profile, otherwise to the temporary registration directory
        val url: String =
                if (authCode.isNullOrBlank()) {
                    GlobalVariables.serverAddress + "/Card24Portal/FileUploadServlet?csrfPreventionSalt=" + XJson.csrfPreventionSalt + "&fileId=CinFiles&directory=CinFiles&entityId=" + GlobalVariables.profile?.entityId
                } else {
                    GlobalVariables.serverAddress + "/Card24Portal/FileUploadServlet?fileId=CinFiles&directory=CinFilesTmp" + "&authCode=" + authCode + "&phoneNumber=" + phoneNumber + "&loginBeforAction=true"
                }


        // Both sides go in one request; the action button is enabled only after both previews are
        // set, so fileFront and fileBack are filled by the time this runs.
        var fileUpload = AndroidNetworking.upload(url)
                .addMultipartFile("front", fileFront)
                .addMultipartFile("back", fileBack)
                .setOkHttpClient(XJson.getUnsafeOkHttpClient(120))
                .setPriority(Priority.HIGH)
                .build()
        fileUpload.setUploadProgressListener(UploadProgressListener { _, _ -> })
        fileUpload.getAsOkHttpResponseAndJSONObject(object : OkHttpResponseAndJSONObjectRequestListener {
            // Transport or parse failures show the generic msg_999 text rather than anything from
            // the server.
            override fun onError(anError: ANError?) {
                XLog.debug("anError $anError")
                XLog.debug("anError fill ${anError?.fillInStackTrace()}")

                alert.displayError("",
                        getString(R.string.msg_999))
                findViewById<XUIButton>(R.id.actionsButton).stopAnimation()
            }

            override fun onResponse(m: Response?, response: JSONObject?) {
                XLog.debug("resp >> $m")
                XLog.debug("response >> $response")

                // "000" marks success. getString throws JSONException if ERROR is missing, and a
                // null response skips to the else branch with a null message.
                if (response?.getString("ERROR") == "000") {
                    // With an auth code the caller gets RESULT_OK and this screen closes;
                    // otherwise the server's fresh salt replaces the old one before updateLevel
                    // makes its own request.
                    if (!authCode.isNullOrBlank()) {
                        val intent = android.content.Intent()
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    } else {
                        XJson.csrfPreventionSalt = response.getString("csrfPreventionSalt")
                        updateLevel()
                    }

                } else {
                    alert.displayError("",
                            response?.getString("ERROR_DESC"))
                }
                findViewById<XUIButton>(R.id.actionsButton).stopAnimation()
            }
        })

    }


    /**
     * Each option closes the dialog after either starting the picker or requesting permissions;
     * request codes 123 and 124 link back to onPermissionsGranted.
     */
    private fun showAlertPicker() {
        val dialog = XUICustomAlert(this, R.layout.custom_image_pick, false)
        dialog.dialogView.findViewById<TextView>(R.id.camera).setOnClickListener {

            if (hasCameraPermission()) {
                pickFromCamera()
            } else {
                // Do not have permissions, request them now
                EasyPermissions.requestPermissions(this, getString(R.string.permission_camera_CIN), 123, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
            dialog.cancel()
        }
        dialog.dialogView.findViewById<TextView>(R.id.gallery).setOnClickListener {
            // Only read access is checked here, though the request below asks for read and write.
            if (hasReadFilePermission()) {
                pickFromGallery()
            } else {
                // Do not have permissions, request them now
                EasyPermissions.requestPermissions(this, getString(R.string.permission_gallery_CIN), 124, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

            }
            dialog.cancel()
        }
        dialog.dialogView.findViewById<TextView>(R.id.cancel).setOnClickListener {
            dialog.cancel()
        }
        dialog.show()
    }

    /**
     * The check-mark visibility is the state that records a picked side, so the button is enabled
     * only when both are VISIBLE; picking the back first leaves it disabled until the front
     * arrives.
     */
    private fun showImageBack(bitmap: Bitmap) {
        fileBack = bitmapToFile(bitmap)
        findViewById<ImageView>(R.id.imageViewBack).setImageBitmap(bitmap)
        findViewById<ImageView>(R.id.imageViewBackChecked).visibility = View.VISIBLE
        if (findViewById<ImageView>(R.id.imageViewFrontChecked).visibility == View.VISIBLE && findViewById<ImageView>(R.id.imageViewBackChecked).visibility == View.VISIBLE) {
            findViewById<XUIButton>(R.id.actionsButton).toEnable(true)
        }
    }

    private fun showImageFront(bitmap: Bitmap) {
        fileFront = bitmapToFile(bitmap)
        findViewById<ImageView>(R.id.imageViewFront).setImageBitmap(bitmap)
        findViewById<ImageView>(R.id.imageViewFrontChecked).visibility = View.VISIBLE
        if (findViewById<ImageView>(R.id.imageViewFrontChecked).visibility == View.VISIBLE && findViewById<ImageView>(R.id.imageViewBackChecked).visibility == View.VISIBLE) {
            findViewById<XUIButton>(R.id.actionsButton).toEnable(true)
        }
    }

    /**
     * Runs upgradeLevelToN2 in manager.ioScope; the alerts are raised from that coroutine, and
     * only the animation stop switches to Dispatchers.Main explicitly. Confirming the success
     * alert restarts through XMenuReflection.
     */
    private fun updateLevel() {
        findViewById<XUIButton>(R.id.actionsButton).startAnimation()

        manager.ioScope.launch {

            val resultResponse = manager.upgradeLevelToN2()
            if (resultResponse.getString("ERROR") == "000") {
                alert.displayInfo(message = resultResponse.getString("ERROR_DESC")) {
                    XMenuReflection().restart(this@IdentityCardViewController);
                }
            } else {
                alert.displayError(resultResponse.getString("ERROR"), resultResponse.getString("ERROR_DESC"))
            }
            withContext(Dispatchers.Main) {
                findViewById<XUIButton>(R.id.actionsButton).stopAnimation()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // A cancelled camera or gallery leaves the current previews and files unchanged.
        if (resultCode != RESULT_CANCELED) {
            if (requestCode == CAMERA_REQUEST_CODE) {
                if (resultCode == Activity.RESULT_OK) {
                    XLog.debug("mCurrentPhotoPath >> $mCurrentPhotoPath")

                    // mCurrentPhotoPath may come from onCreate's restored state if the activity
                    // was recreated while the camera was open.
                    val myFile = File(mCurrentPhotoPath)
                    val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, Uri.fromFile(myFile))
                    if (imagePicked == FRONT) {
                        showImageFront(bitmap)
                    } else {
                        showImageBack(bitmap)
                    }
                }
            } else if (requestCode == GALLERY_REQUEST_CODE) {
                //data.getData return the content URI for the selected Image
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    // The content URI of the chosen item; the !! throws if the returned intent
                    // carries no data.
                    val selectedImage = intent.data!!
                    // The DATA column holds a file path, which is then read with BitmapFactory
                    // rather than through the content URI.
                    val filePathColumn = arrayOf<String>(MediaStore.Images.Media.DATA)
                    // Get the cursor
                    val cursor = contentResolver.query(selectedImage, filePathColumn, null, null, null)
                    if (cursor != null) {
                        // Move to first row
                        cursor.moveToFirst()
                        val columnIndex = cursor.getColumnIndex(filePathColumn[0])
                        val picturePath: String? = cursor.getString(columnIndex)
                        if (imagePicked == FRONT) {
                            // decodeFile returns null for a null or undecodable path, and in that
                            // case no side is updated.
                            BitmapFactory.decodeFile(picturePath)?.let { showImageFront(it) }
                        } else {
                            BitmapFactory.decodeFile(picturePath)?.let { showImageBack(it) }
                        }
                        cursor.close()
                    }
                }
            }
        }
    }

    /**
     * RESULT_FIRST_USER is also set by the back-home button, letting the caller tell a user exit
     * from the RESULT_OK of a successful upload.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_FIRST_USER)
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
        // Both reads fall back when there is no saved state: the path becomes null and imagePicked
        // becomes FRONT.
        mCurrentPhotoPath = savedInstanceState?.getString("mCurrentPhotoPath")
        // getInt returns 0 for a missing key, which equals FRONT, so the elvis default applies
        // only when the Bundle itself is null.
        imagePicked = savedInstanceState?.getInt("imagePicked") ?: FRONT

        // The layout must be set before any findViewById call below.
        super.setContentView(R.layout.activity_identity_card_view_controller)

        phoneNumber = intent.getStringExtra("phoneNumber")

        authCode = intent.getStringExtra("authCode")

        // A blank or missing auth code means the logged-in flow; this same test also selects the
        // upload URL and the success handling in pushFiles.
        if (authCode.isNullOrBlank()) {
            findViewById<XUIAutoResizeTextView>(R.id.titleText).text = getString(R.string.action_level_2)
        } else {
            findViewById<XUIAutoResizeTextView>(R.id.titleText).text = getString(R.string.title_inscription_N2)
        }

        findViewById<LinearLayout>(R.id.imageBackHome).setOnClickListener {
            setResult(Activity.RESULT_FIRST_USER)
            finish()
        }

        // Stays disabled until showImageFront and showImageBack have both marked their side as
        // checked.
        findViewById<XUIButton>(R.id.actionsButton).toEnable(false)

        findViewById<ConstraintLayout>(R.id.frontView).setOnClickListener {
            imagePicked = FRONT
            showAlertPicker()
        }
        findViewById<ConstraintLayout>(R.id.BackView).setOnClickListener {
            imagePicked = BACK
            showAlertPicker()
        }

        findViewById<XUIButton>(R.id.actionsButton).setOnClickListener {
            // The check marks are tested again on click, showing desc_front_take_cin if either
            // side is still missing.
            if (findViewById<ImageView>(R.id.imageViewFrontChecked).visibility == View.VISIBLE && findViewById<ImageView>(R.id.imageViewBackChecked).visibility == View.VISIBLE) {
                pushFiles()
            } else {
                alert.displayError("", getString(R.string.desc_front_take_cin))
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Passing results to EasyPermissions is what triggers onPermissionsGranted,
        // onPermissionsDenied and the @AfterPermissionGranted methods.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        when (requestCode) {
            // Code 123 opens the camera only when CAMERA is among the granted permissions; any
            // other code, in practice 124, opens the gallery.
            123 -> if (Manifest.permission.CAMERA in perms) pickFromCamera()
            else -> pickFromGallery()
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        // Settings are offered only when a permission was permanently denied; an ordinary denial
        // leaves the screen as it is.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            AppSettingsDialog.Builder(this).build().show()
        }
    }

}
