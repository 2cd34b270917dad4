/*
 * Lets the user capture or choose an image for a front and a back slot, saves each one as a
 * private JPEG, and uploads the front file to the portal's upload servlet. Tapping a slot records
 * which slot is being filled in imagePicked and opens a picker dialog. The camera and gallery
 * paths pass through runtime permission checks and come back through onActivityResult, which
 * decodes the bitmap and hands it to showImageFront or showImageBack. pushFiles sends fileFront
 * over a client rebuilt by withPlatformTls. On success code "000", a caller-supplied authCode ends
 * the activity with RESULT_OK; without one, the returned csrfPreventionSalt is stored and
 * updateLevel asks the manager for the upgrade.
 */
package ma.iam.xpi.wallet.ui.admin.registercommerce

import android.Manifest
import android.annotation.SuppressLint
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
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener
import com.androidnetworking.interfaces.UploadProgressListener

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.security.KeyStore
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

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

import okhttp3.OkHttpClient
import okhttp3.Response

import org.json.JSONObject

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

class RegisterCommerceViewController : BaseViewController(), EasyPermissions.PermissionCallbacks {
    /**
     * Request code for the gallery intent; onActivityResult tells camera and gallery results apart
     * by comparing against this value and CAMERA_REQUEST_CODE (1).
     */
    val GALLERY_REQUEST_CODE = 0
    /**
     * Absolute path of the file the camera app writes into. createImageFile sets it before the
     * camera intent starts, and onActivityResult reads it when the result arrives.
     */
    var mCurrentPhotoPath: String? = null
    val CAMERA_REQUEST_CODE = 1
    /**
     * Hold the JPEG copies written by bitmapToFile; each new pick replaces the previous File
     * reference.
     */
    var fileFront: File? = null
    var fileBack: File? = null
    val FRONT = 0
    val BACK = 1
    /**
     * Chooses the slot that the next camera or gallery result fills; the frontView and BackView
     * click handlers set it before the picker opens.
     */
    var imagePicked = FRONT
    /**
     * Both values are read from the launching intent in onCreate, so either one can be null if the
     * extra is absent.
     */
    var phoneNumber: String? = ""
    var authCode: String? = ""
    /**
     * Taken from ViewModelProviders, so the same RegisterCommerceManager instance outlives
     * configuration changes of this activity.
     */
    internal val manager by lazy {
        ViewModelProviders.of(this).get(RegisterCommerceManager::class.java)
    }
    internal val alert by lazy {
        XUIAlert(this)
    }

