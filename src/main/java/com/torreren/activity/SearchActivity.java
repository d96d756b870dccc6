package com.torreren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.torreren.R;
import com.pavelsikun.seekbarpreference.SeekBarPreferenceView;

/*
* Clase constructor de l modulo de busqueda..
* */
public class SearchActivity extends AppCompatActivity implements View.OnTouchListener {

    /**
     * This is the only request code this activity starts, so any other result is ignored.
     */
    public static final int REQUEST_PLACE_PICKER = 1;

    /**
     * Index of the right drawable in getCompoundDrawables, which returns left, top, right, bottom.
     */
    private static final int DRAWABLE_RIGHT = 2;

    public static final String EXTRA_LATITUDE = "latitude";
    public static final String EXTRA_LONGITUDE = "longitude";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_PLACE = "place";
    public static final String EXTRA_RADIUS = "radius";

    private EditText etName; //campo para el nombre del evento
    private EditText etPlace; //campo para el lugar
    private double latitude; //latitud de la posicion del evento
    private double longitude; //longitud de la posicion del evento
    private SeekBarPreferenceView sbRadius; //campo radio


    //Recibimos los datos que vienen del intent e instanciamos una nueva vista con la plaza ya cargada..
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        //Relaizando el ennlazr de la vista con el modelo..
        etName = (EditText) findViewById(R.id.et_name);
        etPlace = (EditText) findViewById(R.id.et_place);
        sbRadius = (SeekBarPreferenceView) findViewById(R.id.sb_radius);

        //obtenemos la informacion de cada uno de los campos...
        Intent intent = getIntent();
        // Missing extras default to 0. Clearing the place also sets 0/0, so 0/0 stands for no
        // place.
        latitude = intent.getDoubleExtra(EXTRA_LATITUDE, 0);
        longitude = intent.getDoubleExtra(EXTRA_LONGITUDE, 0);
        int radius = intent.getIntExtra(EXTRA_RADIUS, 0);
        String name = intent.getStringExtra(EXTRA_NAME);
        String place = intent.getStringExtra(EXTRA_PLACE);

        //Si el nombre del campo no viene nulo
        if (name != null) {
            etName.setText(name); //cargamos el campo etName con el nombre del evento
        }

        //Si el etiqueta del campo etPlace no viene nullo...
        if (place != null) {
            etPlace.setText(place); //cambiamos la informacion a la del campo que ya trabajó
            // The radius only applies together with a place, so it is loaded and enabled only
            // here.
            sbRadius.setCurrentValue(radius); //instanciamos el radio de la barra de progreso..
            sbRadius.setEnabled(true);
            etPlace.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_close, 0);
        }
        etPlace.setOnTouchListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button cancels, and every other menu item submits the search.
        if (item.getItemId() == android.R.id.home) {

            //Verificando que el boton presionado sea la X y regrese a la activity donde estamos trabajando.
            setResult(RESULT_CANCELED);
            finish();
        } else {

            //Obtenemos la informacion de los campos name, place y la distancia..
            String name = etName.getEditableText().toString();
            String place = etPlace.getEditableText().toString();
            int radius = sbRadius.getCurrentValue();
            // Empty fields are sent as null, matching the null extras this screen accepts on the
            // way in.
            name = TextUtils.isEmpty(name) ? null : name;
            place = TextUtils.isEmpty(place) ? null : place;

            //Enviamos la informacion al intent..
            Intent intent = new Intent();
            intent.putExtra(EXTRA_NAME, name);
            intent.putExtra(EXTRA_PLACE, place);
            intent.putExtra(EXTRA_LATITUDE, latitude);
            intent.putExtra(EXTRA_LONGITUDE, longitude);
            intent.putExtra(EXTRA_RADIUS, radius);
            setResult(RESULT_OK, intent);
            finish();

        }
        return super.onOptionsItemSelected(item);
    }

    //Recibiendo el lugar elegido en el place picker
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_PLACE_PICKER) {
                Place place = PlacePicker.getPlace(this, data);
                longitude = place.getLatLng().longitude;
                latitude = place.getLatLng().latitude;
                etPlace.setText(place.getName());
                // A picked place enables the radius and shows the close icon that onTouch uses to
                // clear it.
                sbRadius.setEnabled(true);
                etPlace.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_close, 0);
            }
        }
    }

    //Al tocar el campo etPlace: el icono de cerrar limpia el lugar, el resto del campo abre el place picker..
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {

            // A release within the right icon's width at the field's right edge clears the place.
            // The icon is checked first because it exists only while a place is set.
            if (etPlace.getCompoundDrawables()[DRAWABLE_RIGHT] != null &&
                    motionEvent.getRawX() >= (etPlace.getRight() - etPlace.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                etPlace.setText(null);
                etPlace.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                sbRadius.setEnabled(false);
                // Reset to 0, the same as when no place came in the intent.
                latitude = 0;
                longitude = 0;
            } else {
                // ACA SE ABRE LA API DE MAPS..
                Toast.makeText(this, R.string.toast_wait, Toast.LENGTH_SHORT).show();
                PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
                // If Play services is missing or needs repair, the error is only logged and no
                // picker opens.
                try {
                    startActivityForResult(builder.build(this), REQUEST_PLACE_PICKER);
                } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                }
            }
        }
        // Returning false does not consume the event, so the EditText still handles the touch
        // normally.
        return false;
    }

}
