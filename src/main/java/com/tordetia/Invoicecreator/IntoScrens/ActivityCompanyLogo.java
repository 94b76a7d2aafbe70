/*
 * Lets the user show, replace or remove the business logo, which is stored as a Base64 PNG string
 * in the business table. onCreate shows any stored logo. Choosing starts a permission request; a
 * grant reported under request code 2011 opens the image chooser with code 200, and that result
 * goes to the crop step, or first to a read-permission request under code 201 when the file cannot
 * be opened. The crop result under code 203 is shown in the image button. Saving encodes what the
 * button shows, writes it, marks setup done and opens Dashboard as a fresh task.
 */
package com.tordetia.Invoicecreator.IntoScrens;

import network.cache.CacheStore;

import app.cache.PermissionListenerAdapter;

import app.connection.PendingActionHandler;

import intents.CropImage;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import picker.ImagePicker;

import com.tordetia.Invoicecreator.Dashboard;
import com.tordetia.Invoicecreator.R;

import androidx.appcompat.app.AppCompatActivity;

import com.gun0912.tedpermission.normal.TedPermission;

import crop.CropResult;

import app.invoice.ui.InvoiceDatabaseHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;

import callbacks.PermissionCallback;

import androidx.core.app.ActivityCompat;

import utils.AppUtils;

public  class ActivityCompanyLogo extends AppCompatActivity {

    /**
     * Shared across callbacks: sourceUri keeps the picked image so the crop can resume after a
     * permission grant, and callback, when set, names the host whose image button shows the crop.
     */
    public final ImagePicker imagePicker;
    /**
     * Self reference set in onCreate; it is the context for the toasts and for the database write
     * on save, so it is null until onCreate runs.
     */
    public ActivityCompanyLogo activity;

