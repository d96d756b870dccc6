/*
 * Runs the app once against the live server, the way a device would, and reports what appears. It
 * waits until MainActivity has either a list adapter or a shown empty-state image. It then prints
 * the title, each row's visible text fields and any snack-bar text, and writes a PNG of the whole
 * window. It asserts nothing; the output is for a person to read.
 */
package com.torreren;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torreren.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as a device would (README: "Start"): Robolectric launches MainActivity from the
 * manifest, so MainApplication connects to the Parse server; this waits for the first query to
 * answer, prints what the screen shows and saves it as target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv);
        // Either the list loaded or the empty or error image is up; if neither happens, await
        // fails after 20 seconds.
        Server.await(() -> rv.getAdapter() != null || activity.findViewById(R.id.iv).isShown());

        System.out.println("== " + activity.getTitle());
        for (int i = 0; rv.getAdapter() != null && i < rv.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(i);
            if (holder == null) {
                // A row off screen has no holder until it is scrolled into view. await with a
                // condition that is always true only idles the looper once, which lets the layout
                // run.
                rv.scrollToPosition(i);
                Server.await(() -> true);
                holder = rv.findViewHolderForAdapterPosition(i);
            }
            StringBuilder row = new StringBuilder("row " + (i + 1) + ":");
            for (int id : new int[]{R.id.tv_name, R.id.tv_account, R.id.tv_place, R.id.tv_price,
                    R.id.tv_date, R.id.tv_description}) {
                TextView tv = (TextView) holder.itemView.findViewById(id);
                // Hidden and gone fields are left out, so each printed row lists only what a user
                // would see.
                if (tv.getVisibility() == View.VISIBLE) {
                    row.append(" | ").append(tv.getText());
                }
            }
            System.out.println(row);
        }
        // Scrolls back to the top, so the screenshot shows the first rows.
        rv.scrollToPosition(0);
        Server.await(() -> true);
        if (Server.snackBarText(activity) != null) {
            System.out.println("snack bar: " + Server.snackBarText(activity));
        }

        View screen = activity.getWindow().getDecorView();
        // NATIVE graphics mode and the 400dp by 700dp qualifier give the decor view a real size,
        // so drawing it fills actual pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screenshot.png");
    }
}
