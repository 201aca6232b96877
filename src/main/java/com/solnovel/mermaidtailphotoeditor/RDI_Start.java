/*
 * Launch screen: its button starts the main screen and finishes this one, so back from main does
 * not return here.
 */
package com.solnovel.mermaidtailphotoeditor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * The launcher: one start button that opens home. Back leaves the app.
 */
public class RDI_Start extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rdi_activity_start);
        findViewById(R.id.img_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RDI_Start.this, RDI_MainActivity.class));
                finish();
            }
        });
    }
}