    public ActivityCompanyLogo() {
        this.imagePicker = new ImagePicker(0);
        this.imagePicker.cropEnabled= true;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.activity=this;
        setContentView(R.layout.activity_company_logo);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.title_company_logo));
        }
        this.imagePicker.title="Choose Logo";
        this.imagePicker.cropEnabled=false;
        ImageButton imgView = findViewById(R.id.imgLogo);
        TextView txtMsg = findViewById(R.id.txtNoLogo);

        // The choose button starts hidden and is shown only once a stored logo decodes into a
        // bitmap below.
        setChooseButtonHidden(true);

        SQLiteDatabase db = InvoiceDatabaseHelper.getInstance(this).database;
        Cursor cursor = db.rawQuery("SELECT bus_Logo FROM business", null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            String strEncoded = cursor.getString(cursor.getColumnIndex("bus_Logo"));

            // An empty string is how saveLogoAndOpenDashboard records that there is no logo, so
            // decoding is skipped for it.
            if(strEncoded.length() > 0) {
                byte[] encodeByte = Base64.decode(strEncoded, Base64.DEFAULT);
                // decodeByteArray returns null when the bytes are not a readable image, which
                // leaves the placeholder and the hidden button in place.
                Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);

                if (bitmap != null) {
                    imgView.setImageBitmap(bitmap);
                    imgView.setBackgroundColor(Color.TRANSPARENT);
                    txtMsg.setVisibility(View.GONE);
                    setChooseButtonHidden(false);
                } else {
                    Log.d("HA HA", "Decoded Bytes Null");
                }
            }
            break;
        }

        cursor.close();
    }

    public final void setChooseButtonHidden(boolean hide) {
        Button btnChoose = findViewById(R.id.btnChoose);

        if (hide) {
            btnChoose.setVisibility(View.GONE);
        } else {
            btnChoose.setVisibility(View.VISIBLE);
        }
    }



    // on Click choose logo
    public  void chooseLogoButtonClick(View view) {
        // Only the camera permission is requested here; the outcome goes through
        // PermissionListenerAdapter to a PendingActionHandler built with 2 and this activity.
        String[] TAKE_PHOTO_PERMISSIONS = new String[]{Manifest.permission.CAMERA};
        PendingActionHandler handler = new PendingActionHandler(2, this);
        TedPermission.Builder builder = TedPermission.create();
        builder.setGotoSettingButton(true);
        builder.setRationaleTitle(getString(R.string.camera_permission_title));
        builder.setRationaleMessage(getString(R.string.camera_permission_message));
        builder.setPermissionListener(new PermissionListenerAdapter(handler));
        builder.setDeniedMessage("If you reject permission,you can not use the services\n\nPlease turn on permissions at [Setting] > [Permission]");
        builder.setPermissions(TAKE_PHOTO_PERMISSIONS);
        builder.check();

    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Uri uri = null;
        CropResult cropResult = null;
        boolean isOk = true;
        // Any code other than RESULT_OK, including a cancel, ends handling with nothing changed.
        if (resultCode != RESULT_OK) {
            isOk = false;
        }
        if (isOk) {
            // Request code 200 is the chooser started from onRequestPermissionsResult.
            if (requestCode == 200) {
                // without picked content the image is the camera's file in the cache dir
                boolean fromCamera = true;
                // The result counts as a picked file only when it carries data and its action is
                // not IMAGE_CAPTURE. For example, a gallery result with a content URI and a null
                // action uses that URI, while a result without data uses the camera file.
                if (intent != null && intent.getData() != null) {
                    String action = intent.getAction();
                    if ((action == null || !action.equals("android.media.action.IMAGE_CAPTURE"))
                            && intent.getData() != null) {
                        fromCamera = false;
                    }
                }
                if (fromCamera) {
                    File externalCacheDir = getExternalCacheDir();
                    // If external storage is unavailable the cache dir is null and uri stays null.
                    if (externalCacheDir != null) {
                        uri = Uri.fromFile(new File(externalCacheDir.getPath(), "pickImageResult.jpeg"));
                    }
                } else {
                    uri = intent.getData();
                }
                // Stored before the permission check so the 201 branch of
                // onRequestPermissionsResult can start the crop with the same URI.
                imagePicker.sourceUri = uri;
                // Any result other than PERMISSION_GRANTED means read permission is not granted. A
                // failing probe open triggers the request, and the crop is not started yet.
                if (checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                    // Opening and closing a stream tests whether the URI can be read without the
                    // permission; only a failure asks for it, and returning here leaves the crop
                    // to the 201 grant.
                    try {
                        getContentResolver().openInputStream(uri).close();
                    } catch (Exception e) {
                        ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 201);
                        return;
                    }
                }
                imagePicker.startCrop(this, (Uri) imagePicker.sourceUri);
            } else if (requestCode == 203) {
                if (intent != null) {
                    cropResult = intent.getParcelableExtra("CROP_IMAGE_EXTRA_RESULT");
                }
                if (cropResult.error == null) {
                    imagePicker.resultUri = cropResult.uri;
                    // Without a callback the result URI is kept but nothing is shown; with one,
                    // the cropped image goes into the imgLogo button of the activity held as its
                    // host.
                    PermissionCallback callback = (PermissionCallback) imagePicker.callback;
                    if (callback != null) {
                        Uri resolveUri = ImagePicker.resolveUri(this, cropResult.uri);
                        ImageButton imageButton = ((ActivityCompanyLogo) callback.host).findViewById(R.id.imgLogo);
                        imageButton.setImageURI(resolveUri);
                    }
                } else {
                    Log.e("ImagePicker", "handleCropResult error", cropResult.error);
                }
            }
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {

        // Reports only menu item id 1002 as handled and does not pass other items to the
        // superclass.
        return menuItem.getItemId() == 1002;

    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults, as after a cancelled request, counts as a denial and only shows a
        // toast when a callback is set; a grant opens the chooser, whose result arrives in
        // onActivityResult.
        if (requestCode == 2011) {
            if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                PermissionCallback callback = (PermissionCallback) imagePicker.callback;
                if (callback != null) {
                    Toast.makeText(((ActivityCompanyLogo) callback.host).activity, "give pemission", Toast.LENGTH_SHORT).show();

                }
            }
            else
            {
                Intent intent = CropImage.createPickIntent(this, getString(R.string.info_choose_image));
                startActivityForResult(intent, 200);
            }
        }


        if (requestCode == 201) {
            Uri uri = (Uri) imagePicker.sourceUri;
            // Resumes the crop held back in onActivityResult; a missing source URI is handled like
            // a denial, so startCrop is not called with null.
            if (uri == null || grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                PermissionCallback callback = (PermissionCallback) imagePicker.callback;
                if (callback != null) {
                    Toast.makeText(((ActivityCompanyLogo) callback.host).activity, "give pemission", Toast.LENGTH_SHORT).show();
                }
            } else {
                imagePicker.startCrop(this, uri);
            }
        }
    }

    // On Click remove logo
    public  void removeLogoButtonClick(final View view) {
        ImageButton imgView = findViewById(R.id.imgLogo);
        TextView txtMsg = findViewById(R.id.txtNoLogo);

        // Clearing the drawable makes getDrawable return null at save time, so
        // saveAndNextButtonClick then stores an empty logo.
        imgView.setImageBitmap(null);
        imgView.setImageDrawable(null);

        // Restores the look onCreate gives when there is no logo: hidden choose button, visible
        // message and a grey background.
        setChooseButtonHidden(true);
        txtMsg.setVisibility(View.VISIBLE);
        imgView.setBackgroundColor(Color.LTGRAY);
    }

    // on SAve
    public  void saveAndNextButtonClick(View view) {
        final ImageButton imgView = findViewById(R.id.imgLogo);

        Drawable imgDrawable = imgView.getDrawable();

        if ( imgDrawable != null) {
            Bitmap bm = ((BitmapDrawable) imgView.getDrawable()).getBitmap();

            if (bm != null) {
                // The bitmap is scaled through AppUtils.scaleBitmap before encoding; PNG is
                // lossless, so the quality value of 100 has no effect.
                Bitmap bitmap = AppUtils.scaleBitmap(bm);

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

                byte[] byteFormat = stream.toByteArray();
                // Base64.DEFAULT inserts line breaks, and the Base64.DEFAULT decode in onCreate
                // accepts them, so the stored string reads back as the same PNG bytes.
                String encodedImage = Base64.encodeToString(byteFormat, Base64.DEFAULT);
                saveLogoAndOpenDashboard(activity, encodedImage);
            } else {
                Log.d("HA HA", "NO IMAGE FOUND");
                // Both empty cases store an empty string, which onCreate reads back as no logo.
                saveLogoAndOpenDashboard(activity,"");
            }
        } else {
            Log.d("HA HA", "NO IMAGE FOUND");
            saveLogoAndOpenDashboard(activity,"");
        }
    }

    public final void saveLogoAndOpenDashboard(final Context context, final  String encodedImage) {
        final SQLiteDatabase db = InvoiceDatabaseHelper.getInstance(context).database;

        // No WHERE clause, so every row of business gets this logo, the same as in the company
        // info update.
        db.execSQL("UPDATE business SET bus_Logo=?",  new String[] { encodedImage });

        new CacheStore(getApplicationContext()).markSetupDone();

        Intent intent = new Intent(this, Dashboard.class);
        // CLEAR_TASK with NEW_TASK removes the setup screens from the task, so Back from Dashboard
        // does not return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(intent);
    }
}
