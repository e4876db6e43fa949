/*
 * Shows one image file: it inflates the test layout, reads the "imagePath" string extra from the
 * launching intent, logs it, and loads that file into the image view through a file URI. A missing
 * or empty path leaves the view without an image.
 */
package com.lorvitor.uniplugin.wmarkcamera.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvitor.uniplugin.wmarkcamera.R;

import java.io.File;

public class TestActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        ImageView imageView=findViewById(R.id.test_img);
        String imagePath=getIntent().getStringExtra("imagePath");
        Log.d("dsgdgd","imagePath=="+imagePath);
        if(!TextUtils.isEmpty(imagePath)){
            imageView.setImageURI(Uri.fromFile(new File(imagePath)));
        }



    }

}
