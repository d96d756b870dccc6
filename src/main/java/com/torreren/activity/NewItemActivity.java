package com.torreren.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.torreren.R;
import com.torreren.parse.Item;
import com.torreren.util.DateUtil;
import com.torreren.util.IntentUtil;
import com.torreren.util.PickerUtil;
import com.torreren.util.SnackBarUtil;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Date;

//Clase para agregar un nuevo evento.
public class NewItemActivity extends AppCompatActivity implements Item.SaveItemCallback, View.OnClickListener,
        TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener {

    private EditText etName;
    private EditText etDescription;
    private EditText etPrice;
    private EditText etPhone;
    private EditText etStartDate;
    private EditText etStartTime;
    private EditText etEndDate;
    private EditText etEndTime;
    private EditText etPlace;
    private Spinner spCurrency;
    /**
     * Latitude and longitude stay 0.0 until a place picker result arrives, and are saved with the
     * item as they are.
     */
    private double latitude;
    private double longitude;
    private Date start;
    private Date end;
    /**
     * selectedDate and selectedTime record which field opened the picker, because one activity
     * receives the callbacks for both start and end. START_DATE and START_TIME share the value 1
     * but sit in separate fields, so they never clash.
     */
    private int selectedTime;
    private int selectedDate;
    private MenuItem menuItem;
    private AppCompatImageView ivCover;
    private AppCompatImageView ivClose;
    private AppCompatImageView ivPick;

    private static final int START_DATE = 1;
    private static final int END_DATE = 2;
    private static final int START_TIME = 1;
    private static final int END_TIME = 2;
    /**
     * Kept apart from IntentUtil.REQUEST_GALLERY, which onActivityResult treats as the gallery image.
     */
    public static final int REQUEST_PLACE_PICKER = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        start = DateUtil.initStartDate(); //instanciando la fecha de inicio y final del evento.
        end = DateUtil.initEndDate();
        setContentView(R.layout.activity_new_item);

        etName = (EditText) findViewById(R.id.et_name);
        etDescription = (EditText) findViewById(R.id.et_description);
        etPrice = (EditText) findViewById(R.id.et_price);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etStartDate = (EditText) findViewById(R.id.et_start_date);
        etStartTime = (EditText) findViewById(R.id.et_start_time);
        etEndDate = (EditText) findViewById(R.id.et_end_date);
        etEndTime = (EditText) findViewById(R.id.et_end_time);
        etPlace = (EditText) findViewById(R.id.et_place);
        spCurrency = (Spinner) findViewById(R.id.sp_currency);
        ivPick = (AppCompatImageView) findViewById(R.id.iv_pick);
        ivCover = (AppCompatImageView) findViewById(R.id.iv_cover);
        ivClose = (AppCompatImageView) findViewById(R.id.iv_close);

        //asignando escuchadores en cada evento de click a cada uno de los componentes
        etStartDate.setOnClickListener(this);
        etStartTime.setOnClickListener(this);
        etEndDate.setOnClickListener(this);
        etEndTime.setOnClickListener(this);
        etPlace.setOnClickListener(this);
        ivPick.setOnClickListener(this);
        ivClose.setOnClickListener(this);

        //Mostrando las fechas y horas iniciales en sus campos.
        etStartDate.setText(DateUtil.formatDate(start));
        etStartTime.setText(DateUtil.formatTime(start));
        etEndDate.setText(DateUtil.formatDate(end));
        etEndTime.setText(DateUtil.formatTime(end));
    }

    //Menu de opciones a la hora de agregar.
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_item, menu);
        // Only the first menu item is kept. The save callbacks re-enable the button through this
        // reference, so the done item must stay at index 0.
        menuItem = menu.getItem(0); //Guardamos el boton de agregar...
        return true;
    }

    //Adicionando un nuevo evento
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.mi_done) {
            String name = etName.getEditableText().toString(); //Nombre en el campo etName
            String description = etDescription.getEditableText().toString(); //Descripcion en campo etDescription
            String phone = etPhone.getEditableText().toString(); //Telefono en campo etPhone
            String price = etPrice.getEditableText().toString(); //Precio en campo etPrice
            String place = etPlace.getEditableText().toString(); //Campo lugar en etPlace
            // Checks run in the order name, price, place, and only the first missing one is
            // reported. A price that is not a number, such as "." alone, counts as missing.
            // Description and phone may be empty.
            if (TextUtils.isEmpty(name)) {
                SnackBarUtil.show(findViewById(android.R.id.content), R.string.snack_bar_name_required, null);
            } else if (TextUtils.isEmpty(price) || !price.matches("\\d+\\.?\\d*|\\.\\d+")) {
                SnackBarUtil.show(findViewById(android.R.id.content), R.string.snack_bar_price_required, null);
            } else if (TextUtils.isEmpty(place)) {
                SnackBarUtil.show(findViewById(android.R.id.content), R.string.snack_bar_place_required, null);
            } else {
                // Disabled until a callback answers, so a second tap cannot send a duplicate save.
                // The error callbacks restore the title and enabled state; success closes the
                // screen.
                item.setTitle(R.string.mi_adding);
                item.setEnabled(false);
                // A cover is sent only while ivCover holds a drawable. After ivClose clears it,
                // null is sent.
                Item.saveItem(name, description, Double.valueOf(price), phone, place,
                        latitude, longitude, start, end, spCurrency.getSelectedItem().toString(),
                        ivCover.getDrawable() == null ? null : toByteArray(ivCover), this);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    //Aqui se recibe la informacion que nos mandan desde el place picker y la galeria.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker or gallery changes nothing, so the previous place or image stays.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_PLACE_PICKER) {
                Place place = PlacePicker.getPlace(this, data);
                longitude = place.getLatLng().longitude;
                latitude = place.getLatLng().latitude;
                etPlace.setText(place.getName());
            } else if (requestCode == IntentUtil.REQUEST_GALLERY) { //imagen elegida en la galeria
                Uri uri = data.getData();
                String path = getPathFromURI(uri);
                // When the media store yields a file path, the image is shown from that file;
                // otherwise the returned URI is used as is.
                uri = (path == null ? uri : Uri.fromFile(new File(path)));
                ivCover.setImageURI(uri);
                ivClose.setVisibility(View.VISIBLE);
            }
        }
    }

    //Actualizamos la fecha seleccionada (inicio o fin) y su campo.
    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        // selectedDate is 0 until a date field is tapped, and every value other than START_DATE
        // updates end.
        if (selectedDate == START_DATE) {
            DateUtil.initDate(start, year, month, day);
            etStartDate.setText(DateUtil.formatDate(start));
        } else {
            DateUtil.initDate(end, year, month, day);
            etEndDate.setText(DateUtil.formatDate(end));
        }
    }

    //Actualizamos la hora seleccionada (inicio o fin) y su campo.
    @Override
    public void onTimeSet(TimePickerDialog timePickerDialog, int hour, int minute, int second) {
        // As with dates, any value other than START_TIME updates end. The picker also delivers
        // seconds.
        if (selectedTime == START_TIME) {
            DateUtil.initTime(start, hour, minute, second);
            etStartTime.setText(DateUtil.formatTime(start));
        } else {
            DateUtil.initTime(end, hour, minute, second);
            etEndTime.setText(DateUtil.formatTime(end));
        }
    }

    //Los posibles eventos que pueden ocurrir en los campos de alta de evento..
    @Override
    public void onClick(View view) {
        if (view.getId() == etPlace.getId()) {
            PickerUtil.openPlacePicker(this, REQUEST_PLACE_PICKER);
        }
        if (view.getId() == etStartDate.getId()) {
            selectedDate = START_DATE;
            PickerUtil.showDatePicker(this, this, start);
        } else if (view.getId() == etEndDate.getId()) {
            selectedDate = END_DATE;
            PickerUtil.showDatePicker(this, this, end);
        } else if (view.getId() == etStartTime.getId()) {
            selectedTime = START_TIME;
            PickerUtil.showTimePicker(this, this, start);
        } else if (view.getId() == etEndTime.getId()) {
            selectedTime = END_TIME;
            PickerUtil.showTimePicker(this, this, end);
        } else if (view.getId() == ivPick.getId()) {
            IntentUtil.openGallery(this);
        } else if (view.getId() == ivClose.getId()) {
            // Leaves ivCover with no drawable, which is the state the save step checks to send a
            // null cover.
            ivCover.setImageDrawable(null);
            ivClose.setVisibility(View.INVISIBLE);
        }
    }

    //Si sale todo bien cerramos la pantalla con resultado OK..
    @Override
    public void onSaveItemSuccess() {
        setResult(RESULT_OK);
        finish();
    }

    //Si sale todo mal mostramos un mensaje de error..
    @Override
    public void onSaveItemConnectionError() {
        // Restores the title and enables the button that was disabled when saving started, so the
        // user can retry.
        menuItem.setTitle(R.string.mi_add);
        menuItem.setEnabled(true);
        SnackBarUtil.show(findViewById(android.R.id.content), R.string.snack_bar_connection_error, null);
    }

    //Si sale todo mal mostramos un mensaje de error o informacion.
    @Override
    public void onSaveItemUnknownError() {
        menuItem.setTitle(R.string.mi_add);
        menuItem.setEnabled(true);
        SnackBarUtil.show(findViewById(android.R.id.content), R.string.snack_bar_unknown_error, null);
    }

    //Obtenemos la direcccion de la imagen
    private String getPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        // Only the DATA column is requested. The result stays null when the provider gives no
        // cursor or the cursor has no rows.
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        String result = null;
        if (cursor == null) {
            return null;
        }
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            result = cursor.getString(columnIndex);
        }
        cursor.close();
        return result;
    }

    //Convertimos la imagen mostrada en bytes JPEG..
    public static byte[] toByteArray(AppCompatImageView ivCover) {
        // The cast requires the displayed drawable to be a BitmapDrawable.
        Bitmap image = ((BitmapDrawable) ivCover.getDrawable()).getBitmap();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG quality 50 out of 100 gives fewer bytes at lower detail. The pixel size of the
        // bitmap is unchanged.
        image.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        return baos.toByteArray();
    }

}
