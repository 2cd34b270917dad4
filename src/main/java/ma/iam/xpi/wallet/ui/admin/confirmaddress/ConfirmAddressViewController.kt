/*
 * Lets the user take or pick a photo of an address proof, previews it in a front or back slot, and
 * uploads it to the server. Tapping a slot records the side in imagePicked and opens a picker
 * dialog, which checks permissions through EasyPermissions before starting the camera or gallery.
 * onActivityResult decodes the returned image and hands it to showImageFront or showImageBack,
 * which save a JPEG copy and enable the action button. The action button runs pushFiles, which
 * uploads fileFront; on success it either returns RESULT_OK to the caller when an authCode was
 * supplied, or stores the returned salt and calls updateLevel. mCurrentPhotoPath and imagePicked
 * link the camera launch to its result and are saved across recreation.
 */
package ma.iam.xpi.wallet.ui.admin.confirmaddress

import android.Manifest
import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.database.Cursor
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

import ma.iam.mtcash.R

import okhttp3.Response

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID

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

/**
 * Implements PermissionCallbacks so that EasyPermissions, fed from onRequestPermissionsResult, can
 * report grants and denials back to this screen.
 */
class ConfirmAddressViewController : BaseViewController(), EasyPermissions.PermissionCallbacks {

    /**
     * Created on first use and scoped to this activity through ViewModelProviders, so the same
     * instance is returned after a configuration change.
     */
    internal val manager: ConfirmAddressManager by lazy {
        ViewModelProviders.of(this).get(ConfirmAddressManager::class.java)
    }
    /**
     * Built lazily so it is constructed with the fully created activity as its context.
     */
    internal val alert: XUIAlert by lazy{ XUIAlert(this)}

    // Camera activity request codes
    val CAMERA_REQUEST_CODE = 1
    /**
     * The request codes 0 and 1 tell the two picker results apart in onActivityResult and are
     * unrelated to the permission request codes 123 and 124.
     */
    val GALLERY_REQUEST_CODE = 0
    /**
     * FRONT and BACK are the only values stored in imagePicked and choose which slot receives the
     * next image.
     */
    val FRONT = 0
    val BACK = 1
    /**
     * fileFront is the file that pushFiles attaches; it stays null until showImageFront has run.
     */
    var fileFront : File? = null
    var fileBack : File?= null
    /**
     * Set by the slot click listeners before the picker opens and read in onActivityResult, so the
     * result lands in the slot that was tapped.
     */
    var imagePicked = FRONT
    /**
     * Both values come from intent extras in onCreate and are null when the extra is absent; a
     * non-blank authCode selects the finish-with-result branch after the upload.
     */
    var phoneNumber: String? = ""
    var authCode: String? = ""


    /**
     * Set by createImageFile just before the camera starts, because the camera writes into this
     * file and returns no image data of its own.
     */
    var mCurrentPhotoPath: String? = null