    /**
     * Returns a copy of the given client whose TLS setup uses the platform's default trust store
     * and default hostname verifier, replacing whatever socket factory and verifier the original
     * client carried.
     */
    private fun withPlatformTls(client: OkHttpClient): OkHttpClient {
        val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        trustManagerFactory.init(null as KeyStore?)
        // Initialising the factory with a null KeyStore loads the system default trust anchors,
        // and first throws NoSuchElementException if no X509TrustManager is present.
        val trustManager = trustManagerFactory.trustManagers.first { it is X509TrustManager } as X509TrustManager
        val sslContext = SSLContext.getInstance("TLS")
        sslContext.init(null, arrayOf(trustManager), null)
        return client.newBuilder()
                .sslSocketFactory(sslContext.socketFactory, trustManager)
                .hostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier())
                .build()
    }

    /**
     * Writes the bitmap into app-private storage and returns the File, which pushFiles later
     * uploads.
     */
    private fun bitmapToFile(bitmap: Bitmap): File {
        //create a file to write bitmap data
        val wrapper = ContextWrapper(applicationContext)
        // getDir creates the directory if needed and, with MODE_PRIVATE, keeps it readable only by
        // this app.
        var file = wrapper.getDir("Images", Context.MODE_PRIVATE)
        // A random UUID name means every call creates a new file, so earlier copies are never
        // overwritten.
        file= File(file, UUID.randomUUID().toString() + ".jpg")

        try {
            val stream: OutputStream = FileOutputStream(file)
            // Quality 100 is the highest JPEG setting, so the uploaded file is as large as this
            // compression allows.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            stream.flush()
            stream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // The File is returned even when the write failed, so the caller can receive a path that
        // is empty or was never written.
        return file
    }

    /**
     * Creates an empty, uniquely named file in the app's external Pictures directory for the
     * camera to write into.
     */
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        val storageDir: File = getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
        // createTempFile inserts a unique number between the "JPEG_<timestamp>_" prefix and
        // ".jpg", so two photos taken in the same second still get different names.
        val image = File.createTempFile(
                imageFileName, /* prefix */
                ".jpg", /* suffix */
                storageDir /* directory */
        )

        // Save a file: path for use with ACTION_VIEW intents
        mCurrentPhotoPath = image.absolutePath
        return image
    }

    /**
     * Camera capture checks three permissions together, and the 123 code here matches the one
     * passed to requestPermissions in showAlertPicker.
     */
    @AfterPermissionGranted(123)
    private fun hasCameraPermission(): Boolean {
        return EasyPermissions.hasPermissions(this, *arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE))
    }

    /**
     * The gallery check looks only at READ_EXTERNAL_STORAGE, while the gallery request in
     * showAlertPicker also asks for write access under code 124.
     */
    @AfterPermissionGranted(124)
    private fun hasReadFilePermission(): Boolean {
        return EasyPermissions.hasPermissions(this, *arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE))
    }

    /**
     * Starts the camera with an output URI so the full-size image is written to the prepared file
     * instead of being returned as an intent extra.
     */
    private fun pickFromCamera() {
        val pictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // If no installed app handles image capture, nothing starts and no feedback is shown.
        if (pictureIntent.resolveActivity(packageManager) != null) {
            var photoFile: File? = null
            try {
                photoFile = createImageFile()
            } catch (ex: IOException) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority string has to match a FileProvider declared for this app; the
                // content URI grants the camera app write access to photoFile.
                val photoURI = FileProvider.getUriForFile(this, "ma.iam.mtcash.fileprovider", photoFile)
                pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                startActivityForResult(pictureIntent, CAMERA_REQUEST_CODE)
            }
        }
    }

    /**
     * ACTION_PICK with an image type opens a picker, and EXTRA_MIME_TYPES narrows the choice to
     * JPEG and PNG.
     */
    private fun pickFromGallery() {
        val intent = Intent(Intent.ACTION_PICK)
        intent.type = "image/*"
        intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/jpeg", "image/png"))
        startActivityForResult(intent, GALLERY_REQUEST_CODE)
    }

    /**
     * Uploads fileFront as the "tradeRegister" multipart part and starts the button animation;
     * each listener branch stops it again.
     */
    private fun pushFiles() {
        findViewById<XUIButton>(R.id.actionsButton).startAnimation()
        // phoneNumber is concatenated as-is, so a null value would appear in the query string as
        // the text "null".
        val request = AndroidNetworking.upload(GlobalVariables.serverAddress +
                "/Card24Portal/FileUploadServlet?fileId=CinFiles&directory=CinFilesTmp&phoneNumber=" + phoneNumber +
                "&loginBeforAction=true").addMultipartFile("tradeRegister", fileFront)
        // The client built by XJson is passed through withPlatformTls, so the request uses the
        // platform trust store whatever TLS setup XJson applied.
        request.setOkHttpClient(withPlatformTls(XJson.getUnsafeOkHttpClient(120)))
        request.setPriority(Priority.HIGH)
        val j1 = request.build()
        j1.setUploadProgressListener(UploadProgressListener { bytesUploaded, totalBytes ->
        })
        j1.getAsOkHttpResponseAndJSONObject(object : OkHttpResponseAndJSONObjectRequestListener {
            override fun onError(error: ANError?) {
                XLog.debug("anError $error")
                XLog.debug("anError fill ${error?.fillInStackTrace()}")
                alert.displayError("", getString(R.string.msg_999))
                findViewById<XUIButton>(R.id.actionsButton).stopAnimation()
            }

            override fun onResponse(response: Response?, json: JSONObject?) {
                val respText = "resp >> $response"
                XLog.debug("$respText")
                XLog.debug("response >> $json")
                // Success is signalled by ERROR equal to "000"; a null body falls through to the
                // error branch, where displayError receives null.
                if(json != null && json.getString("ERROR") == "000") {
                    // Without an authCode the flow continues with a level upgrade that needs the
                    // new csrfPreventionSalt, so the salt is stored in XJson before updateLevel
                    // runs.
                    if (authCode.isNullOrBlank())
                        run {
                            XJson.csrfPreventionSalt = json.getString("csrfPreventionSalt")
                            updateLevel()
                        }
                    else {
                        val intent = Intent()
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                }else{
                    alert.displayError("", json?.getString("ERROR_DESC"))
                }
                findViewById<XUIButton>(R.id.actionsButton).stopAnimation()
            }
        })
    }

    /**
     * Builds the camera/gallery/cancel dialog; each option closes it after starting the pick or
     * the permission request.
     */
    private fun showAlertPicker() {
        val xuiCustomAlert = XUICustomAlert(this, R.layout.custom_image_pick, false)
        xuiCustomAlert.dialogView.findViewById<TextView>(R.id.camera).setOnClickListener {
            // When permission is missing, EasyPermissions asks for it, and a grant arrives in
            // onPermissionsGranted, which opens the camera for code 123.
            if (hasCameraPermission())
                pickFromCamera()
            else {
                EasyPermissions.requestPermissions(this, getString(R.string.permission_camera_CIN),
                        123, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
            xuiCustomAlert.cancel()
        }
        xuiCustomAlert.dialogView.findViewById<TextView>(R.id.gallery).setOnClickListener {
            if (hasReadFilePermission())
                pickFromGallery()
            else {
                EasyPermissions.requestPermissions(this, getString(R.string.permission_gallery_CIN),
                        124, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
            xuiCustomAlert.cancel()
        }
        xuiCustomAlert.dialogView.findViewById<TextView>(R.id.cancel).setOnClickListener {
            xuiCustomAlert.cancel()
        }
        xuiCustomAlert.show()
    }

    /**
     * Stores the back image as a file, shows its preview and check mark, and enables the action
     * button only if the front check mark is already visible.
     */
    private fun showImageBack(bitmap: Bitmap) {
        fileBack = bitmapToFile(bitmap)
        findViewById<ImageView>(R.id.imageViewBack).setImageBitmap(bitmap)
        findViewById<ImageView>(R.id.imageViewBackChecked).visibility = View.VISIBLE
        if (findViewById<ImageView>(R.id.imageViewFrontChecked).visibility == View.VISIBLE) {
            findViewById<XUIButton>(R.id.actionsButton).toEnable(true)
        }
    }

    private fun showImageFront(bitmap: Bitmap) {
        fileFront = bitmapToFile(bitmap)
        findViewById<ImageView>(R.id.imageViewFront).setImageBitmap(bitmap)
        findViewById<ImageView>(R.id.imageViewFrontChecked).visibility = View.VISIBLE
        if (findViewById<ImageView>(R.id.imageViewFrontChecked).visibility == View.VISIBLE) {
            findViewById<XUIButton>(R.id.actionsButton).toEnable(true)
        }
    }

    /**
     * Runs the upgrade call on the manager's ioScope and shows its outcome; on success, dismissing
     * the info alert restarts the app menu via XMenuReflection.
     */
    private fun updateLevel(){
        findViewById<XUIButton>(R.id.actionsButton).startAnimation()
        manager.ioScope.launch {
            val json = manager.upgradeLevelToN2()
            if (json.getString("ERROR") == "000"){
                alert.displayInfo(null, json.getString("ERROR_DESC"), {  XMenuReflection().restart(this@RegisterCommerceViewController) })
            }else{
                alert.displayError(json.getString("ERROR"), json.getString("ERROR_DESC"))
            }
            // View calls have to run on the main thread, so stopping the button animation is
            // switched to Dispatchers.Main.
            withContext(Dispatchers.Main){
                findViewById<XUIButton>(R.id.actionsButton).stopAnimation()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, imageReturnedIntent: Intent?) {
        //Handle result and  intent data
        if (resultCode != AppCompatActivity.RESULT_CANCELED) {
            // Cancelled results (RESULT_CANCELED, 0) are ignored above; here the request code
            // chooses between decoding the camera file and looking up the gallery item.
            if (requestCode == CAMERA_REQUEST_CODE) {
                if (resultCode == AppCompatActivity.RESULT_OK) {
                    XLog.debug("mCurrentPhotoPath >> $mCurrentPhotoPath")
                    // Reads the file that the camera wrote at the path saved by createImageFile.
                    val f = File(mCurrentPhotoPath)
                    val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, Uri.fromFile(f))

                    if (imagePicked == FRONT) {
                        showImageFront(bitmap)
                    } else {
                        showImageBack(bitmap)
                    }

                }
            } else if (requestCode == GALLERY_REQUEST_CODE) {
                if (resultCode == AppCompatActivity.RESULT_OK && imageReturnedIntent != null) {
                    //data.getData returns the content URI for the selected Image
                    val selectedImage = imageReturnedIntent!!.data
                    // The MediaStore DATA column holds the file-system path of the chosen image,
                    // which BitmapFactory.decodeFile then reads directly.
                    val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
                    // Get the cursor
                    val cursor = contentResolver.query(selectedImage!!, filePathColumn, null, null, null)
                    if (cursor != null) {
                        // Only the first row is read, since a single-item pick yields one row.
                        cursor!!.moveToFirst()
                        val columnIndex = cursor!!.getColumnIndex(filePathColumn[0])
                        val imgDecodableString = cursor!!.getString(columnIndex)

                        if (imagePicked == FRONT) {
                            val bitmap = BitmapFactory.decodeFile(imgDecodableString)
                            showImageFront(bitmap)
                        } else {
                            val bitmap = BitmapFactory.decodeFile(imgDecodableString)
                            showImageBack(bitmap)
                        }
                        cursor!!.close()
                    }
                }
            }
        }
    }

    /**
     * Result code 1 differs from RESULT_OK (-1) and RESULT_CANCELED (0), letting the caller tell a
     * back navigation apart from a successful upload.
     */
    override fun onBackPressed() {
        setResult(1)
        finish()
    }

    /**
     * Reads phoneNumber and authCode from the launching intent, keeps the action button disabled
     * until an image is chosen, and wires the slot and action taps.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_commerce_view_controller)
        phoneNumber = intent.getStringExtra("phoneNumber")
        authCode = intent.getStringExtra("authCode")

        findViewById<XUIAutoResizeTextView>(R.id.titleText).text = getString(R.string.desc_front_take_title_register_commerce)

        findViewById<LinearLayout>(R.id.imageBackHome).setOnClickListener {
            setResult(1)
            finish()
        }
        findViewById<XUIButton>(R.id.actionsButton).toEnable(false)
        // Each slot view records its slot in imagePicked before opening the picker, so the later
        // result is routed to the right preview.
        findViewById<ConstraintLayout>(R.id.frontView).setOnClickListener {
            imagePicked = FRONT
            showAlertPicker()
        }
        findViewById<ConstraintLayout>(R.id.BackView).setOnClickListener {
            imagePicked = BACK
            showAlertPicker()
        }
        findViewById<XUIButton>(R.id.actionsButton).setOnClickListener {

            if (!authCode.isNullOrBlank()) {

            }
            pushFiles()
        }
    }

    @SuppressLint("MissingSuperCall")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)

    }

    /**
     * When a permission is permanently denied, the system dialog can no longer ask, so the user is
     * sent to the app settings screen instead.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            AppSettingsDialog.Builder(this).build().show()
        }
    }

    /**
     * Code 123 is the camera request from showAlertPicker; any other granted code, such as 124,
     * opens the gallery.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        if (requestCode != 123)
            pickFromGallery()
        else
            pickFromCamera()
    }
}