    /**
     * Writes the bitmap as a quality-100 JPEG into the app-private "Images" directory under a
     * random UUID name, so repeated picks never overwrite each other. On IOException the stack
     * trace is printed and the File is still returned, which may then be missing or incomplete.
     */
    private fun bitmapToFile(bitmap: Bitmap) : File {
        //create a file to write bitmap data
        val cw = ContextWrapper(applicationContext)
        val directory = cw.getDir("Images", Context.MODE_PRIVATE)
        val file = File(directory, "${UUID.randomUUID()}.jpg");
        try {
            val fos = FileOutputStream(file)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100 , fos)
            //write the bytes in file
            fos.flush()

            //remember close de FileOutput

            fos.close()
        } catch (e : IOException) {
            e.printStackTrace()

        }
        return file
    }

    private fun createImageFile(): File {
        // The prefix takes the form "JPEG_" followed by the timestamp and an underscore;
        // createTempFile appends a unique generated part before ".jpg", so two photos taken in the
        // same second still get different names.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        // getExternalFilesDir returns null when external storage is unavailable, and the !! then
        // throws a NullPointerException.
        val storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val image = File.createTempFile(
                imageFileName, /* prefix */
                ".jpg", /* suffix */
                storageDir!!      /* directory */
        )
        mCurrentPhotoPath = image.absolutePath
        return image
    }

    @AfterPermissionGranted(123)
    private fun hasCameraPermission(): Boolean {
        // Returns true only when all three permissions are held; the camera option requests the
        // same three under code 123 when this is false.
        return EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    @AfterPermissionGranted(124)
    private fun hasReadFilePermission(): Boolean {
        // Checks read access only, while the gallery option requests both read and write under
        // code 124.
        return EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    private fun pickFromCamera() {
        // When no app resolves this intent, nothing is launched and no message is shown.
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(packageManager) != null) {
            // Create the File where the photo should go
            var photoFile: File? = null
            // An IOException here leaves photoFile null, so the camera is not started.
            try {
                photoFile = createImageFile()
            } catch (ex: IOException) {

            }

            // Continue only if the File was successfully created
            if (photoFile != null) {
                val photoURI: Uri = FileProvider.getUriForFile(
                        this,
                        "ma.iam.mtcash.fileprovider",
                        photoFile
                )
                // With EXTRA_OUTPUT the camera stores the full-size photo in the given file, which
                // is why onActivityResult reads mCurrentPhotoPath rather than the returned intent.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                startActivityForResult(takePictureIntent, CAMERA_REQUEST_CODE)
            }
        }
    }


    private fun pickFromGallery() { //Create an Intent with action as ACTION_PICK
        val intent = Intent(Intent.ACTION_PICK)
        // Sets the type as image/*. This ensures only components of type image are selected
        intent.type = "image/*"
        //We pass an extra array with the accepted mime types. This will ensure only components with these MIME types as targeted.
        val mimeTypes = arrayOf("image/jpeg", "image/png")
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
        // Launching the Intent
        startActivityForResult(intent, GALLERY_REQUEST_CODE)
    }


    /**
     * Uploads the front image as a multipart request and interprets the JSON reply; the button
     * animation started here is stopped in both callbacks.
     */
    private fun pushFiles() {
        findViewById<XUIButton>(R.id.actionsButton).startAnimation()
        // Query values are concatenated as plain strings, so a null phoneNumber appears in the URL
        // as the text "null".
        var uplaodURL = GlobalVariables.serverAddress + "/Card24Portal/FileUploadServlet?"
        uplaodURL += "fileId=" + "CinFiles" +
                "&directory=" + "CinFilesTmp" +
                "&phoneNumber=" + phoneNumber +
                "&loginBeforAction=" + "true"


        val request = AndroidNetworking.upload(uplaodURL)

        // The server receives the image under the multipart part name "addressProof".
        request.addMultipartFile("addressProof",fileFront)
        request.setOkHttpClient(XJson.getUnsafeOkHttpClient(120))
        request.setPriority(Priority.HIGH)

        val uploadBuilder = request.build()

        uploadBuilder.setUploadProgressListener { bytesUploaded, totalBytes ->
        }

        // The listener receives both the raw OkHttp response and the parsed JSON body; only the
        // JSON decides the outcome.
        uploadBuilder.getAsOkHttpResponseAndJSONObject(object : OkHttpResponseAndJSONObjectRequestListener {
            override fun onResponse(resp: Response?, response: JSONObject?) {
                XLog.debug("resp >> " + resp)
                XLog.debug("response >> " + response)

                // An ERROR value of "000" is treated as success; any other value shows an error
                // dialog.
                if (response?.getString("ERROR") == "000"){
                    if(!authCode.isNullOrBlank()){
                        val returnIntent = Intent()
                        setResult(Activity.RESULT_OK, returnIntent)
                        finish()
                    }
                    else{
                        // The salt from the reply is saved in the shared XJson field before
                        // updateLevel starts its request.
                        XJson.csrfPreventionSalt = response!!.getString("csrfPreventionSalt")
                        updateLevel()
                    }

                }else{
                    // Shows ERROR_DESC when the reply contains it, and otherwise falls back to the
                    // raw ERROR code.
                    if ((response!!.has("ERROR_DESC")) && (response.getString("ERROR_DESC") != null) ) {alert.displayError("", response?.getString("ERROR_DESC"))}
                    else {  alert.displayError("", response?.getString("ERROR")) }
                }
                // Runs after both branches, including the one that has just called finish.
                findViewById<XUIButton>(R.id.actionsButton).stopAnimation()

            }
            // Network and parsing failures both end here and show the generic msg_999 text.
            override fun onError(anError: ANError?) {
                XLog.debug("anError " + anError)
                XLog.debug("anError fill " + anError?.fillInStackTrace())
                alert.displayError("", getString(R.string.msg_999))
                findViewById<XUIButton>(R.id.actionsButton).stopAnimation()
            }
        })
    }



    /**
     * Builds a three-option dialog; when a needed permission is missing the request is sent
     * instead of the pick, and the pick then resumes from onPermissionsGranted.
     */
    private fun showAlertPicker() {
        val choixDialog = XUICustomAlert(this, R.layout.custom_image_pick, false)
        val cameraTextView = choixDialog.dialogView.findViewById<TextView>(R.id.camera)
        val galleryTextView = choixDialog.dialogView.findViewById<TextView>(R.id.gallery)
        val cancelTextView = choixDialog.dialogView.findViewById<TextView>(R.id.cancel)
        cameraTextView.setOnClickListener{
            if (hasCameraPermission()) {
                pickFromCamera()
            } else {
                EasyPermissions.requestPermissions(
                        this,
                        getString(R.string.permission_camera_CIN),
                        123,
                        Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            }
            // The dialog closes right after launching or requesting, so it does not stay behind
            // the camera or the permission prompt.
            choixDialog.cancel()
        }
        galleryTextView.setOnClickListener{
            if (hasReadFilePermission()) {
                pickFromGallery()
            } else {
                EasyPermissions.requestPermissions(
                        this,
                        getString(R.string.permission_gallery_CIN),
                        124,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            }
            choixDialog.cancel()
        }

        cancelTextView.setOnClickListener{
            choixDialog.cancel()
        }
        choixDialog.show()
    }



    /**
     * Saves a copy, shows the preview and check mark, and enables the action button only if the
     * front check mark is already visible.
     */
    private fun showImageBack(bitmap: Bitmap) {
        fileBack = bitmapToFile(bitmap)
        findViewById<ImageView>(R.id.imageViewBack).setImageBitmap(bitmap)
        findViewById<ImageView>(R.id.imageViewBackChecked).visibility = View.VISIBLE
        if (findViewById<ImageView>(R.id.imageViewFrontChecked).visibility == View.VISIBLE)
            findViewById<XUIButton>(R.id.actionsButton).toEnable(true)

    }

    /**
     * Because the front check mark is made visible on the line above, the condition that follows
     * always holds and the button is enabled as soon as a front image is shown, whether or not a
     * back image exists.
     */
    private fun showImageFront(bitmap: Bitmap) {
        fileFront = bitmapToFile(bitmap)
        findViewById<ImageView>(R.id.imageViewFront).setImageBitmap(bitmap)
        findViewById<ImageView>(R.id.imageViewFrontChecked).visibility = View.VISIBLE
        if (findViewById<ImageView>(R.id.imageViewFrontChecked).visibility == View.VISIBLE)
            findViewById<XUIButton>(R.id.actionsButton).toEnable(true)

    }

    /**
     * Calls manager.upgradeLevelToN2 on manager.ioScope. An exception is logged, reported on the
     * main thread, and return@launch skips the response handling. A "000" reply shows an info
     * dialog whose callback restarts through XMenuReflection; any other reply shows its ERROR and
     * ERROR_DESC.
     */
    private fun updateLevel() {
        findViewById<XUIButton>(R.id.actionsButton).startAnimation()
        manager.ioScope.launch {
            val response = try {
                manager.upgradeLevelToN2()
            } catch (e: Exception) {
                XLog.debug("upgradeLevelToN2 error " + e)
                withContext(Dispatchers.Main) {
                    alert.displayError("", getString(R.string.msg_999))
                    findViewById<XUIButton>(R.id.actionsButton).stopAnimation()
                }
                return@launch
            }

            if (response.getString("ERROR") == "000") {
                alert.displayInfo(message = response.getString("ERROR_DESC")){
                    XMenuReflection().restart(this@ConfirmAddressViewController)
                }
            } else alert.displayError(response.getString("ERROR"), response.getString("ERROR_DESC"))

            // Views may only be touched on the UI thread, so the animation is stopped on
            // Dispatchers.Main.
            withContext(Dispatchers.Main) { findViewById<XUIButton>(R.id.actionsButton).stopAnimation() }
        }
    }

    /**
     * Cancelled results are ignored. A camera result is read from mCurrentPhotoPath, while a
     * gallery result is resolved to a file path through the MediaStore DATA column and decoded.
     * imagePicked routes the bitmap to the front or back slot, and a null bitmap is dropped.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != RESULT_CANCELED) {
            if (requestCode == CAMERA_REQUEST_CODE) {
                if (resultCode == Activity.RESULT_OK ) {
                    XLog.debug("mCurrentPhotoPath >> " + mCurrentPhotoPath)
                    val file = File(mCurrentPhotoPath)
                    val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, Uri.fromFile(file))
                    if (imagePicked == FRONT)  showImageFront(bitmap)
                    else  showImageBack(bitmap)
                }
            } else if (requestCode == GALLERY_REQUEST_CODE) { //we are here tacking this from gallery
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val selectedImage = data.data!!
                    val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
                    if (selectedImage != null) {
                        val cursor: Cursor? = contentResolver.query(selectedImage, filePathColumn, null, null, null)
                        if (cursor != null) {
                            cursor.moveToFirst()
                            val columnIndex: Int = cursor.getColumnIndex(filePathColumn[0])
                            val picturePath: String? = cursor.getString(columnIndex)
                            if (imagePicked == FRONT) {
                                val bitmap = BitmapFactory.decodeFile(picturePath)
                                if (bitmap != null) showImageFront(bitmap)
                            } else {
                                val bitmap = BitmapFactory.decodeFile(picturePath)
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
     * Result code 1 is the same one the home button sends, and it differs from both RESULT_OK (-1)
     * and RESULT_CANCELED (0), so the caller can tell that the user left without uploading.
     */
    override fun onBackPressed() {
        setResult(1)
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
        // On a fresh start savedInstanceState is null, so the path stays null and imagePicked
        // falls back to FRONT.
        mCurrentPhotoPath = savedInstanceState?.getString("mCurrentPhotoPath")
        imagePicked = savedInstanceState?.getInt("imagePicked") ?: FRONT


        setContentView(R.layout.activity_confirm_address_view_controller)
        phoneNumber = intent.getStringExtra("phoneNumber")
        authCode = intent.getStringExtra("authCode")
        findViewById<XUIAutoResizeTextView>(R.id.titleText).text = getString(R.string.title_inscription_N2)
        findViewById<XUIAutoResizeTextView>(R.id.titleText).text = getString(R.string.desc_front_take_title_address)
        findViewById<LinearLayout>(R.id.imageBackHome).setOnClickListener {
            setResult(1)
            finish()
        }
        // The button stays disabled until showImageFront enables it.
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
            pushFiles()
        }

    }

    /**
     * When any permission was denied with "don't ask again", the user is sent to the app settings
     * dialog; otherwise nothing happens and the user can tap the option again.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        if( EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            AppSettingsDialog.Builder(this).build().show()
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        when (requestCode) {
            // EasyPermissions passes only the permissions that were granted, so code 123 opens the
            // camera only if CAMERA is among them; any other code opens the gallery.
            123 -> if (Manifest.permission.CAMERA in perms) pickFromCamera()
            else -> pickFromGallery()
        }
    }

    /**
     * Forwarding the result is what lets EasyPermissions call onPermissionsGranted and
     * onPermissionsDenied.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }
}
